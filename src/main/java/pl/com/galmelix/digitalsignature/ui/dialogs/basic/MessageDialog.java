/*
 * Shows a non-resizable dialog with a warning icon, a message and one accept button that closes
 * it. The constructor builds and packs the components first, then positions the dialog using its
 * owner, and only then replaces the placeholder title and message text.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.basic;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.ui.dialogs.AbstractDialog;

public class MessageDialog extends AbstractDialog {

    private static final long serialVersionUID = 3036101121016946736L;
    private JButton acceptButton;
    private JPanel buttonPanel;
    private JLabel iconLabel;
    private JLabel messageLabel;

    /**
     * Order matters: messageLabel is null until initComponents runs, and positioning happens after
     * the pack() at the end of initComponents, so the dialog already has its packed size when
     * placed.
     */
    MessageDialog(JDialog owner, boolean modal, String title, String message) {
        super(owner, modal);
        initComponents();
        setLocationByFrame(owner);
        setTitle(title);
        messageLabel.setText(message);
    }

    private void initComponents() {
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        messageLabel = new JLabel();
        iconLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        acceptButton.setText(MessageManager.getMessage("OK"));
        // Equal minimum, maximum and preferred sizes fix the button at 85x23 whatever the length
        // of the translated "OK" text.
        acceptButton.setMaximumSize(new Dimension(85, 23));
        acceptButton.setMinimumSize(new Dimension(85, 23));
        acceptButton.setPreferredSize(new Dimension(85, 23));
        acceptButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(acceptButton);

        // Style 0 is Font.PLAIN.
        messageLabel.setFont(new Font("Arial", 0, 12));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("message");
        // TOP alignment keeps a short message level with the top of the icon instead of centred in
        // the 139-pixel-high row.
        messageLabel.setVerticalAlignment(SwingConstants.TOP);

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The GIF must be on the classpath; getResource returns null for a missing resource, and
        // ImageIcon(URL) then fails with a NullPointerException.
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-dialog-warning48.gif")));
        iconLabel.setVerticalAlignment(SwingConstants.TOP);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The icon keeps a fixed width of 83, and the message takes the rest of its row. The
        // button panel spans the full width beneath them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(iconLabel, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(messageLabel, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE))
                    .add(buttonPanel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The icon and message share a row at least 139 high that can grow, while the button panel
        // stays at its preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(messageLabel, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)
                    .add(iconLabel, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // The real message is set after this call, so the packed size comes from the layout sizes
        // and the placeholder text. Because the dialog is not resizable, that size stays.
        pack();
    }

    /**
     * dispose() gives the same result as the window close button, which is set to
     * DISPOSE_ON_CLOSE.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {
        dispose();
    }
}
