/*
 * Stand-in for the e-archive SOAP service that EArchiwumAdapter calls over HTTPS with Apache Axis
 * (RPC style, namespace http://ws.archive-service.example/): getChallenge() returns a fresh
 * challenge string; addDocument(challenge, data) takes the Base64 PKCS#7 signature of that
 * challenge and a zip package, checks the signature (BouncyCastle CMS) and that it signs a
 * challenge this server handed out, keeps the package and answers "OK <number>" (read by
 * TransmissionResultAnalizer) or "ERROR: <reason>". Listens on 127.0.0.1 only.
 *
 * Its TLS key is the resource earchive-server.p12 (password "earchive", alias "earchive",
 * CN=127.0.0.1, IP/DNS names 127.0.0.1/localhost); the truststore resource eddmtruststore of
 * EArchiwumAdapter holds its certificate.
 *
 * By hand: java -cp <classpath> pl.com.galmelix.stubs.EArchiveServer <port> [folder for packages]
 */
package pl.com.galmelix.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class EArchiveServer {

    public static final String NAMESPACE = "http://ws.archive-service.example/";

    private static final String KEYSTORE = "earchive-server.p12";

    private static final char[] KEYSTORE_PASSWORD = "earchive".toCharArray();

    private HttpsServer server;

    private final Set<String> challenges = new HashSet<String>();

    private final List<byte[]> packages = new ArrayList<byte[]>();

    private final File storeDir;

    /** @param storeDir folder each received package is also written to, or null */
    public EArchiveServer(File storeDir) {
        this.storeDir = storeDir;
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** Starts listening on https://127.0.0.1:port/ (0 picks a free port). */
    public synchronized void start(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = EArchiveServer.class.getResourceAsStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Every request path and HTTP method reaches handle, not only the /archive address given
        // by getURL, unlike a deployed SOAP endpoint, which answers only at its own address.
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The address to put in the settings' e-archive host. */
    public String getURL() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/archive";
    }

    /** The zip packages received so far, in order. */
    public synchronized List<byte[]> getPackages() {
        return new ArrayList<byte[]>(packages);
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        int code = 200;
        try {
            Document doc = parse(ex.getRequestBody());
            Element op = firstElement(firstElement(doc.getDocumentElement(), "Body"), null);
            if (op == null || !NAMESPACE.equals(op.getNamespaceURI())) {
                throw new IllegalArgumentException("unknown operation");
            }
            if ("getChallenge".equals(op.getLocalName())) {
                reply = response("getChallenge", newChallenge());
            } else if ("addDocument".equals(op.getLocalName())) {
                reply = response("addDocument", addDocument(
                        text(doc, firstElement(op, "challenge")), text(doc, firstElement(op, "data"))));
            } else {
                throw new IllegalArgumentException("unknown operation " + op.getLocalName());
            }
        } catch (Exception e) {
            code = 500;
            reply = fault(String.valueOf(e.getMessage()));
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
        ex.close();
    }

    private synchronized String newChallenge() {
        String challenge = UUID.randomUUID().toString();
        challenges.add(challenge);
        return challenge;
    }

    private synchronized String addDocument(String signedChallenge, String data) throws IOException {
        if (signedChallenge == null || data == null) {
            return "ERROR: missing challenge or data";
        }
        try {
            CMSSignedData sd = new CMSSignedData(Base64.getMimeDecoder().decode(signedChallenge));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            sd.getSignedContent().write(content);
            if (!challenges.remove(new String(content.toByteArray(), StandardCharsets.UTF_8))) {
                return "ERROR: unknown challenge";
            }
            CertStore certs = sd.getCertificatesAndCRLs("Collection", "BC");
            for (Iterator it = sd.getSignerInfos().getSigners().iterator(); it.hasNext();) {
                SignerInformation si = (SignerInformation) it.next();
                Iterator ci = certs.getCertificates(si.getSID()).iterator();
                if (!ci.hasNext() || !si.verify((X509Certificate) ci.next(), "BC")) {
                    return "ERROR: challenge signature does not verify";
                }
            }
        } catch (Exception e) {
            return "ERROR: cannot read challenge signature: " + e.getMessage();
        }
        byte[] zip = Base64.getMimeDecoder().decode(data);
        packages.add(zip);
        if (storeDir != null) {
            storeDir.mkdirs();
            try (FileOutputStream fos = new FileOutputStream(new File(storeDir, "package-" + packages.size() + ".zip"))) {
                fos.write(zip);
            }
        }
        // The number after OK is only this instance's running count of kept packages, starting at
        // 1 for the first and starting again with each new server object.
        return "OK " + packages.size();
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(in);
    }

    /** First child element (with that local name, if one is given). */
    private static Element firstElement(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Text of an RPC/encoded parameter, following an href="#id" to its multiRef. */
    private static String text(Document doc, Element e) {
        if (e == null) {
            return null;
        }
        String href = e.getAttribute("href");
        if (href.startsWith("#")) {
            NodeList all = doc.getElementsByTagNameNS("*", "*");
            for (int i = 0; i < all.getLength(); i++) {
                Element m = (Element) all.item(i);
                if (href.substring(1).equals(m.getAttribute("id"))) {
                    return m.getTextContent();
                }
            }
        }
        return e.getTextContent();
    }

    private static String response(String operation, String value) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
                + "<ns1:" + operation + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:ns1=\"" + NAMESPACE + "\"><return xsi:type=\"xsd:string\">" + escape(value)
                + "</return></ns1:" + operation + "Response></soapenv:Body></soapenv:Envelope>";
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(message)
                + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: EArchiveServer <port> [folder for packages]");
            System.exit(2);
        }
        EArchiveServer s = new EArchiveServer(args.length > 1 ? new File(args[1]) : null);
        s.start(Integer.parseInt(args[0]));
        System.out.println("e-archive service at " + s.getURL());
    }
}
