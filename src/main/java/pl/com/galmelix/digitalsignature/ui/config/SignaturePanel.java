/*
 * Edits a profile's signature settings: a limitation type picked from a four-entry combo box and,
 * when that type is ADVISABLE_CERT, one certificate chosen through a KeyCertDialog.
 * params2Components fills the controls from the profile's SignatureProperties, or from the default
 * profile's while a non-default profile inherits, and components2params writes the combo index and
 * the held certificate back. certificateInfo changes only in setCertificate, which keeps the
 * label, icon and details button in step with it. The combo handler runs both from Swing events
 * and from direct calls, and the check-box handler calls params2Components, so setting controls
 * from code can run these handlers again.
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
import pl.com.galmelix.digitalsignature.config.SignatureProperties;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.digitalsignature.util.CertificateManager;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;

/**
 * profile is read on every refresh and every write-back; defaultProfile is read only when a
 * non-default profile inherits or leaves inheritance.
 */
public class SignaturePanel extends AbstractConfigPanel {

    private Logger logger = Logger.getLogger(SignaturePanel.class.getName());

    /**
     * Certificate on display and the value components2params stores; it is set only through
     * setCertificate, and null means none is shown.
     */
    private CertificateInfoWrapper certificateInfo = null;
    /** Creates new form SignaturePanel */
    public SignaturePanel(Profile profile, Profile defaultProfile) {
        super(profile, defaultProfile);
        initComponents();
        // Disabled before the first refresh; params2Components always reaches setCertificate,
        // which sets this button again from whether a certificate is held.
        detailsButton.setEnabled(false);
        // Must follow initComponents because it touches every control created there.
        params2Components();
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
        certInfoScrollPane = new javax.swing.JScrollPane();
        certInfoLabel = new javax.swing.JLabel();
        detailsButton = new javax.swing.JButton();

        useDefaultCheckBox.setFont(new java.awt.Font("Arial", 0, 11));
        useDefaultCheckBox.setSelected(true);
        useDefaultCheckBox.setText("U\u017cywaj domy\u015blnej konfiguracji");
        useDefaultCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useDefaultCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Fires on programmatic state changes too, such as setSelected(false) in
        // params2Components, not only on user clicks.
        useDefaultCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                useDefaultCheckBoxItemStateChanged(evt);
            }
        });

        certPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Certyfikat dla podpisu", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 11)));
        selectButton.setFont(new java.awt.Font("Arial", 0, 11));
        selectButton.setText("Wybierz");
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        limitationComboBox.setFont(new java.awt.Font("Arial", 0, 11));
        // Entry order matters: the selected index is stored directly as the limitation type and
        // compared with SignatureProperties.ADVISABLE_CERT, and setSelectedIndex with a stored
        // type below -1 or above 3 throws IllegalArgumentException.
        limitationComboBox.setModel(new DefaultComboBoxModel(new String[]{"Dowolny certyfikat", "Dowolny kwalifikowany certyfikat", "Dowolny niekwalifikowany certyfikat", "Wskazany certyfikat"}));
        limitationComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                limitationComboBoxItemStateChanged(evt);
            }
        });

        // Placeholder only; the constructor's params2Components always reaches setCertificate,
        // which replaces or clears this icon.
        certIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-certyficateQ_32.gif")));
        certInfoLabel.setFont(new java.awt.Font("Arial", 0, 11));
        certInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        certInfoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        certInfoScrollPane.setViewportView(certInfoLabel);

        detailsButton.setFont(new java.awt.Font("Arial", 0, 10));
        detailsButton.setText("Szczeg\u00F3\u0142y");
        detailsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout certPanelLayout = new org.jdesktop.layout.GroupLayout(certPanel);
        certPanel.setLayout(certPanelLayout);
        certPanelLayout.setHorizontalGroup(
                certPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(certPanelLayout.createSequentialGroup().addContainerGap().add(certPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(certInfoScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 514, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.TRAILING, certPanelLayout.createSequentialGroup().add(limitationComboBox, 0, 433, Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(selectButton)).add(certPanelLayout.createSequentialGroup().add(certIcon).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 401, Short.MAX_VALUE).add(detailsButton))).addContainerGap()));
        certPanelLayout.setVerticalGroup(
                certPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(certPanelLayout.createSequentialGroup().add(certPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(selectButton).add(limitationComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(certInfoScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(certPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(certIcon).add(detailsButton))));
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(useDefaultCheckBox).addContainerGap(387, Short.MAX_VALUE)).add(certPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(useDefaultCheckBox).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(certPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(94, Short.MAX_VALUE)));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * When inheritance is switched off, the profile's own certificate and limitation type are
     * first overwritten with the default profile's, so the now-editable controls start from the
     * default values instead of older own values. Switching inheritance on only stores the flag
     * and leaves the own values in place.
     */
    private void useDefaultCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_useDefaultCheckBoxItemStateChanged
        if (profile.getSignatureProperties().isUseDefaultConfig() && !useDefaultCheckBox.isSelected()) {
            SignatureProperties properties = profile.getSignatureProperties();
            SignatureProperties defaultProperties = defaultProfile.getSignatureProperties();
            
            properties.setCertificate(defaultProperties.getCertificate());
            properties.setLimitationType(defaultProperties.getLimitationType());
        }
        // Written before the refresh because params2Components picks its branch from this flag.
        profile.getSignatureProperties().setUseDefaultConfig(useDefaultCheckBox.isSelected());
        params2Components();
    }//GEN-LAST:event_useDefaultCheckBoxItemStateChanged

    private void detailsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_detailsButtonActionPerformed
        // Reached only through the details button, which setCertificate enables only while
        // certificateInfo is non-null.
        DialogFactory.showCertificateInfoDialog(certificateInfo);
    }//GEN-LAST:event_detailsButtonActionPerformed

    /**
     * The one place that assigns certificateInfo, so the label, icon, tooltip and details button
     * always describe the held certificate. The 464 and 32 are passed to CryptoHelper unchanged.
     */
    private void setCertificate(CertificateInfoWrapper certificate) {
        certificateInfo = certificate;

        if (certificate != null) {
            certInfoLabel.setText(CryptoHelper.getCertHTMLInfo(certificateInfo, 464));
            certIcon.setIcon(CryptoHelper.getIconForCertificate(certificateInfo.getQualified(), 32));
            certIcon.setToolTipText(CryptoHelper.getHintForCertificate(certificateInfo.getQualified()));
            detailsButton.setEnabled(true);
        } else {
            // Null clears the text, the placeholder icon and the tooltip as well.
            certInfoLabel.setText(null);
            certIcon.setIcon(null);
            certIcon.setToolTipText(null);
            detailsButton.setEnabled(false);
        }
    }

    /**
     * Called by Swing and directly with a null event, which it never reads. Swing sends a
     * DESELECTED and a SELECTED event per change, so it runs twice then; both runs leave the same
     * state.
     */
    private void limitationComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_limitationComboBoxItemStateChanged
        if (limitationComboBox.getSelectedIndex() == SignatureProperties.ADVISABLE_CERT) {
            selectButton.setEnabled(true);
        } else {
            selectButton.setEnabled(false);
            // Any type other than ADVISABLE_CERT drops the held certificate, so components2params
            // stores null unless a later setCertificate call sets one again.
            setCertificate(null);
        }
    }//GEN-LAST:event_limitationComboBoxItemStateChanged

    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectButtonActionPerformed
        try {
            // A new CertificateManager is built for each click and the dialog is opened in
            // signature mode.
            KeyCertDialog keyCertDialog = DialogFactory.getKeyCertDialog(KeyCertDialog.MODE_CERT_FOR_SIG, new CertificateManager(false));
            keyCertDialog.setVisible(true);
            // Read after setVisible(true) returns; a null result means nothing was picked, and the
            // current certificate is kept.
            KeyCertInfo certInfo = keyCertDialog.getCertForSig();
            if (certInfo != null) {
                CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
                // Only the panel changes here; the profile receives the certificate when
                // components2params runs.
                setCertificate(factory.createCertificateInfoWrapper(certInfo, false));
            }
        } catch (Exception ex) {
            // Any exception from building the dialog, reading it or wrapping the certificate ends
            // here; it is logged at SEVERE and shown to the user in a simple message dialog.
            logger.log(Level.SEVERE, "Brak zainstalowanej kryptografii.", ex);
            DialogFactory.showSimpleMessageDialog("Brak zainstalowanej kryptografii.");
        }
    }//GEN-LAST:event_selectButtonActionPerformed

    /**
     * Inheriting mode applies only to a non-default profile with the flag set: the combo is forced
     * to index 0 and locked, and the default profile's certificate is shown. Otherwise the stored
     * type is shown, and the stored certificate only for ADVISABLE_CERT.
     */
    private void params2Components() {
        SignatureProperties prop = profile.getSignatureProperties();

        if (!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
            useDefaultCheckBox.setVisible(true);
            useDefaultCheckBox.setSelected(true);

            //zablokuj wszystkie elementy panelu
            limitationComboBox.setSelectedIndex(0);
            limitationComboBox.setEnabled(false);
            // setSelectedIndex fires the listener only when the index actually changes, so the
            // handler is called directly to settle the select button in every case.
            limitationComboBoxItemStateChanged(null);

            SignatureProperties defaultProp = defaultProfile.getSignatureProperties();
            // Set after the handler call so that call cannot clear it; components2params in this
            // mode stores index 0 and this certificate into the profile's own properties.
            setCertificate(defaultProp.getCertificate());

        } else {
            useDefaultCheckBox.setVisible(!profile.isDefaultProfile());
            // If the box was selected this changes its state and fires
            // useDefaultCheckBoxItemStateChanged, which writes the flag and calls
            // params2Components again, so this method can run nested inside itself.
            useDefaultCheckBox.setSelected(false);
            limitationComboBox.setEnabled(true);
            // Can fire the combo listener, which clears the certificate for any type other than
            // ADVISABLE_CERT; the stored certificate is therefore applied after this call.
            limitationComboBox.setSelectedIndex(prop.getLimitationType());
            if (prop.getLimitationType() == SignatureProperties.ADVISABLE_CERT) {
                setCertificate(prop.getCertificate());
            } else {
                setCertificate(null);
            }
            // Called directly because no item event fires when the index did not change; for
            // ADVISABLE_CERT it only enables the select button and keeps the certificate set
            // above.
            limitationComboBoxItemStateChanged(null);
        }
    }

    /**
     * Copies the combo index as limitation type and the held certificate, possibly null, into the
     * profile's own SignatureProperties. The inheritance flag is not written here; the check-box
     * handler stores it at once.
     */
    @Override
    public void components2params() {
        SignatureProperties prop = profile.getSignatureProperties();
        prop.setLimitationType(limitationComboBox.getSelectedIndex());
        prop.setCertificate(certificateInfo);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JLabel certIcon;
    private javax.swing.JLabel certInfoLabel;
    private javax.swing.JScrollPane certInfoScrollPane;
    private javax.swing.JPanel certPanel;
    private javax.swing.JButton detailsButton;
    private javax.swing.JComboBox limitationComboBox;
    private javax.swing.JButton selectButton;
    private javax.swing.JCheckBox useDefaultCheckBox;
    // End of variables declaration//GEN-END:variables
}
