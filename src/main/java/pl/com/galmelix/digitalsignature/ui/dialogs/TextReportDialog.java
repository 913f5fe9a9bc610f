/*
 * Read-only dialog showing a caller-supplied text report in a scrolling area, with a single close
 * button.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class TextReportDialog extends AbstractDialog {

    private static final long serialVersionUID = -8817593298873915269L;
    private JPanel bottomPanel;
    private JButton closeButton;
    private JScrollPane reportScrollPane;
    private JTextArea reportTextArea;

    /**
     * The report is set after initComponents has already packed, and nothing packs again, so the
     * dialog's size comes from the empty area's preferred size and not from the report.
     */
    public TextReportDialog(JDialog parent, boolean modal, String report) {
        super(parent, modal);
        initComponents();
        addEscapeAction();
        setLocationByFrame(parent);
        reportTextArea.setText(report);
    }

    private void initComponents() {
        this.reportScrollPane = new JScrollPane();
        this.reportTextArea = new JTextArea();
        this.bottomPanel = new JPanel();
        this.closeButton = new JButton();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(MessageManager.getMessage("REPORT"));
        setResizable(false);
        // Not editable, though the text can still be selected and copied.
        this.reportTextArea.setEditable(false);
        // Line wrapping stays off, the JTextArea default, so long lines scroll horizontally inside
        // the scroll pane.
        this.reportScrollPane.setViewportView(this.reportTextArea);
        this.closeButton.setText(MessageManager.getMessage("CLOSE"));
        this.closeButton.setPreferredSize(new Dimension(80, 23));
        this.closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        // bottomPanel keeps JPanel's default FlowLayout, which centres the button.
        this.bottomPanel.add(this.closeButton);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane's preferred 580 by 339 fixes the report area, since the dialog is not
        // resizable.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.reportScrollPane, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE).add(GroupLayout.LEADING, this.bottomPanel, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(this.reportScrollPane, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        this.pack();
    }

    /**
     * Only disposes the dialog; there is no result to read back.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        this.dispose();
    }
}
