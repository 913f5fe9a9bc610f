package pl.com.galmelix.digitalsignature.ui.dialogs.basic;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Klasa dialogu służącego do informowania o trwającym procesie.<br>
 * Obiekt tej klasy powinien być tworzony wyłącznie poprzez
 * {@link BasicDialogFactory#getPleaseWaitDialog(java.lang.String, java.lang.String)},
 * {@link BasicDialogFactory#getWaitingForCertificateDialog()}
 * lub
 * {@link PleaseWaitDialogRunner#run()}.
 *
 */
public class PleaseWaitDialog extends AbstractDialog {

    /** Komponent do informowania o postępach wykonywanego procesu */
    private JProgressBar jProgressBar1;
    /** Etykieta z wiadomością */
    private JLabel messageLabel;

    /**
     * Tworzy nowy obiekt dialogu.
     *
     * @param parent Okno rodzica
     * @param modal Czy dialog ma być modalny
     * @param title Tytuł dialogu
     * @param message Wiadomość do wyświetlenia
     */
    PleaseWaitDialog(java.awt.Frame parent, boolean modal, String title, String message) {
        // The title goes to the super constructor here, while the other dialogs call setTitle.
        super(parent, modal, title);
        initComponents();

        setLocationByFrame(parent);
        messageLabel.setText(message);
    }

    /**
     * Metoda inicjalizująca i umieszczająca na oknie komponenty dialogu.
     */
    private void initComponents() {
        jProgressBar1 = new JProgressBar();
        messageLabel = new JLabel();

        // The user cannot close this dialog. The code that showed it must dispose it, or a modal
        // setVisible never returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        jProgressBar1.setDoubleBuffered(true);
        // The bar is indeterminate because no progress value is ever set. It only signals that
        // work is running.
        jProgressBar1.setIndeterminate(true);

        messageLabel.setFont(new java.awt.Font("Arial", 0, 12));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // If this resource is missing from the classpath, getResource returns null and the
        // ImageIcon constructor throws.
        messageLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-dialog-info48.gif"))); // NOI18N
        // This is placeholder text, replaced by the constructor.
        messageLabel.setText("message");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The message and progress bar share one width, 380 by default, and both grow with the
        // dialog.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, messageLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).add(GroupLayout.TRAILING, jProgressBar1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(messageLabel, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        pack();
    }
}
