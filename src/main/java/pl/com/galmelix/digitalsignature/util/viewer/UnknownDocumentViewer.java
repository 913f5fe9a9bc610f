/*
 * Placeholder panel for documents with no in-app preview: a centred message and, at the bottom, a
 * button that hands the remembered file to the Windows shell's "Open with" dialog. open only
 * records the file and shows or hides the button by extension, so the button depends on a prior
 * open. Byte-array input is first written to a temporary file named like the document.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Klasa {@code UnknownDocumentViewer}.
 */
public class UnknownDocumentViewer extends AbstractViewer {

	/**
	 * Set by open and read by the button handler; it stays null until the first open.
	 */
	private File file = null;
	
	private JButton openButton;
	private JLabel messageLabel;

	/**
	 * Tworzy obiekt typu {@code UnknownDocumentViewer}.
	 * 
	 * @param isSmallMode tryb małych rozmiarów.
	 */
	public UnknownDocumentViewer(boolean isSmallMode) {
		super(isSmallMode);
		initComponents();
	}
	
	private void initComponents() {
		setLayout(new BorderLayout());
		
		messageLabel = new JLabel();
		messageLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText(
				"<html><div align='center'><b>Podgląd dokumentu w aplikacji nie jest możliwy.</b>" +
				"</div></html>");
		
		add(messageLabel, BorderLayout.CENTER);
		
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		openButton = new JButton();
		openButton.setText("Otwórz dokument poza aplikacją");
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openButtonActionPerformed(evt);
			}
		});
		
		bottomPanel.add(openButton);
		
		add(bottomPanel, BorderLayout.PAGE_END);
	}
	
	/**
	 * Any failure to launch, including pressing the button before any open, is printed and
	 * reported in an error dialog rather than propagated.
	 */
	private void openButtonActionPerformed(ActionEvent evt) {
		try {
			
			// shows the Windows "Open with" dialog for the file
			String cmd = "rundll32 SHELL32.DLL,OpenAs_RunDLL " + file.getAbsolutePath() + "";
			
			System.out.println("cmd : " + cmd);
			
			// exec returns without waiting for the dialog, and the returned Process is not kept.
			Runtime.getRuntime().exec(cmd);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Nie udało się otworzyć dokumentu poza aplikacją.",
					"Błąd", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Otwiera dokument nieznanego typu.
	 */
	public void open(File file) throws Exception {
		
		ParameterValidator.assertNotNull("file", file);
		
		this.file = file;
		String ext = FileUtil.getExtension(file);
		// The comparison ignores case, so "a.SIG" also hides the button.
		if ("sig".equalsIgnoreCase(ext)) {
			openButton.setVisible(false);
		}
		else {
			openButton.setVisible(true);
		}
	}
	
	/**
	 * Zamyka dokument nieznanego typu.
	 */
	public void close() {}
	
	/**
	 * Poprawia sposób wyświetlania dokumentu nieznanego typu.
	 */
	public void resize() {}

	/**
	 * The library's forms (part 002's ViewerPanel) go through open(File); data held in memory
	 * is first written to a temporary file named like the document.
	 */
	public void openDocument(String fileName) throws Exception {
		open(new File(fileName));
	}

	public void openDocument(byte[] b, String fileName) throws Exception {
		String ext = (fileName != null) ? FileUtil.getExtension(fileName) : null;
		// With no extension the temporary file gets createTempFile's default ".tmp" suffix; it is
		// deleted only when the JVM exits.
		File tempFile = File.createTempFile("document", (ext != null && ext.length() > 0) ? "." + ext : null);
		tempFile.deleteOnExit();
		java.nio.file.Files.write(tempFile.toPath(), b);
		open(tempFile);
	}

	public void openDocument(File f) throws Exception {
		open(f);
	}

	public void closeDocument() {
		close();
	}
}
