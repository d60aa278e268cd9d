/*
 * Stand-in for the maker's SOAP web service, https://soap.vendor.example/webservice.asmx: answers
 * GetAppVersion (namespace http://tempuri.org/) with the version it was started with, and any other
 * action with a SOAP Fault. It serves HTTPS on this machine's port 443 with the self-signed
 * certificate that build-resources.sh makes; the test JVM's settings (stubs/hosts as
 * jdk.net.hosts.file, that certificate as trustStore) point soap.vendor.example at it.
 */
package soap;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppVersionService {
    public static HttpsServer start(String version) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/webservice.asmx", exchange -> {
            exchange.getRequestBody().readAllBytes();
            boolean known = "\"http://tempuri.org/GetAppVersion\"".equals(exchange.getRequestHeaders().getFirst("SOAPAction"));
            String body = known
                    ? "<GetAppVersionResponse xmlns=\"http://tempuri.org/\"><GetAppVersionResult>" + version + "</GetAppVersionResult></GetAppVersionResponse>"
                    : "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown SOAPAction</faultstring></soap:Fault>";
            byte[] response = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(known ? 200 : 500, response.length);
            exchange.getResponseBody().write(response);
            exchange.close();
        });
        server.start();
        return server;
    }
}
