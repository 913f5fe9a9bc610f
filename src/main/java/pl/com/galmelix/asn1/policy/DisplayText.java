package pl.com.galmelix.asn1.policy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.util.Assert;

/**
 * Type-safe wrapper for an ASN.1 definition of a DisplayText<br>
 * 
 * 
 */
public class DisplayText implements ASN1Value {
	/**
	 * Constructors set only the field that matches type, so the other three typed fields stay
	 * null.
	 */
	private IA5String ia5String;
	private VisibleString visibleString;
	private BMPString bmpString;
	private UTF8String utf8String;
	public BMPString getBmpString() {
		return bmpString;
	}
	public IA5String getIa5String() {
		return ia5String;
	}
	public UTF8String getUtf8String() {
		return utf8String;
	}
	
	public VisibleString getVisibleString() {
		return visibleString;
	}

	/**
	 * Accepts any of the four string classes and throws IllegalArgumentException for anything
	 * else, including null.
	 */
	public DisplayText(ASN1Value value) {
		setValue(value);
	}
	public DisplayText(IA5String ia5String) {
		this.ia5String = ia5String;
		value = ia5String;
		type = TYPE_IA5STRING;
		
	}
	public DisplayText(VisibleString visibleString) {
		this.visibleString = visibleString;
		value =visibleString;
		type = TYPE_VISIBLESTRING;
	}
	public DisplayText(BMPString bmpString) {
		this.bmpString = bmpString;
		value =bmpString;
		type = TYPE_BMPSTRING;
	}
	public DisplayText(UTF8String utf8String) {
		this.utf8String = utf8String;
		value =utf8String;
		type = TYPE_UTF8String;
	}

	public ASN1Value getValue() {
		return this.value;
	}

	public int getType() {
		return type;
	}

	/**
	 * The typed field and type code follow the argument's runtime class. Null matches no branch
	 * and throws.
	 */
	public void setValue(ASN1Value value) {
		this.value = value;
		ia5String = null;
		visibleString = null;
		utf8String = null;
		bmpString = null;
		if (value instanceof IA5String) {
			ia5String = (IA5String) value;
			type = TYPE_IA5STRING;
		} else if (value instanceof VisibleString) {
			visibleString = (VisibleString) value;
			type = TYPE_VISIBLESTRING;
		} else if (value instanceof UTF8String) {
			utf8String = (UTF8String) value;
			type = TYPE_UTF8String;
		} else if (value instanceof BMPString) {
			bmpString = (BMPString) value;
			type = TYPE_BMPSTRING;
		} else
			throw new IllegalArgumentException(
					"Nieprawidłowa klas przekazana do klasy DisplayText");
	}

	ASN1Value value = null;
	public static final int TYPE_IA5STRING = 0;
	public static final int TYPE_VISIBLESTRING = 1;
	public static final int TYPE_BMPSTRING = 2;
	public static final int TYPE_UTF8String = 3;
	/**
	 * This stays -1 only until a constructor runs, because every constructor sets one of the four
	 * codes.
	 */
	private int type = -1;

	 public String toString() {
		 return value.toString();
	 }

	/**
	 * A CHOICE adds no tag of its own, so the tag and the encoding are those of the held
	 * alternative.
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

		/**
		 * The alternatives are told apart by tag when decoding, so each template added here needs
		 * a tag distinct from the others.
		 */
		private CHOICE.Template choicet = new CHOICE.Template();
		public Template() {
			choicet.addElement(IA5String.getTemplate());
			choicet.addElement(VisibleString.getTemplate());
			choicet.addElement(BMPString.getTemplate());
			choicet.addElement(UTF8String.getTemplate());
		}
		/**
		 * @param tag
		 *            The tag to test.
		 */
		public boolean tagMatch(Tag tag) {
			return choicet.tagMatch(tag) ;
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
			// The CHOICE yields the decoded alternative, and the ASN1Value constructor sorts it
			// into its typed field.
			CHOICE c = (CHOICE)choicet.decode(istream);
			
			return new DisplayText(c.getValue());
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
			// A CHOICE cannot itself be implicitly tagged. The tag only has to match one
			// alternative and is otherwise unused.
			Assert._assert(tagMatch(implicitTag));
			return decode(istream);
		}
	}
}
