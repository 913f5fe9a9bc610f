package pl.com.galmelix.util.xml;

/**
 * Builds markup as text in one buffer. Names and values are appended as given, and the caller must
 * keep tags balanced.
 */
public abstract class AbstractXMLBuilder {

    /**
     * Every optional line break is CRLF.
     */
    private static final String END_LINE = "\r\n";
    private StringBuffer buffer = new StringBuffer();

    // *** metody dostepowe ***

    /**
     * Odpowiednik <code>addXMLString(str,<b>false</b>)</code>.
     *
     * @param str  dodawany tekst, np. <code><b>&lt;!-- Wrzesień --&gt;</b></code>
     * @see AbstractXMLBuilder#addXMLString(java.lang.String, boolean)
     */
    public void addXMLString(String str) {
        addXMLString(str, false);
    }

    /**
     * Metoda dodaje do wygląd XML tekst <i>str</i>, np.
     * <code><b>&lt;!-- Wrzesień --&gt;</b></code>.
     *
     * @param str  dodawany tekst, np. <code><b>&lt;!-- Wrzesień --&gt;</b></code>
     * @param endline czy na koniec dodać znak końca linii
     */
    public void addXMLString(String str, boolean endline) {
        // A null string is skipped entirely, including the requested line break.
        if (str != null) {
            buffer.append(str);
            endLine(endline);
        }
    }

    protected void endLine() {
        endLine(true);
    }

    private void endLine(boolean endline) {
        if (endline) {
            buffer.append(END_LINE);
        }
    }

    /**
     * Leaves the tag open so addAttribute can append to it. It must be followed by endOpenTag or
     * closeOpenTag.
     */
    protected void startOpenTag(String tagName) {
        buffer.append("<");
        buffer.append(tagName);
    }

    protected void endOpenTag() {
        endOpenTag(false);
    }

    protected void endOpenTag(boolean endline) {
        buffer.append(">");
        endLine(endline);
    }

    protected void closeOpenTag() {
        closeOpenTag(false);
    }

    protected void closeOpenTag(boolean endline) {
        buffer.append("/>");
        endLine(endline);
    }

    /**
     * Metoda tworzy tag openTag. Jest to równoważne wywołaniu
     * <code>openTag(tagName, <b>false</b>)</code>.
     *
     * @param tagName  nazwa openTag, np. <code><b>tytul</b></code>
     * @see AbstractXMLBuilder#openTag(java.lang.String, boolean)
     */
    protected void openTag(String tagName) {
        openTag(tagName, false);
    }

    /**
     * Metoda tworzy tag openTag. Gdy <i>endline</i> jest "prawdą" na koniec
     * dodawany jest znak końca linii, np:
     * <code><b>&lt;tytul&gt;</b></code>.
     *
     * @param tagName  nazwa openTag, np. <code><b>tytul</b></code>
     */
    protected void openTag(String tagName, boolean endline) {
        startOpenTag(tagName);
        // The no-break variant is used here so the line break, if any, is added once after '>'.
        endOpenTag();
        endLine(endline);
    }

    /**
     * Metoda zamyka openTag. Jest to równoważne wywołaniu
     * <code>closeTag(tagName, <b>false</b>)</code>.
     *
     * @param tagName  nazwa openTag, np. <code><b>tytul</b></code>
     * @see AbstractXMLBuilder#closeTag(java.lang.String, boolean)
     */
    protected void closeTag(String tagName) {
        closeTag(tagName, false);
    }

    /**
     * Metoda zamyka openTag. Gdy <i>endline</i> jest "prawdą" na koniec
     * dodawany jest znak końca linii.
     *
     * @param tagName  nazwa openTag, np. <code><b>tytul</b></code>
     * @param endline czy na koniec dodać znak końca linii
     */
    protected void closeTag(String tagName, boolean endline) {
        buffer.append("</");
        buffer.append(tagName);
        buffer.append(">");
        endLine(endline);
    }

    /**
     * Metoda dodaje openTag. Jest to równoważne wywołaniu
     * <code>addTag(tagName, openTagValue, <b>false</b>)</code>.
     *
     * @param tagName  nazwa openTag, np. <code><b>tytul</b></code>
     * @param openTagValue  wartość openTag, np. <code><b>Wrzesień</b></code>
     * @see AbstractXMLBuilder#addTag(java.lang.String, java.lang.String, boolean)
     */
    protected void addTag(String tagName, String openTagValue) {
        addTag(tagName, openTagValue, false);
    }

    /**
     * Metoda dodaje openTag wraz z openTagValue, np:
     * <code><b>&lt;tytul&gt;Wrzesień&lt;/tytul&gt;</b></code>. Gdy
     * <i>endline</i> jest "prawdą" na koniec dodawany jest znak końca linii.
     *
     * @param tagName  nazwa openTag, np. <code><b>tytul</b></code>
     * @param openTagValue  wartość openTag, np. <code><b>Wrzesień</b></code>
     * @param endline czy na koniec dodać znak końca linii
     */
    protected void addTag(String tagName, String openTagValue, boolean endline) {
        // A null name or value writes nothing at all, not even an empty element.
        if (tagName != null) {
            if (openTagValue != null) {
                openTag(tagName);
                buffer.append(openTagValue);
                closeTag(tagName);
                endLine(endline);
            }
        }
    }

    /**
     * Metoda dodaje atrybut wraz z wartością do aktualnie tworzonego tagu.
     *
     * @param nameAttr nazwa atrybutu
     * @param valueAttr wartość atrybutu
     */
    protected void addAttribute(String nameAttr, String valueAttr) {
        // Only meaningful between startOpenTag and endOpenTag/closeOpenTag. Null name or value
        // skips the whole attribute.
        if (nameAttr != null && valueAttr != null) {
            // Goes through addXMLString without line breaks, so the attribute stays on the tag's
            // line.
            addXMLString(" ");
            addXMLString(nameAttr);
            addXMLString("=\"");
            addXMLString(valueAttr);
            addXMLString("\"");
        }
    }

    /**
     * Metoda dodaje atrybut wraz z wartością do aktualnie tworzonego tagu.
     *
     * @param nameAttr nazwa atrybutu
     * @param valueAttr wartość atrybutu
     * @see AbstractXMLBuilder#addAttribute(java.lang.String, java.lang.String) 
     */

    protected void addAttribute(String nameAttr, int valueAttr) {
        // Example: ("n", 42) appends  n="42".
        addAttribute(nameAttr, Integer.toString(valueAttr));
    }

    /**
     * Metoda tworzy deklarację XML (poza wszelkim nawiasem doczwrobnym):
     * <code>&lt;?xml version='1.0' encoding='ISO-8859-2'?></code>. Jest to
     * równoważne wywołaniu
     * <code>openXML(xmlVersion, xmlEncoding, <b>false</b>)</code>.
     *
     * @param xmlVersion  wersja XML, np. <code><b>1.0</b></code>
     * @param xmlEncoding  stosowane kodowanie, np.
     *      <code><b>ISO-8859-2</b></code>
     * @see AbstractXMLBuilder#openXML(java.lang.String, java.lang.String, boolean)
     */
    public void openXML(String xmlVersion, String xmlEncoding) {
        openXML(xmlVersion, xmlEncoding, false);
    }

    /**
     * Metoda tworzy deklarację XML (poza wszelkim nawiasem doczwrobnym):
     * <code>&lt;?xml version='1.0' encoding='ISO-8859-2'?></code>. Gdy
     * <i>endline</i> jest "prawdą" na koniec dodawany jest znak końca linii.
     *
     * @param xmlVersion  wersja XML, np. <code><b>1.0</b></code>
     * @param xmlEncoding  stosowane kodowanie, np.
     * <code><b>ISO-8859-2</b></code>
     * @param endline czy na koniec dodać znak końca linii
     */
    public void openXML(String xmlVersion, String xmlEncoding, boolean endline) {
        // A null version or encoding omits that attribute; with both null the output is "<?xml?>".
        buffer.append("<?xml");
        if (xmlVersion != null) {
            buffer.append(" version='");
            buffer.append(xmlVersion);
            buffer.append("'");
        }
        if (xmlEncoding != null) {
            buffer.append(" encoding='");
            buffer.append(xmlEncoding);
            buffer.append("'");
        }
        buffer.append("?>");
        endLine(endline);
    }

    /**
     * Metoda usuwa dotychczasowo wygenerowane tagi i wartości i inicjuje
     * XMLBuilder do generowania nowej struktury. Uwaga!!! metoda nie działa
     * podobnie do równoimennych metod klasy <code>StringBuffer</code>.
     */
    public void clear() {
        // A fresh buffer is created, so strings already returned by toXMLString are unaffected.
        buffer = new StringBuffer();
    }

    /**
     * Metoda zwraca aktualną ilość wygenerowanych tagów i wartości.
     *
     * @return aktualna ilość wygenerowanych tagów i wartości
     */
    public int length() {
        // Counts characters in the buffer, not tags.
        return buffer.length();
    }

    /**
     * Metoda zwraca dotychczasowo wygenerowane tagi i wartości.
     *
     * @return dotychczasowo wygenerowane tagi i wartości
     */
    public String toXMLString() {
        return buffer.toString();
    }

}
