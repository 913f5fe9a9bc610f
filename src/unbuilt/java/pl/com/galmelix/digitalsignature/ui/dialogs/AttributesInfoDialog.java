/*
 * Shows attributes as a two-column name and value table. Clicking a row puts that attribute's
 * extra value into the text area below, and OK, Escape or the window's close button dispose the
 * dialog. The constructor builds the widgets, then replaces the placeholder table model with one
 * filled from the attrs array. The array's order must match the table rows, because a clicked row
 * number is used directly as an index into attrs.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.GeneralTexts;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.util.ParameterValidator;

public class AttributesInfoDialog extends AbstractDialog {

    private static final long serialVersionUID = -7563910232232056353L;

    private JButton acceptButton;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTable propTable;
    private JTextArea valueTextArea;

    private AttributesWrapper[] attrs = null;

    private DefaultTableModel tableModel = null;

    public AttributesInfoDialog(final JDialog parent, boolean modal, final String title,
            final AttributesWrapper[] attrs) {
        super(parent, modal, title);
        ParameterValidator.assertNotNull("attrs", attrs);
        this.attrs = attrs;
        // initComponents must run first: the later steps use the widgets it creates, and its pack
        // gives the dialog the size that setLocationByFrame needs to center it over parent.
        initComponents();
        addEscapeAction();
        setLocationByFrame(parent);
        getRootPane().setDefaultButton(acceptButton);
        String[] headers = new String[] { MessageManager.getMessage(GeneralTexts.FIELD),
                MessageManager.getMessage(GeneralTexts.VALUE) };
        // Starts with zero rows and adds one per attribute in array order, so row i shows
        // attrs[i]; an empty array gives an empty table.
        tableModel = new DefaultTableModel(headers, 0);
        for (int i = 0; i < attrs.length; i++) {
            String[] row = { attrs[i].getName(), attrs[i].getValue() };
            tableModel.addRow(row);
        }
        propTable.setModel(tableModel);
        // Overrides the 10-point Courier font set in initComponents, so the text area ends up with
        // a 12-point monospaced font.
        valueTextArea.setFont(new Font("monospaced", Font.PLAIN, 12));
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        acceptButton = new JButton();
        jScrollPane2 = new JScrollPane();
        valueTextArea = new JTextArea();
        jScrollPane1 = new JScrollPane();
        propTable = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        acceptButton.setText(MessageManager.getMessage(GeneralTexts.OK));
        // Minimum, maximum and preferred sizes are all 75 by 23, so the layout never resizes the
        // button.
        acceptButton.setMaximumSize(new Dimension(75, 23));
        acceptButton.setMinimumSize(new Dimension(75, 23));
        acceptButton.setPreferredSize(new Dimension(75, 23));
        acceptButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // A stretchable gap at least 315 wide before the button pushes it to the right edge of the
        // panel.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
                GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                jPanel1Layout
                        .createSequentialGroup()
                        .addContainerGap(315, Short.MAX_VALUE)
                        .add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
                GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                jPanel1Layout
                        .createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).addContainerGap()));

        valueTextArea.setColumns(20);
        valueTextArea.setEditable(false);
        valueTextArea.setFont(new Font("Courier", Font.PLAIN, 10));
        valueTextArea.setLineWrap(true);
        valueTextArea.setRows(5);
        valueTextArea.setWrapStyleWord(true);
        jScrollPane2.setViewportView(valueTextArea);

        // Placeholder model with four empty rows and String column classes; the constructor
        // replaces it, so neither these rows nor these column classes reach the finished dialog.
        propTable.setModel(new DefaultTableModel(new Object[][] { { null, null }, { null, null },
                { null, null }, { null, null } }, new String[] {
                MessageManager.getMessage(GeneralTexts.FIELD),
                MessageManager.getMessage(GeneralTexts.VALUE) }) {

            private static final long serialVersionUID = 1L;
            Class[] types = new Class[] { java.lang.String.class, java.lang.String.class };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }
        });
        propTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                propTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(propTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the button panel, table and text area all stretch to the dialog width, and
        // the two scroll panes prefer 380. Vertically, the table keeps a fixed height of 190 and
        // the text area takes up any extra height.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1,
                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
                layout.createSequentialGroup().addContainerGap().add(jScrollPane1,
                        GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addContainerGap()).add(
                layout.createSequentialGroup().addContainerGap().add(jScrollPane2,
                        GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                layout.createSequentialGroup().addContainerGap().add(jScrollPane1,
                        GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED).add(jScrollPane2,
                                GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE).addPreferredGap(
                                LayoutStyle.RELATED).add(jPanel1, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        pack();
    }

    private void acceptButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void propTableMouseClicked(MouseEvent evt) {
        int selectedRow = propTable.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, which clears the text area instead
        // of indexing attrs.
        if (selectedRow >= 0) {
            // Shows the attribute's extra value, not the text in the Value column. A single-line
            // value gets word wrap; a value with a line break, e.g. two words on separate lines,
            // keeps its own lines with wrapping off.
            String value = attrs[selectedRow].getExtraValue();
            // wartości wieloliniowe wyświetlane bez zawijania
            if (value.indexOf("\n") < 0) {
                valueTextArea.setLineWrap(true);
                valueTextArea.setWrapStyleWord(true);
            } else {
                valueTextArea.setLineWrap(false);
                valueTextArea.setWrapStyleWord(false);
            }
            valueTextArea.setText(value);
        } else {
            valueTextArea.setText(null);
        }
    }

}
