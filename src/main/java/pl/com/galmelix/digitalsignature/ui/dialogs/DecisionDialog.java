/*
 * Shows a message window with up to two buttons and records which button closed it. Each
 * constructor calls initComponents first and then addEscapeAction. It then sets the title, the
 * HTML-wrapped message and the button layout, and positions the window with setLocationByFrame.
 * The Frame constructors that take an int pick button visibility from a numeric code, while the
 * others take the button texts. The accept flag starts false and only the accept button sets it
 * true, so isAccept reads true only after that button was pressed.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;


/**
 * A class displaying a small window displaying a message requesting accepting or canceling.
 * It extends this package's AbstractDialog, which takes frame and dialog owners alike.
 */
public class DecisionDialog extends AbstractDialog {

    /**
     * Result read by isAccept. Only acceptButtonActionPerformed sets it true, and the cancel
     * handler resets it to false.
     */
    private boolean accept = false;
    private JButton acceptButton;
    private JButton cancelButton;
    private JPanel jPanel1;
    private JLabel messageLabel;

    /** Creates new form DecisionDialog */
    public DecisionDialog(Frame parent, boolean modal, String title, String message, int button) {
        // Delegates with alignmentCenter false, so the message is not wrapped in a centred block.
        this(parent, modal, title, message, button, false);
    }

    public DecisionDialog(Frame parent, boolean modal, String title, String message, int button, boolean alignmentCenter) {
        super(parent, modal);
        // Must run before anything below, because the label and buttons used later are created
        // there.
        initComponents();

        addEscapeAction();
        setLocationByFrame(parent);


        setTitle(title);
        if (alignmentCenter) {
            // The message is inserted into the HTML as it is, so any markup it contains is
            // rendered by the label rather than shown literally.
            messageLabel.setText("<html><div align='center'><b><font color='blue'>" + message + "</font></b></div></html>");
        } else {
            messageLabel.setText("<html><b><font color='blue'>" + message + "</font></b></html>");
        }

        // Button code: 0 hides both buttons, 1 keeps only the accept button, and any other value
        // keeps both. Where accept stays visible it becomes the root pane's default button, so
        // Enter presses it.
        switch (button) {
            case 0:
                acceptButton.setVisible(false);
                cancelButton.setVisible(false);
                // The new height is the label's current height plus 48 pixels, and the width is
                // kept; for example, a 99-pixel label gives a 147-pixel window.
                setSize(getWidth(), messageLabel.getHeight() + 48);
                break;
            case 1:
                cancelButton.setVisible(false);
                getRootPane().setDefaultButton(acceptButton);
                break;
            default:
                getRootPane().setDefaultButton(acceptButton);
                break;
        }
    }

    /**
     * The library's form (parts 002 and 004): the buttons carry the given texts. A null
     * falseButtonMessage, or showCancelButton false, leaves only the accept button.
     */
    public DecisionDialog(JDialog parent, boolean modal, String title, String message, String truthButtonMessage, String falseButtonMessage) {
        this(parent, modal, title, message, truthButtonMessage, falseButtonMessage, true);
    }

    public DecisionDialog(JDialog parent, boolean modal, String title, String message, String truthButtonMessage, String falseButtonMessage, boolean showCancelButton) {
        super(parent, modal);
        initComponents();
        addEscapeAction();
        // Texts and button visibility are set before positioning. On this path the message is
        // always centred.
        setButtons(title, message, truthButtonMessage, falseButtonMessage, showCancelButton);
        setLocationByFrame(parent);
    }

    public DecisionDialog(Frame parent, boolean modal, String title, String message, String truthButtonMessage, String falseButtonMessage) {
        this(parent, modal, title, message, truthButtonMessage, falseButtonMessage, true);
    }

    public DecisionDialog(Frame parent, boolean modal, String title, String message, String truthButtonMessage, String falseButtonMessage, boolean showCancelButton) {
        super(parent, modal);
        initComponents();
        addEscapeAction();
        setButtons(title, message, truthButtonMessage, falseButtonMessage, showCancelButton);
        setLocationByFrame(parent);
    }

    /**
     * Shared by the constructors that take button texts. The cancel button is relabelled only when
     * it is to be shown; otherwise it is hidden and keeps its built-in text.
     */
    private void setButtons(String title, String message, String truthButtonMessage, String falseButtonMessage, boolean showCancelButton) {
        setTitle(title);
        messageLabel.setText("<html><div align='center'><b><font color='blue'>" + message + "</font></b></div></html>");
        acceptButton.setText(truthButtonMessage);
        if (showCancelButton && falseButtonMessage != null) {
            cancelButton.setText(falseButtonMessage);
        } else {
            cancelButton.setVisible(false);
        }
        // Enter presses accept whether or not cancel is visible.
        getRootPane().setDefaultButton(acceptButton);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        messageLabel = new JLabel();
        jPanel1 = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();

        // Closing through the window frame disposes without running either button handler, so
        // accept keeps its current value, false unless accept was pressed.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("");
        setResizable(false);
        // Style 0 is Font.PLAIN. The label and both buttons use plain Arial at 11 points.
        messageLabel.setFont(new java.awt.Font("Arial", 0, 11));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("Message");

        acceptButton.setFont(new java.awt.Font("Arial", 0, 11));
        acceptButton.setText("OK");
        acceptButton.setPreferredSize(new java.awt.Dimension(75, 23));
        // The listeners only forward to the private handlers, which set the result and dispose the
        // window.
        acceptButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        // Both buttons share jPanel1, whose default FlowLayout places them side by side in the
        // centre; when one is hidden the other stays centred.
        jPanel1.add(acceptButton);

        cancelButton.setFont(new java.awt.Font("Arial", 0, 11));
        cancelButton.setText("Anuluj");
        cancelButton.setPreferredSize(new java.awt.Dimension(75, 23));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label and the button panel stretch across the full width between the container gaps,
        // preferring 388 pixels.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, messageLabel, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE).add(GroupLayout.LEADING, jPanel1, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)).addContainerGap()));
        // The label sits above the panel. The label prefers 99 pixels and takes any extra height,
        // while the panel keeps its preferred height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(messageLabel, GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // Sizes the window to these preferences. The setText calls made by the constructors
        // afterwards do not pack again.
        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        accept = false;
        dispose();
    }

    private void acceptButtonActionPerformed(ActionEvent evt) {
        accept = true;
        dispose();
    }

    /**
     * Meaningful only after the dialog has closed; for a modal dialog, that is once
     * setVisible(true) returns.
     */
    public boolean isAccept() {
        return accept;
    }
}
