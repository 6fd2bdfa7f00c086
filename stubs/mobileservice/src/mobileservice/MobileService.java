/*
 * Stand-in for the mobile sign-in service, which can't be had here (see README.md, "Stand-ins"):
 * a small HTTP server on loopback. It answers the SOAP 1.1 call AuthenticateUserNew from the
 * users and apps of data/users.xml, and serves the files of data/ that its answers name.
 */
package mobileservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

public class MobileService {

    public static final String PATH = "/Service/MobileService.asmx";
    private static final String FILES = "/files/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NAMESPACE = "http://webxpress.in/";

    private final File dataDir;
    private final HttpServer server;

    /** Starts on the given port of 127.0.0.1; port 0 takes a free one. */
    public MobileService(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::answerSoap);
        server.createContext(FILES, this::serveFile);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void answerSoap(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element call = firstElement(parse(exchange.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0).getChildNodes());
            if (call == null || !"AuthenticateUserNew".equals(call.getLocalName())) {
                throw new IllegalArgumentException("Unknown method");
            }
            String result = authenticate(text(call, "userName"), text(call, "password"),
                    "http://" + exchange.getRequestHeaders().getFirst("Host") + FILES);
            body = "<AuthenticateUserNewResponse xmlns=\"" + NAMESPACE + "\"><AuthenticateUserNewResult>"
                    + escape(result) + "</AuthenticateUserNewResult></AuthenticateUserNewResponse>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        send(exchange, status, answer);
    }

    /** The Response text of AuthenticateUserNew for this user and password. */
    private String authenticate(String userName, String password, String filesUrl) throws Exception {
        NodeList users = parse(Files.newInputStream(new File(dataDir, "users.xml").toPath())).getElementsByTagName("user");
        for (int i = 0; i < users.getLength(); i++) {
            Element user = (Element) users.item(i);
            if (!user.getAttribute("name").equalsIgnoreCase(userName)) {
                continue;
            }
            if (!user.getAttribute("password").equals(password)) {
                break;
            }
            StringBuilder response = new StringBuilder("<Response><IsSuccessful>true</IsSuccessful><ErrorMessage></ErrorMessage>")
                    .append(element("UserProfileURL", filesUrl + user.getAttribute("picture")))
                    .append("<AppAllowed>");
            NodeList apps = user.getElementsByTagName("app");
            for (int j = 0; j < apps.getLength(); j++) {
                Element app = (Element) apps.item(j);
                File apk = new File(dataDir, app.getAttribute("file"));
                response.append("<ApplicationAllowed>")
                        .append(element("AppName", app.getAttribute("name")))
                        .append(element("AppPackage", app.getAttribute("package")))
                        .append(element("AppLauncherScreen", app.getAttribute("launcher")))
                        .append(element("AppVersionName", app.getAttribute("versionName")))
                        .append(element("AppVersionCode", app.getAttribute("versionCode")))
                        .append(element("AppURL", filesUrl + app.getAttribute("file")))
                        .append(element("AppSize", String.format("%.1f KB", apk.length() / 1024.0)))
                        .append(element("AppIconURL", filesUrl + app.getAttribute("icon")))
                        .append(element("AppColorCode", app.getAttribute("color")))
                        .append("<Rules>");
                NodeList rules = app.getElementsByTagName("rule");
                for (int k = 0; k < rules.getLength(); k++) {
                    Element rule = (Element) rules.item(k);
                    response.append("<RulesAllowed>")
                            .append(element("RuleName", rule.getAttribute("name")))
                            .append(element("RuleValue", rule.getAttribute("value")))
                            .append("</RulesAllowed>");
                }
                response.append("</Rules></ApplicationAllowed>");
            }
            return response.append("</AppAllowed></Response>").toString();
        }
        return "<Response><IsSuccessful>false</IsSuccessful><ErrorMessage>Invalid user name or password.</ErrorMessage></Response>";
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath().substring(FILES.length()));
        if (!file.isFile() || !file.getParentFile().equals(dataDir)) {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    private static Element firstElement(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                return (Element) nodes.item(i);
            }
        }
        return null;
    }

    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
