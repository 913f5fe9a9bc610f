/*
 * A dialog that asks the user for one line of text: the constructor builds the widgets, places the
 * window relative to the parent frame, then fills in the title, the message label and the default
 * text. OK only disposes the window, and InputDialogRunner keeps the dialog so the caller can read
 * the typed text afterwards through getText. The constructor is package-private.
 */
package pl.com.galmelix.digitalsignature.ui.temp;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Modalne okno dialogowe pozwalaj¹ce u¿ytkownikowi podaæ tekst.
 *
 * @see InputDialogRunner
 */
public class InputDialog extends AbstractDialog {

    /**
     * initComponents has to run first, because messageLabel and inputTextField stay null until it
     * creates them.
     */
    InputDialog(final Frame parent, final boolean modal, final String title, final String message, final String defaultText) {
        super(parent, modal);
        initComponents();
        setLocationByFrame(parent);
        setTitle(title);
        messageLabel.setText(message);
        inputTextField.setText(defaultText);
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        acceptButton = new JButton();
        messageLabel = new JLabel();
        inputTextField = new JTextField();

        // Closing through the title bar also disposes the window, just like OK does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        acceptButton.setFont(new Font("Arial", 0, 11));
        acceptButton.setText("OK");
        acceptButton.setMaximumSize(new Dimension(75, 23));
        acceptButton.setMinimumSize(new Dimension(75, 23));
        acceptButton.setPreferredSize(new Dimension(75, 23));
        // OK closes the dialog; the caller then reads getText.
        acceptButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        jPanel1.add(acceptButton);

        messageLabel.setFont(new Font("Arial", 0, 12));
        // Placeholder only; the constructor replaces it with the real message.
        messageLabel.setText("Message");

        inputTextField.setFont(new Font("Arial", 0, 11));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, messageLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).add(GroupLayout.LEADING, jPanel1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).add(GroupLayout.LEADING, inputTextField, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)).addContainerGap()));
        // The message label starts 52 pixels high and takes any extra height, and a fixed 18 pixel
        // gap separates the text field from the button panel.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(messageLabel, GroupLayout.DEFAULT_SIZE, 52, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(inputTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        // pack sizes the window from the layout's preferred sizes, and setResizable(false) keeps
        // that size.
        pack();
    }

    /**
     * Zwraca tekst zawarty w tym oknie dialogowym.
     *
     * @return tekst zawarty w tym oknie dialogowym.
     */
    public String getText() {
        // Reads the field at call time: if the user changed nothing, the default text passed to
        // the constructor is returned.
        return inputTextField.getText();
    }

    // Variables declaration - do not modify
    private JButton acceptButton;
    private JTextField inputTextField;
    /**
     * Holds the OK button in the panel's default layout.
     */
    private JPanel jPanel1;
    private JLabel messageLabel;
    // End of variables declaration
}
