/*
 * Pretty-prints an XML document given as bytes into a list of byte arrays, one per output line,
 * with nested elements indented by four columns per level. format runs a SAX parse with
 * XMLFormatWritter registered as both the content handler and the lexical handler. The writer
 * streams elements, text, comments and processing instructions into an XMLBuffer, which cuts a
 * line at each endLine and hands the lines over in toList. SAX does not report the XML
 * declaration, so getHeader copies it out of the raw bytes first and the writer emits it at
 * startDocument. If the first parse fails, the bytes are turned into a String and re-encoded with
 * the charset named in the text before a second parse.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

class XMLTextFormatter {
    
    public XMLTextFormatter() {
    }
    
    /**
     * Returns the formatted lines, or throws IllegalArgumentException when both parses fail. The
     * first catch swallows everything and leaves list null, and that null is the signal for the
     * second attempt.
     */
    public List format(byte buffers[]) {
        
        List list = null;
        // The header is read once from the raw bytes and reused by both attempts; it is null when
        // no "<?" ... "?>" pair is found.
        String header = getHeader(buffers);
        
        try {
            
            XMLFormatWritter writter = new XMLFormatWritter();
            writter.setXMLHeader(header);
            SAXParser parser = newParser();
            // The writer must also be the lexical handler, because comment() callbacks only arrive
            // through it.
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", writter);
            parser.parse(new ByteArrayInputStream(buffers), writter);
            list = writter.toList();
        } catch (Exception ex) {
        }
        if(list==null) {

            // nie udalo sie przetworzyc pliku za pierwszym razem
            String xml = StringUtil.toString(buffers);
            // The name is the quoted text after "encoding" in the decoded string; the string is
            // then re-encoded with that name so the bytes match the declaration the parser reads.
            String encoding = getCharsetName(xml);

            try {
                XMLFormatWritter writter = new XMLFormatWritter();
                writter.setXMLHeader(header);
                SAXParser parser = newParser();
                parser.setProperty("http://xml.org/sax/properties/lexical-handler", writter);
                if(encoding!=null) {
                    parser.parse(new ByteArrayInputStream(xml.getBytes(encoding)), writter);
                } else {
                    // With no name found, getBytes() uses the platform default charset.
                    parser.parse(new ByteArrayInputStream(xml.getBytes()), writter);
                }
                list = writter.toList();
            } catch (Exception ex) {
                throw new IllegalArgumentException();
            }
        }
        return list;
    }
    
    // external entities and external DTDs are not resolved while formatting
    private SAXParser newParser() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        String[] features = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        // Each feature is set on its own so that one the parser rejects does not stop the rest
        // from being applied.
        for (int i=0; i<features.length; i++) {
            try {
                factory.setFeature(features[i], false);
            } catch (Exception ex) {
                // feature not supported by this parser
            }
        }
        return factory.newSAXParser();
    }
    
    /**
     * Copies the span from the first "<?" through the first "?>", markers included: with "<?" at 0
     * and "?>" at 36 the length is 36 - 0 + 2 = 38.
     */
    private String getHeader(byte[] buffers) {
        String header = null;
        try {
            
            int startPattern = ByteArrayUtil.search(buffers, new byte[]{'<','?'});
            int stopPattern = ByteArrayUtil.search(buffers, new byte[]{'?','>'});
            
            if(startPattern>=0 && stopPattern>0) {
                
                byte[] headerBuffer = ByteArrayUtil.getArray(buffers, startPattern, (stopPattern - startPattern + 2));
                header = new String(headerBuffer);
                
            } else {
                // sprawdzic ponownie z inna kolejnoscia bitow UTF-16
                startPattern = ByteArrayUtil.search(buffers, new byte[]{'<',0x00, '?'});
                stopPattern = ByteArrayUtil.search(buffers, new byte[]{'?',0x00,'>'});
                
                if(startPattern>=0 && stopPattern>0) {
                    
                    // In two-byte text the markers are '<', zero, '?', so the closing one is three
                    // bytes long and the span adds 3.
                    byte[] headerBuffer = ByteArrayUtil.getArray(buffers, startPattern, (stopPattern - startPattern + 3));
                    // Both byte orders match the pattern at the '<' byte, so the copy starts
                    // mid-pair. One zero byte in front realigns it, so that for example 3C 00 3F
                    // 00 becomes 00 3C 00 3F, which "UTF-16" without a byte order mark reads as
                    // big-endian.
                    byte[] swappedHeaderBuffer = ByteArrayUtil.sum(new byte[] {0x00}, headerBuffer);
                    
                    header = new String(swappedHeaderBuffer, "UTF-16");
                }
            }
        } catch (Exception ex) {
            
        }
        return header;
    }
    /**
     * Takes the text between the first double quote after "encoding" and the next double quote;
     * any exception, such as no closing quote, gives null.
     */
    private String getCharsetName(String xml) {
        String encoding = null;
        try {
            int offset = xml.indexOf("encoding");
            offset = xml.indexOf("\"", offset) + 1;
            int offset2 = xml.indexOf("\"", offset + 1);
            encoding = xml.substring(offset, offset2);
        } catch (Exception ex1) {
            encoding = null;
        }
        return encoding;
    }
    
    /**
     * lastElement records what was written last, so each callback knows whether the previous start
     * tag is still open (its ">" not yet written), whether to break the line, and how to move the
     * indent. tab is the current indent; it grows by TAB when an open start tag gets a child and
     * shrinks when an end tag follows another end tag.
     */
    private class XMLFormatWritter extends DefaultHandler implements LexicalHandler {
        
        private static final int NONE = -1;
        private static final int START_ELEMENT = 0;
        private static final int END_ELEMENT = 1;
        private static final int CHARACTER_SHORT = 2;
        private static final int CHARACTER_LONG = 3;
        
        private int TAB = 4;
        
        private XMLBuffer buffer = new XMLBuffer();
        private String header = null;
        private int lastElement = NONE;
        private String lastQName = null;
        
        /**
         * Characters already written in the current wrapped text block, so a continuing chunk
         * keeps wrapping at 80 from where the last one stopped.
         */
        private int lastCharacterLength = 0;
        
        private int tab = 0;
        
        /**
         * Trailing whitespace of the last text chunk, held back until it is known whether more
         * text follows.
         */
        private String heldSpace = "";
        
        public void setXMLHeader(String header) {
            if(header!=null) {
                header = header.trim();
            }
            this.header = header;
        }
        public void startDocument() throws SAXException {
            if(header!=null) {
                buffer.append(header);
                buffer.endLine();
            }
        }
        public void endDocument() throws SAXException {
            
        }
        /**
         * The start tag is left without ">" so endElement can still turn it into "<a/>". If the
         * previous event was also a start tag, that tag is closed here and the indent grows,
         * making this element its child. The first element gets no line break, because the header
         * already ended its line.
         */
        public void startElement(String uri, String localName, String qname, Attributes attributes) throws SAXException {
            if(lastElement==START_ELEMENT) {
                buffer.append(">");
                tab += TAB;
            }
            if(lastElement!=NONE) {
                buffer.endLine();
            }
            buffer.append(StringUtil.fillRight("", tab, ' '));
            buffer.append("<");
            buffer.append(qname);
            for (int i=0; i<attributes.getLength(); i++) {
                String attName = attributes.getQName(i);
                String attValue = attributes.getValue(i);
                buffer.append(" ");
                buffer.append(attName);
                buffer.append("=\"");
                buffer.append(attValue);
                buffer.append("\"");
            }
            lastElement = START_ELEMENT;
            lastQName = qname;
        }
        
        /**
         * Three cases by what came last. A start tag of the same name means the element was empty,
         * so "<a .../>" is written. Short text closes inline, as in "<a>hi</a>", while wrapped
         * text ends its line first. Another end tag means a new line one level out, so after
         * "</b>" the "</a>" starts four columns further left.
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if(lastElement==START_ELEMENT) {
                if(qName.equals(lastQName)) {
                    buffer.append("/>");
                } else {
                    buffer.append(">");
                }
            } else if(lastElement==CHARACTER_LONG) {
                buffer.endLine();
            }
            
            if(!(lastElement==START_ELEMENT && qName.equals(lastQName))) {
                if(lastElement==END_ELEMENT) {
                    buffer.endLine();
                    tab -= TAB;
                    buffer.append(StringUtil.fillRight("", tab, ' '));
                } else if(lastElement==CHARACTER_LONG) {
                    buffer.append(StringUtil.fillRight("", tab, ' '));
                }
                buffer.append("</");
                buffer.append(qName);
                buffer.append(">");
            }
            lastElement = END_ELEMENT;
            lastQName = qName;
        }
        public void characters(char[] ch, int start, int length) throws SAXException {
            // SAX may split one text into chunks: a chunk continuing the text just written keeps its
            // leading spaces and those held back from the end of the previous chunk.
            boolean continued = lastElement==CHARACTER_SHORT || lastElement==CHARACTER_LONG;
            String text = (continued ? heldSpace : "") + new String(ch, start, length);
            String value = text.trim();
            // end is one past the last non-space character: for "  ab  " the value is "ab", end is
            // 4 and heldSpace becomes "  ".
            int end = value.length()>0 ? text.lastIndexOf(value.charAt(value.length()-1))+1 : 0;
            heldSpace = text.substring(end);
            if(continued) value = text.substring(0, end);
            if(value.length()>0) {
                
                if(lastElement==START_ELEMENT) {
                    buffer.append(">");
                }
                // Text over 80 characters, or a chunk continuing wrapped text, becomes a block one
                // level deeper broken every 80 characters. Characters below 0x20, such as newlines
                // and tabs, are dropped and not counted.
                if(lastElement == CHARACTER_LONG || value.length() > 80) {
                    tab += TAB;
                    int counter = lastElement==CHARACTER_LONG? lastCharacterLength: 0;
                    for(int i=0; i< value.length(); i++ ) {
                        char c = value.charAt(i);
                        if(c>=0x20) {
                            if(counter%80==0) {
                                // A new block always breaks before its first character, while a
                                // continued block breaks only at a multiple of 80. With
                                // lastCharacterLength 150, the break comes after 10 more
                                // characters.
                                if(lastElement!=CHARACTER_LONG || counter>0) {
                                    buffer.endLine();
                                    buffer.append(StringUtil.fillRight("", tab, ' '));
                                }
                            }
                            buffer.append(c);
                            counter++;
                        }
                    }
                    tab -= TAB;
                    lastElement = CHARACTER_LONG;
                    lastCharacterLength = counter;
                } else {
                    buffer.append(value);
                    lastElement = CHARACTER_SHORT;
                }
            }
            // For whitespace-only text lastElement stays START_ELEMENT, so clearing lastQName
            // makes endElement write "<a></a>" instead of "<a/>".
            lastQName = null;
        }
        
        /**
         * A comment closes an open start tag and indents like a child, starting on its own line.
         * Single-line text is written as "<!-- text -->"; multi-line text is written one trimmed
         * line per row, a level deeper, with "-->" back at the comment's indent.
         */
        public void comment(char[] ch, int start, int length) throws SAXException {
            String value = new String(ch, start, length).trim();
            if(value.length()>0) {
                if(lastElement==START_ELEMENT) {
                    buffer.append(">");
                    tab +=TAB;
                }
                buffer.endLine();
                buffer.append(StringUtil.fillRight("", tab, ' '));
                buffer.append("<!--");
                String[] valueList = StringUtil.toTokenArray(value, "\n");
                if(valueList.length==1) {
                    buffer.append(" ");
                    buffer.append(value);
                    buffer.append(" ");
                } else {
                    for (int i=0; i<valueList.length; i++) {
                        buffer.endLine();
                        buffer.append(StringUtil.fillRight("", tab+TAB, ' '));
                        buffer.append(valueList[i].trim());
                    }
                    buffer.endLine();
                    buffer.append(StringUtil.fillRight("", tab, ' '));
                }
                buffer.append("-->");
                // Marked as an end tag so that the enclosing element's end tag goes on a new line
                // one level out.
                lastElement = END_ELEMENT;
                lastQName = "_comment_";
            }
        }
        
        /**
         * Errors and warnings are rethrown as well, so any parser complaint fails the attempt;
         * format then retries or throws.
         */
        public void error(SAXParseException e) throws SAXException {
            throw e;
        }
        public void fatalError(SAXParseException e) throws SAXException {
            throw e;
        }
        public void warning(SAXParseException e) throws SAXException {
            throw e;
        }
        public List toList() {
            return buffer.toList();
        }
        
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
         * Appended to the current line without indentation and followed by a line break, leaving
         * lastElement unchanged.
         */
        public void processingInstruction(String target, String data) throws SAXException {
            buffer.append("<?");
            buffer.append(target);
            buffer.append(" ");
            buffer.append(data);
            buffer.append("?>");
            buffer.endLine();
        }
    }
    /**
     * Each endLine turns the pending text into bytes with the platform default charset and starts
     * an empty line.
     */
    private class XMLBuffer {
        
        private ArrayList lineList = new ArrayList();
        private StringBuffer lineBuffer = new StringBuffer();
        
        public XMLBuffer() {
        }
        
        public void append(String value) {
            lineBuffer.append(value);
        }
        
        public void append(char value) {
            lineBuffer.append(value);
        }
        
        public void endLine() {
            lineList.add(lineBuffer.toString().getBytes());
            lineBuffer = new StringBuffer();
        }
        
        public List toList() {
            // An unfinished last line is flushed here so the final end tag is kept.
            if(lineBuffer.length()>0) {
                endLine();
            }
            return lineList;
        }
    }
}
