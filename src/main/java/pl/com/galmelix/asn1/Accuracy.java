/*
 * Holds the optional accuracy fields of an ASN.1 Accuracy value and converts it to and from
 * BER/DER with the JSS ASN.1 classes. Callers fill an instance through the setters and write it
 * with encode. The nested Template reads it back: its decode fills a new instance by position from
 * a three-slot SEQUENCE template. One shared Template is created when the class initializes.
 */
package pl.com.galmelix.asn1;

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
 * <code>
 * Accuracy ::= SEQUENCE {
 *   seconds        INTEGER           OPTIONAL,
 *   millis     [0] INTEGER  (1..999) OPTIONAL,
 *   micros     [1] INTEGER  (1..999) OPTIONAL  }
 * </code>
 * All fields are optional and stay null until set.
 */
public class Accuracy implements ASN1Value {

	/**
	 * These context-specific implicit tags let a decoder tell the three INTEGERs apart, since
	 * seconds stays untagged. They must stay declared above templateInstance, because static
	 * fields initialize in textual order and the Template constructor reads them.
	 */
	private static final Tag TAG_MILLIS = new Tag(0);
	private static final Tag TAG_MICROS = new Tag(1);

	private INTEGER seconds;
	private INTEGER millis;
	private INTEGER micros;

	public INTEGER getSeconds() {
		return seconds;
	}

	public void setSeconds(INTEGER seconds) {
		this.seconds = seconds;
	}

	public INTEGER getMillis() {
		return millis;
	}

	/**
	 * Stores whatever it is given, so keeping millis and micros within the schema's 1..999 falls
	 * to the caller.
	 */
	public void setMillis(INTEGER millis) {
		this.millis = millis;
	}

	public INTEGER getMicros() {
		return micros;
	}

	public void setMicros(INTEGER micros) {
		this.micros = micros;
	}

	static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	/**
	 * An absent field adds no element, so with only millis=5 set the output is a SEQUENCE holding
	 * one [0]-tagged INTEGER. A tag other than TAG replaces the outer SEQUENCE tag.
	 */
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		if (seconds != null)
			seq.addElement(seconds);
		if (millis != null)
			seq.addElement(TAG_MILLIS, millis);
		if (micros != null)
			seq.addElement(TAG_MICROS, micros);
		seq.encode(implicitTag, ostream);
	}

	private static final Template templateInstance = new Template();

	public static Template getTemplate() {
		return templateInstance;
	}

	public static class Template implements ASN1Template {

		SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template() {
			seqt.addOptionalElement(INTEGER.getTemplate());
			seqt.addOptionalElement(TAG_MILLIS, INTEGER.getTemplate());
			seqt.addOptionalElement(TAG_MICROS, INTEGER.getTemplate());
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
			Accuracy accuracy = new Accuracy();
			// Indexes 0..2 follow the order of the addOptionalElement calls, so reordering either
			// side swaps fields.
			accuracy.setSeconds((INTEGER) seq.elementAt(0));
			accuracy.setMillis((INTEGER) seq.elementAt(1));
			accuracy.setMicros((INTEGER) seq.elementAt(2));
			return accuracy;
		}
	}
}
