/*
 * Renders a PKCS#7 signature file as HTML. A file name becomes a File, the File's bytes are
 * loaded, and those bytes are decoded as a ContentInfo whose content is cast to SignedData. A
 * static helper then appends the version, each certificate's subject and one block per signer to a
 * single HTMLBuilder, whose string is returned. The constructor passes the small-mode flag on to
 * the base viewer.
 */
package pl.com.galmelix.digitalsignature.ui.temp;

import java.io.File;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.digitalsignature.util.HTMLAttributes;
import pl.com.galmelix.digitalsignature.util.viewer.AbstractHTMLViewer;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.html.HTMLBuilder;

/**
 * Widok podpisu PKCS#7 zawartego w pliku, prezentowany jako HTML.
 */
public class SIGViewer extends AbstractHTMLViewer {

    /**
     * Tworzy nowy widok podpisu PKCS#7.
     */
    public SIGViewer(boolean smallMode) {
        super(smallMode);
        // A transparent label lets the parent's background show through.
        contentLabel.setOpaque(false);
    }

    @Override
    protected String toHTML(File selectedFile) throws Exception {
        // The whole file is loaded into memory and decoded as a ContentInfo.
        return toHTML(FileUtil.loadFile(selectedFile));
    }

    @Override
    protected String toHTML(String filename) throws Exception {
        return toHTML(new File(filename));
    }

    /**
     * Non-signed content fails on the cast, and any failure leaves through the throws clause.
     */
    @Override
    protected String toHTML(byte[] data) throws Exception {
        HTMLBuilder html = new HTMLBuilder();

        // Decoding against the ContentInfo template; malformed bytes throw here and reach the
        // caller.
        ContentInfo contentInfo = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), data);
        SignedData signedData = (SignedData) contentInfo.getInterpretedContent();
        toHTML(signedData, html);
        return html.toHTMLString();
    }

    /**
     * Opis struktury SignedData: wersja, certyfikaty (podmioty) i podpisujący (wystawca, numer
     * seryjny certyfikatu i algorytm skrótu).
     */
    private static void toHTML(SignedData signedData, HTMLBuilder html) throws Exception {
        html.addText("Podpis PKCS#7, wersja ", HTMLAttributes.TEXT_BOLD);
        html.addText(signedData.getVersion().toString());
        html.addBR(2);

        // Certificates are optional in SignedData, so the whole section, including its heading, is
        // skipped when none are present.
        if (signedData.hasCertificates()) {
            SET certificates = signedData.getCertificates();
            html.addText("Certyfikaty:", HTMLAttributes.TEXT_BOLD);
            for (int i = 0; i < certificates.size(); i++) {
                ASN1Value element = certificates.elementAt(i);
                // A set element may already be a Certificate or only a generic ASN.1 value; the
                // latter is encoded and decoded again with the Certificate template so its subject
                // can be read.
                Certificate certificate = (element instanceof Certificate) ? (Certificate) element
                        : (Certificate) ASN1Util.decode(Certificate.getTemplate(), ASN1Util.encode(element));
                html.addBR();
                html.addText(certificate.getInfo().getSubject().getRFC1485());
            }
            html.addBR(2);
        }

        SET signerInfos = signedData.getSignerInfos();
        for (int i = 0; i < signerInfos.size(); i++) {
            SignerInfo signerInfo = (SignerInfo) signerInfos.elementAt(i);
            // Signers are numbered from one for display, so index 0 shows as "Podpisujący 1".
            html.addText("Podpisujący " + (i + 1) + ":", HTMLAttributes.TEXT_BOLD);
            html.addBR();
            // The issuer and serial number identify the signer's certificate; they are not matched
            // against the certificates listed above.
            html.addText("Wystawca certyfikatu: " + signerInfo.getIssuerAndSerialNumber().getIssuer().getRFC1485());
            html.addBR();
            html.addText("Numer seryjny: " + signerInfo.getIssuerAndSerialNumber().getSerialNumber().toString());
            html.addBR();
            // Shows the digest algorithm's OID itself, not an algorithm name.
            html.addText("Algorytm skrótu: " + signerInfo.getDigestAlgorithmIdentifer().getOID().toString());
            html.addBR(2);
        }
    }
}
