/*
 * Shows a summary text in a scrollable, top-left aligned label with an OK button, placed over the
 * centre of a parent dialog. The constructor builds the layout, restores the caller's modality,
 * positions the window using its packed size, and sets the localized title. Callers put the text
 * into the label returned by getLabelSummary.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

/***
 * Klasa reprezentuje dialog z podsumowniem dokonywanych operacji.
 **/
public class SummaryDialog extends JDialog {
	/**
	 * Id klasy 
	 */
	private static final long serialVersionUID = 1L;
	private JButton buttonOK;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JLabel labelSummary;

	/**
	 * Kontruktor dialogu
	 * @param parent
	 * @param modal
	 */
	public SummaryDialog(JDialog parent, boolean modal) {
		
		super(parent, modal);
		initComponents();
		// initComponents forces modal to true, so the caller's choice is applied again here.
		setModal(modal);

		// Must follow initComponents, whose pack() gives the size used for centring.
		setLocationByFrame(parent);
		setRes2Component();
	}



	private void initComponents() {
		jPanel1 = new JPanel();
		buttonOK = new JButton();
		jScrollPane1 = new JScrollPane();
		labelSummary = new JLabel();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Podsumowanie zada\u0144");
		// This overrides the modality passed to super until the constructor applies it again.
		setModal(true);

		buttonOK.setText("OK");
		buttonOK.setPreferredSize(new Dimension(80, 23));
		buttonOK.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				buttonOK(evt);
			}
		});
		jPanel1.add(buttonOK);

		// The label is opaque with a white background, so the scroll area shows white behind the
		// text.
		jScrollPane1.setBackground(new Color(255, 255, 255));
		jScrollPane1.setOpaque(false);

		labelSummary.setBackground(new Color(255, 255, 255));
		labelSummary.setHorizontalAlignment(JLabel.LEFT);
		labelSummary.setText("jLabel1");
		labelSummary.setVerticalAlignment(JLabel.TOP);
		labelSummary.setOpaque(true);
		jScrollPane1.setViewportView(labelSummary);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(1)
				.add(2, layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(2).add(1, jPanel1, -1, 453,
								32767).add(1, jScrollPane1, -1, 453, 32767))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(1)
				.add(2,
						layout.createSequentialGroup().addContainerGap().add(
								jScrollPane1, -1, 310, 32767).addPreferredGap(
								0).add(jPanel1, -2, -1, -2).addContainerGap()));
		pack();
	}

	/**
	 * Hides the dialog first, then releases its window resources. For a modal dialog this returns
	 * control to the caller.
	 */
	private void buttonOK(ActionEvent evt) {
		setVisible(false);
		dispose();
	}

	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {

			public void run() {
				(new SummaryDialog(new JDialog(), true)).setVisible(true);
			}
		});
	}

	/**
	 * The label is handed out as is, so callers set its text, for example as HTML, after
	 * construction.
	 */
	public JLabel getLabelSummary() {
		return labelSummary;
	}

	public void setLocationByFrame(JDialog dialog) {
		// Integer division centres this dialog on the parent. For example, a parent at (100, 100)
		// of size 800x600 and a 477x400 dialog give x = 100 + 161 = 261 and y = 100 + 100 = 200.
		setLocation(
				(int)dialog.getLocation().getX()  + ((dialog.getWidth() - this.getWidth()) / 2),
				(int)dialog.getLocation().getY() + ((dialog.getHeight() - this.getHeight()) / 2));

	}
	
	/**
	 * Metoda wpisuje tekst przetłumaczony przez {@link MessageManager}
	 */
	private void setRes2Component() {
		
		setTitle(MessageManager.getMessage("TITLE_SUMMARY_DIALOG"));
	}
}
