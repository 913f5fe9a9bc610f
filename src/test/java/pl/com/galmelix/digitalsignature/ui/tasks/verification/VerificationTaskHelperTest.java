/*
 * Signs a small XML file into a detached XAdES file with a test PKI, builds a verification task
 * around that signature as the task window would, and checks that
 * VerificationTaskHelper.updateVerifyingProperties hands the adapter the data file set for the
 * signature. The order matters: the signature tree is attached to the task object before
 * VerificationTaskIterator is made, the iterator is advanced to the signature, the data file is
 * set on it, and only then are the properties updated and the signature verified.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.TestPki;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.DesktopTestFolders;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObject;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.xml.XMLUtils;

public class VerificationTaskHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A detached XAdES signature in a verification task verifies against the data file the task
     * names for it (the verification run's properties carry that file, not its folder).
     */
    @Test
    public void detachedXadesVerifiesAgainstTheTasksDataFile() throws Exception {
        DesktopTestFolders.init();
        // A bare Settings element is decoded before the task is created; the task's getSettings()
        // feeds the signature tree built below.
        Settings.decode(XMLUtils.getRootNode("<Settings/>".getBytes("UTF-8")).getDocumentElement());
        TestPki pki = new TestPki(tmp.getRoot(), "Jan Testowy");
        File data = tmp.newFile("faktura.xml");
        Files.write(data.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Faktura/>".getBytes("UTF-8"));
        File sig = new File(tmp.getRoot(), "faktura.xml.XAdES");
        SigningProperties sp = new SigningProperties();
        sp.setPublicProvider(new PublicProvider());
        sp.setKeyCertInfo(pki.keyCertInfo());
        sp.setLocalStore(pki.localStore());
        sp.setSignatureType(SignatureType.XAdES_BES);
        // No data attached: the XAdES file only refers to the data, so verifying it needs the data
        // file from elsewhere.
        sp.setDataAttach(false);
        SigningResultWrapper signed = new SigningAdapter(null).createSignature(data.toURI(), sig.toURI(), sp);
        // RESULT_NONQUALIFIED is the success value expected for this test PKI; the fail message is
        // the assertion text.
        assertEquals(signed.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, signed.getResult());

        VerificationTask task = new VerificationTask();
        VerificationTaskObject object = new VerificationTaskObject(ResourceIdentifier.toResource(sig));
        task.addObject(object);
        object.addObjectSignature(VerificationTaskObjectSignature.toVerificationTOSTree(
                SignatureHelper.getSignatureTree(sig.toURI(), pki.localStore()), task.getSettings(),
                new CertificateInfoWrapperFactory()));
        VerificationTaskIterator iterator = new VerificationTaskIterator(task);
        // next() must return true here, so getObjectSignature() gives the single signature added
        // above.
        assertTrue(iterator.next());
        iterator.getObjectSignature().setDataForSign(ResourceIdentifier.toResource(data), null);

        VerifyingProperties vp = new VerifyingProperties();
        vp.setLocalStore(pki.localStore());
        // CRL checking is off; no CRL is served in this test.
        vp.setVerifyOnCRL(false);
        VerificationTaskHelper.updateVerifyingProperties(vp, iterator);
        VerifyingAdapter adapter = new VerifyingAdapter();
        adapter.setPublicProvider(new PublicProvider());
        // Only the signature URI is passed; the data can reach the adapter only through vp, as
        // filled by the helper.
        VerifyingResultWrapper verified = adapter.verifyData(sig.toURI(), vp);
        assertEquals(verified.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, verified.getResult());
    }
}
