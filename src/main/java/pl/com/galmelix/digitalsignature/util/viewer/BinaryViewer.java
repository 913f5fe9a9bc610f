/*
 * Shows a file or byte array as a hex dump in a two-column table, with one row per 16 bytes, the
 * bytes as printable characters on the left and as hex on the right. The table model produces rows
 * on demand: a file-backed model keeps a read-only RandomAccessFile open and seeks to each row,
 * while a buffer-backed model slices the array. Both cells of a row hold the same byte slice, and
 * the renderer picks the text form by model column. Opening a file closes the previous file-backed
 * model first, and closeDocument releases the last one.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.util.ByteArrayUtil;

/** Podgląd pliku binarnego. */
public class BinaryViewer extends AbstractViewer {

	private static final long serialVersionUID = -7775198262842681174L;
	
	/**
	 * Bytes per row; the row count, row offsets, read size and ASCII padding all derive from it.
	 */
	private final int LINE_SIZE = 16;
	JTable contentTable;
	private JScrollPane jScrollPane1;
	
	/**
	 * Holds only the file-backed model, so its RandomAccessFile can be closed on the next open or
	 * by closeDocument; models built by showText are not stored here.
	 */
	protected BinaryTableModel tableModel = null;
	public BinaryViewer(boolean smallMode) {
		super(smallMode);
		initComponents();
		// One renderer serves every column, since each cell receives a byte array and only the
		// column index decides how it is printed.
		this.contentTable.setDefaultRenderer(Object.class, new BinaryCellRenderer());
	}
	
	/** Inicjalizacja komponentów */
	private void initComponents() {
		GroupLayout layout;
		jScrollPane1 = new JScrollPane();
		contentTable = new JTable();
		// With no horizontal bar, the table has to fit the viewport width.
		jScrollPane1.setHorizontalScrollBar(null);
		// Placeholder model shown until a document is opened; every open replaces it.
		contentTable.setModel(new DefaultTableModel(new Object[][] { { null,
				null }, { null, null }, { null, null }, { null, null } },
				new String[] { "Title 1", "Title 2" }));
		// The ASCII column is given a fixed width on open, so this mode hands all the remaining
		// width to the HEX column.
		contentTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		contentTable.setShowHorizontalLines(false);
		jScrollPane1.setViewportView(contentTable);
		layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(jScrollPane1, GroupLayout.DEFAULT_SIZE,
				600, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(jScrollPane1, GroupLayout.DEFAULT_SIZE,
				480, Short.MAX_VALUE));		
	}
	
	 @Override
	 public void openDocument(String fName) throws Exception {
		 openDocument(new File(fName));
	 }	 
	
	
	 
	@Override
	public void openDocument(byte[] content, String fName) throws Exception {
        showText(content);
	}
	 
	 protected void showText(final byte[] content) throws Exception {
	
			// This model is not kept in tableModel, because a byte array holds no file to close.
			contentTable.setModel(new BinaryTableModel(content));
			TableColumn firstColumn = contentTable.getColumnModel().getColumn(0);
			// Pins the ASCII column at 130 pixels; min, max and preferred widths are all set so
			// that resizing cannot change it.
			int w=130;
			firstColumn.setMinWidth(w);
			firstColumn.setMaxWidth(w);
			firstColumn.setPreferredWidth(w);
			firstColumn.setWidth(w);
	
	}

	public void closeDocument(){
		// zamknięcie otwartego RandomAccessFile
		if (tableModel != null) {
			this.tableModel.close();
		}
	}
	
	public void openDocument(File f) throws Exception {
			// otwieramy RandomAccessFile
			if (this.tableModel != null) {
				this.tableModel.close();
			}
			this.tableModel = new BinaryTableModel(f);

			contentTable.setModel(this.tableModel);
			
			TableColumn firstColumn = contentTable.getColumnModel().getColumn(0);
			int w=130;
			firstColumn.setMinWidth(w);
			firstColumn.setMaxWidth(w);
			firstColumn.setPreferredWidth(w);
			firstColumn.setWidth(w);		
	}

	class BinaryTableModel extends AbstractTableModel{
		private static final long serialVersionUID = 7551020728621561466L;
		
		// mamy tutaj RandomAccessFile o ile nie ma buffera 
		private RandomAccessFile f = null;
		private byte[] buff = null;
		private int size = 0;
		
		
		public BinaryTableModel(File f){
			try {
				// Open errors leave f null and are passed on to the caller.
				this.f = new RandomAccessFile(f,"r");
			} catch(Exception e){
				this.f = null;
				throw new IllegalArgumentException("Cannot open file: " + f, e);
			}
		}

		public BinaryTableModel(byte[] buff){
			this.buff = buff;
			this.f = null;
		}
		
		public int getRowCount() {
			size = 0;
			if(this.f==null) {		
				// Rounds up so that a partial last line still gets a row: a 33-byte array gives 2
				// full rows plus 1, so 3 rows.
				this.size = (buff.length / LINE_SIZE) + (buff.length % LINE_SIZE == 0 ? 0 : 1);
			}
			else if(size==0 && this.f!=null){
				try {
					// The file length is rounded up the same way; if the length cannot be read,
					// the table shows no rows.
					size = (int) (f.length()/LINE_SIZE) + ((f.length() % LINE_SIZE==0)?0:1);				
				} catch(Exception e){
					size = 0;
				}
			}
			return size;
		}

		/**
		 * Pobranie danych do wyświetlenia.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				if(this.f==null){
					byte[] b = new byte[LINE_SIZE];
					// For row 2 of a 33-byte array, the offset is 32 and rest is 1, so the 16-byte
					// slice is cut down to that single byte.
					int offset = rowIndex*LINE_SIZE;
					int rest = buff.length - offset;
					b = ByteArrayUtil.getArray(buff, offset, b.length);
					if(rest < LINE_SIZE) { 
						b = ByteArrayUtil.getArray(b, 0, rest);
					}				
					return b;
				}
				else {
					if(this.f==null) return null;
					byte[] b = new byte[LINE_SIZE];
					// Each cell request seeks to the start of the row, and the slice is trimmed to
					// the number of bytes actually read, which is fewer only on the last line.
					f.seek(rowIndex*LINE_SIZE);
					int read = f.read(b);
					if(read < LINE_SIZE){
						b = ByteArrayUtil.getArray(b, 0, read);
					}
					return b;
				}
			} catch(Exception e){
				// tutaj nie podbijamy błędów, żeby
				// pomyłka w podglądzie nie zablokowała pracy użytkownika.
				return null;
			}
		}
		public int getColumnCount() {
			return 2;
		}
		
		public String getColumnName(int columnIndex) {
			String name = null;
			switch (columnIndex) {
			case 0: 
				name = "ASCII";
				break; 
			case 1: 
				name = "HEX";
				break;
			}
			return name;
		}
		public void close() {
			if(this.f!=null){
			  try { 
			   	f.close();
			   } catch(IOException e){}
			 }	
		}
		
	}
	
	private class BinaryCellRenderer extends JLabel implements TableCellRenderer {

		private static final long serialVersionUID = 1126445072787187101L;

		public BinaryCellRenderer(){
			setFont(new Font("Courier New", Font.PLAIN, 12));
			setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));			
		}
		
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			// Both columns receive the same slice; convertColumnIndexToModel keeps the choice
			// correct even if the user drags the columns into another order.
			byte[] buff = (byte[]) value;
			if (buff != null) {
				if (table.convertColumnIndexToModel(col) == 0){
					setText(format(buff));
				}	
				else setText(ByteArrayUtil.toHexString(buff, " "));
			}	
			else setText(null);
			return this;
		}
		
		private String format(byte[] buff){
			String result = "";
			for(int i=0; i<buff.length; i++){
				int b = (int) buff[i];
				// Maps the signed byte to 0..255, so -1 becomes 255 and is not mistaken for a
				// control character.
				if(b<0) b+=256;
				// Control characters below 0x20 and DEL are shown as a dot so that they cannot
				// disturb the line.
				if(b==0x7F || b<0x20){
					result += ".";
				}
				else{
					// Decodes the single byte with the platform default charset.
					result += new String(buff, i, 1);
				}
			}
			while(result.length() < LINE_SIZE) result += " ";
			return result;
		}
		
	}


	
	/**
	 * The table and scroll pane follow size changes through layout, so nothing needs to be
	 * recomputed here.
	 */
	public void resize() {
		return;
	}	

}
