/*
 * Builds verification settings and the HTML and text shown while signatures are verified.
 * getVerifyingProperties makes one VerifyingProperties from the active configuration profile.
 * updateVerifyingProperties then adjusts that object in place for the signature a
 * VerificationTaskIterator currently points at. The remaining static methods turn iterator
 * positions, signature details, adapter step codes and verification statuses into display strings.
 * They take localized templates from ResourceManager and fill the @FILE@, @CERT@, @CAUSE@ and
 * @CERT_TYPE@ placeholders.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.verification;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.config.ProfileView;
import pl.com.galmelix.digitalsignature.tasks.TimeSource;
import pl.com.galmelix.digitalsignature.tasks.VerificationTOSStatus;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.ui.tasks.TaskHelper;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.HTMLAttributes;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLFontAttributes;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;

public class VerificationTaskHelper 
{  
    /**
     * Resource bundle keys for the progress message of each adapter step; getStepInfo looks them
     * up relative to this class.
     */
    private static final String BDL_STEP_VERIFYING
        = "step.verifying";
    private static final String BDL_STEP_TIMESTAMPING 
        = "step.timestamping";
    private static final String BDL_STEP_VERIFYING_CHAIN
        = "step.verifyingChain";
    
    /**
     * Private constructor, since the class offers only static methods.
     */
    private VerificationTaskHelper()
    {      
    }
    
    /**
     * Creates the base settings shared by all signatures of the task: local store and proxy from
     * the active profile, no time stamp id and no checking against revocation values.
     * Time-stamping settings are added only for time-stamping tasks. They use the profile's
     * service URL and policy, the same proxy and keyForTS, which may be null for other tasks.
     */
    public static VerifyingProperties getVerifyingProperties(
            VerificationTask task, KeyCertInfo keyForTS)
    {
        VerifyingProperties result = new VerifyingProperties();
        ProfileView profile = ConfigManager.getInstance().getActiveProfileView();
        Proxy proxy = TaskHelper.getProxy(profile);
        
        result.setLocalStore(ConfigManager.getInstance().getLocalStore());      
        result.setProxyProperties(proxy);
        result.setTimeStampId(null);
        result.setVerifyWithRevocationValues(false);
        
        if (task.isTimeStampingProcess()) {            
            TimeStampingProperties tsProp = new TimeStampingProperties();
            
            tsProp.setTimeStampHost(profile.getTimeStampingProperties().getServiceURL());
            tsProp.setPolicy(profile.getTimeStampingProperties().getPolicy());           
            tsProp.setProxyProperties(proxy);
            tsProp.setPublicProvider(CryptoHelper.getPublicProvider());
            tsProp.setKeyCertInfo(keyForTS);

            result.setTimeStampingProperties(tsProp);            
        }
        
        return result;
    }
    
    /**
     * Call only after the iterator's next() has returned true, since before that
     * getObjectSignature returns null. Sets the target signature type and the verification time: a
     * TIMESTAMP time source clears the date and uses the signature's own time stamp id, and any
     * other source sets the explicit verification time. For detached signatures it also points the
     * properties at the signed data, as a URI for PKCS7 and an absolute path for XAdES. Any other
     * detached format throws IllegalArgumentException.
     */
    public static void updateVerifyingProperties(
            VerifyingProperties properties, 
            VerificationTaskIterator taskIterator)
    {
        VerificationTaskObjectSignature objectSignature = taskIterator.getObjectSignature();
        SignatureWrapper signature = objectSignature.getSignature();
        
        properties.setNewSignatureType(objectSignature.getTargetSignatureType());
        if (objectSignature.getTimeSource().equals(TimeSource.TIMESTAMP)) {
            properties.setVerifyingDate(null);
            properties.setTimeStampId(signature.getTimeStampId());
        }
        else properties.setVerifyingDate(objectSignature.getTimeForVerification());
            
        if (!signature.isDataInside()) {
            if (signature.isPKCS7()) {
                properties.setP7DataFileName(objectSignature.getDataForSign().toURI());
            }
            else if (signature.isXAdES()) {
                properties.setXAdESDirectoryDataFile(objectSignature.getDataForSign().getAbsolutePath());
            }
            else throw new IllegalArgumentException("Błędny format podpisu.");
        }        
    }
    
    /**
     * Builds a two-line progress label from the iterator's zero-based indexes, shown one-based.
     * For example, object index 1 of 3 and signature index 0 of 2 give "Plik 2 z 3  /  Podpis 1 z
     * 2", then a line break and the object name.
     */
    public static String getStepDescription(
            String taskObjectName, 
            VerificationTaskIterator taskIterator)
    {
        HTMLBuilder builder = new HTMLBuilder();
        builder.addText("Plik ");
        builder.addText("" + (taskIterator.getObjectIndex() + 1));
        builder.addText(" z ");
        builder.addText("" + taskIterator.getObjectCount());
        builder.addText("  /  ");
        builder.addText("Podpis ");
        builder.addText("" + (taskIterator.getSignatureIndex() + 1));
        builder.addText(" z ");
        builder.addText("" + taskIterator.getSignatureCount());
        builder.addBR();
        builder.addText(taskObjectName);
        
        return builder.toHTMLString();
    }    

    /**
     * Renders a table of the given width with five rows, each holding a label, a colon and a
     * value: signature file name and fragment, certificate subject, signing time, time stamp time
     * and signed data. A missing time shows a dash or "brak" instead of a date, and attached data
     * shows a fixed text instead of the data file name.
     */
    public static String getSignatureInfo(
            VerificationTaskObjectSignature objectSignature, 
            int width)
    {
        SignatureWrapper signature = objectSignature.getSignature();
        HTMLBuilder builder = new HTMLBuilder();
        builder.openTABLE(new HTMLTableAttributes(Integer.toString(width), null));
        builder.openTR();
        builder.openTD(new HTMLSizeAttributes(100));
        builder.addText("Podpis", HTMLAttributes.TEXT_BOLD);
        builder.closeTD();
        builder.addTD(":");
        builder.addTD(ResourceIdentifier.toResource(signature.getSignatureFile()).getNameAndFragment());
        builder.closeTR();
        builder.openTR();
        builder.addTD("Złożony przez", HTMLAttributes.TEXT_BOLD);
        builder.addTD(":");
        builder.addTD(signature.getCertificateSubject());
        builder.closeTR();
        builder.openTR();
        builder.addTD("Czas złożenia podpisu", HTMLAttributes.TEXT_BOLD);
        builder.addTD(":");
        if (signature.getSigningTime() != null)
            builder.addTD(DateTimeHelper.toString(signature.getSigningTime(),"yyyy-MM-dd HH:mm:ss"));
        else builder.addTD("-");
        builder.closeTR();
        builder.openTR();
        builder.addTD("Oznaczenie czasem", HTMLAttributes.TEXT_BOLD);
        builder.addTD(":");
        if (signature.getTimeStampTime() != null)
            builder.addTD(DateTimeHelper.toString(signature.getTimeStampTime(),"yyyy-MM-dd HH:mm:ss"));
        else builder.addTD("brak");
        builder.closeTR();
        builder.openTR();
        builder.addTD("Podpisane dane", HTMLAttributes.TEXT_BOLD);
        builder.addTD(":");
        if (signature.isDataInside()) 
            builder.addTD("zawarte w pliku z podpisem");
        else builder.addTD(signature.getDataFileName());        
        builder.closeTR();
        builder.closeTABLE();
        
        return builder.toHTMLString();
    }

    public static String getStepInfo(int action, String file, String cert)
    {  
        String result = null;
        
        // action codes: 0 - time stamping, 3 - verifying, 4 - verifying chain
        switch (action) {
            case IAdapterActionListener.TIMESTAMPING:
                result = ResourceManager.getString(
                    VerificationTaskHelper.class, BDL_STEP_TIMESTAMPING);
                break;
            case IAdapterActionListener.VERIFYING:
                result = ResourceManager.getString(
                    VerificationTaskHelper.class, BDL_STEP_VERIFYING);
                break;
            case IAdapterActionListener.VERIFYING_CHAIN:
                result = ResourceManager.getString(
                    VerificationTaskHelper.class, BDL_STEP_VERIFYING_CHAIN);
                break;
            default:
                throw new IllegalArgumentException();
        }   
        
        if (file != null)
            result = StringUtil.replace(result, "@FILE@", file);
        if (cert != null)
            result = StringUtil.replace(result, "@CERT@", cert);
        
        return result;
    }
    
    /**
     * Passes a null cause, so it fits NONE and SKIP, the only statuses whose branches do not check
     * errorCause.
     */
    public static String getStatusDescription(VerificationTOSStatus status)
    {
        return getStatusDescription(status, null);
    }
    
    public static String getStatusDescription(
            VerificationTOSStatus status,
            String errorCause)
    {
        String result = null;
        
        if (VerificationTOSStatus.NONE.equals(status)) {
            result = ResourceManager.getString(
                "VERIFICATION_STATUS_DESCRIPTION.NONE");
        }
        else if (VerificationTOSStatus.NEGATIVELY_VERIFIED.equals(status)) {
            ParameterValidator.assertNotEmpty("errorCause", errorCause);
            result = ResourceManager.getString(
                "VERIFICATION_STATUS_DESCRIPTION.NEGATIVELY_VERIFIED");
            result = StringUtil.replace(result, "@CAUSE@", errorCause);
        }
        else if (VerificationTOSStatus.INCOMPLETELY_VERIFIED.equals(status)) {
            ParameterValidator.assertNotEmpty("errorCause", errorCause);
            result = ResourceManager.getString(
                "VERIFICATION_STATUS_DESCRIPTION.INCOMPLETELY_VERIFIED");
            result = StringUtil.replace(result, "@CAUSE@", errorCause);
        }
        else if (VerificationTOSStatus.SKIP.equals(status)) {
            result = ResourceManager.getString(
                "VERIFICATION_STATUS_DESCRIPTION.SKIP");
        }
        else if (VerificationTOSStatus.ERROR.equals(status)) {
            ParameterValidator.assertNotEmpty("errorCause", errorCause);
            result = ResourceManager.getString(
                "VERIFICATION_STATUS_DESCRIPTION.ERROR");
            result = StringUtil.replace(result, "@CAUSE@", errorCause);
        }
        else throw new IllegalArgumentException("Status is wrong");
        
        return result;
    }
    
    public static String getStatusDescription(
            VerificationTOSStatus status, 
            SignatureType signatureType, 
            String file,
            boolean isQualifiedCert)
    {
        String result = null;
        
        if (VerificationTOSStatus.CORRECTLY_VERIFIED.equals(status)) {           
            if (SignatureType.PKCS7.equals(signatureType)
                 || SignatureType.XAdES_BES.equals(signatureType)) {
                result = ResourceManager.getString(
                    "VERIFICATION_STATUS_DESCRIPTION.CORRECTLY_VERIFIED");
            }             
            else if (SignatureType.PKCS7_T.equals(signatureType)
                     || SignatureType.XAdES_T.equals(signatureType)) {
                result = ResourceManager.getString(
                    "VERIFICATION_STATUS_DESCRIPTION.CORRECTLY_VERIFIED_TS");
            }
            else if (SignatureType.XAdES_C.equals(signatureType)) {
                result = ResourceManager.getString(
                    "VERIFICATION_STATUS_DESCRIPTION.CORRECTLY_VERIFIED_TS_CRL");
            }
            
            result = StringUtil.replace(result, "@CERT_TYPE@", 
                    isQualifiedCert ? "kwalifikowanym" : "niekwalifikowanym");
            result = StringUtil.replace(result, "@FILE@", file);
        }
        else throw new IllegalArgumentException("Status is wrong");
        
        return result;
    }
    
    /**
     * Wraps already formatted text in a one-cell table of the given width, in a blue font. The
     * text goes in through addHTML rather than addText.
     */
    public static String toHTML(String text, int width)
    {
        HTMLBuilder builder = new HTMLBuilder();
        builder.openTABLE(new HTMLTableAttributes(Integer.toString(width), null));
        builder.openTR();
        builder.openTD();
        builder.openFONT(new HTMLFontAttributes("blue"));
        builder.addHTML(text);
        builder.closeFONT();
        builder.closeTD();
        builder.closeTR();        
        builder.closeTABLE();

        return builder.toHTMLString();
    }
}
