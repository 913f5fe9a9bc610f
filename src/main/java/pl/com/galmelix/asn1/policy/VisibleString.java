/*
 * Builds strings through PrintableString's constructors, which may throw CharConversionException,
 * as a type DisplayText accepts as one of its alternatives.
 */
package pl.com.galmelix.asn1.policy;

import java.io.CharConversionException;

import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.Tag;

public class VisibleString extends PrintableString {

	
	public VisibleString(String s) throws CharConversionException {
		super(s);
	}

	public VisibleString(char[] ca) throws CharConversionException {
		super(ca);
	}

	/**
	 * Universal tag number 26, the ASN.1 VisibleString tag, exposed as a static constant.
	 */
	public static final Tag TAG = new Tag(Tag.UNIVERSAL, 26L);


	
}
