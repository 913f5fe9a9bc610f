/*
 * Starts a local FileServer holding a list of lists and a Polish list, points TSLFacade at it
 * through a system property, and checks what the facade reads. serve() must run before init(),
 * since the property and both files must exist by then, and it can run only once per test because
 * newFolder("tsl") refuses an existing folder. Each test builds a self-signed CA and a user
 * certificate it issues, and puts the CA certificate into the service entries so the user matches
 * that service. stop() shuts the server and clears the property after every test.
 */
package pl.com.galmelix.tsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.stubs.FileServer;
import pl.com.galmelix.crypto.library.adapters.TestPki;

/** Job 16: the trusted list is read from a list served on 127.0.0.1 (system property ixsalor.tslAddress). */
public class TSLFacadeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by serve() and stopped in stop(); null when a test never served.
     */
    private FileServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        System.clearProperty("ixsalor.tslAddress");
    }

    /** Serves the list of lists, which points at pl.xml, and the given Polish list. */
    private void serve(String pl) throws Exception {
        File folder = tmp.newFolder("tsl");
        server = new FileServer(folder);
        server.start(0);
        // The list of lists has a single pointer, to pl.xml with territory PL, so
        // getTSLLocationForCountry("PL") should give exactly that URL.
        String list = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<TrustServiceStatusList xmlns=\"http://uri.etsi.org/02231/v2#\" xmlns:a=\"http://uri.etsi.org/02231/v2/additionaltypes#\">"
                + "<SchemeInformation><TSLVersionIdentifier>5</TSLVersionIdentifier><TSLSequenceNumber>1</TSLSequenceNumber>"
                + "<PointersToOtherTSL><OtherTSLPointer><TSLLocation>" + server.getURL("pl.xml") + "</TSLLocation>"
                + "<AdditionalInformation><OtherInformation><SchemeTerritory>PL</SchemeTerritory></OtherInformation>"
                + "<OtherInformation><a:MimeType>application/vnd.etsi.tsl+xml</a:MimeType></OtherInformation>"
                + "</AdditionalInformation></OtherTSLPointer></PointersToOtherTSL></SchemeInformation>"
                + "</TrustServiceStatusList>";
        Files.write(new File(folder, "tl-mp.xml").toPath(), list.getBytes("UTF-8"));
        Files.write(new File(folder, "pl.xml").toPath(), pl.getBytes("UTF-8"));
        // Set only after both files exist, so nothing can fetch the address before it is served.
        System.setProperty("ixsalor.tslAddress", server.getURL("tl-mp.xml"));
    }

    @Test
    public void readsTheServedList() throws Exception {
        // An empty Polish list is enough here: only the pointer in the list of lists is checked.
        serve("");
        TSLFacade facade = TSLFacade.getInstance();
        facade.init();

        assertTrue(facade.isActive());
        assertEquals(server.getURL("pl.xml"), facade.getTSLLocationForCountry("PL"));
    }

    /** Signed after a history entry of the CA began and before its current status: that entry is the answer. */
    @Test
    public void answersFromTheServiceHistory() throws Exception {
        KeyPair caKeys = TestPki.rsa();
        X509Certificate ca = TestPki.cert("CN=CA,C=PL", caKeys.getPublic(), "CN=CA,C=PL", caKeys.getPrivate(), 1, "ca");
        Certificate user = TestPki.jss(TestPki.cert("CN=User,C=PL", TestPki.rsa().getPublic(), "CN=CA,C=PL", caKeys.getPrivate(), 2, "user"));
        // The fragment ends inside ServiceStatus, so each use appends its own status text and
        // closing tag, repeating an entry that names the CA certificate with different statuses.
        String service = "<ServiceTypeIdentifier>CA/QC</ServiceTypeIdentifier><ServiceName/><ServiceDigitalIdentity><DigitalId><X509Certificate>"
                + Base64.getEncoder().encodeToString(ca.getEncoded()) + "</X509Certificate></DigitalId></ServiceDigitalIdentity><ServiceStatus>";
        // The current status, withdrawn, starts far in the future, while the history entry,
        // granted, started in the past; at the current date only the history entry covers the
        // signing time, so it is returned and isCurrent() is false.
        serve("<TrustServiceStatusList xmlns=\"http://uri.etsi.org/02231/v2#\"><SchemeInformation><TSLType>t</TSLType><SchemeOperatorName/>"
                + "<SchemeOperatorAddress><ElectronicAddress/></SchemeOperatorAddress><SchemeName/><SchemeInformationURI/><SchemeTerritory>PL</SchemeTerritory>"
                + "</SchemeInformation><TrustServiceProviderList><TrustServiceProvider><TSPInformation><TSPName/><TSPAddress><ElectronicAddress><URI>mailto:ca@ca.pl</URI>"
                + "</ElectronicAddress></TSPAddress><TSPInformationURI/></TSPInformation><TSPServices><TSPService><ServiceInformation>" + service
                + "withdrawn</ServiceStatus><StatusStartingTime>2099-01-01T00:00:00Z</StatusStartingTime></ServiceInformation><ServiceHistory><ServiceHistoryInstance>"
                + service + "granted</ServiceStatus><StatusStartingTime>2020-01-01T00:00:00Z</StatusStartingTime></ServiceHistoryInstance></ServiceHistory>"
                + "</TSPService></TSPServices></TrustServiceProvider></TrustServiceProviderList></TrustServiceStatusList>");
        TSLFacade facade = new TSLFacade(); // getInstance() keeps the list of lists of an earlier test
        facade.init();

        TSLInfo info = facade.getTSLInfo("en", user, new Date());
        assertEquals("granted", info.getServiceStatus());
        assertFalse(info.isCurrent());
    }

    /**
     * A list of lists opened by a comment is read; a current match of the first provider stands over a
     * later provider's history, and names fall back to English for a language the list lacks.
     */
    @Test
    public void keepsTheCurrentMatchOfAnEarlierProvider() throws Exception {
        KeyPair caKeys = TestPki.rsa();
        X509Certificate ca = TestPki.cert("CN=CA,C=PL", caKeys.getPublic(), "CN=CA,C=PL", caKeys.getPrivate(), 1, "ca");
        Certificate user = TestPki.jss(TestPki.cert("CN=User,C=PL", TestPki.rsa().getPublic(), "CN=CA,C=PL", caKeys.getPrivate(), 2, "user"));
        String service = "<ServiceTypeIdentifier>CA/QC</ServiceTypeIdentifier><ServiceName/><ServiceDigitalIdentity><DigitalId><X509Certificate>"
                + Base64.getEncoder().encodeToString(ca.getEncoded()) + "</X509Certificate></DigitalId></ServiceDigitalIdentity><ServiceStatus>";
        // The provider prefix is used twice: the first provider's service is granted now, the
        // second's is withdrawn from a future time with a revoked history entry from the past.
        String provider = "<TrustServiceProvider><TSPInformation><TSPName><Name xml:lang=\"en\">CA</Name></TSPName><TSPAddress><ElectronicAddress>"
                + "<URI>mailto:ca@ca.pl</URI></ElectronicAddress></TSPAddress><TSPInformationURI/></TSPInformation><TSPServices><TSPService><ServiceInformation>" + service;
        serve("<TrustServiceStatusList xmlns=\"http://uri.etsi.org/02231/v2#\"><SchemeInformation><TSLType>t</TSLType><SchemeOperatorName/>"
                + "<SchemeOperatorAddress><ElectronicAddress/></SchemeOperatorAddress><SchemeName/><SchemeInformationURI/><SchemeTerritory>PL</SchemeTerritory>"
                + "</SchemeInformation><TrustServiceProviderList>" + provider + "granted</ServiceStatus><StatusStartingTime>2020-01-01T00:00:00Z</StatusStartingTime>"
                + "</ServiceInformation></TSPService></TSPServices></TrustServiceProvider>" + provider + "withdrawn</ServiceStatus><StatusStartingTime>"
                + "2099-01-01T00:00:00Z</StatusStartingTime></ServiceInformation><ServiceHistory><ServiceHistoryInstance>" + service + "revoked</ServiceStatus>"
                + "<StatusStartingTime>2020-01-01T00:00:00Z</StatusStartingTime></ServiceHistoryInstance></ServiceHistory></TSPService></TSPServices>"
                + "</TrustServiceProvider></TrustServiceProviderList></TrustServiceStatusList>");
        File list = new File(tmp.getRoot(), "tsl/tl-mp.xml");
        // The XML declaration is the only "?>" in the list of lists, so the comment lands right
        // after it, before the root element.
        Files.write(list.toPath(), new String(Files.readAllBytes(list.toPath()), "UTF-8").replace("?>", "?><!-- lista -->").getBytes("UTF-8"));
        TSLFacade facade = new TSLFacade();
        facade.init();

        // Asked in pl while the provider name exists only in en, so the name comes back as the
        // English CA; the first provider's current granted entry wins over the second's revoked
        // history.
        TSLInfo info = facade.getTSLInfo("pl", user, new Date());
        assertEquals("granted", info.getServiceStatus());
        assertTrue(info.isCurrent());
        assertEquals("CA", info.getServiceProviderName());
        assertTrue(info.toHTMLString().contains("historycznych podmiotu:false"));
    }
}
