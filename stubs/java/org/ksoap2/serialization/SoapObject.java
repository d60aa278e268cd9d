/*
 * Stand-in for ksoap2's SoapObject, which no registry here serves: a named element of a namespace
 * whose properties are its child elements, each a text or, where it holds elements, a SoapObject.
 */
package org.ksoap2.serialization;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    protected final String namespace;
    protected final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        properties.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return properties.get(index);
    }

    public void write(StringBuilder xml, boolean dotNet) {
        xml.append("<n0:").append(name).append(" xmlns:n0=\"").append(escape(namespace)).append("\">");
        for (int i = 0; i < properties.size(); i++) {
            String tag = (dotNet ? "n0:" : "") + propertyNames.get(i);
            xml.append('<').append(tag).append('>').append(escape(String.valueOf(properties.get(i)))).append("</").append(tag).append('>');
        }
        xml.append("</n0:").append(name).append('>');
    }

    public static SoapObject fromElement(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element property = (Element) child;
                boolean holdsElements = property.getElementsByTagName("*").getLength() > 0;
                // Text children become plain Strings here, where ksoap2 gives SoapPrimitive
                // objects, so casting such a property to SoapPrimitive fails with this stub.
                object.addProperty(property.getLocalName(), holdsElements ? fromElement(property) : property.getTextContent());
            }
        }
        return object;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
