package pl.com.galmelix.util.xml;

/**
 *  Lekka wersja xmlbuildera
 *
 */
public class XMLBuilder {

    private static final String END_LINE = "\r\n";

    private StringBuffer buffer = null;

    public XMLBuilder() {
        buffer = new StringBuffer();
    }

    /**
     * Null is skipped here only. The two-argument form appends it, and StringBuffer writes it as
     * "null".
     */
    public void addString(String value) {
       if (value != null) {
           addString(value, false);
       }
    }

    /**
     * Metoda dodaje do XML tekst <i>value</i>, np.
     * <code><b>&lt;!-- Wrzesień --&gt;</b></code>.
     *
     * @param value  dodawany tekst, np. <code><b>&lt;!-- Wrzesień --&gt;</b></code>
     * @param endline czy na koniec dodać znak końca linii
     */
    public void addString(String value, boolean endline) {
        buffer.append(value);
        if (endline) {
            endLine();
        }
    }

    public void endLine() {
        buffer.append(END_LINE);
    }

    /**
     * Leaves the tag open for addAttribute calls until endOpenTag or closeOpenTag.
     */
    public void startOpenTag(String openTagName) {
        buffer.append("<");
        buffer.append(openTagName);
    }

    public void endOpenTag() {
        endOpenTag(false);
    }

    public void endOpenTag(boolean endline) {
        buffer.append(">");
        if (endline) {
            endLine();
        }
    }

    public void closeOpenTag() {
        closeOpenTag(false);
    }

    public void closeOpenTag(boolean endline) {
        buffer.append("/>");
        if (endline) {
            endLine();
        }
    }


    public void openTag(String openTagName) {
       openTag(openTagName, false);
    }

    public void openTag(String openTagName, boolean endline) {
        startOpenTag(openTagName);
        endOpenTag();
        if (endline) {
            endLine();
        }
    }   

    public void closeTag(String openTagName) {
        closeTag(openTagName, false);
    }

    public void closeTag(String openTagName, boolean endline) {
        buffer.append("</");
        buffer.append(openTagName);
        buffer.append(">");
        if (endline) {
            endLine();
        }
    }

    public void addTag(String openTagName, String value) {
        addTag(openTagName, value, false);
    }

    /**
     * Metoda dodaje openTag wraz z jego wartością, np:
     * <code><b>&lt;tytul&gt;Wrzesień&lt;/tytul&gt;</b></code>. Gdy
     * <i>endline</i> jest "prawdą" na koniec dodawany jest znak końca linii.
     *
     * @param openTagName  nazwa openTag, np. <code><b>tytul</b></code>
     * @param value  wartość openTag, np. <code><b>Wrzesień</b></code>
     * @param endline czy na koniec dodać znak końca linii
     */
    public void addTag(String openTagName, String value, boolean endline) {
        // A null value still writes an empty pair, e.g. "<a></a>". Only a null name writes
        // nothing.
        if (openTagName != null) {
            openTag(openTagName);
            if (value != null) {
                buffer.append(value);
            }
            closeTag(openTagName);
            if (endline) {
                endLine();
            }
        }
    }

    /**
     * Metoda dodaje atrybut wraz z jego wartością do aktualnie tworzonego tagu.
     *
     * @param attribute  nazwa atrybutu
     * @param attValue wartość atrybutu
     */
    public void addAttribute(String attribute, String attValue) {
        // Must be called while a tag is open. A null name or value skips the attribute.
        if (attribute != null && attValue != null) {
            addString(" ");
            addString(attribute);
            addString("=\"");
            addString(attValue);
            addString("\"");
        }
    }

    /**
     * Only the name can be null here. Example: ("n", 7) appends  n="7".
     */
    public void addAttribute(String attribute, int attValue) {
        if (attribute != null) {
            addString(" ");
            addString(attribute);
            addString("=\"");
            addString(Integer.toString(attValue));
            addString("\"");
        }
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
     * @see XMLBuilder#openXML(java.lang.String, java.lang.String, boolean)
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
        // Both attributes are always written. Example: ("1.0", "UTF-8") gives <?xml version='1.0'
        // encoding='UTF-8'?>. A null argument is written as "null".
        buffer.append("<?xml version='");
        buffer.append(xmlVersion);
        buffer.append("' encoding='");
        buffer.append(xmlEncoding);
        buffer.append("'?>");
        if (endline) {
            endLine();
        }
    }

    /**
     * Metoda zwraca aktualną ilość wygenerowanych tagów i wartości.
     *
     * @return aktualna ilość wygenerowanych tagów i wartości
     */
    public int length() {
        return buffer.length();

    }

    /**
     * Metoda usuwa dotychczasowo wygenerowane tagi i wartości i inicjuje
     * XMLBuilder do generowania nowej struktury.
     *
     */
    public void clear() {
        // Replaces the buffer, so a buffer obtained earlier from getBuffer keeps the old content
        // and no longer feeds the output.
        buffer = new StringBuffer();

    }

    /**
     * Metoda zwraca dotychczasowo wygenerowane tagi i wartości.
     *
     * @return dotychczasowo wygenerowane tagi i wartości
     */
    public String toXMLString() {
        return buffer.toString();
    }

    /**
     * Returns the live buffer. Appending to it changes later toXMLString results until clear()
     * replaces it.
     */
    public StringBuffer getBuffer() {
        return buffer;
    }
}
