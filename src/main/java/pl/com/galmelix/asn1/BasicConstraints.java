/*
 * Represents the X.509 basic constraints value, a CA flag defaulting to false plus an optional
 * path length, and converts it to and from DER with JSS SEQUENCE templates. The no-argument
 * constructor gives a non-CA value with no path length. Template.decode builds instances through
 * the two-argument constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * <code>
 * BasicConstraints ::= SEQUENCE {
 *   cA                      BOOLEAN DEFAULT FALSE,
 *   pathLenConstraint       INTEGER (0..MAX) OPTIONAL }
 * </code>
 */
public class BasicConstraints implements ASN1Value {

	/**
	 * Starts as false, so a default-constructed instance encodes as an empty SEQUENCE.
	 */
	private BOOLEAN cA = new BOOLEAN(false);
	private INTEGER pathLenConstraint;

	public BasicConstraints() {
	}

	public BasicConstraints(BOOLEAN cA, INTEGER pathLenConstraint) {
		this.cA = cA;
		this.pathLenConstraint = pathLenConstraint;
	}

	public BOOLEAN getCA() {
		return cA;
	}

	public INTEGER getPathLenConstraint() {
		return pathLenConstraint;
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
		// DEFAULT FALSE: written only when true.
		if (cA.toBoolean())
			seq.addElement(cA);
		// The BOOLEAN and INTEGER carry different universal tags, so leaving either out still
		// decodes without ambiguity. For example, cA false with path length 0 encodes as SEQUENCE
		// { INTEGER 0 }.
		if (pathLenConstraint != null)
			seq.addElement(pathLenConstraint);
		seq.encode(implicitTag, ostream);
	}

	private static final Template templateInstance = new Template();

	public static Template getTemplate() {
		return templateInstance;
	}

	public static class Template implements ASN1Template {

		SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template() {
			// An absent BOOLEAN decodes to this default, so getCA after decode gives false rather
			// than null.
			seqt.addElement(BOOLEAN.getTemplate(), new BOOLEAN(false));
			seqt.addOptionalElement(INTEGER.getTemplate());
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
			return new BasicConstraints((BOOLEAN) seq.elementAt(0), (INTEGER) seq.elementAt(1));
		}
	}
}
