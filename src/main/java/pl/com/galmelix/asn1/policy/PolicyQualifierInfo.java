package pl.com.galmelix.asn1.policy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Type-safe wrapper for an ASN.1 definition of a PolicyQualifierInfo<br>
 *  	<br>
 * 
 */
public class PolicyQualifierInfo implements ASN1Value {

	/**
	 * The encoded order is the qualifier identifier, then the qualifier. decode relies on the same
	 * order.
	 */
	public PolicyQualifierInfo(OBJECT_IDENTIFIER policyQualifierId, Qualifier qualifier ) {
		sequence.addElement(policyQualifierId);
		sequence.addElement(qualifier);
		this.policyQualifierId = policyQualifierId;
		this.qualifier = qualifier;
		
	}
	private OBJECT_IDENTIFIER policyQualifierId;
	
	
	public OBJECT_IDENTIFIER getPolicyQualifierId() {
		return policyQualifierId;
	}
	private Qualifier qualifier;
	public Qualifier getQualifier() {
		return qualifier;
	}
	
	
	/**
	 * Built once in the constructor and never changed, so encode always writes the two values
	 * given there.
	 */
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
            seqt.addElement(OBJECT_IDENTIFIER.getTemplate());
            
            
             // The second element is a Qualifier CHOICE, so its tag must belong to one of
             // Qualifier's alternatives. The identifier does not select it.
             seqt.addElement(Qualifier.getTemplate());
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

            // The casts hold because the template fixes element 0 as an identifier and element 1
            // as a Qualifier.
            return new PolicyQualifierInfo(
						            		(OBJECT_IDENTIFIER)seq.elementAt(0), 
						            		(Qualifier)seq.elementAt(1)
				            		);
        }
    }
}
