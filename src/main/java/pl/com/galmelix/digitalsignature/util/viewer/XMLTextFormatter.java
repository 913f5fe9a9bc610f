/*
 * Turns XML into a list of indented text lines for display. Each format call builds a new
 * XMLFormatWritter, registers it both as the SAX content handler and as the lexical handler so
 * that comments are reported too, and parses the input. The writer appends output to its own
 * XMLBuffer, which cuts it into lines, and toList hands those lines back. The byte form retries a
 * failed parse after re-encoding the text in the charset its declaration names. The string form
 * retries once with a prepended Cp1250 declaration when the text has none. Both throw
 * IllegalArgumentException when no attempt succeeds.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

/**
 * Holds no fields: every call creates its own parser and writer, so one instance can format any
 * number of documents.
 */
class XMLTextFormatter {

    //
    // konstruktory
    //

    /**
     * Domyślny konstruktor klasy.
     */
    public XMLTextFormatter() {
        super();
    }

    /**
     * Formats XML held as bytes. The header found in the bytes (also in UTF-16) is written as the
     * first line; when the first parse fails, the text is parsed again in the encoding its
     * declaration names, and a second failure throws IllegalArgumentException.
     */
    public List format(byte buffers[]) {
        
        List list = null;
        // header is null when no declaration is found, and the output then starts directly with
        // the first element.
        String header = getHeader(buffers);
        
        try {
            
            XMLFormatWritter writter = new XMLFormatWritter();
            writter.setXMLHeader(header);
            SAXParser parser = newParser();
            // Without this property the parser would not call the writer's comment method, and
            // comments would be left out of the output.
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", writter);
            parser.parse(new ByteArrayInputStream(buffers), writter);
            // list stays null whenever setup or parsing throws, because the empty catch discards
            // the exception; that null is what starts the second attempt.
            list = writter.toList();
        } catch (Exception ex) {
        }
        if(list==null) {

            // nie udalo sie przetworzyc pliku za pierwszym razem
            String xml = StringUtil.toString(buffers);
            // encoding is the quoted text after the first occurrence of "encoding", or null when
            // that word is absent.
            String encoding = getCharsetName(xml);

            try {
                XMLFormatWritter writter = new XMLFormatWritter();
                writter.setXMLHeader(header);
                SAXParser parser = newParser();
                parser.setProperty("http://xml.org/sax/properties/lexical-handler", writter);
                if(encoding!=null) {
                    parser.parse(new ByteArrayInputStream(xml.getBytes(encoding)), writter);
                } else {
                    // With no declared encoding, the string is turned back into bytes using the
                    // platform default charset.
                    parser.parse(new ByteArrayInputStream(xml.getBytes()), writter);
                }
                list = writter.toList();
            } catch (Exception ex) {
                // The cause is not kept; callers only learn that both attempts failed.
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
        // Each feature is switched off on its own, so a factory that rejects one name still gets
        // the others; a rejected name is ignored.
        for (int i=0; i<features.length; i++) {
            try {
                factory.setFeature(features[i], false);
            } catch (Exception ex) {
                // feature not supported by this parser
            }
        }
        // newSAXParser can throw, and both callers treat that like a failed parse.
        return factory.newSAXParser();
    }
    
    /**
     * Finds the declaration by byte patterns, before any decoding, so it works whether or not the
     * parse later succeeds.
     */
    private String getHeader(byte[] buffers) {
        String header = null;
        try {
            
            // The code treats a negative search result as "not found".
            int startPattern = ByteArrayUtil.search(buffers, new byte[]{'<','?'});
            int stopPattern = ByteArrayUtil.search(buffers, new byte[]{'?','>'});
            
            if(startPattern>=0 && stopPattern>0) {
                
                // The length includes the two bytes of "?>": for "<?xml?>" starting at 0, "?>" is
                // found at 5 and 5 - 0 + 2 = 7 bytes are copied.
                byte[] headerBuffer = ByteArrayUtil.getArray(buffers, startPattern, (stopPattern - startPattern + 2));
                // Decoded with the platform default charset.
                header = new String(headerBuffer);
                
            } else {
                // sprawdzic ponownie z inna kolejnoscia bitow UTF-16
                startPattern = ByteArrayUtil.search(buffers, new byte[]{'<',0x00, '?'});
                // "<", 0, "?" occurs in UTF-16 text of either byte order, because each ASCII
                // character becomes two bytes, one of them zero.
                stopPattern = ByteArrayUtil.search(buffers, new byte[]{'?',0x00,'>'});
                
                if(startPattern>=0 && stopPattern>0) {
                    
                    byte[] headerBuffer = ByteArrayUtil.getArray(buffers, startPattern, (stopPattern - startPattern + 3));
                    // For little-endian input such as 3C 00 3F 00, a leading zero gives 00 3C 00
                    // 3F, which reads as big-endian pairs. The copy stops at the ">" byte, so the
                    // added zero also makes the length even.
                    byte[] swappedHeaderBuffer = ByteArrayUtil.sum(new byte[] {0x00}, headerBuffer);
                    
                    // The "UTF-16" charset decodes bytes without a byte order mark as big-endian,
                    // which matches the shifted bytes.
                    header = new String(swappedHeaderBuffer, "UTF-16");
                }
            }
        } catch (Exception ex) {
            
        }
        // Any exception during the search or copy leaves header null.
        return header;
    }
    /**
     * Searches the whole text for "encoding", not just the declaration, and uses whichever quote
     * character appears first after that word.
     */
    private String getCharsetName(String xml) {
        String encoding = null;
        try {
            int offset = xml.indexOf("encoding");
            if (offset < 0) {
                return null;
            }
            int dq = xml.indexOf("\"", offset);
            int sq = xml.indexOf("'", offset);
            // Single quotes are chosen when no double quote follows, or when a single quote comes
            // first. For encoding='UTF-8' followed later by a double quote, sq < dq, so "'" is
            // used.
            String quote = (dq < 0 || (sq >= 0 && sq < dq)) ? "'" : "\"";
            offset = xml.indexOf(quote, offset) + 1;
            int offset2 = xml.indexOf(quote, offset + 1);
            // offset is the first character after the opening quote and offset2 is the closing
            // quote, so encoding="UTF-8" yields UTF-8.
            encoding = xml.substring(offset, offset2);
        } catch (Exception ex1) {
            // When no closing quote follows, substring throws and the result is null.
            encoding = null;
        }
        return encoding;
    }

    /**
     * Parses the string at most twice. Text with "<?xml" is read as characters through a
     * StringReader. Text without it is parsed as default-charset bytes, and on a SAXException it
     * is parsed once more with a Cp1250 declaration in front.
     */
    public List format(String xml) {
        List result = null;
        // isHeader is cleared once and never set back. The retry therefore still parses bytes,
        // even though the prepended declaration now gives the text a header.
        boolean isHeader = true;
        String charsetName = null;
        // przy braku nagłówka parsowanie jest ponawiane z kodowaniem Cp1250
        do {
            try {
                XMLFormatWritter formatWritter = new XMLFormatWritter();
                if (xml.indexOf("<?xml") >= 0) {
                    try {
                        // When "?>" comes before "<?xml", substring throws, and the header line is
                        // left out instead of failing the parse.
                        String header = xml.substring(xml.indexOf("<?xml"), xml.indexOf("?>") + 2);
                        formatWritter.setXMLHeader(header);
                    } catch (Exception ex) {
                        formatWritter.setXMLHeader(null);
                    }
                } else {
                    isHeader = false;
                    if (charsetName != null) {
                        // The prepended declaration tells the parser to decode the bytes as
                        // Cp1250, and it also becomes the first output line.
                        xml = "<?xml version='1.0' encoding='" + charsetName + "'?>" + xml;
                    }
                }
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                // bez ładowania zewnętrznych encji i DTD
                parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                SAXParser parser = parserFactory.newSAXParser();
                parser.setProperty("http://xml.org/sax/properties/lexical-handler", formatWritter);
                parser.parse(isHeader ? new InputSource(new StringReader(xml))
                        : new InputSource(new ByteArrayInputStream(xml.getBytes())), formatWritter);
                result = formatWritter.toList();
            } catch (SAXException ex) {
                // Only a first failure on text without a header gets a retry. Any other failure,
                // including a failed retry, ends with IllegalArgumentException, so the loop runs
                // at most twice.
                if (!isHeader && charsetName == null) {
                    charsetName = "Cp1250";
                } else {
                    throw new IllegalArgumentException();
                }
            } catch (Exception ex) {
                throw new IllegalArgumentException();
            }
        } while (result == null);
        return result;
   }


    //
    // Klasy wewnętrzne
    //

    private class XMLFormatWritter extends DefaultHandler implements LexicalHandler {

        /**
         * lastElement holds one of these codes for the last thing written. It decides whether a
         * start tag still lacks its closing ">", whether text continues, and where lines break.
         */
        private static final int NONE = -1;
        private static final int START_ELEMENT = 0;
        private static final int END_ELEMENT = 1;
        private static final int CHARACTER_SHORT = 2;
        private static final int CHARACTER_LONG = 3;
        /**
         * Indent step, in spaces, for one nesting level.
         */
        private int TAB = 4;
        private XMLBuffer buffer = new XMLBuffer();
        private String header = null;
        private int lastElement = NONE;
        /**
         * Name of the last start or end tag written. It is null after text and "_comment_" after a
         * comment.
         */
        private String lastQName = null;
        /**
         * Characters of the current long text written so far, so a continuing chunk keeps breaking
         * every 80 characters.
         */
        private int lastCharacterLength = 0;
        /**
         * Current indent in spaces.
         */
        private int tab = 0;
        /**
         * True when text followed a start tag on the same line. The next child or comment then
         * raises the indent, and endElement knows whether to lower it.
         */
        private boolean textAfterStart = false;
        /**
         * Trailing whitespace cut from the last text chunk, put back in front if the next chunk
         * continues the same text.
         */
        private String heldSpace = "";

        /**
         * Domyślny konstruktor klasy.
         */
        public XMLFormatWritter() {
            super();
        }

        public void setXMLHeader(String header) {
            // Trimmed so no stray whitespace ends up on the first line; null means no header line.
            if (header != null) {
                header = header.trim();
            }
            this.header = header;
        }

        //
        // implementacja metod interfejsu ...
        //

        /**
         * Metoda wywoływana na początku całego dokumentu.
         */
        @Override
        public void startDocument() throws SAXException {
            if (this.header != null) {
                // The header becomes the first output line, ahead of the root element.
                this.buffer.append(this.header);
                this.buffer.endLine();
            }
        }

        /**
         * Metoda wywoływana na końcu całego dokumentu.
         */
        @Override
        public void endDocument() throws SAXException {
        }

        /**
         * Metoda wywoływana na początku elementu.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
            // The parent's start tag is still open ("<a" without ">") when this is its first
            // child. It is closed here, and the child moves one level deeper on the next line.
            if (this.lastElement == START_ELEMENT) {
                this.buffer.append(">");
                this.tab = this.tab + this.TAB;
            } else if (this.textAfterStart) {
                this.tab = this.tab + this.TAB;
            }
            this.textAfterStart = false;
            // The first element follows the header's finished line, or starts the first line, so
            // no break is written before it.
            if (this.lastElement != NONE) {
                this.buffer.endLine();
            }
            this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
            this.buffer.append("<");
            this.buffer.append(qName);
            // Attributes go on the tag's line as name="value" pairs, in the order the parser
            // reports them.
            for (int i=0; i<attrs.getLength(); i++) {
                String attrQName = attrs.getQName(i);
                String attrValue = attrs.getValue(i);
                this.buffer.append(" ");
                this.buffer.append(attrQName);
                this.buffer.append("=\"");
                this.buffer.append(attrValue);
                this.buffer.append("\"");
            }
            // The tag is left without ">" so that endElement can still turn it into "<a/>".
            this.lastElement = START_ELEMENT;
            this.lastQName = qName;
        }

        /**
         * Metoda wywoływana na końcu elementu.
         */
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // pusty element zamykany jest skróconym znacznikiem "/>"
            if (this.lastElement == START_ELEMENT) {
                // A matching name means nothing came between start and end, so "<a" becomes
                // "<a/>".
                if (qName.equals(this.lastQName)) {
                    this.buffer.append("/>");
                } else {
                    this.buffer.append(">");
                }
            } else if (this.lastElement == CHARACTER_LONG) {
                // Long text ends partway through a line, so the closing tag starts on a new one.
                this.buffer.endLine();
            }
            if (this.lastElement != START_ELEMENT || !qName.equals(this.lastQName)) {
                // Text after a child ends the element: the child's level is left here.
                if ((this.lastElement == CHARACTER_SHORT || this.lastElement == CHARACTER_LONG) && !this.textAfterStart) {
                    this.tab = this.tab - this.TAB;
                }
                // Trace for "<a><b/></a>": "<a" is written, b closes it and gets indent 4 as "
                // <b/>", then a's end breaks the line, drops back to indent 0 and writes "</a>"
                // under "<a".
                if (this.lastElement == END_ELEMENT) {
                    this.buffer.endLine();
                    this.tab = this.tab - this.TAB;
                    this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
                } else if (this.lastElement == CHARACTER_LONG) {
                    // Long text lowered the indent again after writing, so the closing tag lines
                    // up with its own start tag.
                    this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
                }
                this.buffer.append("</");
                this.buffer.append(qName);
                this.buffer.append(">");
            }
            // Comments also leave END_ELEMENT behind, so a closing tag after a comment goes on its
            // own line.
            this.lastElement = END_ELEMENT;
            this.lastQName = qName;
            this.textAfterStart = false;
        }

        /**
         * Metoda wywoływana dla tekstu elementu.
         */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Text is trimmed at its ends, and text that is only whitespace writes nothing. For
            // example, "<a> </a>" becomes "<a></a>" because lastQName is cleared below. SAX may
            // split one text into chunks: a chunk continuing the text just written keeps its
            // leading spaces and those held back from the end of the previous chunk.
            boolean continued = this.lastElement == CHARACTER_SHORT || this.lastElement == CHARACTER_LONG;
            String text = (continued ? this.heldSpace : "") + new String(ch, start, length);
            String value = text.trim();
            // end is the index just after the last non-whitespace character, or 0 when the text is
            // all whitespace. For " ab  ", value is "ab", end is 3 and heldSpace becomes "  ".
            int end = value.length() > 0 ? text.lastIndexOf(value.charAt(value.length() - 1)) + 1 : 0;
            this.heldSpace = text.substring(end);
            // A continuing chunk keeps its leading spaces so that split words stay apart. For
            // example, "hello " then "world" gives heldSpace " ", then text " world", and " world"
            // is written.
            if (continued) value = text.substring(0, end);
            if (value.length() > 0) {
                // The first text after a start tag closes that tag, so short text sits on the
                // tag's own line, as in "<a>x</a>".
                if (this.lastElement == START_ELEMENT) {
                    this.buffer.append(">");
                    this.textAfterStart = true;
                }
                // długi tekst dzielony jest na wcięte wiersze po 80 znaków
                if (this.lastElement == CHARACTER_LONG || value.length() > 80) {
                    this.tab = this.tab + this.TAB;
                    // A continuing chunk carries on from the previous count, so its breaks stay on
                    // the same 80-character grid.
                    int count = (this.lastElement == CHARACTER_LONG ? this.lastCharacterLength : 0);
                    for (int i=0; i<value.length(); i++) {
                        char c = value.charAt(i);
                        // Characters below a space, such as newlines and tabs, are dropped, so
                        // only the 80-character count decides where lines break.
                        if (c >= ' ') {
                            // A new long text breaks before its first character and then at every
                            // multiple of 80. A 170-character text gives lines of 80, 80 and 10.
                            if (count % 80 == 0 && (this.lastElement != CHARACTER_LONG || count > 0)) {
                                this.buffer.endLine();
                                this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
                            }
                            this.buffer.append(c);
                            count++;
                        }
                    }
                    // The indent is restored, so the closing tag and later siblings are not pushed
                    // deeper.
                    this.tab = this.tab - this.TAB;
                    this.lastElement = CHARACTER_LONG;
                    this.lastCharacterLength = count;
                } else {
                    // Short text stays on the current line after the tag.
                    this.buffer.append(value);
                    this.lastElement = CHARACTER_SHORT;
                }
            }
            // Clearing the name stops endElement from writing "/>" for an element that had text.
            this.lastQName = null;
        }

        /**
         * Metoda wywoływana dla pojedynczego komentarza do pliku.
         */
        public void comment(char[] ch, int start, int length) throws SAXException {
            String comment = new String(ch, start, length);
            comment = comment.trim();
            // A comment that is only whitespace writes nothing and leaves the state unchanged.
            if (comment.length() > 0) {
                // A comment as the first child closes the open start tag and goes one level
                // deeper, in the same way startElement handles a first child.
                if (this.lastElement == START_ELEMENT) {
                    this.buffer.append(">");
                    this.tab = this.tab + this.TAB;
                } else if (this.textAfterStart) {
                    this.tab = this.tab + this.TAB;
                }
                this.textAfterStart = false;
                this.buffer.endLine();
                this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
                this.buffer.append("<!--");
                String[] token = StringUtil.toTokenArray(comment, "\n");
                // A one-line comment is written as "<!-- text -->". A multi-line one puts each
                // trimmed line one level deeper, with the markers on their own lines.
                if (token.length == 1) {
                    this.buffer.append(" ");
                    this.buffer.append(comment);
                    this.buffer.append(" ");
                } else {
                    for (int i=0; i<token.length; i++) {
                        this.buffer.endLine();
                        this.buffer.append(StringUtil.fillRight("", this.tab + this.TAB, ' '));
                        this.buffer.append(token[i].trim());
                    }
                    this.buffer.endLine();
                    this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
                }
                this.buffer.append("-->");
                // Recorded like an end tag, so the enclosing element's closing tag goes on a new
                // line after the comment.
                this.lastElement = END_ELEMENT;
                this.lastQName = "_comment_";
            }
        }

        /**
         * Metoda wywoływana w przypadku wykrycia błędu.
         */
        @Override
        public void error(SAXParseException ex) throws SAXException {
            // Errors and warnings (this method and the two below) are rethrown like fatal errors,
            // so any parser complaint ends the attempt and sends format to its retry or its
            // exception.
            throw ex;
        }

        /**
         * Metoda wywoływana w przypadku wykrycia błędu.
         */
        @Override
        public void fatalError(SAXParseException ex) throws SAXException {
            throw ex;
        }

        /**
         * Metoda wywoływana w przypadku wykrycia ostrzeżenia.
         */
        @Override
        public void warning(SAXParseException ex) throws SAXException {
            throw ex;
        }

        public List toList() {
            // Includes the unfinished last line, if it is not empty.
            return this.buffer.toList();
        }

        //
        // implementacja metod interfejsu LexicalHandler
        //

        /**
         * Metoda nie jest implementowana.
         */
        public void startCDATA() throws SAXException {
        }

        /**
         * Metoda nie jest implementowana.
         */
        public void endCDATA() throws SAXException {
        }

        /**
         * Metoda nie jest implementowana.
         */
        public void startEntity(String name) throws SAXException {
        }

        /**
         * Metoda nie jest implementowana.
         */
        public void endEntity(String name) throws SAXException {
        }

        /**
         * Metoda nie jest implementowana.
         */
        public void startDTD(String name, String publicId, String systemId) throws SAXException {
        }

        /**
         * Metoda nie jest implementowana.
         */
        public void endDTD() throws SAXException {
        }
    }

    /**
     * Collects output as lines: append extends the current line, and endLine moves it into the
     * list.
     */
    private class XMLBuffer {

        private ArrayList lineList = new ArrayList();
        private String line = "";

        /**
         * Domyślny konstruktor klasy,
         */
        public XMLBuffer() {
            super();
        }

        public void append(String value) {
            this.line = this.line + value;
        }

        public void append(char ch) {
            this.line = this.line + ch;
        }

        public void endLine() {
            // Empty lines are kept, so a line break written on an empty current line adds a blank
            // line.
            this.lineList.add(this.line);
            this.line = "";
        }

        public List toList() {
            // A trailing unfinished line is moved into the list. The list returned is the buffer's
            // own, not a copy.
            if (!StringUtil.isEmpty(this.line)) {
                this.endLine();
            }
            return this.lineList;
        }
    }
}
