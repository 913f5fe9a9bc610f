/*
 * Renders SAX parse events as plain indented XML text in a StringBuffer, using CRLF line breaks
 * and spaces for indentation. All callbacks share the same state fields. The previous event kind
 * decides whether an open start tag still needs ">" or can become "/>", tab tracks depth in
 * columns, and heldSpace and textAfterStart carry text state between calls. startDocument reads
 * the header set by setXMLHeader, endDocument writes nothing, and toString returns the text built
 * so far.
 */
package pl.com.galmelix.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pl.com.galmelix.util.StringUtil;

public class TextFormatWriter implements FormatWriter {

    private static final int NONE = -1;
    private static final int START_ELEMENT = 0;
    private static final int END_ELEMENT = 1;
    private static final int CHARACTER_SHORT = 2;
    private static final int CHARACTER_LONG = 3;

    private static int TAB = 4;
    
    private StringBuffer buffer = new StringBuffer();
    private String header = null;
    private int lastElement = NONE;
    private String lastQName = null;
    private int lastCharacterLength = 0;
    private int tab = 0;
    private boolean textAfterStart = false;
    private String heldSpace = "";

    // *** metody dostepowe ***

    public void setXMLHeader(String header) {
        // The header is trimmed, so a trailing line break in it adds no blank line before the CRLF
        // that startDocument appends.
        if (header != null) {
            header = header.trim();
        }
        this.header = header;
    }
    
    // *** metody API ContentHandler ***

    public void startDocument() throws SAXException {
        if (header != null) {
            buffer.append(header);
            buffer.append("\r\n");
        }
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (lastElement == START_ELEMENT) {
            buffer.append(">");
            tab += TAB; // strukturka
        } else if (textAfterStart) {
            tab += TAB; // strukturka
        }
        textAfterStart = false;
        if (lastElement != NONE) {
            buffer.append("\r\n");
        }
        buffer.append(StringUtil.fillRight("", tab, (char)32));
        buffer.append("<");
        buffer.append(qName);
        for (int i = 0; i < atts.getLength(); i++) {
            String attQName = atts.getQName(i);
            String attValue = atts.getValue(i);
            buffer.append(" ");
            buffer.append(attQName);
            buffer.append("=\"");
            buffer.append(attValue);
            buffer.append("\"");
        }
        lastElement = START_ELEMENT;
        lastQName = qName;
    }

    /**
     * Example: a holding an empty b becomes three lines, namely a's start tag, then four spaces
     * and b closed with "/>", then a's end tag.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (lastElement == START_ELEMENT) { // skoro nastepuje END_ELEMENT
            if (qName.equals(lastQName)) {
                buffer.append("/>");
            }
            else {
                buffer.append(">");
            }
        }
        else {
            if (lastElement == CHARACTER_LONG) {
                buffer.append("\r\n");
            }
        }
        // A self-closed element is finished at this point, and every other case still needs its
        // end tag.
        if (lastElement != START_ELEMENT || !qName.equals(lastQName)) {
            // Text after a child ends the element: the child's level is left here.
            if ((lastElement == CHARACTER_SHORT || lastElement == CHARACTER_LONG) && !textAfterStart) {
                tab -= TAB; // strukturka
            }
            if (lastElement == END_ELEMENT) {
                buffer.append("\r\n");
                tab -= TAB; // strukturka
                buffer.append(StringUtil.fillRight("", tab, (char)32));
            } else if (lastElement == CHARACTER_LONG) {
                buffer.append(StringUtil.fillRight("", tab, (char)32));
            }
            buffer.append("</");
            buffer.append(qName);
            buffer.append(">");
        }
        lastElement = END_ELEMENT;
        lastQName = qName;
        textAfterStart = false;
    }

    public void characters(char[] ch, int offset, int length) throws SAXException {
        // Text is trimmed at its ends. SAX may split one text into chunks: a chunk continuing the text
        // just written keeps its leading spaces and those held back from the end of the previous chunk.
        boolean continued = lastElement == CHARACTER_SHORT || lastElement == CHARACTER_LONG;
        String text = (continued ? heldSpace : "") + new String(ch, offset, length);
        String str = text.trim();
        // With chunks "x  ", "  " and "y", the first prints "x" and the blank chunk only grows
        // heldSpace to four spaces. "y" then prints as "    y".
        int end = str.length() > 0 ? text.lastIndexOf(str.charAt(str.length() - 1)) + 1 : 0;
        heldSpace = text.substring(end);
        if (continued) str = text.substring(0, end);
        if (str.length() > 0) {
            if (lastElement == START_ELEMENT) { // skoro CHARACTER po START
                buffer.append(">");
                textAfterStart = true;
            }
            // Wrapping starts on a new line one level below the element, 80 printable characters
            // per line, so 170 characters give lines of 80, 80 and 10.
            if (lastElement == CHARACTER_LONG || str.length() > 80) {
                // dlugi tekst lamany co 80 znakow
                tab += TAB; // strukturka
                int pos = lastElement == CHARACTER_LONG ? lastCharacterLength : 0;
                for (int i = 0; i < str.length(); i++) {
                    char c = str.charAt(i);
                    // Characters below 32, including CR, LF and tab, are skipped and not counted.
                    if (c >= 32) {
                        if (pos % 80 == 0) {
                            if (!(lastElement == CHARACTER_LONG && pos <= 0)) {
                                buffer.append("\r\n");
                                buffer.append(StringUtil.fillRight("", tab, (char)32));
                            }
                        }
                        buffer.append(c);
                        pos++;
                    }
                }
                tab -= TAB; // strukturka
                lastElement = CHARACTER_LONG; // strukturka
                // Saved so that the next chunk of the same text continues the 80-character count.
                lastCharacterLength = pos; // strukturka
            } else {
                buffer.append(str);
                lastElement = CHARACTER_SHORT;
            }
        }
        // lastQName is cleared even for whitespace-only chunks, so an element holding only spaces
        // closes with a separate end tag rather than "/>".
        lastQName = null;
    }

    public void comment(char[] ch, int offset, int length) throws SAXException {
        String str = new String(ch, offset, length).trim();
        if (str.length() > 0) {
            // A comment after a start tag closes that tag with ">" and nests one level deeper,
            // like a child element.
            if (lastElement == START_ELEMENT) { // skoro komentarz po START
                buffer.append(">");
                tab += TAB; // strukturka
            } else if (textAfterStart) {
                tab += TAB; // strukturka
            }
            textAfterStart = false;
            buffer.append("\r\n");
            buffer.append(StringUtil.fillRight("", tab, (char)32));
            buffer.append("<!--");
            // Splitting on \n lets each comment line be trimmed and re-indented at depth tab +
            // TAB.
            String[] arr = StringUtil.toTokenArray(str, "\n");
            if (arr.length != 1) {
                for (int i = 0; i < arr.length; i++) {
                    buffer.append("\r\n");
                    buffer.append(StringUtil.fillRight("", tab + TAB, (char)32));
                    buffer.append(arr[i].trim());
                }
                buffer.append("\r\n");
                buffer.append(StringUtil.fillRight("", tab, (char)32));
            } else {
                buffer.append(" ");
                buffer.append(str);
                buffer.append(" ");
            }
            buffer.append("-->");
            // The comment is treated as a closed sibling, so a following end tag goes to a new
            // line one level out. This undoes the depth that was raised when the comment opened
            // after a start tag.
            lastElement = END_ELEMENT;
            lastQName = "_comment_";
        }
    }
    
    // *** metody API Object ***

    @Override
    public String toString() {
        return buffer.toString();
    }
    
}
