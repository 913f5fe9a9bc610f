package pl.com.galmelix.tsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.stubs.FileServer;

/** Job 16: the trusted list is read from a list served on 127.0.0.1 (system property ixsalor.tslAddress). */
public class TSLFacadeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        System.clearProperty("ixsalor.tslAddress");
    }

    @Test
    public void readsTheServedList() throws Exception {
        File folder = tmp.newFolder("tsl");
        server = new FileServer(folder);
        server.start(0);
        String list = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<TrustServiceStatusList xmlns=\"http://uri.etsi.org/02231/v2#\" xmlns:a=\"http://uri.etsi.org/02231/v2/additionaltypes#\">"
                + "<SchemeInformation><TSLVersionIdentifier>5</TSLVersionIdentifier><TSLSequenceNumber>1</TSLSequenceNumber>"
                + "<PointersToOtherTSL><OtherTSLPointer><TSLLocation>" + server.getURL("pl.xml") + "</TSLLocation>"
                + "<AdditionalInformation><OtherInformation><SchemeTerritory>PL</SchemeTerritory></OtherInformation>"
                + "<OtherInformation><a:MimeType>application/vnd.etsi.tsl+xml</a:MimeType></OtherInformation>"
                + "</AdditionalInformation></OtherTSLPointer></PointersToOtherTSL></SchemeInformation>"
                + "</TrustServiceStatusList>";
        Files.write(new File(folder, "tl-mp.xml").toPath(), list.getBytes("UTF-8"));
        System.setProperty("ixsalor.tslAddress", server.getURL("tl-mp.xml"));

        TSLFacade facade = TSLFacade.getInstance();
        facade.init();

        assertTrue(facade.isActive());
        assertEquals(server.getURL("pl.xml"), facade.getTSLLocationForCountry("PL"));
    }
}
