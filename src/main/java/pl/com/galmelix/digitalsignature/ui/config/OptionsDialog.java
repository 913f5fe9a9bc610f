/*
 * Options dialog that shows whether the administrator password is required before saving and
 * before loading a configuration, and offers Set, Change and Remove for that password. refreshGUI
 * reads these settings from the ConfigManager singleton's global params into yes/no labels and
 * button states. It runs at construction and again after each password action. Set and Change both
 * open a modal NewAdminPasswordDialog, while Remove asks for the current password in a loop. The
 * password actions only write into the global params; OK then calls commit and Cancel calls
 * rollback on the ConfigManager before closing.
 */
package pl.com.galmelix.digitalsignature.ui.config;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.openide.windows.WindowManager;

import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.BasicDialogDisplayer;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class OptionsDialog extends AbstractDialog {

    /**
     * refreshGUI reads through this field, so it must be assigned before the first refreshGUI call
     * in the constructor.
     */
    private ConfigManager configManager = null;
    private JButton       acceptButton;
    /**
     * Read-only yes/no indicator. It is not editable here; the matching checkbox lives in
     * NewAdminPasswordDialog.
     */
    private JLabel        beforeLoadLabel;
    private JLabel        beforeSaveLabel;
    private JButton       cancelButton;
    private JButton       editPassButton;
    private JButton       helpButton;
    private JLabel        jLabel1;
    private JLabel        jLabel2;
    private JPanel        jPanel1;
    /**
     * Remove and Change are enabled together, and only when a password exists. Set is enabled
     * exactly in the opposite case.
     */
    private JButton       removePassButton;
    private JButton       setPassButton;

    public OptionsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        addEscapeAction();
        setLocationByFrame(parent);
        HelpUtil.addHelpAction(this);
        // Needs the components from initComponents. It also casts the panel border, so it depends
        // on the titled border created there.
        setBundleProperties();
        configManager = ConfigManager.getInstance();
        // Must come after configManager is assigned; called earlier, it would dereference null.
        refreshGUI();
    }

    private void setBundleProperties() {
        setTitle(ResourceManager.getString(OptionsDialog.class, "title"));
        ((TitledBorder) this.jPanel1.getBorder()).setTitle(ResourceManager.getString(OptionsDialog.class, "panel.title"));
        jLabel1.setText(ResourceManager.getString(OptionsDialog.class, "label.1"));
        jLabel2.setText(ResourceManager.getString(OptionsDialog.class, "label.2"));
        setPassButton.setText(ResourceManager.getString(OptionsDialog.class, "button.set_pass"));
        editPassButton.setText(ResourceManager.getString(OptionsDialog.class, "button.edit_pass"));
        removePassButton.setText(ResourceManager.getString(OptionsDialog.class, "button.remove_pass"));
        acceptButton.setText(ResourceManager.getString("button.ok"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        helpButton.setText(ResourceManager.getString("button.help"));
    }

    /**
     * Mirrors the global params into the dialog. For example, with a password set, beforeSave true
     * and beforeLoad false, the labels read the bundle's yes and no, Set is disabled, and Change
     * and Remove are enabled.
     */
    private void refreshGUI() {
        String yes = ResourceManager.getString("button.yes");
        String no = ResourceManager.getString("button.no");
        if(configManager.getGlobalParams().isPasswordBeforeSaveConfig()) {
            beforeSaveLabel.setText(yes);
        } else {
            beforeSaveLabel.setText(no);
        }
        if(configManager.getGlobalParams().isPasswordBeforeLoadConfig()) {
            beforeLoadLabel.setText(yes);
        } else {
            beforeLoadLabel.setText(no);
        }
        // A single isPassword check decides all three buttons, so they can never be out of step
        // with each other.
        if(configManager.getGlobalParams().isPassword()) {
            setPassButton.setEnabled(false);
            editPassButton.setEnabled(true);
            removePassButton.setEnabled(true);
        } else {
            setPassButton.setEnabled(true);
            editPassButton.setEnabled(false);
            removePassButton.setEnabled(false);
        }
    }

    private void initComponents() {
        this.jPanel1 = new JPanel();
        this.removePassButton = new JButton();
        this.editPassButton = new JButton();
        this.setPassButton = new JButton();
        this.jLabel1 = new JLabel();
        this.jLabel2 = new JLabel();
        this.beforeSaveLabel = new JLabel();
        this.beforeLoadLabel = new JLabel();
        this.cancelButton = new JButton();
        this.acceptButton = new JButton();
        this.helpButton = new JButton();
        // Closing the window only disposes it; it does not call commit or rollback the way the OK
        // and Cancel buttons do.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Opcje");
        setResizable(false);
        this.jPanel1.setBorder(BorderFactory.createTitledBorder(null, " Hasło administratora ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));
        this.removePassButton.setFont(new Font("Arial", 0, 11));
        this.removePassButton.setText("Usuń");
        this.removePassButton.setPreferredSize(new Dimension(75, 23));
        this.removePassButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                OptionsDialog.this.removePassButtonActionPerformed(evt);
            }
        });
        this.editPassButton.setFont(new Font("Arial", 0, 11));
        this.editPassButton.setText("Zmień");
        this.editPassButton.setPreferredSize(new Dimension(75, 23));
        this.editPassButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                OptionsDialog.this.editPassButtonActionPerformed(evt);
            }
        });
        this.setPassButton.setFont(new Font("Arial", 0, 11));
        this.setPassButton.setText("Ustaw");
        this.setPassButton.setPreferredSize(new Dimension(75, 23));
        this.setPassButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                OptionsDialog.this.setPassButtonActionPerformed(evt);
            }
        });
        this.jLabel1.setFont(new Font("Arial", 0, 11));
        this.jLabel1.setText("Wymagaj podania hasła przed zapisaniem zmian w konfiguracji:");
        this.jLabel2.setFont(new Font("Arial", 0, 11));
        this.jLabel2.setText("Wymagaj podania hasła przed załadowaniem innej konfiguracji:");
        this.beforeSaveLabel.setFont(new Font("Arial", 0, 11));
        this.beforeSaveLabel.setHorizontalAlignment(JLabel.RIGHT);
        // Placeholder text; refreshGUI overwrites both indicator labels before the dialog is
        // shown.
        this.beforeSaveLabel.setText("Tak");
        this.beforeSaveLabel.setHorizontalTextPosition(JLabel.RIGHT);
        this.beforeLoadLabel.setFont(new Font("Arial", 0, 11));
        this.beforeLoadLabel.setHorizontalAlignment(JLabel.RIGHT);
        this.beforeLoadLabel.setText("Nie");
        this.beforeLoadLabel.setHorizontalTextPosition(JLabel.RIGHT);
        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        // Horizontally, the password buttons and the two label rows are both aligned to the
        // trailing edge of the panel. Each indicator label sits right of its description across a
        // stretchable gap.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(1).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(1).add(2, jPanel1Layout.createSequentialGroup().add(this.setPassButton, -2, -1, -2).addPreferredGap(0).add(this.editPassButton, -2, -1, -2).addPreferredGap(0).add(this.removePassButton, -2, -1, -2)).add(2, jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(1).add(this.jLabel2).add(this.jLabel1)).addPreferredGap(0, 11, 32767).add(jPanel1Layout.createParallelGroup(2, false).add(this.beforeSaveLabel, -1, -1, 32767).add(this.beforeLoadLabel, -1, 28, 32767)))).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(1).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(3).add(this.jLabel1).add(this.beforeSaveLabel)).addPreferredGap(0).add(jPanel1Layout.createParallelGroup(3).add(this.jLabel2).add(this.beforeLoadLabel)).addPreferredGap(0, 37, 32767).add(jPanel1Layout.createParallelGroup(3).add(this.removePassButton, -2, -1, -2).add(this.editPassButton, -2, -1, -2).add(this.setPassButton, -2, -1, -2)).addContainerGap()));
        this.cancelButton.setFont(new Font("Arial", 0, 11));
        this.cancelButton.setText("Anuluj");
        this.cancelButton.setPreferredSize(new Dimension(75, 23));
        this.cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                OptionsDialog.this.cancelButtonActionPerformed(evt);
            }
        });
        this.acceptButton.setFont(new Font("Arial", 0, 11));
        this.acceptButton.setText("OK");
        this.acceptButton.setPreferredSize(new Dimension(75, 23));
        this.acceptButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                OptionsDialog.this.acceptButtonActionPerformed(evt);
            }
        });
        this.helpButton.setFont(new Font("Arial", 0, 11));
        this.helpButton.setText("Pomoc");
        this.helpButton.setPreferredSize(new Dimension(75, 23));
        this.helpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                OptionsDialog.this.helpButtonActionPerformed(evt);
            }
        });
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The titled panel fills the width, and below it Help sits on the left while OK and Cancel
        // sit on the right.
        layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(1).add(this.jPanel1, -1, -1, 32767).add(2, layout.createSequentialGroup().add(this.helpButton, -2, -1, -2).addPreferredGap(0, 153, 32767).add(this.acceptButton, -2, -1, -2).addPreferredGap(0).add(this.cancelButton, -2, -1, -2))).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(this.jPanel1, -2, -1, -2).addPreferredGap(0, 8, 32767).add(layout.createParallelGroup(3).add(this.cancelButton, -2, -1, -2).add(this.acceptButton, -2, -1, -2).add(this.helpButton, -2, -1, -2)).addContainerGap()));
        pack();
    }

    private void helpButtonActionPerformed(ActionEvent evt) {
        HelpUtil.showHelp(this);
    }

    /**
     * Repeats the password prompt until the user enters a password that passes verifyPassword or
     * cancels the prompt, which yields null. Example: a wrong entry shows the message once, then a
     * correct one ends the loop and clears the password. Cancelling at any point leaves everything
     * unchanged. verifyPassword is called twice per round, once for the message and once for the
     * loop test.
     */
    private void removePassButtonActionPerformed(ActionEvent evt) {
        String password = null;
        do {
            password = BasicDialogDisplayer.showPasswordDialog();
            if(password != null && !configManager.verifyPassword(password)) {
                DialogFactory.showSimpleMessageDialog("Podane hasło jest nieprawidłowe!!!");
            }
        } while(password != null && !configManager.verifyPassword(password));
        if(password != null) {
            // Both flags are cleared together with the password, so a later Set opens
            // NewAdminPasswordDialog with both checkboxes unchecked, since it reads them in its
            // constructor.
            configManager.getGlobalParams().setPassword(null);
            configManager.getGlobalParams().setPasswordBeforeSaveConfig(false);
            configManager.getGlobalParams().setPasswordBeforeLoadConfig(false);
            // Changes go only into the global params here; they reach the stored configuration
            // only through OK's commit.
            refreshGUI();
        }
    }

    /**
     * Opens the child dialog over the main window rather than over this dialog. Because it is
     * modal, setVisible returns only after it closes, so refreshGUI then shows whatever it wrote
     * or left unchanged.
     */
    private void editPassButtonActionPerformed(ActionEvent evt) {
        NewAdminPasswordDialog dialog = new NewAdminPasswordDialog(WindowManager.getDefault().getMainWindow(), true);
        dialog.setVisible(true);
        refreshGUI();
    }

    /**
     * Uses the same flow as Change; with no password stored, the child dialog disables its
     * current-password field.
     */
    private void setPassButtonActionPerformed(ActionEvent evt) {
        NewAdminPasswordDialog dialog = new NewAdminPasswordDialog(WindowManager.getDefault().getMainWindow(), true);
        dialog.setVisible(true);
        refreshGUI();
    }

    private void acceptButtonActionPerformed(ActionEvent evt) {
        // Commits everything the password actions wrote into the global params, then closes.
        configManager.commit();
        dispose();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Rolls back the changes made through this dialog and its child dialogs, then closes.
        configManager.rollback();
        dispose();
    }
}
