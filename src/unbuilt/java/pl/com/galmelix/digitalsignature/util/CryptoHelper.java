/*
 * Turns certificate and signature data into icons, tooltip hints and small HTML tables for
 * display, and hashes files through one shared PublicProvider. Certificate icons, hints and HTML
 * labels all branch on the same three-way qualified flag: true, false, or null for unknown. Each
 * HTML method opens a one-cell table, appends bold labels and their values with line breaks,
 * closes the cell, row and table, and returns the builder's string. KeyCertInfo inputs are first
 * wrapped by CertificateInfoWrapperFactory, so both certificate forms share one renderer.
 */
package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;

import javax.swing.Icon;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;

public class CryptoHelper {
    /**
     * Hints for unqualified, qualified and unknown-state certificates, picked by
     * getHintForCertificate.
     */
    private static final String HINT_FOR_CERT = "Certyfikat niekwalifikowany";
    private static final String HINT_FOR_CERT_Q = "Certyfikat kwalifikowany";
    private static final String HINT_FOR_CERT_U = "Certyfikat nieokreślony";
    /**
     * Created on first use by getPublicProvider and kept for the life of the class.
     */
    private static PublicProvider publicProvider = null;

    private CryptoHelper() {
    }

    public static Icon getIconForCertificate(Boolean qualified, int size){
        if(qualified != null){
            if(qualified.booleanValue()){
                // The file name is built from the state and the size: TRUE with size 16 gives
                // icon-certyficateQ_16.gif, FALSE gives icon-certyficate_16.gif and null gives
                // icon-certyficateU_16.gif.
                return ResourceManager.getImageByRelativePath("icon-certyficateQ_" + size + ".gif");
            } else {
                return ResourceManager.getImageByRelativePath("icon-certyficate_" + size + ".gif");
            }
        } else {
            return ResourceManager.getImageByRelativePath("icon-certyficateU_" + size + ".gif");
        }
    }

    public static String getHintForCertificate(Boolean qualified){
         if(qualified != null){
            if(qualified.booleanValue()){
                return HINT_FOR_CERT_Q;
            } else {
                return HINT_FOR_CERT;
            }
        } else {
            return HINT_FOR_CERT_U;
        }
    }

    public static String getCertHTMLInfo(KeyCertInfo certInfo, int width) {
        return getCertHTMLInfo(certInfo, width, true, true, true);
    }

    public static String getCertHTMLInfo(KeyCertInfo certInfo, int width, boolean issuer, boolean serial, boolean timeOfValidity) {
        CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
        CertificateInfoWrapper certificate = factory.createCertificateInfoWrapper(certInfo, false);
        return getCertHTMLInfo(certificate, width, issuer, serial, timeOfValidity);
    }

    public static String getCertHTMLInfo(CertificateInfoWrapper certificate, int width) {
        return getCertHTMLInfo(certificate, width, true,true,true);
    }

    public static String getCertHTMLInfo(CertificateInfoWrapper certificate, int width, boolean issuer, boolean serial, boolean timeOfValidity) {
        // A null certificate gives null rather than an empty table.
        if (certificate != null) {

            HTMLBuilder builder = new HTMLBuilder();

            // Here the width goes on the table; getSignatureHTMLInfo puts it on the cell instead.
            builder.openTABLE(new HTMLTableAttributes(Integer.toString(width), null));
            builder.openTR();
            builder.openTD();


            String label = null;
            if (certificate.getQualified() != null){
                if (certificate.getQualified().booleanValue()){
                    label = "Kwalifikowany certyfikat wystawiony dla:";
                } else {
                    label = "Niekwalifikowany certyfikat wystawiony dla:";
                }
            } else {
                label = "Certyfikat wystawiony dla:";
            }

            builder.addText(label, HTMLAttributes.TEXT_BOLD);
            builder.addBR();

            builder.addText(certificate.getExtendedSubject());

            // Each optional section is set apart from the one before it by a double line break.
            if(issuer){
                builder.addBR(2);
                builder.addText("Wystawca certyfikatu:", HTMLAttributes.TEXT_BOLD);
                builder.addBR();
                builder.addText(certificate.getExtendedIssuer());

            }
            if(serial){
                builder.addBR(2);
                builder.addText("Numer seryjny:", HTMLAttributes.TEXT_BOLD);

                builder.addNBSP(3);
                builder.addText(certificate.getSerialNumber());
                // The serial is shown as stored, in decimal, and then as hex; the hex part is
                // empty when the serial won't parse.
                builder.addText(" [HEX: " +toHexString(certificate.getSerialNumber()) + "]");
            }

            if(timeOfValidity){
                builder.addBR(2);
                builder.addText("Ważny od:", HTMLAttributes.TEXT_BOLD);
                builder.addNBSP(3);
                // Both validity dates use a 24-hour year-month-day pattern.
                builder.addText(DateTimeHelper.toString(certificate.getValidityNotBefore(), "yyyy-MM-dd HH:mm:ss"));
                builder.addBR();
                builder.addText("Ważny do:", HTMLAttributes.TEXT_BOLD);
                builder.addNBSP(3);
                builder.addText(DateTimeHelper.toString(certificate.getValidityNotAfter(), "yyyy-MM-dd HH:mm:ss"));
            }

            builder.closeTD();

            builder.closeTR();

            builder.closeTABLE();

            return builder.toHTMLString();
        } else {
            return null;
        }
    }

    public static String getSignatureHTMLInfo(SignatureWrapper signature, int width) {
        ParameterValidator.assertNotNull("signature", signature);

        HTMLBuilder builder = new HTMLBuilder();

        builder.openTABLE();
        builder.openTR();
        builder.openTD(new HTMLSizeAttributes(width));

        builder.addText("Podpis:", HTMLAttributes.TEXT_BOLD);
        builder.addNBSP(3);
        // A countersignature gets a marker after the signature type name.
        if (signature.isCounterSignature()) {
            builder.addText(signature.getSignatureType().getName() + "  [Kontrasygnata]");
        } else {
            builder.addText(signature.getSignatureType().getName());
        }

        builder.addBR();
        builder.addText("Złożony przez:", HTMLAttributes.TEXT_BOLD);
        builder.addNBSP(3);
        builder.addText(signature.getCertificateSubject());

        builder.addBR();
        builder.addText("Oznaczenie czasem:", HTMLAttributes.TEXT_BOLD);
        builder.addNBSP(3);
        // A missing time stamp is shown with a placeholder word instead of a date.
        if (signature.getTimeStampTime() != null) {
            builder.addText(DateTimeHelper.toString(signature.getTimeStampTime(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            builder.addText("brak");
        }

        builder.closeTD();
        builder.closeTR();
        builder.closeTABLE();

        return builder.toHTMLString();
    }

    /**
     * Parses the decimal serial into a BigInteger and converts its two's-complement bytes to hex.
     * For example, 255 becomes the two bytes 0x00 0xFF, because toByteArray adds a leading zero
     * byte to keep the sign positive. A null or non-decimal string is caught and gives an empty
     * string.
     */
    private static String toHexString(String decString){
        String result = null;
        try {
            BigInteger integer = new BigInteger(decString);
            result = ByteArrayUtil.toHexString(integer.toByteArray());
        } catch (Exception ex){
            result = "";
        }
        return result;
    }

    /**
     * Synchronized so that concurrent first calls still create only one provider.
     */
    public static synchronized PublicProvider getPublicProvider(){
        if (publicProvider == null){
            publicProvider = new PublicProvider();
        }
        return publicProvider;
    }

    public static byte[] getHash(File file) throws ProviderException, FileNotFoundException, IOException {
        byte[] result = null;
        // Opened before the try, so a missing file throws FileNotFoundException with nothing to
        // close; once the stream is open, the finally closes it even when hashing fails.
        FileInputStream is = new FileInputStream(file);

        try {
            result = getPublicProvider().hashMessage(is);
        } finally {
            is.close();
        }

        return result;
    }
}
