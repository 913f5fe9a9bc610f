package pl.com.galmelix.asn1.policy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Both parts are optional, so an instance can hold either one, both, or neither. Absent parts read
 * as null from the getters.
 */
public class UserNotice implements ASN1Value {

    /**
     * Encodes as an empty SEQUENCE.
     */
    public UserNotice() {        
    }

    /**
     * noticeReference is added before explicitText, which is the order the template expects when
     * decoding.
     */
    public UserNotice(NoticeReference noticeReference, DisplayText explicitText) {
        sequence.addElement(noticeReference);
        sequence.addElement(explicitText);
        this.noticeReference = noticeReference;
        this.explicitText = explicitText;
    }
    
    public UserNotice(NoticeReference noticeReference) {
        sequence.addElement(noticeReference);
        this.noticeReference = noticeReference;        
    }
    
    public UserNotice(DisplayText explicitText) {
        sequence.addElement(explicitText);
        this.explicitText = explicitText;
    }
    
    /**
     * Holds only the parts given to the constructor. Nothing is added later.
     */
    private SEQUENCE sequence = new SEQUENCE();

    private NoticeReference noticeReference;
    private DisplayText explicitText;

    private static final Tag TAG = SEQUENCE.TAG;

    public Tag getTag() {
        return TAG;
    }

    public void encode(OutputStream ostream) throws IOException {
        sequence.encode(ostream);
    }

    public void encode(Tag implicitTag, OutputStream ostream)
            throws IOException {
        sequence.encode(implicitTag, ostream);
    }

    private static final Template templateInstance = new Template();

    // make the template available
    public static Template getTemplate() {
        return templateInstance;
    }

    /**
     * The template class provides decoding methods. There should be a single
     * template instance for each type, so the decode method can be called many
     * times, to decode several values of the same type.
     */
    public static class Template implements ASN1Template {

        private SEQUENCE.Template seqt = new SEQUENCE.Template();

        public Template() {
            // Both entries are optional and in this order. NoticeReference carries the SEQUENCE
            // tag and DisplayText the tag of its string alternative, so the decoder can tell which
            // part is present.
            seqt.addOptionalElement(NoticeReference.getTemplate());
            seqt.addOptionalElement(DisplayText.getTemplate());
        }

        /**
         * @param tag
         *            The tag to test.
         */
        public boolean tagMatch(Tag tag) {
            return TAG.equals(tag);
        }

        /**
         * Decodes this value assuming the tag is implicitly tagged and has
         * already been decoded.
         * 
         * @param istream
         *            The stream from which to decode.
         * @return A new value of this type that has been decoded.
         */
        public ASN1Value decode(InputStream istream)
                throws InvalidBERException, IOException {
            // Without an implicit tag, the universal SEQUENCE tag is expected.
            return decode(TAG, istream);
        }

        /**
         * Decodes this value assuming the tag is implicitly tagged but has not
         * already been decoded.
         * 
         * @param implicitTag
         *            The implicit tag of this value.
         * @param istream
         *            The stream from which to decode.
         * @return A new value of this type decoded from the stream.
         */
        public ASN1Value decode(Tag implicitTag, InputStream istream)
                throws InvalidBERException, IOException {
            SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);

            // Absent optional elements come back as null at their position, so index 0 is the
            // reference and index 1 the text whichever parts are present.
            if (seq.elementAt(0) != null && seq.elementAt(1) != null)
                return new UserNotice((NoticeReference) seq.elementAt(0),
                        (DisplayText) seq.elementAt(1));
            else if (seq.elementAt(0) != null)
                return new UserNotice((NoticeReference) seq.elementAt(0));
            else if (seq.elementAt(1) != null)
                return new UserNotice((DisplayText) seq.elementAt(1));
            else
                return new UserNotice();
        }
    }

    /**
     * @return the explicitText
     */
    public DisplayText getExplicitText() {
        return explicitText;
    }

    /**
     * @return the noticeReference
     */
    public NoticeReference getNoticeReference() {
        return noticeReference;
    }
}
