/*
 * Holds a PKI status integer with optional status texts and failure bits, and converts it to and
 * from the SEQUENCE shown in the class Javadoc. Encoding writes only the components that are
 * present. Decoding uses a template with two optional trailing elements, whose absent positions
 * come back as null and are stored as such. The texts getter hides their absence behind an empty
 * SEQUENCE, while failInfo stays null.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

/**
 * <code>
 * PKIStatusInfo ::= SEQUENCE {
 *   status        PKIStatus,                 -- INTEGER: 0 granted, 1 grantedWithMods,
 *                                            -- 2 rejection, 3 waiting, ...
 *   statusString  PKIFreeText     OPTIONAL,  -- SEQUENCE OF UTF8String
 *   failInfo      PKIFailureInfo  OPTIONAL   -- BIT STRING }
 * </code>
 */
public class PKIStatusInfo implements ASN1Value {

	private INTEGER status;
	private SEQUENCE statusString;
	private BIT_STRING failInfo;

	/**
	 * Both optional fields are null, so encode writes a SEQUENCE holding only the status.
	 */
	public PKIStatusInfo(INTEGER status) {
		this(status, null, null);
	}

	public PKIStatusInfo(INTEGER status, SEQUENCE statusString, BIT_STRING failInfo) {
		this.status = status;
		this.statusString = statusString;
		this.failInfo = failInfo;
	}

	public INTEGER getStatus() {
		return status;
	}

	/**
	 * @return the texts (UTF8String elements); an empty SEQUENCE when the field is absent
	 */
	public SEQUENCE getStatusString() {
		// The empty SEQUENCE is new on each call and not stored, so adding to it does not change
		// this object.
		return statusString != null ? statusString : new SEQUENCE();
	}

	/**
	 * @return the failure bits, or null when the field is absent
	 */
	public BIT_STRING getFailInfo() {
		return failInfo;
	}

	static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(status);
		// An empty statusString is left out just like a null one, so decoding the output gives
		// null here and getStatusString returns an empty SEQUENCE in both cases.
		if (statusString != null && statusString.size() > 0)
			seq.addElement(statusString);
		if (failInfo != null)
			seq.addElement(failInfo);
		seq.encode(implicitTag, ostream);
	}

	private static final Template templateInstance = new Template();

	public static Template getTemplate() {
		return templateInstance;
	}

	public static class Template implements ASN1Template {

		SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template() {
			seqt.addElement(INTEGER.getTemplate());
			// The two optional parts have different tags, SEQUENCE OF and BIT STRING, so either
			// can appear without the other and still land at its own index 1 or 2.
			seqt.addOptionalElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
			seqt.addOptionalElement(BIT_STRING.getTemplate());
		}

		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
			return decode(TAG, istream);
		}

		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws InvalidBERException, IOException {
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);
			return new PKIStatusInfo((INTEGER) seq.elementAt(0), (SEQUENCE) seq.elementAt(1),
					(BIT_STRING) seq.elementAt(2));
		}
	}
}
