/*
 * Signs a text file as attached PKCS#7 through SigningAdapter, then exports it, the data and an
 * XML metadata file to an EArchiveServer started inside the test. The same TestPki key signs the
 * file and is set on the export properties, and the local store comes from that PKI. The export
 * reports back through the EArchiwumFile passed in, whose status must become EXPORTED. The
 * server's received packages are read as ZIP archives to check what arrived.
 */
package pl.com.galmelix.crypto.library.adapters;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.earchiwum.EArchiwumFile;
import pl.com.galmelix.crypto.library.earchiwum.ExportStatus;
import pl.com.galmelix.crypto.library.properties.EArchiwumProperties;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.stubs.EArchiveServer;

/** Job 12: a signed file is exported to the e-archive stand-in over HTTPS (SOAP). */
public class EArchiwumAdapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started inside the test, so it stays null if the test fails before that point.
     */
    private EArchiveServer server;

    @After
    public void stop() {
        // Null check because a test that failed before starting the server has nothing to stop.
        if (server != null) server.stop();
    }

    @Test
    public void signedFileIsExportedAndKeptByTheService() throws Exception {
        TestPki pki = new TestPki(tmp.getRoot(), "Archiwista");
        KeyCertInfo key = pki.keyCertInfo();

        // newFile creates all three files empty; the data and metadata are written next, the
        // signature by the adapter.
        File data = tmp.newFile("umowa.txt"), signature = tmp.newFile("umowa.txt.p7s"), meta = tmp.newFile("umowa.xml");
        Files.write(data.toPath(), "Umowa do archiwum".getBytes("UTF-8"));
        Files.write(meta.toPath(), "<metryka><tytul>Umowa</tytul></metryka>".getBytes("UTF-8"));
        SigningProperties sp = new SigningProperties();
        sp.setPublicProvider(new PublicProvider());
        sp.setKeyCertInfo(key);
        sp.setLocalStore(pki.localStore());
        sp.setSignatureType(SignatureType.PKCS7);
        sp.setDataAttach(true);
        SigningResultWrapper signed = new SigningAdapter(null).createSignature(data.toURI(), signature.toURI(), sp);
        // RESULT_NONQUALIFIED is the success value for a signature made with this non-qualified
        // test certificate.
        assertEquals(signed.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, signed.getResult());

        server = new EArchiveServer(null);
        // Started with 0; the address the export uses is read back through getURL.
        server.start(0);
        EArchiwumProperties props = new EArchiwumProperties(server.getURL());
        props.setKeyCertInfo(key);
        props.setPublicProvider(new PublicProvider());
        // The adapter gets the PKI's local store, and the properties carry the key that signed the
        // file.
        EArchiwumAdapter adapter = new EArchiwumAdapter(null, pki.localStore());
        adapter.setProperties(props);
        EArchiwumFile file = new EArchiwumFile(data.toURI(), signature.toURI(), meta.toURI());
        // export takes a mutable list and writes each file's outcome into its EArchiwumFile.
        adapter.export(new ArrayList<EArchiwumFile>(Arrays.asList(file)));

        assertEquals(file.getStatus().getDescription(), ExportStatus.EXPORTED, file.getStatus());
        // Exactly one package arrived for the one file exported.
        assertEquals(1, server.getPackages().size());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.getPackages().get(0)));
        ArrayList<String> names = new ArrayList<String>();
        // Reads entry names in stream order until getNextEntry returns null.
        for (ZipEntry e; (e = zip.getNextEntry()) != null;) names.add(e.getName());
        // The package holds the data, signature and metadata under their file names, in this
        // order.
        assertEquals(Arrays.asList("umowa.txt", "umowa.txt.p7s", "umowa.xml"), names);
    }
}
