/*
 * Stand-in for the RFC 3161 time-stamp server (TSA) that x509.TimeStamping posts its
 * application/timestamp-query requests to (the settings' TimeStamping Host). It answers real
 * time-stamp tokens signed with the TSA key and certificate it is given; the ASN.1 and CMS work is
 * done by BouncyCastle (bctsp/bcmail/bcprov, the versions iText already brings). Listens on
 * 127.0.0.1 only.
 *
 * By hand: java -cp <classpath> pl.com.galmelix.stubs.TimeStampServer <port> <tsa.p12> <password> [alias]
 * (the key entry's certificate must carry the critical extended key usage timeStamping).
 */
package pl.com.galmelix.stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TimeStampServer {

    /** Policy put in tokens when the request names none. */
    public static final String DEFAULT_POLICY = "1.3.6.1.4.1.99999.1.1";

    private final PrivateKey key;
    private final X509Certificate cert;
    private final String digestOID;
    private HttpServer server;
    private BigInteger serial = BigInteger.valueOf(System.currentTimeMillis());
    private int requestCount = 0;
    private boolean lastRequestSigned = false;

    /**
     * @param key TSA private key (RSA)
     * @param cert TSA certificate (critical extended key usage timeStamping)
     */
    public TimeStampServer(PrivateKey key, X509Certificate cert) {
        // SHA-1 signer digest: the signer info names rsaEncryption, which the program's
        // SupportedSignatureAlgorithm.getFromOID reads as SHA1withRSA.
        this(key, cert, TSPAlgorithms.SHA1);
    }

    public TimeStampServer(PrivateKey key, X509Certificate cert, String digestOID) {
        this.key = key;
        this.cert = cert;
        this.digestOID = digestOID;
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to put in the settings' TimeStamping Host. */
    public String getURL() {
        return "http://127.0.0.1:" + getPort() + "/tsa";
    }

    public synchronized int getRequestCount() {
        return requestCount;
    }

    /** Whether the last request came wrapped in a (verified) PKCS#7 SignedData. */
    public synchronized boolean isLastRequestSigned() {
        return lastRequestSigned;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            byte[] resp = answer(body);
            ex.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            ex.sendResponseHeaders(200, resp.length);
            OutputStream os = ex.getResponseBody();
            os.write(resp);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Builds the DER TimeStampResp for a DER request (bare, or wrapped in signed PKCS#7). */
    synchronized byte[] answer(byte[] body) throws Exception {
        requestCount++;
        lastRequestSigned = false;
        byte[] reqBytes = body;
        if (isSignedData(body)) {
            // Authorisation on: the request is the content of a SignedData; its signer must verify.
            CMSSignedData sd = new CMSSignedData(body);
            CertStore certs = sd.getCertificatesAndCRLs("Collection", "BC");
            for (Iterator it = sd.getSignerInfos().getSigners().iterator(); it.hasNext();) {
                SignerInformation si = (SignerInformation) it.next();
                Iterator ci = certs.getCertificates(si.getSID()).iterator();
                if (!ci.hasNext() || !si.verify((X509Certificate) ci.next(), "BC")) {
                    return rejection(PKIFailureInfo.badRequest, "request signature does not verify");
                }
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            sd.getSignedContent().write(content);
            reqBytes = content.toByteArray();
            lastRequestSigned = true;
        }
        TimeStampRequest req;
        try {
            req = new TimeStampRequest(reqBytes);
        } catch (Exception e) {
            return rejection(PKIFailureInfo.badDataFormat, "cannot decode request");
        }
        String policy = req.getReqPolicy() != null ? req.getReqPolicy() : DEFAULT_POLICY;
        TimeStampTokenGenerator tokenGen = new TimeStampTokenGenerator(key, cert, digestOID, policy);
        tokenGen.setCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Collections.singletonList(cert)), "BC"));
        TimeStampResponseGenerator respGen = new TimeStampResponseGenerator(tokenGen, TSPAlgorithms.ALLOWED);
        serial = serial.add(BigInteger.ONE);
        return respGen.generate(req, serial, new Date(), "BC").getEncoded();
    }

    private static boolean isSignedData(byte[] body) {
        try {
            ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(body).readObject();
            return seq.getObjectAt(0) instanceof DERObjectIdentifier
                    && "1.2.840.113549.1.7.2".equals(((DERObjectIdentifier) seq.getObjectAt(0)).getId());
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] rejection(int failInfo, String text) throws IOException {
        return new TimeStampResp(new PKIStatusInfo(PKIStatus.REJECTION, new PKIFreeText(new DERUTF8String(text)),
                new PKIFailureInfo(failInfo)), null).getEncoded();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: TimeStampServer <port> <tsa.p12> <password> [alias]");
            System.exit(2);
        }
        char[] pass = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            ks.load(in, pass);
        }
        String alias = args.length > 3 ? args[3] : null;
        for (Enumeration<String> e = ks.aliases(); alias == null && e.hasMoreElements();) {
            String a = e.nextElement();
            if (ks.isKeyEntry(a)) {
                alias = a;
            }
        }
        TimeStampServer tsa = new TimeStampServer((PrivateKey) ks.getKey(alias, pass),
                (X509Certificate) ks.getCertificate(alias));
        tsa.start(Integer.parseInt(args[0]));
        System.out.println("time-stamp server at " + tsa.getURL());
    }
}
