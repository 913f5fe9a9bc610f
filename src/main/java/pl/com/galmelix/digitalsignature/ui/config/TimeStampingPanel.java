/*
 * Edits a profile's time-stamping settings: a limitation type from a four-entry combo box, a
 * certificate picked through a KeyCertDialog when that type is ADVISABLE_CERT, and a service URL
 * and policy typed as text. params2Components fills the controls from the profile's
 * TimeStampingProperties, or from the default profile's and locked while a non-default profile
 * inherits, and components2params writes all four values back. certificateInfo changes only in
 * setCertificate, which keeps label, icon and details button in step. The combo handler runs from
 * Swing events and from direct calls, and the check-box handler calls params2Components, so
 * setting controls from code can re-run these handlers.
 */
package pl.com.galmelix.digitalsignature.ui.config;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.config.Profile;
import pl.com.galmelix.digitalsignature.config.TimeStampingProperties;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.digitalsignature.util.CertificateManager;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;

/**
 * profile is read on every refresh and write-back; defaultProfile only when a non-default profile
 * inherits or leaves inheritance.
 */
public class TimeStampingPanel extends AbstractConfigPanel {

    private Logger logger = Logger.getLogger(SignaturePanel.class.getName());
    /**
     * Certificate on display and the value components2params stores; it is changed only through
     * setCertificate, and null means none.
     */
    private CertificateInfoWrapper certificateInfo = null;

    /** Creates new form TimeStampingPanel */
    public TimeStampingPanel(Profile profile, Profile defaultProfile) {
        super(profile, defaultProfile);
        initComponents();
        // Disabled before the first refresh; params2Components always reaches setCertificate,
        // which sets it again.
        detailsButton.setEnabled(false);
        params2Components();
    }

    /**
     * Mirrors the certificate into label, icon, tooltip and details button; null clears them all
     * and disables the button. The 464 and 32 are passed to CryptoHelper unchanged.
     */
    private void setCertificate(CertificateInfoWrapper certificate) {
        certificateInfo = certificate;

        if (certificate != null) {
            certInfoLabel.setText(CryptoHelper.getCertHTMLInfo(certificateInfo, 464));
            certIcon.setIcon(CryptoHelper.getIconForCertificate(certificateInfo.getQualified(), 32));
            certIcon.setToolTipText(CryptoHelper.getHintForCertificate(certificateInfo.getQualified()));
            detailsButton.setEnabled(true);
        } else {
            certInfoLabel.setText(null);
            certIcon.setIcon(null);
            certIcon.setToolTipText(null);
            detailsButton.setEnabled(false);
        }
    }

    /**
     * Pushes the profile state into the controls. In default mode the combo shows the default
     * profile's type and is locked, and the other fields show the default profile's values. Otherwise the
     * profile's own values are shown and can be edited.
     */
    private void params2Components() {
        TimeStampingProperties prop = profile.getTimeStampingProperties();

        // Inheriting needs both a non-default profile and the flag; the default profile always
        // takes the else branch, with its own values and a hidden check box.
        if (!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
            useDefaultCheckBox.setVisible(true);
            useDefaultCheckBox.setSelected(true);

            //zablokuj wszystkie elementy panelu
            limitationComboBox.setSelectedIndex(defaultProfile.getTimeStampingProperties().getLimitationType());
            // The setSelectedIndex above may already have fired the combo listener while the combo
            // was still enabled and so enabled the select button; the handler call at the end of
            // this method recomputes it after locking.
            limitationComboBox.setEnabled(false);
            urlTextField.setEnabled(false);
            // The URL field is disabled while the policy field is only made read-only, so its text
            // can still be selected.
            policyTextField.setEditable(false);

            TimeStampingProperties defaultProp = defaultProfile.getTimeStampingProperties();
            // For a default type other than ADVISABLE_CERT this certificate is cleared again by
            // the handler call at the end, so only a default with a chosen certificate shows one.
            setCertificate(defaultProp.getCertificate());
            urlTextField.setText(defaultProp.getServiceURL());
            policyTextField.setText(defaultProp.getPolicy());
        } else {
            useDefaultCheckBox.setVisible(!profile.isDefaultProfile());
            // If the box was selected this changes its state and fires
            // useDefaultCheckBoxItemStateChanged, which writes the flag and calls
            // params2Components again, so this method can run nested inside itself.
            useDefaultCheckBox.setSelected(false);
            limitationComboBox.setEnabled(true);
            // Can fire the combo listener, which clears the certificate for other types; the
            // stored certificate is applied below, after this call.
            limitationComboBox.setSelectedIndex(prop.getLimitationType());
            urlTextField.setEnabled(true);
            policyTextField.setEditable(true);
            // A certificate stored with another type is not shown, and components2params then
            // replaces it with null.
            if (prop.getLimitationType() == TimeStampingProperties.ADVISABLE_CERT) {
                setCertificate(prop.getCertificate());
            } else {
                setCertificate(null);
            }
            urlTextField.setText(prop.getServiceURL());
            policyTextField.setText(prop.getPolicy());
        }
        // Runs for both branches because the combo fires no event when the index is unchanged; the
        // select button ends enabled only for ADVISABLE_CERT with an enabled combo, so it stays
        // off while inheriting.
        limitationComboBoxItemStateChanged(null);
    }

    /**
     * Writes the combo index, certificate, URL text and policy text into the profile's own
     * TimeStampingProperties; while inheriting these are the default values on display. The
     * inheritance flag is not written here.
     */
    @Override
    public void components2params() {
        TimeStampingProperties prop = profile.getTimeStampingProperties();
        prop.setLimitationType(limitationComboBox.getSelectedIndex());
        prop.setCertificate(certificateInfo);
        prop.setServiceURL(urlTextField.getText());
        prop.setPolicy(policyTextField.getText());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        useDefaultCheckBox = new javax.swing.JCheckBox();
        certPanel = new javax.swing.JPanel();
        selectButton = new javax.swing.JButton();
        limitationComboBox = new javax.swing.JComboBox();
        certIcon = new javax.swing.JLabel();
        detailsButton = new javax.swing.JButton();
        certInfoScrollPane = new javax.swing.JScrollPane();
        certInfoLabel = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        urlTextField = new javax.swing.JTextField();
        policyTextField = new javax.swing.JTextField();

        setPreferredSize(new java.awt.Dimension(550, 345));

        useDefaultCheckBox.setFont(new java.awt.Font("Arial", 0, 11));
        useDefaultCheckBox.setSelected(true);
        useDefaultCheckBox.setText("U\u017cywaj domy\u015blnej konfiguracji");
        useDefaultCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useDefaultCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        useDefaultCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                useDefaultCheckBoxItemStateChanged(evt);
            }
        });

        certPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Certyfikat dla znakowania czasem", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 11)));
        certPanel.setFont(new java.awt.Font("Arial", 0, 11));
        selectButton.setFont(new java.awt.Font("Arial", 0, 11));
        selectButton.setText("Wybierz");
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        limitationComboBox.setFont(new java.awt.Font("Arial", 0, 11));
        // Entry order matters: the index is stored directly as the limitation type and compared
        // with TimeStampingProperties.ADVISABLE_CERT, and setSelectedIndex with a stored type
        // below -1 or above 3 throws IllegalArgumentException.
        limitationComboBox.setModel(new DefaultComboBoxModel(new String[]{"Dowolny certyfikat", "Dowolny kwalifikowany certyfikat", "Dowolny niekwalifikowany certyfikat", "Wskazany certyfikat"}));
        limitationComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                limitationComboBoxItemStateChanged(evt);
            }
        });

        // Placeholder only; params2Components always reaches setCertificate, which replaces or
        // clears it.
        certIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-certyficateQ_32.gif")));
        detailsButton.setFont(new java.awt.Font("Arial", 0, 10));
        detailsButton.setText("Szczeg\u00F3\u0142y");
        detailsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });

        certInfoLabel.setFont(new java.awt.Font("Arial", 0, 11));
        certInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        certInfoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        certInfoScrollPane.setViewportView(certInfoLabel);

        org.jdesktop.layout.GroupLayout certPanelLayout = new org.jdesktop.layout.GroupLayout(certPanel);
        certPanel.setLayout(certPanelLayout);
        certPanelLayout.setHorizontalGroup(
                certPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(certPanelLayout.createSequentialGroup().addContainerGap().add(certPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(certInfoScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 514, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.TRAILING, certPanelLayout.createSequentialGroup().add(limitationComboBox, 0, 433, Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(selectButton)).add(certPanelLayout.createSequentialGroup().add(certIcon).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 401, Short.MAX_VALUE).add(detailsButton))).addContainerGap()));
        certPanelLayout.setVerticalGroup(
                certPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(certPanelLayout.createSequentialGroup().add(certPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(selectButton).add(limitationComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(certInfoScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(certPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(certIcon).add(detailsButton))));
        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Serwer znakowania czasem", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 11)));
        jLabel1.setFont(new java.awt.Font("Arial", 0, 11));
        jLabel1.setText("Adres:");
        jLabel2.setFont(new java.awt.Font("Arial", 0, 11));
        jLabel2.setText("Polityka: ");
        urlTextField.setFont(new java.awt.Font("Arial", 0, 11));
        policyTextField.setFont(new java.awt.Font("Arial", 0, 11));
        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel3Layout.createSequentialGroup().addContainerGap().add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jLabel2).add(jLabel1)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(org.jdesktop.layout.GroupLayout.LEADING, policyTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 212, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(urlTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 468, Short.MAX_VALUE)).addContainerGap()));
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel3Layout.createSequentialGroup().add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(urlTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(jLabel1)).add(9, 9, 9).add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(jLabel2).add(policyTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(useDefaultCheckBox).addContainerGap(387, Short.MAX_VALUE)).add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(certPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(useDefaultCheckBox).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(certPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)));
    }// </editor-fold>//GEN-END:initComponents

    private void useDefaultCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_useDefaultCheckBoxItemStateChanged
        // When inheritance is switched off, all four own values are first overwritten with the
        // default profile's, so the editable controls open on the same values that were displayed.
        // Switching it on only stores the flag and leaves the own values in place.
        if (profile.getTimeStampingProperties().isUseDefaultConfig() && !useDefaultCheckBox.isSelected()) {
            TimeStampingProperties properties = profile.getTimeStampingProperties();
            TimeStampingProperties defaultProperties = defaultProfile.getTimeStampingProperties();

            properties.setCertificate(defaultProperties.getCertificate());
            properties.setLimitationType(defaultProperties.getLimitationType());
            properties.setServiceURL(defaultProperties.getServiceURL());
            properties.setPolicy(defaultProperties.getPolicy());
        }
        // Stored before the refresh, which picks its branch from this flag.
        profile.getTimeStampingProperties().setUseDefaultConfig(useDefaultCheckBox.isSelected());
        params2Components();
    }//GEN-LAST:event_useDefaultCheckBoxItemStateChanged

    private void detailsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_detailsButtonActionPerformed
        // Reached only through the details button, which setCertificate enables only for a
        // non-null certificate.
        DialogFactory.showCertificateInfoDialog(certificateInfo);
    }//GEN-LAST:event_detailsButtonActionPerformed

    /**
     * Runs from Swing, twice per change with DESELECTED then SELECTED, and directly with null; the
     * event is never read and both runs give the same state.
     */
    private void limitationComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_limitationComboBoxItemStateChanged
        if (limitationComboBox.getSelectedIndex() == TimeStampingProperties.ADVISABLE_CERT) {
            // Following the combo's enabled state keeps the select button off while the panel
            // shows inherited values.
            selectButton.setEnabled(limitationComboBox.isEnabled());
        } else {
            selectButton.setEnabled(false);
            // Other types cannot carry a chosen certificate, so it is dropped here and
            // components2params stores null.
            setCertificate(null);
        }
    }//GEN-LAST:event_limitationComboBoxItemStateChanged

    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectButtonActionPerformed
        try {
            // Opens the dialog in time-stamping mode with a new CertificateManager for each click.
            KeyCertDialog keyCertDialog = DialogFactory.getKeyCertDialog(KeyCertDialog.MODE_CERT_FOR_TS, new CertificateManager(false));
            keyCertDialog.setVisible(true);
            // Read once setVisible(true) has returned; null means nothing was picked and the
            // current certificate stays.
            KeyCertInfo certInfo = keyCertDialog.getCertForTS();
            if (certInfo != null) {
                CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
                // Only the panel changes here; the profile gets the certificate when
                // components2params runs.
                setCertificate(factory.createCertificateInfoWrapper(certInfo, false));
            }
        } catch (Exception ex) {
            // Any exception from the dialog, the certificate lookup or the wrapper is logged at
            // SEVERE and shown to the user in a simple message dialog.
            logger.log(Level.SEVERE, "Brak zainstalowanej kryptografii.", ex);
            DialogFactory.showSimpleMessageDialog("Brak zainstalowanej kryptografii.");
        }
    }//GEN-LAST:event_selectButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JLabel certIcon;
    private javax.swing.JLabel certInfoLabel;
    private javax.swing.JScrollPane certInfoScrollPane;
    private javax.swing.JPanel certPanel;
    private javax.swing.JButton detailsButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JComboBox limitationComboBox;
    private javax.swing.JTextField policyTextField;
    private javax.swing.JButton selectButton;
    private javax.swing.JTextField urlTextField;
    private javax.swing.JCheckBox useDefaultCheckBox;
    // End of variables declaration//GEN-END:variables
}
