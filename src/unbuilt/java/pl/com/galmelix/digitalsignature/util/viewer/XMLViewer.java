/*
 * Shows XML as a scrolling list with one formatted line per row, colouring tags, attribute names
 * and values with HTML. open reads the file as text and show takes a string. Both pass the text
 * through XMLTextFormatter.format(String) and wrap the resulting lines in a list model backed
 * directly by that list. The cell renderer splits each line at "<" and ">" and builds an HTML
 * string with HTMLBuilder, falling back to plain text when that fails.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class XMLViewer extends AbstractViewer {

    // Stałe używane w klasie
    private static final Font FONT = new Font("monospaced", Font.PLAIN, 12);
    /**
     * Blue for markup characters, brown for tag and attribute names, and the black attributes for
     * attribute values and element text.
     */
    private static final HTMLTextAttributes TEXT_BLUE = new HTMLTextAttributes("blue");
    private static final HTMLTextAttributes TEXT_BROWN = new HTMLTextAttributes("#A52A2A");
    private static final HTMLTextAttributes TEXT_BLACK = new HTMLTextAttributes("black", true, false);

    // Komponenty
    private JList xmlList;
    /**
     * Holds the line list of the last formatted document; it is null before the first document.
     */
    private XMLListModel listModel = null;

    /**
     * Tworzy nowy panel XMLViewer.
     */
    public XMLViewer(boolean smallMode) {
        super(smallMode);
        this.initComponents();
    }

    //
    // Implementacja metod interfejsu ...
    //

    public void open(File file) throws Exception {
        ParameterValidator.assertNotNull("file", file);
        if (this.listModel != null) {
            // Empties the previous formatter's line list before a new one replaces it.
            this.listModel.clear();
            System.gc();
        }
        String xml = FileUtil.loadTextFile(file);
        XMLTextFormatter formatter = new XMLTextFormatter();
        // Text the formatter cannot parse makes format throw IllegalArgumentException out of open.
        // The list keeps its old model, which has just been emptied.
        this.listModel = new XMLListModel(formatter.format(xml));
        // A new renderer each time restarts its call count, so the first calls for the new
        // document again return plain text.
        this.xmlList.setCellRenderer(new XMLListCellRenderer());
        this.xmlList.setModel(this.listModel);
        this.xmlList.updateUI();
    }

    public void close() {
    }

    public void resize() {
    }

    //
    // nie umieszczać w interfejsie...
    //

    public void show(String xml) throws Exception {
        // An empty string is rejected before any formatting.
        ParameterValidator.assertNotEmpty("xml", xml);
        if (this.listModel != null) {
            this.listModel.clear();
            System.gc();
        }
        XMLTextFormatter formatter = new XMLTextFormatter();
        this.listModel = new XMLListModel(formatter.format(xml));
        this.xmlList.setCellRenderer(new XMLListCellRenderer());
        this.xmlList.setModel(this.listModel);
        this.xmlList.updateUI();
    }

    //
    // Metody prywatne...
    //

    /**
     * Metoda tworzy komponenty panelu.
     */
    private void initComponents() {
        this.setLayout(new GridLayout(1, 1));
        this.xmlList = new JList();
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(this.xmlList);
        this.add(scrollPane);
    }

    //
    // Klasy wewnętrzne ...
    //

    private class XMLListModel extends DefaultListModel {

        /**
         * Rows are served straight from the formatter's list rather than from DefaultListModel's
         * own storage.
         */
        private List list = null;

        public XMLListModel(List list) {
            super();
            this.list = list;
        }

        //
        // Implementacja metod klasy ListModel ...
        //

        public int getSize() {
            return this.list.size();
        }

        public Object getElementAt(int i) {
            return this.list.get(i);
        }

        public void clear() {
            // Only the backing list is emptied; no list listeners are notified.
            this.list.clear();
        }
    }

    private class XMLListCellRenderer extends JLabel implements ListCellRenderer {

        /**
         * Counts every call across all rows and is never reset within one renderer.
         */
        private int count = 0;
        private HTMLBuilder builder = new HTMLBuilder();

        public XMLListCellRenderer() {
            super();
        }

        //
        // Implementacja metod interfejsu ...
        //

        /**
         * Zwraca komponent służący do renderingu elementu listy.
         * @param list Lista, dla której rysowany jest komponent.
         * @param value Rysowany element listy.
         * @param index Indeks rysowanego elementu.
         * @param isSelected Czy element jest zaznaczony.
         * @param cellHasFocus Czy element ma fokus.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            this.count = this.count + 1;
            String text = (String)value;
            this.setFont(XMLViewer.FONT);
            // pierwsze wywołania, w liczbie elementów listy, zwracają tekst bez formatowania HTML
            if (this.count <= list.getModel().getSize()) {
                this.setText(text);
            } else {
                try {
                    // Any exception while building the HTML falls back to the plain line.
                    this.setText(this.formatLine(text));
                } catch (Exception ex) {
                    this.setText(text);
                }
            }
            return this;
        }

        //
        // Metody prywatne...
        //

        private String formatLine(String text) {
            // Walks the line from left to right. For "  <a>x</a>" this gives the value "  ", the
            // tag "<a>", the value "x" and the tag "</a>".
            this.builder = new HTMLBuilder();
            while (text.length() > 0) {
                int x = text.indexOf("<");
                int y = text.indexOf(">");
                // A ">" with no "<" before it, or no "<" at all, makes the rest of the line one
                // value.
                if (x >= 0 && y > x) {
                    if (x > 0) {
                        this.formatValue(text.substring(0, x), this.builder);
                    }
                    this.formatElement(text.substring(x, y + 1), this.builder);
                    text = text.substring(y + 1);
                } else {
                    this.formatValue(text, this.builder);
                    break;
                }
            }
            return this.builder.toHTMLString();
        }

        private void formatElement(String text, HTMLBuilder builder) {
            // Declarations such as the header line are coloured blue as a whole.
            if (text.startsWith("<?")) {
                builder.addText(text, TEXT_BLUE);
            } else {
                String startTag = null;
                String endTag = null;
                if (text.startsWith("</")) {
                    startTag = "</";
                    text = text.substring(2);
                } else {
                    startTag = "<";
                    text = text.substring(1);
                }
                if (text.endsWith("/>")) {
                    endTag = "/>";
                    text = text.substring(0, text.length() - 2);
                } else {
                    endTag = ">";
                    text = text.substring(0, text.length() - 1);
                }
                builder.addText(startTag, TEXT_BLUE);
                // A space after the name means attributes follow, as startElement writes them:
                // name="value" separated by spaces.
                int idx = text.indexOf(" ");
                if (idx > 0) {
                    String tagName = text.substring(0, idx);
                    text = text.substring(idx + 1);
                    builder.addText(tagName, TEXT_BROWN);
                    // kolejne atrybuty w postaci nazwa="wartość"
                    while (text != null && text.length() > 0) {
                        // Each pass takes one name="value" pair and continues after its closing
                        // quote. For id="1", the name is id and the value is 1.
                        int x = text.indexOf("=\"");
                        int y = text.indexOf("\"", x + 2);
                        String attrName = text.substring(0, x);
                        String attrValue = text.substring(x + 2, y);
                        builder.addText(" ");
                        builder.addText(attrName, TEXT_BROWN);
                        builder.addText("=\"", TEXT_BLUE);
                        builder.addText(attrValue, TEXT_BLACK);
                        builder.addText("\"", TEXT_BLUE);
                        text = text.substring(y + 1);
                    }
                } else {
                    builder.addText(text, TEXT_BROWN);
                }
                builder.addText(endTag, TEXT_BLUE);
            }
        }

        /**
         * Spaces become &nbsp; so the indentation survives HTML rendering. Runs that are only
         * whitespace get no colour.
         */
        private void formatValue(String text, HTMLBuilder builder) {
            if (text.trim().length() == 0) {
                text = StringUtil.replace(text, " ", "&nbsp;");
                builder.addText(text);
            } else {
                text = StringUtil.replace(text, " ", "&nbsp;");
                builder.addText(text, TEXT_BLACK);
            }
        }
    }
}
