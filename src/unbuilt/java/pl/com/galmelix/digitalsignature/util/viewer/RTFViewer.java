/*
 * Read-only RTF display: open installs a new RTFEditorKit in a non-editable editor pane and reads
 * the file into the pane's document, closing the stream even if parsing fails. close and resize do
 * nothing, so content stays until the next open.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

import pl.com.galmelix.util.ParameterValidator;

/**
 * Klasa {@code RTFViewer}.
 */
public class RTFViewer extends AbstractViewer {

	private JEditorPane editor;
	private JScrollPane scrollPane;
	
	/**
	 * Tworzy obiekt typu {@code RTFViewer}.
	 * 
	 * @param isSmallMode tryb małych rozmiarów.
	 */
	public RTFViewer(boolean isSmallMode) {
		super(isSmallMode);
		initComponents();
	}
	
	private void initComponents() {
		setLayout(new BorderLayout());
		
		editor = new JEditorPane( );
		editor.setEditable(false);
		
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(editor);
		if (isSmallMode()) {
			scrollPane.setBorder(null);
		}
		
		add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Otwiera plik RTF.
	 */
	public void open(File file) throws Exception {
		ParameterValidator.assertNotNull("file", file);
		RTFEditorKit editorKit = new RTFEditorKit();
		// Installing a kit gives the pane a fresh empty document from that kit, so each open
		// starts blank instead of appending to the previous file.
		editor.setEditorKit( editorKit );
		editor.setFont( new Font( "Arial", Font.PLAIN, 24 ));
		FileInputStream fi = new FileInputStream( file );
		try {
			// Offset 0 inserts the parsed content at the start of the new document.
			editorKit.read( fi, editor.getDocument( ), 0);
		} finally {
			fi.close();
		}
	}
	
	/**
	 * Zamyka plik RTF.
	 */
	public void close() {}
	
	/**
	 * Poprawia sposób wyświetlania pliku RTF.
	 */
	public void resize() {}
}
