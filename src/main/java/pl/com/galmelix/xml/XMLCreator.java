/*
 * Builds an XML document as bytes in an in-memory buffer. Each call appends text in the chosen
 * encoding, and nothing is rewritten later. Callers drive the structure themselves: for example,
 * openTag and then addAttribute, followed by closeTag or closeOpenTag, or createTag with content
 * and then closeCreatedTag. Write errors are printed and swallowed, and toXMLString returns
 * whatever has been written so far.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;

public class XMLCreator {

	public static final String END_LINE = "\n";

	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";


	private ByteArrayOutputStream output = null;

	/**
	 * This string is written before every openTag, createTag and closeCreatedTag. The indent
	 * therefore stays fixed for the instance and does not grow with nesting.
	 */
	private String prefix_space = "";

	public static final String REGULAR_PREFIX = "";


	/**
	 * This field is public, so a change after construction affects every later write.
	 */
	public String encoding =  "UTF-8";


	/**
	 * Writes with the given indent in UTF-8.
	 */
	public XMLCreator(String prefix_space) {
		this(prefix_space, null);
	}

	public XMLCreator(String prefix_space, String encoding) {
		super();
		output = new ByteArrayOutputStream();

		this.prefix_space = prefix_space;

		if (encoding == null) {
			this.encoding = "UTF-8";
		}
		else
			this.encoding = encoding;
	}

	public void startXML(boolean format_flag) {

		try {
			// The declaration names the chosen encoding. For example, "ISO-8859-2" gives
			// encoding="ISO-8859-2", while any spelling of UTF-8 keeps the lowercase "utf-8".
			String str = "UTF-8".equalsIgnoreCase(encoding) ? XML_HEADER : XML_HEADER.replace("utf-8", encoding);
			output.write(str.getBytes(encoding));

		} catch(Exception e) {
			e.printStackTrace();
		}
		endLine();
	}

	public void addXMLString(String element) {
		addXMLString(element, false);
	}

	public void addXMLString(String element, boolean format_flag) {
		try {
			output.write(element.getBytes(encoding));
			if (format_flag) endLine();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Escapes the five XML special characters one at a time, so an existing "&amp;" becomes
	 * "&amp;amp;".
	 */
	public void addXMLValue(String element) {
		try {

			StringBuffer sb = new StringBuffer();
			// Each character is checked once, so "a<b" becomes "a&lt;b".
			for (int i=0; i<element.length(); ++i) {
				char c = element.charAt(i);
				if ( c == '&') {
					sb.append("&amp;");
				}
				else if (c == '<') {
					sb.append("&lt;");
				}
				else if (c == '>') {
					sb.append("&gt;");
				}
				else if (c == '\'') {
					sb.append("&apos;");
				}
				else if (c == '"') {
					sb.append("&quot;");
				}
				else {
					sb.append(c);
				}
			}

			output.write(sb.toString().getBytes(encoding));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void addXMLValue(byte[] vec) {

		try {
			// The bytes go in as they are, without escaping and without any conversion of
			// encoding.
			output.write(vec);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void endLine() {
		try {
			output.write(END_LINE.getBytes(encoding));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tag is left open, so attributes can be appended before closeTag or closeOpenTag ends it.
	 */
	public void openTag(String element) {
		try {
			output.write(prefix_space.getBytes(encoding));
			output.write("<".getBytes(encoding));
			output.write(element.getBytes(encoding));

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	public void closeOpenTag() {
		try {
			// This ends an empty element such as `<a x="1"/>` and always adds a newline.
			output.write("/>".getBytes(encoding));
			endLine();

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	public void closeTag(boolean format_flag) {

		try {
			output.write(">".getBytes(encoding));
			if (format_flag) endLine();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike openTag, this writes a complete start tag, so no attributes can follow.
	 */
	public void createTag(String element, boolean format_flag) {
		try {
			output.write(prefix_space.getBytes(encoding));
			String str = new String("<" + element + ">");
			output.write(str.getBytes(encoding));
			if (format_flag)
				output.write(END_LINE.getBytes(encoding));

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void closeCreatedTag(String element) {
		try {

			output.write(prefix_space.getBytes(encoding));
			String str = new String("</" + element + ">");
			output.write(str.getBytes(encoding));
			output.write(END_LINE.getBytes(encoding));

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void addAttribute(String attrId, String attrValue) {
		// A null id or value writes nothing at all. Otherwise the value goes in as given, inside
		// double quotes.
		if (attrId == null || attrValue == null) return;
		addXMLString(" ");
		addXMLString(attrId);
		addXMLString("=\"");
		addXMLString(attrValue);
		addXMLString("\"");
	}
	public void addXML(String xml) {
		try {
			output.write(xml.getBytes(encoding));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public void addXML(byte[] vec) {
		try {
			output.write(vec);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This returns a copy of the buffer, so further writes do not change an array that has already
	 * been returned.
	 */
	public byte[] toXMLString() {
		return output.toByteArray();
	}


}
