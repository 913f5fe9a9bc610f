/*
 * Models the X.509 authority key identifier value: three optional, implicitly tagged fields
 * encoded into a SEQUENCE and decoded back through the nested Template. There are no setters, so
 * fields are fixed by the constructor. The Template's decode passes the decoded elements straight
 * to that constructor by position.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * <code>
 * AuthorityKeyIdentifier ::= SEQUENCE {
 *   keyIdentifier             [0] KeyIdentifier           OPTIONAL,
 *   authorityCertIssuer       [1] GeneralNames            OPTIONAL,
 *   authorityCertSerialNumber [2] CertificateSerialNumber OPTIONAL  }
 * </code>
 * (implicit tags). Absent fields are null; getGeneralNames gives an empty SEQUENCE then.
 */
public class AuthorityKeyIdentifier implements ASN1Value {

	private static final Tag TAG_KEY_ID = new Tag(0);
	private static final Tag TAG_ISSUER = new Tag(1);
	private static final Tag TAG_SERIAL = new Tag(2);

	private OCTET_STRING keyIdentifier;
	private SEQUENCE generalNames;
	private INTEGER serialNumber;

	public AuthorityKeyIdentifier(OCTET_STRING keyIdentifier, SEQUENCE generalNames, INTEGER serialNumber) {
		this.keyIdentifier = keyIdentifier;
		this.generalNames = generalNames;
		this.serialNumber = serialNumber;
	}

	public OCTET_STRING getKeyIdentifier() {
		return keyIdentifier;
	}

	/**
	 * @return the authority certificate issuer's GeneralName elements
	 */
	public SEQUENCE getGeneralNames() {
		// A missing issuer yields a fresh empty SEQUENCE on each call, so callers can iterate
		// without a null check. Adding to that SEQUENCE does not change this object or its
		// encoding.
		return generalNames != null ? generalNames : new SEQUENCE();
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
		if (keyIdentifier != null)
			seq.addElement(TAG_KEY_ID, keyIdentifier);
		// Tests the field itself, not getGeneralNames, so an absent issuer stays absent on output.
		// An issuer that is present but empty is written as an empty [1] element.
		if (generalNames != null)
			seq.addElement(TAG_ISSUER, generalNames);
		if (serialNumber != null)
			seq.addElement(TAG_SERIAL, serialNumber);
		seq.encode(implicitTag, ostream);
	}

	private static final Template templateInstance = new Template();

	public static Template getTemplate() {
		return templateInstance;
	}

	public static class Template implements ASN1Template {

		SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template() {
			seqt.addOptionalElement(TAG_KEY_ID, OCTET_STRING.getTemplate());
			// The [1] tag implicitly replaces the SEQUENCE OF tag, and each inner element is
			// decoded with GeneralName's template.
			seqt.addOptionalElement(TAG_ISSUER, new SEQUENCE.OF_Template(GeneralName.getTemplate()));
			seqt.addOptionalElement(TAG_SERIAL, INTEGER.getTemplate());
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
			// The casts follow the element order set in the Template constructor, and an absent
			// field arrives as null.
			return new AuthorityKeyIdentifier((OCTET_STRING) seq.elementAt(0),
					(SEQUENCE) seq.elementAt(1), (INTEGER) seq.elementAt(2));
		}
	}
}
