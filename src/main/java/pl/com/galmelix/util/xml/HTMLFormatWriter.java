/*
 * Turns SAX parse events into an indented, colour-coded HTML view of the XML, wrapped in a tt
 * element. Every callback appends to one HTMLBuilder and updates shared state. lastElement records
 * the kind of the previous event, so a start tag's ">" is written only when the next event arrives
 * and an element with nothing inside can close as "/>". tab holds the indentation in columns,
 * while textAfterStart and heldSpace carry text state between calls. setXMLHeader must come before
 * startDocument, and toString returns the HTML built so far.
 */
package pl.com.galmelix.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLFontAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class HTMLFormatWriter implements FormatWriter {

    /**
     * These are the kinds of previous event kept in lastElement. Comments are recorded as
     * END_ELEMENT, and text is SHORT or LONG depending on whether it was wrapped.
     */
    private static final int NONE = -1;
    private static final int START_ELEMENT = 0;
    private static final int END_ELEMENT = 1;
    private static final int CHARACTER_SHORT = 2;
    private static final int CHARACTER_LONG = 3;

    private static final HTMLTextAttributes TEXT_BLUE = new HTMLTextAttributes("blue");
    private static final HTMLTextAttributes TEXT_BROWN = new HTMLTextAttributes("#A52A2A");
    private static final HTMLTextAttributes TEXT_GRAY = new HTMLTextAttributes("gray");
    private static final HTMLTextAttributes TEXT_BLACK = new HTMLTextAttributes("black", true, false);
    private static int TAB = 4;
    
    private HTMLBuilder builder = new HTMLBuilder();
    private String header = null;
    private int lastElement = NONE;
    private String lastQName = null;
    private int lastCharacterLength = 0;
    private int tab = 0;
    /**
     * Set when text follows a start tag directly. That text did not raise tab, so a later child or
     * comment raises it instead, and the end tag then skips the matching decrease.
     */
    private boolean textAfterStart = false;
    /**
     * Holds the trailing whitespace of the last text chunk, so it is written only if the next
     * chunk continues the same text.
     */
    private String heldSpace = "";

    // *** metody dostepowe ***

    public void setXMLHeader(String header) {
        this.header = header;
    }
    
    // *** metody API ContentHandler ***

    public void startDocument() throws SAXException {
        builder.addHTML("<tt>");
        if (header != null) {
            builder.addText(header, TEXT_BLUE);
            builder.addBR();
        }
    }

    public void endDocument() throws SAXException {
        builder.addHTML("</tt>");
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // The previous start tag is still open, so its ">" is written now and this element nests
        // one level deeper.
        if (lastElement == START_ELEMENT) {
            builder.addText(">", TEXT_BLUE);
            tab += TAB; // strukturka
        } else if (textAfterStart) {
            tab += TAB; // strukturka
        }
        textAfterStart = false;
        if (lastElement != NONE) {
            builder.addBR();
        }
        addTab(tab);
        builder.addText("<", TEXT_BLUE);
        builder.addText(qName, TEXT_BROWN);
        for (int i = 0; i < atts.getLength(); i++) {
            String attQName = atts.getQName(i);
            String attValue = atts.getValue(i);
            builder.addText(" ");
            builder.addText(attQName, TEXT_BROWN);
            builder.addText("=\"", TEXT_BLUE);
            builder.addText(attValue, TEXT_BLACK);
            builder.addText("\"", TEXT_BLUE);
        }
        lastElement = START_ELEMENT;
        lastQName = qName;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // When no event comes between start and end, the element closes as "/>". After a
        // whitespace-only chunk lastQName is null, so a separate end tag is written instead.
        if (lastElement == START_ELEMENT) { // skoro nastepuje END_ELEMENT
            if (qName.equals(lastQName)) {
                builder.addText("/>", TEXT_BLUE);
            } else {
                builder.addText(">", TEXT_BLUE);
            }
        } else if (lastElement == CHARACTER_LONG) {
            builder.addBR();
        }
        if (lastElement != START_ELEMENT || !qName.equals(lastQName)) {
            // Text after a child ends the element: the child's level is left here.
            if ((lastElement == CHARACTER_SHORT || lastElement == CHARACTER_LONG) && !textAfterStart) {
                tab -= TAB; // strukturka
            }
            // After a child's end tag, this end tag goes on a new line one level out. For example,
            // a holding b with text x prints a, then b with x indented 4 columns, then a's end tag
            // at column 0.
            if (lastElement == END_ELEMENT) {
                builder.addBR();
                tab -= TAB; // strukturka
                addTab(tab);
            } else if (lastElement == CHARACTER_LONG) {
                addTab(tab);
            }
            builder.addText("</", TEXT_BLUE);
            builder.addText(qName, TEXT_BROWN);
            builder.addText(">", TEXT_BLUE);
        }
        lastElement = END_ELEMENT;
        lastQName = qName;
        textAfterStart = false;
    }

    public void characters(char[] ch, int offset, int length) throws SAXException {
        // Text is trimmed at its ends. Whitespace-only chunks add nothing but still clear lastQName.
        // SAX may split one text into chunks: a chunk continuing the text just written keeps its
        // leading spaces and those held back from the end of the previous chunk.
        boolean continued = lastElement == CHARACTER_SHORT || lastElement == CHARACTER_LONG;
        String text = (continued ? heldSpace : "") + new String(ch, offset, length);
        String str = text.trim();
        // trim removes characters up to the space character, so the last kept character cannot
        // occur in the trailing part, and lastIndexOf finds where the content ends. Chunks "ab "
        // and " cd" are written as "ab" and "  cd", which shows "ab  cd".
        int end = str.length() > 0 ? text.lastIndexOf(str.charAt(str.length() - 1)) + 1 : 0;
        heldSpace = text.substring(end);
        if (continued) str = text.substring(0, end);
        if (str.length() > 0) {
            if (lastElement == START_ELEMENT) { // skoro CHARACTER po START
                builder.addText(">", TEXT_BLUE);            
                textAfterStart = true;
            }
            builder.openFONT(new HTMLFontAttributes("black"));
            builder.openBold();
            // Text longer than 80 characters, or any chunk that continues wrapped text, is written
            // one level deeper in lines of 80 printable characters. Control characters below 32
            // are dropped.
            if (lastElement == CHARACTER_LONG || str.length() > 80) {
                // dlugi tekst lamany co 80 znakow
                tab += TAB; // strukturka
                // Continuing chunks resume the count, so 200 characters arriving as 120 and then
                // 80 still break after 80 and 160.
                int pos = lastElement == CHARACTER_LONG ? lastCharacterLength : 0;
                for (int i = 0; i < str.length(); i++) {
                    char c = str.charAt(i);
                    if (c >= 32) {
                        if (pos % 80 == 0) {
                            if (!(lastElement == CHARACTER_LONG && pos <= 0)) {
                                builder.addBR();
                                addTab(tab);
                            }
                        }
                        builder.addText(Character.toString(c));
                        pos++;
                    }
                }
                tab -= TAB; // strukturka
                lastElement = CHARACTER_LONG;
                lastCharacterLength = pos;
            } else {
                builder.addText(str);
                lastElement = CHARACTER_SHORT;
            }
            builder.closeBold();
            builder.closeFONT();
        }
        lastQName = null;
    }

    public void comment(char[] ch, int offset, int length) throws SAXException {
        String str = new String(ch, offset, length).trim();        
        if (str.length() > 0) {
            if (lastElement == START_ELEMENT) { // skoro komentarz po START
                builder.addText(">", TEXT_BLUE);
                tab += TAB; // strukturka
            } else if (textAfterStart) {
                tab += TAB; // strukturka
            }
            textAfterStart = false;
            builder.addBR();
            addTab(tab);
            builder.addText("<!--", TEXT_BLUE );
            // A multi-line comment puts each trimmed line one level deeper, with the opener and
            // the closer on their own lines. A single-line comment stays inline.
            String[] arr = StringUtil.toTokenArray(str, "\n");
            if (arr.length != 1) {
                for (int i = 0; i < arr.length; i++) {
                    builder.addBR();
                    addTab(tab + TAB);
                    builder.addText(arr[i].trim(), TEXT_GRAY );
                }
                builder.addBR();
                addTab(tab);
            } else {
                builder.addText(" " + str + " ", TEXT_GRAY );
            }
            builder.addText("-->", TEXT_BLUE );
            // The comment is recorded like a closed sibling, so the tags that follow are laid out
            // as after an element. lastQName holds a marker instead of a tag name.
            lastElement = END_ELEMENT;
            lastQName = "_comment_";
        }
    }
    
    // *** metody API Object ***

    @Override
    public String toString() {
        return builder.toHTMLString();
    }
    
    // *** metody prywatne ***
    
    private void addTab(int tab) {
        // Indents by passing the column count to builder.addNBSP, because plain spaces would
        // collapse in HTML.
        builder.addNBSP(tab);
    }
    
}
