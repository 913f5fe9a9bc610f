package pl.com.galmelix.digitalsignature.ui.dialogs.basic;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Klasa dialogu służącego do wprowadzenia hasła.<br>
 * Obiekt tej klasy powinien być tworzony wyłącznie poprzez
 * {@link BasicDialogDisplayer#showPasswordDialog()}.
 *
 */
public class PasswordDialog extends AbstractDialog {

    /** Wprowadzone hasło. */
    private String password = null;
    /** Przycisk akceptacji dialogu */
    private javax.swing.JButton acceptButton;
    /** Przycisk anulowania dialogu */
    private javax.swing.JButton cancelButton;
    /** Etykieta z wiadomością */
    private javax.swing.JLabel messageLabel;
    /** Pole wprowadzania hasła */
    private javax.swing.JPasswordField passwordField;

    /**
     * Tworzy nowy obiekt dialogu.
     *
     * @param parent Okno rodzica
     * @param modal Czy dialog ma być modalny
     * @param title Tytuł dialogu
     * @param msg Wiadomość do wyświetlenia
     * @param acceptButton Tekst etykiety przycisku zatwierdzenia dialogu
     * @param cancelButton Tekst etykiety przycisku anulowania dialogu
     */
    PasswordDialog(java.awt.Frame parent, boolean modal, String title,
            String msg, String acceptButton, String cancelButton) {
        super(parent, modal);

        // The components must exist before the texts below are set on them.
        initComponents();

        // These override the default texts that initComponents set.
        setTitle(title);
        messageLabel.setText(msg);
        this.acceptButton.setText(acceptButton);
        this.cancelButton.setText(cancelButton);

        addEscapeAction();
        // The dialog is positioned last, after initComponents has packed it, so its final size is
        // known.
        setLocationByFrame(parent);
    }

    /**
     * Metoda inicjalizująca i umieszczająca na oknie komponenty dialogu.
     */
    private void initComponents() {
        passwordField = new javax.swing.JPasswordField();
        messageLabel = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();

        // Closing the window disposes the dialog without touching password, so it stays null, as
        // on cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Hasło");
        setResizable(false);

        messageLabel.setFont(new java.awt.Font("Arial", 0, 11));
        messageLabel.setText("Wprowadź hasło");

        cancelButton.setFont(new java.awt.Font("Arial", 0, 11));
        cancelButton.setText("Anuluj");
        // Both buttons get the same 75x23 preferred size, so they stay equal whatever their
        // labels.
        cancelButton.setPreferredSize(new java.awt.Dimension(75, 23));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        acceptButton.setFont(new java.awt.Font("Arial", 0, 11));
        acceptButton.setText("OK");
        acceptButton.setPreferredSize(new java.awt.Dimension(75, 23));
        acceptButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label and field share one row, with the field at 191 by default and growing. The
        // button row is indented 69 pixels.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(messageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(passwordField, GroupLayout.DEFAULT_SIZE, 191, Short.MAX_VALUE)).add(layout.createSequentialGroup().add(69, 69, 69).add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        // There are 23 pixels above the field row and 17 between the rows. At least 19 pixels
        // remain below the buttons.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(23, 23, 23).add(layout.createParallelGroup(GroupLayout.BASELINE).add(messageLabel).add(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(17, 17, 17).add(layout.createParallelGroup(GroupLayout.BASELINE).add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(19, Short.MAX_VALUE)));

        pack();
    }

    /**
     * Uruchamiana po kliknięciu na przycisk anulowania dialogu.
     *
     * @param evt Zdarzenie akcji przycisku
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Null marks cancel. Accepting an empty field gives an empty string instead, so callers
        // can tell the two apart.
        password = null;
        dispose();
    }

    /**
     * Uruchamiana po kliknięciu na przycisk zaakceptowania dialogu.
     *
     * @param evt Zdarzenie akcji przycisku
     */
    private void acceptButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // getPassword() on the field returns a char array. An empty field becomes "", not null.
        password = new String(passwordField.getPassword());
        dispose();
    }

    /**
     * Metoda zwracająca wprowadzone przez użytkownika dane.
     *
     * @return Wprowadzone hasło
     */
    public String getPassword() {
        // This is null unless the accept button was pressed.
        return password;
    }
}
