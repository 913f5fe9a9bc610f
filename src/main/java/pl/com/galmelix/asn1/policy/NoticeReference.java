package pl.com.galmelix.asn1.policy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Type-safe wrapper for an ASN.1 definition of a NoticeReference<br>
 *  	<br>
 * 
 */
public class NoticeReference implements ASN1Value {

	/**
	 * Elements go into the encoded sequence in this order, organization then the numbers, which
	 * matches the template used for decoding.
	 */
	public NoticeReference(DisplayText organization, SEQUENCE noticeNumbers ) {
		sequence.addElement(organization);
		sequence.addElement(noticeNumbers);
		this.organization = organization;
		this.noticeNumbers = noticeNumbers;
		
		
	}
	private SEQUENCE noticeNumbers;
	public SEQUENCE getNoticeNumbers() {
		return noticeNumbers;
	}
	/**
	 * This only changes what getNoticeNumbers returns. encode keeps writing the sequence built by
	 * the constructor.
	 */
	public void setNoticeNumbers(SEQUENCE noticeNumbers) {
		this.noticeNumbers = noticeNumbers;
	}
	
	private DisplayText organization;
	

	public DisplayText getOrganization() {
		return organization;
	}
	
	/**
	 * Each element is cast to INTEGER, so anything else in noticeNumbers throws
	 * ClassCastException. An empty sequence gives an empty array.
	 */
	public INTEGER[] getNoticeNumbersList() {
		INTEGER[] organization = new INTEGER [noticeNumbers.size()];
		for (int i = 0; i<organization.length;i++) {
			organization[i] = (INTEGER) noticeNumbers.elementAt(i);
		}
		
		return organization;
	}
	
	
	/**
	 * Like setNoticeNumbers, this leaves the encoded sequence unchanged.
	 */
	public void setOrganization(DisplayText organization) {
		this.organization = organization;
	}
	
	
	private SEQUENCE sequence = new SEQUENCE();


	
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
     * The template class provides decoding methods. There should
     * be a single template instance for each type, so the decode
     * method can be called many times, to decode several values
     * of the same type.
     */
    public static class Template implements ASN1Template {

        private SEQUENCE.Template seqt = new SEQUENCE.Template();
        public Template() {
            // Both elements are mandatory. decode reads them by position 0 and 1, so this order
            // must match the constructor.
            seqt.addElement(DisplayText.getTemplate());
            
            
            SEQUENCE.OF_Template seqo = new SEQUENCE.OF_Template(INTEGER.getTemplate());
            seqt.addElement(seqo);
        }

        /**
         * @param tag The tag to test.
         */
        public boolean tagMatch(Tag tag) {
            return TAG.equals(tag);
        }

        /**
         * Decodes this value assuming the tag is implicitly tagged
         * and has already been decoded.
         * @param istream The stream from which to decode.
         * @return A new value of this type that has been decoded.
         */
        public ASN1Value decode(InputStream istream)
            throws InvalidBERException, IOException
        {
            // Without an implicit tag, the universal SEQUENCE tag is expected.
            return decode(TAG, istream);
        }

        /**
         * Decodes this value assuming the tag is implicitly tagged
         * but has not already been decoded.
         * @param implicitTag The implicit tag of this value.
         * @param istream The stream from which to decode.
         * @return A new value of this type decoded from the stream.
         */
        public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws InvalidBERException, IOException
        {
            SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);

            
            return new NoticeReference(
						            		(DisplayText)seq.elementAt(0), 
						            		(SEQUENCE)seq.elementAt(1)
				            		);
        }
    }
}
