/*
 * Modal question about overwriting an existing file, with optional "to all" answers. Each button
 * stores one of the R_ codes in result and then disposes the dialog; because the dialog is modal,
 * setVisible(true) returns after that and getResult can be read. Closing the window without
 * pressing a button leaves the default R_NO. initComponents must run before the constructor sets
 * text and removes buttons, because it creates those components.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.basic;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class OverrideDialog extends AbstractDialog {

    /**
     * MODE_BASIC shows only Tak and Nie; MODE_EXPANDED, or any other value, keeps all four
     * buttons.
     */
    public static final int MODE_BASIC = 1;
    public static final int MODE_EXPANDED = 2;
    /**
     * Answer codes returned by getResult.
     */
    public static final int R_YES = 1;
    public static final int R_YES_TO_ALL = 2;
    public static final int R_NO = 3;
    public static final int R_NO_TO_ALL = 4;
    /**
     * Default answer, kept when the window is closed from the title bar, since no button handler
     * runs then.
     */
    private int result = R_NO;
    private JPanel buttonPanel;
    private JLabel messageLabel;
    private JButton noButton;
    private JButton noToAllButton;
    private JButton yesButton;
    private JButton yesToAllButton;

    /**
     * fileName is not used here; the message must already contain it.
     */
    OverrideDialog(Frame parent, boolean modal, String title, String message, String fileName, int mode) {
        super(parent, modal);
        initComponents();
        setLocationByFrame(parent);
        setTitle(title);
        // Replaces the placeholder set in initComponents; the message may be HTML like that
        // placeholder.
        messageLabel.setText(message);
        // The buttons are removed after pack(), so the window keeps the size computed with all
        // four.
        if (mode == MODE_BASIC) {
            buttonPanel.remove(yesToAllButton);
            buttonPanel.remove(noToAllButton);
        }
    }

    private void initComponents() {
        buttonPanel = new JPanel();
        yesButton = new JButton();
        yesToAllButton = new JButton();
        noButton = new JButton();
        noToAllButton = new JButton();
        messageLabel = new JLabel();

        // Closing via the title bar disposes the dialog without touching result, which stays R_NO.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // Style 0 is Font.PLAIN; every button uses plain Arial 11.
        yesButton.setFont(new Font("Arial", 0, 11));
        yesButton.setText("Tak");
        yesButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                yesButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(yesButton);

        yesToAllButton.setFont(new Font("Arial", 0, 11));
        yesToAllButton.setText("Tak, na wszystkie");
        yesToAllButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                yesToAllButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(yesToAllButton);

        noButton.setFont(new Font("Arial", 0, 11));
        noButton.setText("Nie");
        noButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                noButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(noButton);

        noToAllButton.setFont(new Font("Arial", 0, 11));
        noToAllButton.setText("Nie, na wszystkie");
        noToAllButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                noToAllButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(noToAllButton);

        messageLabel.setFont(new Font("Arial", 0, 12));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The icon is loaded from the classpath, so the gif must exist at exactly this resource
        // path.
        messageLabel.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-dialog-question48.gif"))); // NOI18N
        // Placeholder text only; the constructor always overwrites it with the supplied message.
        messageLabel.setText("<html><div align='center'><font color='blue'><b>Plik o nazwie \"???\" istnieje, czy chcesz go nadpisać?</b></font></div></html>");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Label and button panel share one column with a default width of 382 that can grow;
        // vertically the label takes the spare height (default 89) while the panel stays at its
        // preferred height.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, messageLabel, GroupLayout.DEFAULT_SIZE, 382, Short.MAX_VALUE).add(GroupLayout.TRAILING, buttonPanel, GroupLayout.DEFAULT_SIZE, 382, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(messageLabel, GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        // Sizes the window to the layout before the constructor positions it.
        pack();
    }

    /**
     * Each handler records its answer before dispose(), so the value is set by the time a modal
     * setVisible(true) returns.
     */
    private void noToAllButtonActionPerformed(ActionEvent evt) {
        result = R_NO_TO_ALL;
        dispose();
    }

    private void noButtonActionPerformed(ActionEvent evt) {
        result = R_NO;
        dispose();
    }

    private void yesToAllButtonActionPerformed(ActionEvent evt) {
        result = R_YES_TO_ALL;
        dispose();
    }

    private void yesButtonActionPerformed(ActionEvent evt) {
        result = R_YES;
        dispose();
    }

    /**
     * Meaningful only after the dialog closes; before that it returns R_NO.
     */
    public int getResult() {
        return result;
    }
}
