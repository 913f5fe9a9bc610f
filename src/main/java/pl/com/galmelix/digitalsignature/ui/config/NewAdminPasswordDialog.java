/*
 * Modal dialog for setting or changing the administrator password and the two flags that say when
 * that password must be entered. The constructor builds the form, replaces its built-in Polish
 * texts with resource-bundle strings, and preloads the flag checkboxes from the ConfigManager
 * singleton's global params. On OK the handler checks the current password with verifyPassword,
 * requires both new entries to match, and only then writes the password and both flags into the
 * global params and closes. It never calls commit itself; OptionsDialog, which opens it modally,
 * calls commit or rollback from its own OK or Cancel buttons.
 */
package pl.com.galmelix.digitalsignature.ui.config;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class NewAdminPasswordDialog extends AbstractDialog {

    /**
     * Assigned in the constructor. It is only read by the accept handler, which can run only after
     * the caller makes the dialog visible, so it is set by then.
     */
    private ConfigManager configManager        = null;
    private JButton       acceptButton;
    /**
     * Both checkboxes start from the stored flags and are written back only on a successful OK.
     */
    private JCheckBox     beforeLoadCheckBox;
    private JCheckBox     beforeSaveCheckBox;
    private JButton       cancelButton;
    /**
     * Enabled only when a password already exists, as decided in the constructor.
     */
    private JPasswordField currentPasswordField;
    private JButton       helpButton;
    private JLabel        jLabel1;
    private JLabel        jLabel2;
    private JLabel        jLabel3;
    private JLabel        jLabel4;
    private JLabel        jLabel5;
    private JPanel        jPanel1;
    private JPanel        jPanel2;
    private JPanel        jPanel3;
    /**
     * The two new-password entries are compared with String.equals in the accept handler; nothing
     * else checks their content.
     */
    private JPasswordField newPasswordField1;
    private JPasswordField newPasswordField2;

    /** Creates new form NewAdminPasswordDialog */
    public NewAdminPasswordDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents must run first: every later call in the constructor touches components it
        // creates, and they would be null before it.
        initComponents();
        addEscapeAction();
        setLocationByFrame(parent);
        HelpUtil.addHelpAction(this);
        // Runs after initComponents so the bundle texts overwrite the hardcoded Polish ones set
        // there.
        setBundleProperties();
        configManager = ConfigManager.getInstance();
        // With no password stored, the field is disabled and stays empty, so the accept handler
        // then passes an empty string to verifyPassword.
        currentPasswordField.setEnabled(ConfigManager.getInstance().getGlobalParams().isPassword());
        beforeSaveCheckBox.setSelected(configManager.getGlobalParams().isPasswordBeforeSaveConfig());
        beforeLoadCheckBox.setSelected(configManager.getGlobalParams().isPasswordBeforeLoadConfig());
    }

    /**
     * Replaces every visible text set in initComponents with bundle strings. The short keys are
     * looked up per class, and the button captions come from shared keys.
     */
    private void setBundleProperties() {
        setTitle(ResourceManager.getString(NewAdminPasswordDialog.class, "title"));
        acceptButton.setText(ResourceManager.getString("button.ok"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        helpButton.setText(ResourceManager.getString("button.help"));
        jLabel1.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.1"));
        jLabel2.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.2"));
        jLabel3.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.3"));
        jLabel4.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.4"));
        jLabel5.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.5"));
        beforeSaveCheckBox.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.6"));
        beforeLoadCheckBox.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.7"));
    }

    /**
     * Builds the components and lays them out with GroupLayout in three blocks: a panel with the
     * three password rows, a panel with the two checkboxes, and a bottom panel with Help, OK and
     * Cancel. Each block sits under its own explanatory label.
     */
    private void initComponents() {
        this.jLabel1 = new JLabel();
        this.jPanel1 = new JPanel();
        this.jLabel2 = new JLabel();
        this.jLabel3 = new JLabel();
        this.jLabel4 = new JLabel();
        this.currentPasswordField = new JPasswordField();
        this.newPasswordField1 = new JPasswordField();
        this.newPasswordField2 = new JPasswordField();
        this.jLabel5 = new JLabel();
        this.jPanel2 = new JPanel();
        this.beforeSaveCheckBox = new JCheckBox();
        this.beforeLoadCheckBox = new JCheckBox();
        this.jPanel3 = new JPanel();
        this.cancelButton = new JButton();
        this.acceptButton = new JButton();
        this.helpButton = new JButton();
        // Closing the window only disposes it, which has the same effect as Cancel: no global
        // param is written.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Ustaw hasło administratora");
        setResizable(false);
        this.jLabel1.setFont(new Font("Arial", 0, 11));
        this.jLabel1.setHorizontalAlignment(JLabel.LEFT);
        // The HTML break splits the explanation over two lines inside a single label.
        this.jLabel1.setText("<html>Przy pomocy hasła administratora możesz chronić konfigurację aplikacji przed<br> dokonywaniem w niej nieautoryzowanych zmian.</html>");
        this.jLabel1.setHorizontalTextPosition(JLabel.LEFT);
        this.jPanel1.setBorder(BorderFactory.createEtchedBorder());
        this.jLabel2.setFont(new Font("Arial", 0, 11));
        this.jLabel2.setText("Dotychczasowe hasło administratora:");
        this.jLabel3.setFont(new Font("Arial", 0, 11));
        this.jLabel3.setText("Nowe hasło administratora:");
        this.jLabel4.setFont(new Font("Arial", 0, 11));
        this.jLabel4.setText("Nowe hasło administratora (powtórz):");
        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        // Horizontally the three labels form one column and the three password fields another,
        // with a stretchable gap between them. The fields share one width, taken from the
        // current-password field.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(1).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(1).add(this.jLabel2).add(this.jLabel3).add(this.jLabel4)).addPreferredGap(0, 21, 32767).add(jPanel1Layout.createParallelGroup(1, false).add(this.newPasswordField2).add(this.newPasswordField1).add(this.currentPasswordField, -1, 147, 32767)).addContainerGap()));
        // Vertically each label is aligned with its own field in a row, and the rows are stacked
        // top to bottom.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(1).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(3).add(this.jLabel2).add(this.currentPasswordField, -2, -1, -2)).addPreferredGap(0).add(jPanel1Layout.createParallelGroup(3).add(this.jLabel3).add(this.newPasswordField1, -2, -1, -2)).addPreferredGap(0).add(jPanel1Layout.createParallelGroup(3).add(this.jLabel4).add(this.newPasswordField2, -2, -1, -2)).addContainerGap(-1, 32767)));
        this.jLabel5.setFont(new Font("Arial", 0, 11));
        this.jLabel5.setHorizontalAlignment(JLabel.LEFT);
        this.jLabel5.setText("<html>Przy użyciu poniższych opcji możesz zdecydować, kiedy konieczne będzie<br>podanie hasła administratora.</html>");
        this.jLabel5.setHorizontalTextPosition(JLabel.LEFT);
        this.jPanel2.setBorder(BorderFactory.createEtchedBorder());
        this.beforeSaveCheckBox.setFont(new Font("Arial", 0, 11));
        this.beforeSaveCheckBox.setText("Wymagaj podania hasła przed zapisaniem zmian w konfiguracji");
        // Removes the checkbox's default border and margin so its box sits at the panel's
        // container gap.
        this.beforeSaveCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.beforeSaveCheckBox.setMargin(new Insets(0, 0, 0, 0));
        this.beforeLoadCheckBox.setFont(new Font("Arial", 0, 11));
        this.beforeLoadCheckBox.setText("Wymagaj podania hasła przed załadowaniem innej konfiguracji");
        this.beforeLoadCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.beforeLoadCheckBox.setMargin(new Insets(0, 0, 0, 0));
        GroupLayout jPanel2Layout = new GroupLayout(this.jPanel2);
        this.jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(1).add(jPanel2Layout.createSequentialGroup().addContainerGap().add(jPanel2Layout.createParallelGroup(1).add(this.beforeSaveCheckBox).add(this.beforeLoadCheckBox)).addContainerGap(39, 32767)));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(1).add(jPanel2Layout.createSequentialGroup().addContainerGap().add(this.beforeSaveCheckBox).addPreferredGap(0).add(this.beforeLoadCheckBox).addContainerGap(-1, 32767)));
        this.cancelButton.setFont(new Font("Arial", 0, 11));
        this.cancelButton.setText("Anuluj");
        this.cancelButton.setPreferredSize(new Dimension(75, 23));
        // Each button's anonymous listener only forwards to a private handler of the enclosing
        // dialog.
        this.cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                NewAdminPasswordDialog.this.cancelButtonActionPerformed(evt);
            }
        });
        this.acceptButton.setFont(new Font("Arial", 0, 11));
        this.acceptButton.setText("OK");
        this.acceptButton.setPreferredSize(new Dimension(75, 23));
        this.acceptButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                NewAdminPasswordDialog.this.acceptButtonActionPerformed(evt);
            }
        });
        this.helpButton.setFont(new Font("Arial", 0, 11));
        this.helpButton.setText("Pomoc");
        this.helpButton.setPreferredSize(new Dimension(75, 23));
        this.helpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                NewAdminPasswordDialog.this.helpButtonActionPerformed(evt);
            }
        });
        GroupLayout jPanel3Layout = new GroupLayout(this.jPanel3);
        this.jPanel3.setLayout(jPanel3Layout);
        // Help stays on the left and OK and Cancel on the right, separated by a gap that grows
        // with the dialog width.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(1).add(2, jPanel3Layout.createSequentialGroup().addContainerGap().add(this.helpButton, -2, -1, -2).addPreferredGap(0, 145, 32767).add(this.acceptButton, -2, -1, -2).addPreferredGap(0).add(this.cancelButton, -2, -1, -2).addContainerGap()));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(1).add(2, jPanel3Layout.createSequentialGroup().addContainerGap(-1, 32767).add(jPanel3Layout.createParallelGroup(3).add(this.cancelButton, -2, -1, -2).add(this.acceptButton, -2, -1, -2).add(this.helpButton, -2, -1, -2)).addContainerGap()));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The two labels and the two bordered panels sit inside the container gaps, while the
        // button panel spans the full width of the content pane.
        layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(1).add(this.jPanel2, -1, -1, 32767).add(this.jPanel1, -1, -1, 32767).add(this.jLabel1, -1, 376, 32767).add(this.jLabel5, -1, 376, 32767)).addContainerGap()).add(this.jPanel3, -1, -1, 32767));
        // The blocks are stacked top to bottom, and the only stretchable gap sits just above the
        // button panel.
        layout.setVerticalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(this.jLabel1, -2, 38, -2).addPreferredGap(0).add(this.jPanel1, -2, -1, -2).addPreferredGap(0).add(this.jLabel5, -2, 38, -2).addPreferredGap(0).add(this.jPanel2, -2, -1, -2).addPreferredGap(0, -1, 32767).add(this.jPanel3, -2, -1, -2)));
        // pack runs inside initComponents, so the dialog has its packed size before the
        // constructor positions it by its parent.
        pack();
    }

    private void helpButtonActionPerformed(ActionEvent evt) {
        HelpUtil.showHelp(this);
    }

    /**
     * Reads all three fields into Strings and checks them in a fixed order: the current password
     * first, then whether the two new entries match. For example, with a correct current password
     * and new entries "abc" and "abd", only the mismatch message appears, nothing is written, and
     * the dialog stays open.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {
        String currentPassword = new String(currentPasswordField.getPassword());
        String newPassword1 = new String(newPasswordField1.getPassword());
        String newPassword2 = new String(newPasswordField2.getPassword());
        if(configManager.verifyPassword(currentPassword)) {
            // Two empty new entries are equal, so in that case setPassword receives an empty
            // string.
            if(newPassword1.equals(newPassword2)) {
                // The password and both flags are written together and only on this path. Each
                // failure branch leaves the global params untouched.
                configManager.getGlobalParams().setPassword(newPassword1);
                configManager.getGlobalParams().setPasswordBeforeSaveConfig(beforeSaveCheckBox.isSelected());
                configManager.getGlobalParams().setPasswordBeforeLoadConfig(beforeLoadCheckBox.isSelected());
                // Disposing ends the modal setVisible call in OptionsDialog, which then refreshes
                // its labels and buttons.
                dispose();
            } else {
                DialogFactory.showSimpleMessageDialog(ResourceManager.getString(NewAdminPasswordDialog.class, "NewAdminPasswordDialog.message.new_pass_error"));
            }
        } else {
            // A wrong current password is reported before the new entries are compared, and the
            // dialog stays open for another try.
            DialogFactory.showSimpleMessageDialog(ResourceManager.getString(NewAdminPasswordDialog.class, "NewAdminPasswordDialog.message.adm_pass_error"));
        }
    }

    /**
     * Leaves the global params as they were; anything written by an earlier successful OK remains
     * until OptionsDialog commits or rolls back.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        dispose();
    }
}
