package pl.com.galmelix.xml;

/**
 * Base class of the text-only elements: their value follows the opening tag on the same line.
 */
public abstract class XMLSimpleElement extends XMLComplexElement {

	/** Newline flag for the opening tag of a text-only element: none, so the value is kept exactly. */
	public static final boolean ENCODING_END_LINE = false;

}
