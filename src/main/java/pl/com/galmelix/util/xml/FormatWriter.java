package pl.com.galmelix.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Inteface for formatted saving of xml files. 
 */
public interface FormatWriter {
	
  /**
   * Sets the optional xml text header to be written before the document;
   * pass null to exclude it from writing.
   * 
   * @param header text to be save as a header
   */
  public void setXMLHeader(String header);
  
	/**
	 * The callbacks follow SAX ContentHandler and LexicalHandler order. Implementations pick
	 * closing brackets and indentation from the previous call, so events must arrive in document
	 * order.
	 */
	public void startDocument() throws SAXException;
	
	public void endDocument() throws SAXException;
	
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException;
	
	public void endElement(String uri, String localName, String qName) throws SAXException;
	
	public void characters(char[] ch, int start, int length) throws SAXException;

	/**
	 * Receives the comment text without its <!-- and --> markers.
	 */
	public void comment(char[] ch, int start, int length) throws SAXException;

	/**
	 * Formated xml content.
	 * 
	 * Typical usage after creating document:
	 * 
	 * <code><pre>
	 * 		FormatWriter writer = new TextFormatWriter();
	 * 		...
	 * 		parseXML(writer);
	 * 		...
	 * 		String xmlDocumentAsString = writer.toString(); 
	 * </code></pre>
	 */
	public String toString();

}
