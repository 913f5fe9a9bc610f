/*
 * Checks that an XAdES-T signature made by SigningAdapter embeds a signature time stamp obtained
 * from a local server stub. The test builds a TestPki and starts a server whose TSA certificate
 * that PKI's CA issues. It then signs an XML file with the PKI key and time-stamp settings and
 * parses the output. The embedded token is decoded, and the test checks its generation time and
 * the server's request count. The server is stopped after each test.
 */
package pl.com.galmelix.crypto.library.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.TimeStampResp;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.stubs.TimeStampServer;
import pl.com.galmelix.xml.XMLUtils;

/** Job 1 (XAdES-T): the signature gets its SignatureTimeStamp from the time-stamp server stand-in. */
public class XAdESTimeStampTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TimeStampServer tsa;

    @After
    public void stop() {
        // tsa stays null if the test failed before creating the server.
        if (tsa != null) tsa.stop();
    }

    @Test
    public void xadesTGetsSignatureTimeStamp() throws Exception {
        TestPki pki = new TestPki(tmp.getRoot(), "Jan Kowalski");
        // Settings are loaded from an empty element before signing.
        Settings.decode(XMLUtils.getRootNode("<Settings/>".getBytes("UTF-8")).getDocumentElement());
        KeyPair tsaKeys = TestPki.rsa();
        X509Certificate tsaCert = TestPki.cert("CN=TSA,O=Test,C=PL", tsaKeys.getPublic(), "CN=Test CA,O=Test,C=PL",
                pki.caKeys.getPrivate(), 5, "tsa");
        tsa = new TimeStampServer(tsaKeys.getPrivate(), tsaCert);
        tsa.start(0);

        TimeStampingProperties tsp = new TimeStampingProperties();
        tsp.setPublicProvider(new PublicProvider());
        tsp.setTimeStampHost(tsa.getURL());
        SigningProperties sp = new SigningProperties();
        sp.setPublicProvider(new PublicProvider());
        sp.setKeyCertInfo(pki.keyCertInfo());
        sp.setLocalStore(pki.localStore());
        sp.setSignatureType(SignatureType.XAdES_T);
        sp.setDataAttach(true);
        sp.setTimeStampingProperties(tsp);

        File data = tmp.newFile("dokument.xml"), signature = tmp.newFile("dokument.xades.xml");
        Files.write(data.toPath(), "<dokument>tresc</dokument>".getBytes("UTF-8"));
        SigningResultWrapper result = new SigningAdapter(null).createSignature(data.toURI(), signature.toURI(), sp);
        // Signing must end with RESULT_NONQUALIFIED; any other result fails with the adapter's
        // message.
        assertEquals(result.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, result.getResult());

        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace-aware parsing is needed for getElementsByTagNameNS, where "*" matches the
        // element in any namespace.
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(signature);
        NodeList stamps = doc.getElementsByTagNameNS("*", "SignatureTimeStamp");
        // Exactly one SignatureTimeStamp element must be present.
        assertEquals(1, stamps.getLength());
        Element token = (Element) ((Element) stamps.item(0)).getElementsByTagNameNS("*", "EncapsulatedTimeStamp").item(0);
        // The MIME decoder accepts line breaks inside the base64 text, and trim drops the
        // whitespace around it.
        byte[] tokenBytes = Base64.getMimeDecoder().decode(token.getTextContent().trim());
        ContentInfo ci = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), tokenBytes);
        // The token is PKCS#7 SignedData carrying the TSTInfo, whose genTime is the stamped time.
        Date time = TimeStampResp.getTSTInfo((SignedData) ci.getInterpretedContent()).getGenTime().toDate();
        // The stamped time must lie within 60 seconds of now, either earlier or later.
        assertTrue(Math.abs(time.getTime() - System.currentTimeMillis()) < 60000);
        // Exactly one request reached the server during signing.
        assertEquals(1, tsa.getRequestCount());
    }
}
