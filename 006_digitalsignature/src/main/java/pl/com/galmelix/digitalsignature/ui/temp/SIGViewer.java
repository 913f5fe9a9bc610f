package pl.com.galmelix.digitalsignature.ui.temp;

import java.io.File;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;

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
        HTMLBuilder html = new HTMLBuilder();

        // The whole file is loaded into memory and decoded as a ContentInfo; non-signed content
        // fails on the cast, and any failure leaves through the throws clause.
        ContentInfo contentInfo = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), FileUtil.loadFile(selectedFile));
        SignedData signedData = (SignedData) contentInfo.getInterpretedContent();
        signedData.toHTML(html);
        return html.toHTMLString();
    }
}
