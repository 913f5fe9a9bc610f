/*
 * Shows one certificate in a tabbed dialog. A general tab holds an icon and an HTML summary, and a
 * details tab holds a read-only field/value table above a text area for the selected field's extra
 * value. Both constructors validate the wrapper, build the form, attach the escape and help
 * actions and position the dialog, then pass init the summary HTML, the qualified flag and the
 * certificate's encoded bytes. init parses those bytes into CertificateInformation entries that
 * back both the table rows and the click handler, and it removes the third, empty tab. Pressing OK
 * or closing the window disposes the dialog.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.CertificateInformation;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.util.ParameterValidator;

public class CertificateInfoDialog extends AbstractDialog
{

	/**
	 * Parsed certificate fields, filled by init. Row i of the table shows certProp[i], and the
	 * click handler reads getExtraValue() from the same index.
	 */
	private CertificateInformation[] certProp = null;
	/**
	 * Read-only model that replaces the placeholder set in initComponents.
	 */
	private PropertiesTableModel tableModel = null;

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton acceptButton;
	private javax.swing.JPanel bottomPanel;
	private javax.swing.JLabel certIcon;
	private javax.swing.JButton exportToFilejButton;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JTabbedPane jTabbedPane1;
	private javax.swing.JTable propTable;
	private javax.swing.JLabel textInfoLabel;
	private javax.swing.JScrollPane textInfoScrollPane;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JTextArea valueTextArea;

	// End of variables declaration//GEN-END:variables

	/** Creates new form CertificateInfoDialog */
	public CertificateInfoDialog(java.awt.Frame parent, boolean modal, CertificateInfoWrapper certificateInfo)
	{
		super(parent, modal);
		ParameterValidator.assertNotNull("certificateInfo", certificateInfo);
		initComponents();
		addEscapeAction();
		setLocationByFrame(parent);
		HelpUtil.addHelpAction(this);
		// init must run after initComponents because it writes into the labels, table and tabbed
		// pane that initComponents creates.
		init(CryptoHelper.getCertHTMLInfo(certificateInfo, 350), certificateInfo.getQualified(), certificateInfo.getBuffer());
	}

	/**
	 * The library's form (parts 002 and 004): owned by a dialog, showing the library's
	 * certificate wrapper.
	 */
	public CertificateInfoDialog(JDialog parent, boolean modal, pl.com.galmelix.digitalsignature.util.CertificateInfoWrapper certificateInfo)
	{
		super(parent, modal);
		ParameterValidator.assertNotNull("certificateInfo", certificateInfo);
		initComponents();
		addEscapeAction();
		setLocationByFrame(parent);
		HelpUtil.addHelpAction(this);
		// Same steps as the Frame constructor; only the owner type and the wrapper class differ.
		// Both wrapper types supply getQualified() and getBuffer() to init.
		init(CryptoHelper.getCertHTMLInfo(certificateInfo, 350), certificateInfo.getQualified(), certificateInfo.getBuffer());
	}

	/**
	 * htmlInfo fills the general tab, qualified selects the icon and its tooltip, and buffer is
	 * parsed into the details table.
	 */
	private void init(String htmlInfo, Boolean qualified, byte[] buffer)
	{
		getRootPane().setDefaultButton(acceptButton);

		textInfoLabel.setText(htmlInfo);

		// Replaces the fixed icon loaded from resources in initComponents with one that
		// CryptoHelper chooses from the qualified flag.
		certIcon.setIcon(CryptoHelper.getIconForCertificate(qualified, 32));
		certIcon.setToolTipText(CryptoHelper.getHintForCertificate(qualified));

		tableModel = new PropertiesTableModel(new String[] { "Pole", "Wartość" }, 0);
		// Each entry becomes one row, in array order. The array is kept in certProp so that a
		// selected row index maps straight back to its entry.
		certProp = CommonUtils.getFullCertificateInformation(buffer);
		for (int i = 0; i < certProp.length; i++)
		{
			CertificateInformation prop = certProp[i];
			String[] row = { prop.getKey(), prop.getValue() };
			tableModel.addRow(row);
		}

		propTable.setModel(tableModel);
		propTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

		// Set after initComponents so that it overrides the Courier font chosen there.
		valueTextArea.setFont(new Font("monospaced", Font.PLAIN, 12));

		// Index 2 is the third tab added in initComponents, the empty certification-path panel;
		// the general and details tabs remain.
		jTabbedPane1.removeTabAt(2);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		jTabbedPane1 = new javax.swing.JTabbedPane();
		jPanel1 = new javax.swing.JPanel();
		certIcon = new javax.swing.JLabel();
		jSeparator1 = new javax.swing.JSeparator();
		titleLabel = new javax.swing.JLabel();
		textInfoScrollPane = new javax.swing.JScrollPane();
		textInfoLabel = new javax.swing.JLabel();
		jPanel2 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		propTable = new javax.swing.JTable();
		jScrollPane2 = new javax.swing.JScrollPane();
		valueTextArea = new javax.swing.JTextArea();
		exportToFilejButton = new javax.swing.JButton();
		jPanel3 = new javax.swing.JPanel();
		bottomPanel = new javax.swing.JPanel();
		acceptButton = new javax.swing.JButton();

		// Closing the window disposes the dialog, the same as pressing OK.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Certyfikat");

		jTabbedPane1.setFont(new java.awt.Font("Arial", 0, 11));

		// Default icon, which init replaces.
		certIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-certyficateQ_32.gif")));

		titleLabel.setFont(new java.awt.Font("Arial", 1, 11));
		titleLabel.setText("Informacje o certyfikacie");

		textInfoScrollPane.setBorder(null);

		textInfoLabel.setFont(new java.awt.Font("Arial", 0, 11));
		// Placeholder text, which init replaces with the HTML summary.
		textInfoLabel.setText("Report");
		textInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		textInfoScrollPane.setViewportView(textInfoLabel);

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
				2,
				jPanel1Layout.createSequentialGroup().addContainerGap().add(
						jPanel1Layout.createParallelGroup(GroupLayout.TRAILING).add(1, textInfoScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE).add(
								1,
								jPanel1Layout.createSequentialGroup().add(certIcon).addPreferredGap(LayoutStyle.RELATED, 18, Short.MAX_VALUE).add(titleLabel, GroupLayout.PREFERRED_SIZE, 305,
										GroupLayout.PREFERRED_SIZE)).add(1, jSeparator1, javax.swing.GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE)).addContainerGap()));
		// Vertically, the icon and title share a row, then comes a separator 10 high, then the
		// summary scroll pane at a fixed height of 294, with container gaps above and below.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
				2,
				jPanel1Layout
						.createSequentialGroup()
						.addContainerGap()
						.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(titleLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 32, Short.MAX_VALUE).add(certIcon))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(textInfoScrollPane, GroupLayout.PREFERRED_SIZE, 294, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));

		jTabbedPane1.addTab("Ogólne", jPanel1);

		propTable.setFont(new java.awt.Font("Arial", 0, 11));
		// Placeholder model with four empty rows. init replaces it with a PropertiesTableModel, so
		// the String column class declared here does not carry over.
		propTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { { null, null }, { null, null }, { null, null }, { null, null } }, new String[] { "Pole", "Wartość" })
		{
			Class[] types = new Class[] { java.lang.String.class, java.lang.String.class };

			public Class getColumnClass(int columnIndex)
			{
				return types[columnIndex];
			}
		});
		// Clicks refresh the text area from the current selection; the text area follows the
		// selection only through this handler.
		propTable.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				propTableMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(propTable);

		valueTextArea.setColumns(20);
		valueTextArea.setEditable(false);
		valueTextArea.setFont(new java.awt.Font("Courier", 0, 10));
		valueTextArea.setLineWrap(true);
		valueTextArea.setRows(5);
		valueTextArea.setWrapStyleWord(true);
		jScrollPane2.setViewportView(valueTextArea);

		exportToFilejButton.setFont(new java.awt.Font("Arial", 0, 11));
		exportToFilejButton.setText("Kopiuj do pliku...");
		exportToFilejButton.setEnabled(false);
		exportToFilejButton.setMaximumSize(new java.awt.Dimension(120, 23));
		exportToFilejButton.setMinimumSize(new java.awt.Dimension(120, 23));
		exportToFilejButton.setPreferredSize(new java.awt.Dimension(120, 23));
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(
				2,
				jPanel2Layout.createSequentialGroup().addContainerGap().add(
						jPanel2Layout.createParallelGroup(GroupLayout.TRAILING).add(1, jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE).add(
								jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE).add(exportToFilejButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		// In the details tab, the table has a fixed height of 160, the text area absorbs any extra
		// height, and the export button sits below both of them.
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(
				2,
				jPanel2Layout.createSequentialGroup().addContainerGap().add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
						jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(exportToFilejButton, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		jTabbedPane1.addTab("Szczegóły", jPanel2);

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		// The certification-path tab is an empty panel with a preferred size of 375 by 370; init
		// removes this tab again.
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(0, 375, Short.MAX_VALUE));
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(0, 370, Short.MAX_VALUE));

		jTabbedPane1.addTab("Ścieżka certyfikacji", jPanel3);

		acceptButton.setFont(new java.awt.Font("Arial", 0, 11));
		acceptButton.setText("OK");
		acceptButton.setMaximumSize(new java.awt.Dimension(75, 23));
		acceptButton.setMinimumSize(new java.awt.Dimension(75, 23));
		acceptButton.setPreferredSize(new java.awt.Dimension(75, 23));
		acceptButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				acceptButtonActionPerformed(evt);
			}
		});

		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		// A container gap with a preferred width of 315, which can grow without limit, pushes the
		// OK button to the trailing edge of the bottom panel.
		bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(2, bottomPanelLayout.createSequentialGroup().addContainerGap(315,
				Short.MAX_VALUE).add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(2, bottomPanelLayout.createSequentialGroup().addContainerGap(
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The tabbed pane keeps a fixed 10-pixel margin on each side and grows with the dialog,
		// while the bottom panel spans the full width.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(bottomPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE).add(
				layout.createSequentialGroup().add(10, 10, 10).add(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).add(10, 10, 10)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				2,
				layout.createSequentialGroup().addContainerGap().add(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 398, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(
						bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void propTableMouseClicked(MouseEvent evt)
	{
		// Reads the table's current selection rather than the click point; the value is -1 when
		// nothing is selected, and that case clears the text area.
		int idx = propTable.getSelectedRow();
		if (idx >= 0)
		{
			String extraValue = certProp[idx].getExtraValue();
			// Single-line values are word-wrapped. A value that contains a newline, for example
			// "A\nB", is shown unwrapped, so its own line breaks and monospaced alignment stay
			// intact and long lines scroll horizontally.
			if (extraValue.indexOf("\n") < 0)
			{
				valueTextArea.setLineWrap(true);
				valueTextArea.setWrapStyleWord(true);
			}
			else
			{
				valueTextArea.setLineWrap(false);
				valueTextArea.setWrapStyleWord(false);
			}
			valueTextArea.setText(extraValue);
		}
		else
		{
			valueTextArea.setText(null);
		}
	}

	/**
	 * Disposes the dialog without returning anything to the caller.
	 */
	private void acceptButtonActionPerformed(ActionEvent evt)
	{
		dispose();
	}

	/**
	 * Works like DefaultTableModel except that every cell is read-only, so clicks only select rows
	 * and never start an editor on the parsed values.
	 */
	private class PropertiesTableModel extends DefaultTableModel
	{

		public PropertiesTableModel(Object[] columnNames, int rowCount)
		{
			super(columnNames, rowCount);
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	}
}
