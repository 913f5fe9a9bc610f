package pl.com.galmelix.asn1.policy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.util.Assert;

/**
 * Type-safe wrapper for an ASN.1 definition of a Qualifier<br>
 * 
 * 
 */
public class Qualifier implements ASN1Value {

	/**
	 * Sorts the value by runtime class. Anything other than IA5String or UserNotice, null
	 * included, throws IllegalArgumentException.
	 */
	public Qualifier(ASN1Value value) {
		setValue(value);
	}

	public Qualifier(IA5String cPSuri) {
		this.cPSuri = cPSuri;
		value = cPSuri;
		type = TYPE_CPSURI;
	}

	public Qualifier(UserNotice userNotice) {
		this.userNotice = userNotice;
		value = userNotice;
		type = TYPE_USERNOTICE;
	}

	public ASN1Value getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	/**
	 * The constructors set at most one of these, and it matches type.
	 */
	private IA5String cPSuri;
	private UserNotice userNotice;

	public IA5String getCPSuri() {
		return cPSuri;
	}

	public UserNotice getUserNotice() {
		return userNotice;
	}

	public void setValue(ASN1Value value) {

		this.value = value;
		if (value instanceof IA5String) {
			cPSuri = (IA5String) value;
			userNotice = null;
			type = TYPE_CPSURI;
		} else if (value instanceof UserNotice) {
			userNotice = (UserNotice) value;
			cPSuri = null;
			type = TYPE_USERNOTICE;
		} else
			throw new IllegalArgumentException("Nieprawidłowa klas przekazana do klasy DisplayText");
	}

	ASN1Value value = null;
	public static final int TYPE_CPSURI = 0;
	public static final int TYPE_USERNOTICE = 1;
	/**
	 * This stays -1 only until a constructor runs, because every constructor sets TYPE_CPSURI or
	 * TYPE_USERNOTICE.
	 */
	private int type = -1;

	/**
	 * The held alternative's own tag is reported and encoded, because a CHOICE adds no tag.
	 */
	@Override
	public Tag getTag() {
		return value.getTag();
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		value.encode(ostream);

	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		value.encode(implicitTag, ostream);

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

		private CHOICE.Template choicet = new CHOICE.Template();

		public Template() {
			// UserNotice carries the SEQUENCE tag, so decoding tells it apart from IA5String by
			// tag alone, without looking at the qualifier identifier.
			choicet.addElement(IA5String.getTemplate());
			choicet.addElement(UserNotice.getTemplate());
		}

		/**
		 * @param tag
		 *            The tag to test.
		 */
		public boolean tagMatch(Tag tag) {
			return choicet.tagMatch(tag);
		}

		/**
		 * Decodes this value assuming the tag is implicitly tagged and has
		 * already been decoded.
		 * 
		 * @param istream
		 *            The stream from which to decode.
		 * @return A new value of this type that has been decoded.
		 */
		public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
			CHOICE c = (CHOICE) choicet.decode(istream);

			return new Qualifier(c.getValue());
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
		public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
			// The implicit tag is only checked against the alternatives and then dropped, because
			// a CHOICE cannot be implicitly tagged.
			Assert._assert(tagMatch(implicitTag));
			return decode(istream);
		}
	}
}
