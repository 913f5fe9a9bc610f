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
 * Type-safe wrapper for an ASN.1 definition of a PolicyInformation<br>
 *  	<br>
 * 
 */
public class PolicyInformation implements ASN1Value {

	/**
	 * policyIdentifier is encoded first and policyQualifiers second, the same order the template
	 * decodes.
	 */
	public PolicyInformation(OBJECT_IDENTIFIER policyIdentifier, SEQUENCE policyQualifiers ) {
		sequence.addElement(policyIdentifier);
		sequence.addElement(policyQualifiers);
		this.policyIdentifier = policyIdentifier;
		this.policyQualifiers = policyQualifiers;
		
	}
	private OBJECT_IDENTIFIER policyIdentifier;
	
	
	public OBJECT_IDENTIFIER getPolicyIdentifier() {
		return policyIdentifier;
	}
	private SEQUENCE policyQualifiers;
	public SEQUENCE getPolicyQualifiers() {
		return policyQualifiers;
	}
	/**
	 * Every element must be a PolicyQualifierInfo or the cast throws. An empty qualifier sequence
	 * gives an empty array.
	 */
	public PolicyQualifierInfo[] getPolicyQualifiersList() {
		PolicyQualifierInfo[] organization = new PolicyQualifierInfo [policyQualifiers.size()];
		for (int i = 0; i<organization.length;i++) {
			organization[i] = (PolicyQualifierInfo) policyQualifiers.elementAt(i);
		}
		
		return organization;
	}
	/**
	 * The constructor fills this once and encode writes it. getTag reports the universal SEQUENCE
	 * tag unless an implicit tag is given.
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
            // Both elements are required, so a PolicyInformation without a qualifier sequence does
            // not decode with this template.
            seqt.addElement(OBJECT_IDENTIFIER.getTemplate());
            
            
            // Each qualifier entry is decoded by PolicyQualifierInfo's shared template.
            SEQUENCE.OF_Template seqo = new SEQUENCE.OF_Template(PolicyQualifierInfo.getTemplate());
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

            // Positions 0 and 1 follow the template order, and the casts rely on it.
            return new PolicyInformation(
						            		(OBJECT_IDENTIFIER)seq.elementAt(0), 
						            		(SEQUENCE)seq.elementAt(1)
				            		);
        }
    }
}
