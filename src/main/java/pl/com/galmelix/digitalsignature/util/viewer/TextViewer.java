/*
 * Shows plain text read-only in a monospaced text area inside a scroll pane, loading it from a
 * path, a File or a byte array; full mode adds a slider that sets the font size.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

public class TextViewer
    extends AbstractViewer {
    private static final long serialVersionUID = 7415385008754418707L;
JTable contentTable;

  protected BinaryViewer.BinaryTableModel tableModel = null;

  public TextViewer(boolean smallMode) {
    super(smallMode);
    initComponents();
  }

  private void initComponents() {
    setLayout(new BorderLayout());
    editor = new JTextArea();
    editor.setEditable(false);
    editor.setFont(new Font("monospaced", Font.PLAIN, 12));
    scrollPane = new JScrollPane();
    scrollPane.setViewportView(editor);
    // Compact mode drops the scroll pane border and gets no slider.
    if (isSmallMode()) {
      scrollPane.setBorder(null);
    }
    add(scrollPane, BorderLayout.CENTER);
    if (!isSmallMode()) {
      // font size slider
      slider = new JSlider(8, 32, 12);
      slider.setMajorTickSpacing(4);
      slider.setMinorTickSpacing(1);
      slider.setPaintTicks(true);
      slider.setPaintLabels(true);
      slider.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent evt) {
          // deriveFont with a float changes only the size, keeping the monospaced family and the
          // style.
          editor.setFont(editor.getFont().deriveFont( (float) slider.getValue()));
        }
      });
      slider.setPreferredSize(new Dimension(200, 44));
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      buttonPanel.add(slider);
      add(buttonPanel, BorderLayout.PAGE_START);
    }
  }

  /**
   * All three openDocument overloads go through here; setText replaces any earlier content.
   */
  protected void showText(String text) throws Exception {
    editor.setText(text);
    editor.updateUI();

  }

  public void openDocument(String fileName) throws Exception {
    showText(FileUtil.loadTextFile(fileName));
  }

  public void openDocument(byte[] b, String name) throws Exception {
    showText(StringUtil.toString(b));
    }   

  public void closeDocument() {
  }

  public void resize() {
  }

@Override
public void openDocument(File f) throws Exception {
	// Loads through the path string, the same way as openDocument(String).
	String fileName=f.getPath();
	showText(FileUtil.loadTextFile(fileName));
	
}

  private JSlider slider;

  private JTextArea editor;

  private JScrollPane scrollPane;

}
