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

/**
 * Shows XML as a list of lines; the cell renderer turns each line into coloured HTML, with tags
 * blue, names brown and values and text black.
 */
public class XMLViewer extends AbstractViewer {

	private static final long serialVersionUID = 1L;
	
	private static final Font FONT = new Font("monospaced", Font.PLAIN, 12);
	
	private static final HTMLTextAttributes TEXT_BLUE  = new HTMLTextAttributes("blue");
	private static final HTMLTextAttributes TEXT_BROWN = new HTMLTextAttributes("#A52A2A");
	private static final HTMLTextAttributes TEXT_BLACK = new HTMLTextAttributes("black", true, false);
	
	private XMLListModel listModel;
	private JList        xmlList;
	
	public XMLViewer(boolean smallMode) {
		super(smallMode);
		this.listModel = null;
		
		initComponents();
	}
	
	private void initComponents() {
		this.setLayout(new GridLayout(1,1));
		this.xmlList  = new JList();
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(this.xmlList);
		this.add(scrollPane);
	}
	
	public void     open(byte[] content) throws Exception {
		// Clearing the old model empties the line list it wraps, so the previous document's lines
		// can be freed before the new ones are built.
		if (listModel != null) {
			listModel.clear();
			System.gc();
		}
		XMLTextFormatter formatter = new XMLTextFormatter();
		List lines = formatter.format(content);
		// The renderer takes the lines as String or byte[].
		this.listModel = new XMLListModel(lines);
		// A new renderer is made on every load, so its call counter starts again at zero.
		xmlList.setCellRenderer(new XMLListCellRenderer());
		xmlList.setModel(listModel);
		xmlList.updateUI();
	}
	
	public void   close() {
		
	}
	
	@Override
	public void resize() {
		
	}
	
	public void show(byte[] content) throws Exception {
		ParameterValidator.assertNotNull("xml", content);
		if (listModel != null) {
			listModel.clear();
			System.gc();
		}
		XMLTextFormatter formatter = new XMLTextFormatter();
		List lines = formatter.format(content);
		this.listModel = new XMLListModel(lines);
		xmlList.setCellRenderer(new XMLListCellRenderer());
		xmlList.setModel(listModel);
		xmlList.updateUI();
	}
	
	/**
	 * Same as show(byte[]), but the XML comes from a non-empty string.
	 */
	public void show(String xml) throws Exception {
		ParameterValidator.assertNotEmpty("xml", xml);
		if (listModel != null) {
			listModel.clear();
			System.gc();
		}
		XMLTextFormatter formatter = new XMLTextFormatter();
		this.listModel = new XMLListModel(formatter.format(xml));
		xmlList.setCellRenderer(new XMLListCellRenderer());
		xmlList.setModel(listModel);
		xmlList.updateUI();
	}

	private class XMLListCellRenderer extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = -2554761362523212356L;
		
		private int         count;
		private HTMLBuilder builder;

		public XMLListCellRenderer() {
			this.count   = 0;
			this.builder = new HTMLBuilder();
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			// The first getSize() calls show the raw text. Only later calls format it: with 50
			// lines, calls 1 to 50 are plain and call 51 onward is HTML.
			count++;

			// Lines formatted from bytes are byte[], lines formatted from a string are String.
			String line = (value instanceof byte[]) ? new String((byte[])value) : (String)value;
			setFont(FONT);

			
			if (count <= list.getModel().getSize())
				setText(line);
			else {
				// Any exception while parsing, such as a value whose closing quote is not on this
				// line, falls back to the raw line.
				try {
					setText( formatLine(line) );
				} catch (Exception e) {
					setText(line);
				}
			}

			return this;
		}
		
		/**
		 * Splits the line into tags and the text between them. For example, "  <a x="1">t</a>"
		 * becomes two &nbsp;, then "<a x="1">", then "t", then "</a>".
		 */
		private String formatLine(String line) {
			
			builder = new HTMLBuilder();

			int start;
			int end; 

			while (line.length() > 0) {

				// Szukam poz. < i >
		
				start = line.indexOf("<");
				end   = line.indexOf(">");
		
				// If there is no '<', or the first '>' comes before it, as in a continued line,
				// the whole rest is treated as text.
				if ((start < 0) || (end <= start)) {
					formatValue(line, builder);
					break;
				} 
				else if (start >  0) {
					formatValue(line.substring(0, start), builder);
				}

				// end+1 keeps the closing '>' inside the element.
				formatElement(line.substring(start, end+1), builder);
		
				line = line.substring(end+1);
			}
			return builder.toHTMLString();
		}
		
		private void formatElement(String element, HTMLBuilder builder) {

			// Declarations are coloured blue as a whole and are not split into name and
			// attributes.
			if (element.startsWith("<?")) {
				// To nie jest element, tylko nagłówek dokumentu
				builder.addText(element, TEXT_BLUE);
			}
			else {		
				String begin = null;
				String tag  = null;
				String end  = null;

				// Obcinam element do <, oraz do tego, co jest za nim
				if (element.startsWith("</")) {
					begin = "</";
					tag  = element.substring(2);
				} else {
					begin = "<";
					tag  = element.substring(1);
				}
	
				// Obcinam strukturę do końca
				if (tag.endsWith("/>")) {
					end = "/>";
					tag = tag.substring(0, tag.length()-2);
				} else {
					end = ">";
					tag = tag.substring(0, tag.length()-1);
				}
	
				builder.addText(begin, TEXT_BLUE);
				// Only a space after at least one character counts as the end of the tag name.
				int start = tag.indexOf(" ");
	
				// Sprawdź, czy tag posiada atrybuty
				if (start > 0) {
	
	 				// Wrzuć nazwę tagu
					String attribute = tag.substring(0, start);
					tag              = tag.substring(start+1);
	
					builder.addText(attribute, TEXT_BROWN);
	
					// Parsujemy atrybuty
					while ((tag != null) && (tag.length() > 0)) {
	
						// Each pass consumes one name="value" pair up to its closing quote. A name
						// after the first keeps its leading space.
						start = tag.indexOf("=\"");
						if (start < 0) {
							builder.addText(tag);
							break;
						}
						int valueEnd = tag.indexOf("\"", start+2);
	
						// Kolejny atrybut
						attribute = tag.substring(0, start);
						String value     = tag.substring(start + 2, valueEnd);
										
						// Ucinamy atrybut
						tag = tag.substring(valueEnd + 1); 
	
						// Wrzucamy na ekran						
						builder.addText(" ");     
						builder.addText(attribute, TEXT_BROWN);
						builder.addText("=\"",     TEXT_BLUE);
						builder.addText(value,     TEXT_BLACK);
						builder.addText("\"",      TEXT_BLUE);
					}
				}
				else {
					// Tag nie posiada atrybutów, wrzucamy go normalnie
					builder.addText(tag, TEXT_BROWN);
				}
				builder.addText(end, TEXT_BLUE);
			}
		}

		/**
		 * Spaces become &nbsp; so indentation is kept in HTML. Whitespace-only text gets no
		 * colour.
		 */
		private void formatValue(String value, HTMLBuilder builder) {
			if (value.trim().length() == 0)
				builder.addText(StringUtil.replace(value, " ", "&nbsp;"));
			else
				builder.addText(StringUtil.replace(value, " ", "&nbsp;"), TEXT_BLACK);
		}
	}

	/**
	 * Size and elements come from the wrapped list, and clear() empties that same list.
	 */
	private class XMLListModel extends DefaultListModel {
		
		private static final long serialVersionUID = 1L;
		
		private List list;

		public XMLListModel(List list) {
			this.list = list;
		}

		@Override
		public int getSize() {
			return this.list.size();
		}

		@Override
		public Object getElementAt(int index) {
			return this.list.get(index);
		}

		@Override
		public void clear() {
			this.list.clear();
		}
	}
	
	@Override
	public void openDocument(String file) throws Exception {
		ParameterValidator.assertNotNull("file", file);
		open( FileUtil.loadFile(file) );
	}

	@Override
	public void openDocument(byte[] content, String fileName) throws Exception {
		open(content);
	}

	@Override
	public void closeDocument() {
			
	}

	@Override
	public void openDocument(File file) throws Exception {
		
	}

}
