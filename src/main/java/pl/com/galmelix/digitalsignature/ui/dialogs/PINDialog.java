/*
 * Swing dialog that asks for the PIN of one key certificate, shows a short summary and icon for
 * it, and lets the user opt into a persistent PIN whose limit method comes from a combo box and
 * whose count comes from a spinner. Both constructors run init, which builds the widgets through
 * initComponents and then fills them from the certificate. The checkbox and combo-box listeners
 * keep the limit controls enabled only when they apply. Accept copies the PIN and the limit
 * settings into fields and disposes, cancel resets the limit fields and disposes, and the caller
 * reads the outcome through the getters.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.HelpUtil;

public class PINDialog extends AbstractDialog {

    private static final long serialVersionUID = -6533811808982908458L;
    /**
     * Codes kept in limitMethod. PM_INDEFINITE means no persistent PIN was chosen. The other three
     * equal combo-box indices, because acceptButtonActionPerformed stores getSelectedIndex as the
     * code directly.
     */
    public static final int PM_INDEFINITE = -1;
    /**
     * 0, 1 and 2 follow the order init adds the items: RESTRICTED_MINUTES, RESTRICTED_OPERATIONS,
     * NO_RESTRICTIONS. Index 2 is added only when getQualified is false, so a qualified
     * certificate can never yield PM_NO_LIMITS.
     */
    public static final int PM_TIME_LIMIT = 0;
    public static final int PM_COUNT_LIMIT = 1;
    public static final int PM_NO_LIMITS = 2;
    /**
     * Result fields, written only by the accept and cancel handlers, and by setPIN for password.
     * Closing through the window's close box runs neither handler, so the getters then return
     * these initial values: not persistent, PM_INDEFINITE, count 0, null PIN.
     */
    private boolean persistentPIN = false;
    private int limitMethod = PM_INDEFINITE;
    private int limitCount = 0;
    /**
     * Holds the array from the password field as returned. It stays null until accept or setPIN,
     * so a null getPIN tells the caller no PIN was entered.
     */
    private char[] password = null;
    /**
     * Must be non-null when init runs, since init calls getQualified and isLocked on it, as does
     * the details handler.
     */
    private KeyCertInfo certInfo = null;
    private JButton acceptButton;
    private JButton cancelButton;
    private JLabel certIcon;
    private JLabel certInfoLabel;
    private JButton detailsButton;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSpinner limitCountSpinner;
    private JComboBox limitMethodComboBox;
    private JLabel messageLabel;
    private JCheckBox persistentPINCheckBox;
    private JPasswordField pinField;

    /**
     * Form used by DialogFactory.getPINDialog. showMessage shows the red wrong-PIN line, and
     * hidePersistentPanel removes the whole persistent-PIN box. No help action or frame
     * positioning is added here, so the screen-centred location from initComponents is the last
     * one set by this class.
     */
    public PINDialog(JDialog parent, boolean modal, String frameTitle, String acceptButtonText, String cancelButtonText, KeyCertInfo certInfo, boolean showMessage, boolean hidePersistentPanel) {
        super(parent, modal, frameTitle);
        init(acceptButtonText, cancelButtonText, certInfo, showMessage, hidePersistentPanel);
        setTitle(frameTitle);
    }

    /**
     * The desktop application's form, centred on its main window: pinError shows the wrong-PIN
     * message, and the persistent-PIN panel stays visible.
     */
    public PINDialog(Frame parent, boolean modal, String title, String acceptButtonText, String cancelButtonText, KeyCertInfo certInfo, boolean pinError) {
        super(parent, modal, title);
        init(acceptButtonText, cancelButtonText, certInfo, pinError, false);
        setTitle(title);
        setLocationByFrame(parent);
        HelpUtil.addHelpAction(this);
    }

    /**
     * Shared setup for both constructors. The widgets must exist before they are configured, so
     * initComponents runs first. The button texts passed in then replace the OK and CANCEL
     * defaults set there.
     */
    private void init(String acceptButtonText, String cancelButtonText, KeyCertInfo certInfo, boolean showMessage, boolean hidePersistentPanel) {
        this.certInfo = certInfo;
        initComponents();
        acceptButton.setText(acceptButtonText);
        cancelButton.setText(cancelButtonText);
        addEscapeAction();
        // Enter in the dialog triggers acceptButton, so typing the PIN and pressing Enter accepts
        // it.
        getRootPane().setDefaultButton(acceptButton);
        certInfoLabel.setText(CryptoHelper.toShortHTML(certInfo));
        // The wrong-PIN label is always built and only toggled here, so the same dialog serves
        // both the first prompt and a retry after a wrong PIN.
        messageLabel.setVisible(showMessage);
        // Icon and tooltip are chosen first by getQualified. The locked branch below replaces
        // both, so a locked certificate shows the encrypted-certificate icon instead.
        certIcon.setIcon(CryptoHelper.getIconForCertificate(certInfo.getQualified()));
        certIcon.setToolTipText(CryptoHelper.getHintForCertificate(certInfo.getQualified()));
        // Only an unlocked certificate gets the limit-method items and the bounded spinner model.
        // For a locked one the persistent checkbox is hidden instead, so the user cannot tick it
        // and accept records a non-persistent PIN.
        if (!certInfo.isLocked()) {
            DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
            model.addElement(MessageManager.getMessage("RESTRICTED_MINUTES"));
            model.addElement(MessageManager.getMessage("RESTRICTED_OPERATIONS"));
            // Example: a qualified certificate gets two items, indices 0 and 1, so with the box
            // ticked getLimitMethod returns PM_TIME_LIMIT or PM_COUNT_LIMIT. An unqualified one
            // also gets index 2, PM_NO_LIMITS.
            if (!certInfo.getQualified()) {
                model.addElement(MessageManager.getMessage("NO_RESTRICTIONS"));
            }
            // A DefaultComboBoxModel selects its first added element, so the preset limit method
            // is index 0.
            limitMethodComboBox.setModel(model);
            // Starts at 10, ranges from 1 to 1000, step 1.
            SpinnerNumberModel spinnerModel = new SpinnerNumberModel(10, 1, 1000, 1);
            limitCountSpinner.setModel(spinnerModel);
        } else {
            certIcon.setIcon(CryptoHelper.getIconForEncryptedCertificate(32));
            certIcon.setToolTipText(CryptoHelper.getHintForEncryptedCertificate());
            persistentPINCheckBox.setVisible(false);
        }
        // Packing after hiding shrinks the dialog to the remaining rows, so no empty band is left
        // where jPanel2 was.
        if (hidePersistentPanel) {
            jPanel2.setVisible(false);
            pack();
        }
    }

    /**
     * setTitle here runs after the super constructor, so the constructors set the caller's title
     * again after init.
     */
    private void initComponents() {
        this.jLabel2 = new JLabel();
        this.pinField = new JPasswordField();
        this.acceptButton = new JButton();
        this.cancelButton = new JButton();
        this.jPanel1 = new JPanel();
        this.certInfoLabel = new JLabel();
        this.certIcon = new JLabel();
        this.detailsButton = new JButton();
        this.messageLabel = new JLabel();
        this.jPanel2 = new JPanel();
        this.persistentPINCheckBox = new JCheckBox();
        this.limitMethodComboBox = new JComboBox<>();
        this.limitCountSpinner = new JSpinner();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(MessageManager.getMessage("KEY_PIN"));
        setResizable(false);
        this.jLabel2.setText(MessageManager.getMessage("ENTER_KEY_PIN"));
        this.acceptButton.setText(MessageManager.getMessage("OK"));
        this.acceptButton.setPreferredSize(new Dimension(90, 23));
        this.acceptButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                PINDialog.this.acceptButtonActionPerformed(evt);
            }
        });
        this.cancelButton.setText(MessageManager.getMessage("CANCEL"));
        this.cancelButton.setPreferredSize(new Dimension(90, 23));
        this.cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                PINDialog.this.cancelButtonActionPerformed(evt);
            }
        });
        this.jPanel1.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        this.certInfoLabel.setText("CertInfoLabel");
        this.certInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        this.detailsButton.setFont(new Font("Arial", 0, 10));
        this.detailsButton.setText(MessageManager.getMessage("DETAILS"));
        this.detailsButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                PINDialog.this.detailsButtonActionPerformed(evt);
            }
        });
        // Certificate text on the left takes the spare width (preferred 360). The icon sits above
        // the details button on the right, and the flexible top gap of at least 35 pixels pushes
        // both down to the bottom edge.
        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().add(this.certInfoLabel, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING).add(this.certIcon).add(this.detailsButton))));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap(35, Short.MAX_VALUE).add(this.certIcon).addPreferredGap(LayoutStyle.RELATED).add(this.detailsButton)).add(this.certInfoLabel, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE));
        this.messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.messageLabel.setText(new StringBuilder("<html><div align='center'><font color='red'>").append(MessageManager.getMessage("PIN_INCORRECT")).append("</font><br></div></html>").toString());
        this.jPanel2.setBorder(BorderFactory.createTitledBorder(MessageManager.getMessage("PERMANENT_PIN")));
        this.persistentPINCheckBox.setText(MessageManager.getMessage("TURN_ON"));
        this.persistentPINCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.persistentPINCheckBox.setMargin(new Insets(0, 0, 0, 0));
        this.persistentPINCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                PINDialog.this.persistentPINCheckBoxItemStateChanged(evt);
            }
        });
        // The combo box and spinner start disabled. Only persistentPINCheckBoxItemStateChanged
        // enables them, so the limit controls stay greyed out until the box is ticked.
        this.limitMethodComboBox.setEnabled(false);
        this.limitMethodComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                PINDialog.this.limitMethodComboBoxItemStateChanged(evt);
            }
        });
        this.limitCountSpinner.setFont(new Font("Courier", 0, 12));
        this.limitCountSpinner.setEnabled(false);
        this.limitCountSpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                PINDialog.this.limitCountSpinnerStateChanged(evt);
            }
        });
        GroupLayout jPanel2Layout = new GroupLayout(this.jPanel2);
        this.jPanel2.setLayout(jPanel2Layout);
        // Checkbox, a fixed 16-pixel gap, the limit-method combo (at least 212 wide) and the
        // spinner fixed at 91 by 22.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().addContainerGap().add(this.persistentPINCheckBox).add(16, 16, 16).add(this.limitMethodComboBox, 0, 212, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.limitCountSpinner, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).add(this.persistentPINCheckBox).add(this.limitMethodComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(this.limitCountSpinner, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Rows from the top are the certificate panel, an 18-pixel gap, the wrong-PIN label, the
        // PIN label with its field fixed at 74 wide, and the persistent-PIN panel. Last come the
        // two buttons, indented 133 pixels from the left.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, layout.createSequentialGroup().addContainerGap().add(this.jPanel2, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)).add(GroupLayout.LEADING, layout.createSequentialGroup().addContainerGap().add(this.messageLabel, 0, 0, Short.MAX_VALUE)).add(GroupLayout.LEADING, layout.createSequentialGroup().add(133, 133, 133).add(this.acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.LEADING, layout.createSequentialGroup().addContainerGap().add(this.jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.LEADING, layout.createSequentialGroup().add(108, 108, 108).add(this.jLabel2).addPreferredGap(LayoutStyle.RELATED).add(this.pinField, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE).add(47, 47, 47))).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(this.jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(this.messageLabel).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.jLabel2).add(this.pinField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(this.jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 14, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(this.cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        Dimension dialogSize = getPreferredSize();
        // Centres the dialog on the screen using the preferred size, computed before pack.
        // Example: a 1920 by 1080 screen and a 440 by 300 preferred size give (960 - 220, 540 -
        // 150) = (740, 390).
        this.setLocation((int) (this.getToolkit().getScreenSize().getWidth() / 2.0 - dialogSize.getSize().getWidth() / 2.0), (int) (this.getToolkit().getScreenSize().getHeight() / 2.0 - dialogSize.getSize().getHeight() / 2.0));
        this.pack();
    }

    private void limitCountSpinnerStateChanged(ChangeEvent evt) {
    }

    /**
     * Shows the certificate over this dialog. A locked certificate has nothing to show yet.
     */
    private void detailsButtonActionPerformed(ActionEvent evt) {
        if (!certInfo.isLocked()) {
            DialogFactory.showCertificateInfoDialog(this, certInfo);
        }
    }

    /**
     * An item listener fires for both the deselect and the select of one change. Each call
     * recomputes the same result, so the double call does no harm.
     */
    private void limitMethodComboBoxItemStateChanged(ItemEvent evt) {
        // The spinner is usable only with the persistent box ticked and a method other than index
        // 2, PM_NO_LIMITS, which takes no count.
        this.limitCountSpinner.setEnabled(this.persistentPINCheckBox.isSelected() && this.limitMethodComboBox.getSelectedIndex() != PM_NO_LIMITS);
    }

    /**
     * Applies the same spinner rule as the combo-box handler, so ticking or unticking the box
     * updates both controls. Unticking disables both whatever is selected.
     */
    private void persistentPINCheckBoxItemStateChanged(ItemEvent evt) {
        this.limitMethodComboBox.setEnabled(this.persistentPINCheckBox.isSelected());
        this.limitCountSpinner.setEnabled(this.persistentPINCheckBox.isSelected() && this.limitMethodComboBox.getSelectedIndex() != PM_NO_LIMITS);
    }

    /**
     * Resets only the limit fields and leaves password untouched, so a PIN given earlier through
     * setPIN is still returned after cancel.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        this.persistentPIN = false;
        this.limitMethod = PM_INDEFINITE;
        this.limitCount = 0;
        this.dispose();
    }

    /**
     * Reads the controls only at this point. Changes made in the dialog before accept are not seen
     * by the getters.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {
        // An empty field gives an empty array, not null, so an accepted dialog can be told apart
        // from a cancelled one.
        this.password = this.pinField.getPassword();
        this.persistentPIN = this.persistentPINCheckBox.isSelected();
        if (persistentPIN) {
            // The selected index is stored as the PM_ code itself, following the mapping described
            // at the constants.
            this.limitMethod = this.limitMethodComboBox.getSelectedIndex();
            try {
                // The spinner's number model holds Integer values. If reading or casting fails,
                // the count falls back to 1, the model's minimum.
                this.limitCount = (Integer) this.limitCountSpinner.getValue();
            } catch (Exception e) {
                this.limitCount = 1;
            }
        } else {
            // With the box unticked, any combo or spinner values the user set earlier are ignored.
            this.limitMethod = PM_INDEFINITE;
            this.limitCount = 0;
        }
        this.dispose();
    }

    /**
     * PIN from the last accept or setPIN, or null if neither happened.
     */
    public char[] getPIN() {
        return password;
    }

    /**
     * True only after an accept with the persistent box ticked.
     */
    public boolean isPersistentPIN() {
        return persistentPIN;
    }

    /**
     * PM_INDEFINITE unless the box was ticked at accept. Otherwise it is the selected index, 0 to
     * 2.
     */
    public int getLimitMethod() {
        return limitMethod;
    }

    /**
     * The spinner's value at accept when persistent, otherwise 0.
     */
    public int getLimitCount() {
        return limitCount;
    }

    /**
     * Stores the caller's array as given. A later accept replaces it with the field's contents, so
     * a preset PIN is kept only through a cancel or close.
     */
    public void setPIN(char[] pin) {
        this.password = pin;
    }

    /**
     * Presets the controls for a count-limited persistent PIN. Ticking the box enables the combo,
     * selecting index 1 keeps the spinner enabled, and the spinner then shows limit. The result
     * fields change only if the user then accepts.
     */
    public void setLimitCount(int limit) {
        this.persistentPINCheckBox.setSelected(true);
        this.limitMethodComboBox.setSelectedIndex(PM_COUNT_LIMIT);
        this.limitCountSpinner.setValue(new Integer(limit));
    }
}
