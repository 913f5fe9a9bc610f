/*
 * Shows an array of AttributesWrapper entries as a two-column name/value table in a fixed-size
 * dialog, with a read-only text area below it for the selected entry's extra value. The
 * constructor builds the form, then replaces the table's placeholder model with one row per array
 * element, in array order, so a table row index is also an index into attrs. A mouse click on the
 * table reads the selected row and copies the matching extra value into the text area. Pressing OK
 * or closing the window disposes the dialog.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class AttributesInfoDialog extends AbstractDialog
{

	/**
	 * Kept after construction because the click handler looks up getExtraValue() by row index, and
	 * the table model does not hold that value.
	 */
	private AttributesWrapper[] attrs = null;
	private DefaultTableModel tableModel = null;
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton acceptButton;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JTable propTable;
	private javax.swing.JTextArea valueTextArea;

	// End of variables declaration//GEN-END:variables

	/** Creates new form AttributesInfoDialog */
	public AttributesInfoDialog(java.awt.Frame parent, boolean modal, String title, AttributesWrapper[] attrs)
	{
		super(parent, modal, title);
		// The check runs before attrs is stored and before any component is built.
		ParameterValidator.assertNotNull("attrs", attrs);
		this.attrs = attrs;
		initComponents();
		addEscapeAction();
		// Positioning comes after initComponents, whose pack() has already fixed the dialog's
		// size.
		setLocationByFrame(parent);
		// Pressing Enter in the dialog fires the OK button, which disposes the dialog.
		getRootPane().setDefaultButton(acceptButton);

		// Rows are appended in array order, and no row sorter is installed here, so row i shows
		// attrs[i]; propTableMouseClicked relies on that mapping.
		tableModel = new DefaultTableModel(new String[] { "Pole", "Wartość" }, 0);
		for (int i = 0; i < attrs.length; i++)
		{
			String[] row = { attrs[i].getName(), attrs[i].getValue() };
			tableModel.addRow(row);
		}
		propTable.setModel(tableModel);
		propTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		// Set after initComponents so that it overrides the Courier font chosen there.
		valueTextArea.setFont(new Font("monospaced", Font.PLAIN, 12));
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		jPanel1 = new javax.swing.JPanel();
		acceptButton = new javax.swing.JButton();
		jScrollPane2 = new javax.swing.JScrollPane();
		valueTextArea = new javax.swing.JTextArea();
		jScrollPane1 = new javax.swing.JScrollPane();
		propTable = new javax.swing.JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);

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

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(2, jPanel1Layout.createSequentialGroup().addContainerGap(315,
				Short.MAX_VALUE).add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(2, jPanel1Layout.createSequentialGroup().addContainerGap(
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		valueTextArea.setColumns(20);
		valueTextArea.setEditable(false);
		valueTextArea.setFont(new java.awt.Font("Courier", 0, 10));
		valueTextArea.setLineWrap(true);
		valueTextArea.setRows(5);
		valueTextArea.setWrapStyleWord(true);
		jScrollPane2.setViewportView(valueTextArea);

		jScrollPane1.setFont(new java.awt.Font("Arial", 0, 11));

		// Placeholder model with four empty rows. The constructor replaces it, so the String
		// column class declared here does not carry over.
		propTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { { null, null }, { null, null }, { null, null }, { null, null } }, new String[] { "Pole",
				"Wartość" })
		{
			Class[] types = new Class[] { java.lang.String.class, java.lang.String.class };

			public Class getColumnClass(int columnIndex)
			{
				return types[columnIndex];
			}
		});
		propTable.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				propTableMouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(propTable);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1,
				javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
				layout.createSequentialGroup().addContainerGap().add(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addContainerGap()).add(
				layout.createSequentialGroup().addContainerGap().add(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addContainerGap()));
		// Vertically, the table has a fixed height of 190, the text area takes any extra height,
		// and the OK panel sits at its preferred height at the bottom.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				2,
				layout.createSequentialGroup().addContainerGap().add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE).addPreferredGap(
						LayoutStyle.RELATED).add(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jPanel1,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void acceptButtonActionPerformed(ActionEvent evt)
	{
		dispose();
	}

	private void propTableMouseClicked(MouseEvent evt)
	{
		// Reads the table's current selection rather than the click point; the value is -1 when
		// nothing is selected, and that case clears the text area.
		int idx = propTable.getSelectedRow();
		if (idx >= 0)
		{
			String extraValue = attrs[idx].getExtraValue();
			// Single-line values are word-wrapped to the area's width. A value that contains a
			// newline, for example "A\nB", is shown with wrapping off, so its own line breaks and
			// monospaced columns stay intact and long lines scroll horizontally.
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
}
