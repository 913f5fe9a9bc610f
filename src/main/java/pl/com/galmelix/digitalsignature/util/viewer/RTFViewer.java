/*
 * Shows RTF documents read-only in an editor pane inside a scroll pane, parsing them with Swing's
 * RTF editor kit from a named file or a byte array.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

public class RTFViewer
    extends AbstractViewer {

	private static final long serialVersionUID = -5313014472288899477L;

private RTFEditorKit editorKit = null;

  /**
   * initComponents must run before the kit is installed, because it creates the editor that the
   * kit attaches to.
   */
  public RTFViewer(boolean smallMode) {
    super(smallMode);
    initComponents();
    editorKit = new RTFEditorKit();
    editor.setEditorKit(editorKit);
    editor.setFont(new Font("Tahoma",Font.PLAIN,24));
  }

  private void initComponents() {
    setLayout(new BorderLayout());
    editor = new JEditorPane();
    editor.setEditable(false);
    scrollPane = new JScrollPane();
    scrollPane.setViewportView(editor);
    if (isSmallMode()) {
      scrollPane.setBorder(null);
    }
    add(scrollPane, BorderLayout.CENTER);
  }

  public void openDocument(String fileName) throws Exception {
    try (FileInputStream fis = new FileInputStream(fileName)) {
      // Reading inserts at offset 0 of the current document, so existing content is not cleared
      // first; try-with-resources closes the stream.
      editorKit.read(fis, editor.getDocument(), 0);
    }
  }

public void openDocument(byte[] b, String name) throws Exception {
    ByteArrayInputStream bais = new ByteArrayInputStream(b);
    // Parses the in-memory bytes the same way, also inserting at offset 0.
    editorKit.read(bais, editor.getDocument(), 0);
  }

  public void closeDocument() {
  }

  public void resize() {
  }

public void openDocument(File file) throws Exception {
	
}

  private JEditorPane editor;

  private JScrollPane scrollPane;

}
