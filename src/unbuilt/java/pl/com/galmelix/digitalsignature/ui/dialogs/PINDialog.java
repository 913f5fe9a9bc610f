/*
 * Asks for the PIN of one key. It shows the key's certificate, an optional wrong-PIN warning and
 * controls for keeping the PIN under a time or operation limit. The constructor builds the widgets
 * in initComponents, then fills the certificate text, the icon and the limit choices from the
 * KeyCertInfo. Listeners enable the combo box and spinner only while persistence is ticked. OK
 * copies the PIN and limit settings into fields and Cancel resets them, and the getters expose the
 * outcome after the modal dialog closes. The combo box indices double as the PM_ limit codes.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class PINDialog extends AbstractDialog {
    
    /**
     * Limit codes. Values 0 to 2 equal the combo box indices stored by
     * acceptButtonActionPerformed; -1 is held when no persistent PIN was chosen or the dialog was
     * cancelled.
     */
    public static final int PM_INDEFINITE = -1;
    public static final int PM_TIME_LIMIT = 0;
    public static final int PM_COUNT_LIMIT = 1;
    public static final int PM_NO_LIMITS = 2;
    
    private KeyCertInfo certInfo = null;
    /**
     * Null until OK is pressed, and reset to null by Cancel, so null means no PIN was given.
     * Closing through the window frame also leaves it null.
     */
    private String pin = null;
    private boolean persistentPIN = false;
    /**
     * One of the PM_ codes; it stays -1 unless the persistent box was ticked on OK.
     */
    private int limitMethod = -1;
    /**
     * Minutes or operations, depending on limitMethod; 0 when the PIN is not persistent.
     */
    private int limitCount = 0;
    
    private JButton acceptButton;
    private JPanel bottomPanel;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JLabel certIcon;
    private JLabel certInfoLabel;
    private JPanel certInfoPanel;
    private JScrollPane certInfoScrollPane;
    private JButton detailsButton;
    private JSpinner limitCountSpinner;
    private JComboBox limitMethodComboBox;
    private JLabel messageLabel;
    private JPanel messagePanel;
    private JCheckBox persistentPINCheckBox;
    private JPanel persistentPINPanel;
    private JPasswordField pinField;
    private JLabel pinLabel;
    private JPanel pinPanel;
    
    /** Creates new form PINDialog */
    public PINDialog(Frame parent, boolean modal, String title, String acceptButton, String cancelButton, KeyCertInfo certInfo, boolean pinError) {
        // The title goes to the superclass, but initComponents then sets its own default title, so
        // setTitle below restores it.
        super(parent, modal, title);
        this.certInfo = certInfo;
        
        initComponents();
        setTitle(title);
        
        // Caller-supplied texts replace the defaults set in initComponents.
        this.acceptButton.setText(acceptButton);
        this.cancelButton.setText(cancelButton);
        
        addEscapeAction();
        setLocationByFrame(parent);
        HelpUtil.addHelpAction(this);
        
        // Enter presses OK.
        getRootPane().setDefaultButton(this.acceptButton);
        
        // Ustawiamy informacje dla certyfikatu
        CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
        // CryptoHelper renders the certificate summary as HTML, with 370 passed as the width and
        // the flags passed as given.
        certInfoLabel.setText(CryptoHelper.getCertHTMLInfo(factory.createCertificateInfoWrapper(certInfo, false), 370, true, true, false));
        
        // Ustawiamy wiadomość o niepoprawnym PIN'ie
        messageLabel.setVisible(pinError);
        
        // Ustawiamy ikonę certyfikatu
        certIcon.setIcon(CryptoHelper.getIconForCertificate(certInfo.getQualified(), 32));
        // Replaces the fixed icon loaded in initComponents with a 32-pixel icon and a tooltip,
        // both chosen by the qualified flag.
        certIcon.setToolTipText(CryptoHelper.getHintForCertificate(certInfo.getQualified()));
        
        // Ustawiamy dostępe mechanizmy "trwałego PIN'u"
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // Order matters. Index 0 is the time limit (PM_TIME_LIMIT) and index 1 the operation limit
        // (PM_COUNT_LIMIT); index 2 (PM_NO_LIMITS) exists only for non-qualified certificates.
        model.addElement("Ograniczony czasem (w minutach)");
        model.addElement("Ograniczony ilością operacji");
        if(!certInfo.getQualified())
            model.addElement("Bez ograniczeń"); // Opcja niedostępna dla certyfikatów kwalifikowanych
        // The first element added becomes selected, so the time limit is the default choice. The
        // spinner is then given the time range below, 15 within 1 to 1440 minutes (one day), to
        // match that default.
        limitMethodComboBox.setModel(model);
        
        // Ustawiamy Model dla Spinner'a
        limitCountSpinner.setModel(new SpinnerNumberModel(15, 1, 1440, 1));
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        certInfoPanel = new JPanel();
        certIcon = new JLabel();
        certInfoScrollPane = new JScrollPane();
        certInfoLabel = new JLabel();
        detailsButton = new JButton();
        persistentPINPanel = new JPanel();
        persistentPINCheckBox = new JCheckBox();
        limitMethodComboBox = new JComboBox();
        limitCountSpinner = new JSpinner();
        messagePanel = new JPanel();
        messageLabel = new JLabel();
        pinPanel = new JPanel();
        pinLabel = new JLabel();
        pinField = new JPasswordField();
        bottomPanel = new JPanel();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();

        // Closing through the window frame runs neither button handler, so the result fields keep
        // their initial values: null PIN, false, -1 and 0.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Placeholder title, replaced by the constructor.
        setTitle("PIN do klucza");
        setResizable(false);
        // Moves focus to the PIN field each time the window is shown.
        addComponentListener(new ComponentAdapter() {

            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        certInfoPanel.setBorder(BorderFactory.createTitledBorder(null, "Certyfikat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));
        // Loaded from the classpath as a default; the constructor replaces it per certificate.
        certIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-certyficateQ_32.gif")));

        certInfoLabel.setFont(new Font("Arial", 0, 11));
        certInfoLabel.setText("CertInfoLabel");
        certInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        certInfoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // Long certificate text scrolls inside the pane.
        certInfoScrollPane.setViewportView(certInfoLabel);

        detailsButton.setFont(new Font("Arial", 0, 10));
        detailsButton.setText("Szczegóły");
        detailsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });

        GroupLayout certInfoPanelLayout = new GroupLayout(certInfoPanel);
        certInfoPanel.setLayout(certInfoPanelLayout);
        certInfoPanelLayout.setHorizontalGroup(
            certInfoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, certInfoPanelLayout.createSequentialGroup().addContainerGap().add(certInfoPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, certInfoScrollPane, GroupLayout.DEFAULT_SIZE, 404, Short.MAX_VALUE).add(certInfoPanelLayout.createSequentialGroup().add(certIcon).addPreferredGap(LayoutStyle.RELATED, 291, Short.MAX_VALUE).add(detailsButton))).addContainerGap())
        );
        certInfoPanelLayout.setVerticalGroup(
            certInfoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, certInfoPanelLayout.createSequentialGroup().add(certInfoScrollPane, GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(certInfoPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(certIcon).add(detailsButton)))
        );

        persistentPINPanel.setBorder(BorderFactory.createTitledBorder(null, "Trwały PIN", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));
        persistentPINCheckBox.setFont(new Font("Arial", 0, 11));
        persistentPINCheckBox.setText("Włącz");
        persistentPINCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        persistentPINCheckBox.setMargin(new Insets(0, 0, 0, 0));
        persistentPINCheckBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                persistentPINCheckBoxItemStateChanged(evt);
            }
        });

        limitMethodComboBox.setFont(new Font("Arial", 0, 11));
        // Both limit controls start disabled and are enabled only through the persistent checkbox.
        limitMethodComboBox.setEnabled(false);
        limitMethodComboBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                limitMethodComboBoxItemStateChanged(evt);
            }
        });

        limitCountSpinner.setFont(new Font("Courier", 0, 12));
        limitCountSpinner.setEnabled(false);
        limitCountSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                limitCountSpinnerStateChanged(evt);
            }
        });

        GroupLayout persistentPINPanelLayout = new GroupLayout(persistentPINPanel);
        persistentPINPanel.setLayout(persistentPINPanelLayout);
        persistentPINPanelLayout.setHorizontalGroup(
            persistentPINPanelLayout.createParallelGroup(GroupLayout.LEADING).add(persistentPINPanelLayout.createSequentialGroup().addContainerGap().add(persistentPINCheckBox).add(16, 16, 16).add(limitMethodComboBox, 0, 242, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(limitCountSpinner, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE).addContainerGap())
        );
        persistentPINPanelLayout.setVerticalGroup(
            persistentPINPanelLayout.createParallelGroup(GroupLayout.LEADING).add(persistentPINPanelLayout.createSequentialGroup().add(persistentPINPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(persistentPINCheckBox).add(limitMethodComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(limitCountSpinner, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        messageLabel.setFont(new Font("Arial", 0, 11));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Hidden by the constructor unless pinError is true.
        messageLabel.setText("<html><div align='center'><font color='red'>Wprowadzono niepoprawny PIN!!!</font><br></div></html>");
        messagePanel.add(messageLabel);

        pinLabel.setFont(new Font("Arial", 0, 11));
        pinLabel.setText("Wprowadź PIN do klucza ");
        pinPanel.add(pinLabel);

        pinField.setMinimumSize(new Dimension(100, 17));
        // A fixed preferred size, because the pin panel's default FlowLayout sizes each child from
        // its preferred size.
        pinField.setPreferredSize(new Dimension(100, 17));
        pinPanel.add(pinField);

        acceptButton.setFont(new Font("Arial", 0, 11));
        acceptButton.setText("OK");
        acceptButton.setPreferredSize(new Dimension(75, 23));
        acceptButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(acceptButton);

        cancelButton.setFont(new Font("Arial", 0, 11));
        cancelButton.setText("Anuluj");
        cancelButton.setPreferredSize(new Dimension(75, 23));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(bottomPanelLayout.createSequentialGroup().addContainerGap().add(buttonPanel, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE).addContainerGap())
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(bottomPanelLayout.createSequentialGroup().addContainerGap().add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(certInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(messagePanel, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE).add(pinPanel, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE).add(persistentPINPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap())
        );
        // Vertical stack in this order: certificate, warning, PIN entry, persistence settings and
        // buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(certInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(messagePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(pinPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(persistentPINPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Sizes the non-resizable window to the preferred layout.
        pack();
    }

    private void formComponentShown(ComponentEvent evt) {
        // Runs on the shown event, so typing goes straight into the PIN field.
        pinField.requestFocus();
    }

    private void detailsButtonActionPerformed(ActionEvent evt) {
        // Opens the certificate details over the main window through DialogFactory. That call
        // returns only when the details dialog closes, and this dialog stays open underneath.
        DialogFactory.showCertificateInfoDialog(certInfo);
    }

    private void limitCountSpinnerStateChanged(ChangeEvent evt) {
    }

    private void limitMethodComboBoxItemStateChanged(ItemEvent evt) {
        // Replacing the model resets the value to the new method's default: 15 within 1 to 1440
        // for time, or 10 within 1 to 100000 for operations. Item events fire for both deselection
        // and selection, so this runs twice per change with the same result, since it reads only
        // the current index.
        switch(limitMethodComboBox.getSelectedIndex()){
            case 0: // Ograniczony czasem
                limitCountSpinner.setModel(new SpinnerNumberModel(15, 1, 1440, 1));
                break;
            case 1: // Ograniczony ilością operacji
                limitCountSpinner.setModel(new SpinnerNumberModel(10, 1, 100000, 1));
                break;
        }
        
        // Index 2 keeps the previous model but disables the spinner.
        limitCountSpinner.setEnabled(persistentPINCheckBox.isSelected() && limitMethodComboBox.getSelectedIndex() != 2);
        
    }

    private void persistentPINCheckBoxItemStateChanged(ItemEvent evt) {
        // Unticking disables both controls but keeps their values.
        limitMethodComboBox.setEnabled(persistentPINCheckBox.isSelected());
        limitCountSpinner.setEnabled(persistentPINCheckBox.isSelected() && limitMethodComboBox.getSelectedIndex() != 2);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Reset so that the getters report a cancel: null PIN, PM_INDEFINITE and a count of 0.
        pin = null;
        persistentPIN = false;
        limitMethod = -1;
        limitCount = 0;
        
        dispose();
    }

    private void acceptButtonActionPerformed(ActionEvent evt) {
        // An empty field gives an empty string, which tells OK without input apart from the null
        // of a cancel.
        pin = new String(pinField.getPassword());
        persistentPIN = persistentPINCheckBox.isSelected();
        if(persistentPIN){
            // Stores the combo index, which equals the PM_ code. For index 2 the count is still
            // read from whatever model the spinner holds.
            limitMethod = limitMethodComboBox.getSelectedIndex();
            try{
                limitCount = ((Integer) limitCountSpinner.getValue()).intValue();
            }
            catch(Exception ex){ 
                // Fallback used when the spinner value is not an Integer.
                limitCount = 1;
            }
        }
        else{
            // Without persistence, the limits take the same values as a cancel, but the PIN is
            // kept.
            limitMethod = -1;
            limitCount = 0;
        }
        
        dispose();
    }
    
    /**
     * Null means the dialog was cancelled or closed without OK.
     */
    public String getPIN(){
        return pin;
    }
    
    public boolean isPersistentPIN(){
        return persistentPIN;
    }
    
    public int getLimitMethod(){
        return limitMethod;
    }
    
    public int getLimitCount(){
        return limitCount;
    }
}
