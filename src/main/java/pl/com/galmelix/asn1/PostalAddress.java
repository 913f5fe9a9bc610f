/*
 * Wraps a SEQUENCE OF DirectoryString lines as an ASN1Value. Decoding reads them with a SEQUENCE
 * OF template and keeps the result, and encoding hands that stored sequence back with the
 * requested tag. toString joins the lines for display.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.DirectoryString;

/**
 * X.520 postal address attribute:
 * <code>PostalAddress ::= SEQUENCE SIZE (1..6) OF DirectoryString</code>
 */
public class PostalAddress implements ASN1Value {

	private SEQUENCE lines;

	public PostalAddress(SEQUENCE lines) {
		this.lines = lines;
	}

	/**
	 * The address lines joined with ", ".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0)
				sb.append(", ");
			// Relies on each element's own toString: two lines printing "A" and "B" give "A, B",
			// one line gives no separator, and an empty sequence gives an empty string.
			sb.append(lines.elementAt(i).toString());
		}
		return sb.toString();
	}

	static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		lines.encode(implicitTag, ostream);
	}

	private static final Template templateInstance = new Template();

	public static Template getTemplate() {
		return templateInstance;
	}

	public static class Template implements ASN1Template {

		/**
		 * Built when the field is initialised, so this template needs no constructor.
		 */
		SEQUENCE.OF_Template seqt = new SEQUENCE.OF_Template(DirectoryString.getTemplate());

		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
			return decode(TAG, istream);
		}

		public ASN1Value decode(Tag implicitTag, InputStream istream)
				throws InvalidBERException, IOException {
			// The decoded sequence is stored as is, so encode writes back the same elements in the
			// same order.
			return new PostalAddress((SEQUENCE) seqt.decode(implicitTag, istream));
		}
	}
}
