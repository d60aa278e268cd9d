/*
 * Stand-in for ksoap2's SoapEnvelope, which no registry here serves: writes bodyOut as a SOAP 1.1
 * request and reads a response's Body into bodyIn.
 */
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    /** Puts the request's parameters in the method's namespace, as .NET services expect. */
    public boolean dotNet;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapEnvelope(int version) {
    }

    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>");
        ((SoapObject) bodyOut).write(xml, dotNet);
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    /** Reads the first element of the response's Body into bodyIn; a SOAP Fault throws. */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Not a SOAP response", e);
        }
        for (Node child = body == null ? null : body.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                if (ENV.equals(child.getNamespaceURI()) && "Fault".equals(child.getLocalName())) {
                    throw new IOException("SOAP Fault: " + child.getTextContent().trim());
                }
                bodyIn = SoapObject.fromElement((Element) child);
                return;
            }
        }
        throw new IOException("Empty SOAP Body");
    }
}
