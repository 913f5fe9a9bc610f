/*
 * Formats an XML string by parsing it with SAX and passing document, element, text and comment
 * events to a FormatWriter, whose toString gives the result. format copies any XML declaration
 * from the input into the writer, then parses through a private adapter that also serves as the
 * lexical handler. When input without a declaration fails to parse, it retries once with a Cp1250
 * declaration prepended. Every other failure becomes an IllegalArgumentException.
 */
package pl.com.galmelix.util.xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.util.ParameterValidator;

public class XMLFormatter {
	
	private FormatWriter writer = null;

	public XMLFormatter() {
		super();
	}
	
	public XMLFormatter(FormatWriter writer) {
		super();
		this.writer = writer;
	}

	public FormatWriter getWriter() {
		return this.writer;
	}

	public void setWriter(FormatWriter writer) {
		this.writer = writer;
	}

	public String format(String xml) {
		String result = null;

		if (this.writer == null)
			throw new IllegalArgumentException("Writer is NULL");

		boolean header = true;
		String charsetName = null;

		do {
			try {
				XMLFormatWritter formatWritter = new XMLFormatWritter(this, this.writer);

				// The header runs from the first "<?xml" to the first "?>" plus its two
				// characters, so "<?xml version='1.0'?><a/>" yields "<?xml version='1.0'?>"; if no
				// "?>" follows, substring throws and the header is cleared instead.
				if (xml.indexOf("<?xml") >= 0) {
					try {
						String head = xml.substring(xml.indexOf("<?xml"), xml.indexOf("?>") + 2);
						this.writer.setXMLHeader(head);
					} catch (Exception e) {
						this.writer.setXMLHeader(null);
					}
				} else {
					// A false header is what permits the single retry in the SAXException handler.
					header = false;
					// Only on the retry pass is charsetName set, so the first pass parses the
					// input unchanged.
					if (charsetName != null)
						xml = new StringBuffer("<?xml version='1.0' encoding='").append(charsetName).append("'?>").append(xml).toString();
				}
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Do not resolve external entities or DTDs referenced by the input
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser parser = factory.newSAXParser();
				parser.setProperty("http://xml.org/sax/properties/lexical-handler", formatWritter);
				// The text is handed over as characters, so no byte decoding takes place and a
				// declared encoding does not alter its content.
				parser.parse(new InputSource(new StringReader(xml)), formatWritter);
				result = this.writer.toString();

			} catch (org.xml.sax.SAXException e) {
				// The first parse failure of undeclared input sets charsetName and loops again; a
				// failure on that second pass, or on input that already had a declaration, ends
				// the loop by throwing.
				if (header || charsetName != null)
					throw new IllegalArgumentException();
				else
					charsetName = "Cp1250"; // Retry once with this charset declared
			} catch (Exception e) {
				// This also covers factory or parser configuration errors, such as an unsupported
				// feature name; the cause is not attached.
				throw new IllegalArgumentException();
			}
		} while (result == null);

		return result;
	}

	private static class XMLFormatWritter extends DefaultHandler implements LexicalHandler {

		private FormatWriter writer;
		final XMLFormatter formatter;
		
		public XMLFormatWritter(XMLFormatter formatter, FormatWriter writer) {
			this.formatter = formatter;
			this.writer = null;
			ParameterValidator.assertNotNull("writer",writer);
			this.writer = writer;
		}

		public void setXMLHeader(String xmlHeader) {
			this.writer.setXMLHeader(xmlHeader);
		}

		public void startDocument() throws SAXException {
			this.writer.startDocument();
		}

		public void endDocument() throws SAXException {
			this.writer.endDocument();
		}

		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			this.writer.startElement(namespaceURI, localName, qName, atts);
		}

		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			this.writer.endElement(namespaceURI, localName, qName);
		}

		public void characters(char ch[], int start, int length) throws SAXException {
			this.writer.characters(ch, start, length);
		}

		public void comment(char ch[], int start, int length) throws SAXException {
			this.writer.comment(ch, start, length);
		}

		/**
		 * These CDATA, entity and DTD boundary callbacks are ignored; CDATA text still reaches the
		 * writer through characters.
		 */
		public void startCDATA() throws SAXException {						
		}

		public void endCDATA() throws SAXException {						
		}

		public void startEntity(String name) throws SAXException {						
		}

		public void endEntity(String name) throws SAXException {						
		}

		public void startDTD(String name, String publicId, String systemId) throws SAXException {						
		}

		public void endDTD() throws SAXException {						
		}

		/**
		 * Errors and warnings alike are rethrown, so even a parser warning stops the parse and is
		 * treated as a failure by format.
		 */
		public void error(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public void fatalError(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public void warning(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public String toString() {
			return this.writer.toString();
		}
	}
	

}
