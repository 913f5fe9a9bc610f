/*
 * Plain-text viewer: open loads the whole file into a string and replaces the contents of a
 * non-editable, monospaced text area. In full mode a slider above the text changes the font size
 * on every move. In small mode there is no slider and the scroll pane has no border.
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
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Klasa {@code TextViewer}.
 */
public class TextViewer extends AbstractViewer {

	private JSlider slider;	
	private JTextArea textArea;
	private JScrollPane scrollPane;
	
	/**
	 * Tworzy obiekt typu {@code TextViewer}.
	 * 
	 * @param isSmallMode tryb małych rozmiarów.
	 */
	public TextViewer(boolean isSmallMode) {
		super(isSmallMode);
		initComponents();
	}
	
	private void initComponents() {
		
		setLayout(new BorderLayout());
		
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(new Font("monospaced", Font.PLAIN, 12));
		textArea.setAutoscrolls(true);
		
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(textArea);
		if (isSmallMode()) {
			scrollPane.setBorder(null);
		}
		
		add(scrollPane, BorderLayout.CENTER);
		
		if (!isSmallMode()) {
			// The range runs from 8 to 32 points, with labels every 4; the starting value of 12
			// matches the area's initial font size.
			slider = new JSlider(8, 32, 12);
			slider.setMajorTickSpacing(4);
			slider.setMinorTickSpacing(1);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			
			slider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The float cast matters: deriveFont(float) changes only the size and keeps
					// the family and style, whereas deriveFont(int) would set the style.
					textArea.setFont(textArea.getFont().deriveFont((float)slider.getValue()));
				}
			});
	
			slider.setPreferredSize(new Dimension(200, 44));
			
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel.add(slider);
			
			add(panel, BorderLayout.PAGE_START);
		}
	}
	
	/**
	 * Otwiera plik TXT.
	 */
	public void open(File file) throws Exception {
		ParameterValidator.assertNotNull("file", file);
		// The whole file is read into memory as one string before display.
		String txt = FileUtil.loadTextFile(file);
		textArea.setText(txt);
		textArea.updateUI();
	}
		
	/**
	 * Zamyka plik TXT.
	 */
	public void close() {}
	
	/**
	 * Poprawia sposób wyświetlania pliku TXT.
	 */
	public void resize() {}
}
