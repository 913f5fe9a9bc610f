/*
 * Busy dialog with one message line above an indeterminate progress bar, shown while the caller
 * works. It has no buttons and ignores the window's close box.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PleaseWaitDialog extends AbstractDialog {

    private static final long serialVersionUID = 4347133963615482168L;
    private JProgressBar jProgressBar1;
    private JLabel messageLabel;

    /**
     * With modal true, setVisible(true) blocks the calling thread until the dialog is hidden. The
     * awaited work must therefore run on another thread, which then closes the dialog.
     */
    public PleaseWaitDialog(JDialog parent, boolean modal, String frameTitle, String message) {
        super(parent, modal, frameTitle);
        initComponents();
        setLocationByFrame(parent);
        messageLabel.setText(message);
    }

    private void initComponents() {
        this.jProgressBar1 = new JProgressBar();
        this.messageLabel = new JLabel();
        // The close box does nothing and there is no button, so only code holding this dialog can
        // close it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        this.jProgressBar1.setIndeterminate(true);
        this.messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.messageLabel.setText("message");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Message and bar share the width, preferred 380. The message row takes the spare height,
        // preferred 104.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, this.messageLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).add(GroupLayout.TRAILING, this.jProgressBar1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(this.messageLabel, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // Centres on the screen using the preferred size before pack, the same arithmetic as in
        // PINDialog.
        Dimension dialogSize = getPreferredSize();
        this.setLocation((int) (this.getToolkit().getScreenSize().getWidth()/ 2.0 - dialogSize.getSize().getWidth()/ 2.0), (int) (this.getToolkit().getScreenSize().getHeight()/ 2.0 - dialogSize.getSize().getHeight()/ 2.0));
        this.pack();
    }
}
