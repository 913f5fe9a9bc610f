/*
 * Shows a Swing dialog where the user picks a certificate for signing data, for timestamping, or
 * both, chosen by an int mode: 0 for both, 1 for signing only, 2 for timestamping only. Opening
 * the window starts a ReloadCert worker thread. It asks the ICertificateManager to reload
 * certificates, retries while the list is empty and the user agrees, and reports load errors
 * through decision dialogs. When loading ends, the worker fills the combo boxes on the event
 * thread, filtered or not according to the checkbox, and each combo change refreshes the details
 * label, the icon and the Accept button. Accept copies the selections into fields that the caller
 * reads through getCertForSig and getCertForTS after the dialog is disposed; Cancel sets both to
 * null.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.PleaseWaitDialog;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class KeyCertDialog extends AbstractDialog implements KeyCertDialogMode {
    
    /**
     * Decides which panels are shown, which combos are filled and which checks gate Accept: 0 uses
     * both, 1 signing only, 2 timestamping only. Any other value fills neither combo and leaves
     * Accept disabled, because neither rangeCheckBoxItemStateChanged nor setAcceptButtonEnabled
     * handles it.
     */
    private int mode = -1;
    private ICertificateManager certificateManager = null;
    /**
     * Written by the ReloadCert worker from certificateManager.reloadCert() and read on the event
     * thread by rangeCheckBoxItemStateChanged. It is volatile so the worker's write is visible to
     * the event thread, and to the worker's own loop test.
     */
    private volatile boolean notEmptyCertList = false;
    
    /**
     * Created, reshown, hidden and disposed only inside runnables run on the event thread; the
     * worker sets it back to null after each load.
     */
    private PleaseWaitDialog pleaseWaitDialog = null;
    /**
     * Last decision dialog shown by the worker; after an empty load, its isAccept answer decides
     * whether the certificates are read again.
     */
    private DecisionDialog messageDialog = null;

    /**
     * Results of the dialog. They stay null until Accept is pressed, and Cancel resets them to
     * null, so a null getter result after the dialog closes means nothing was chosen for that
     * purpose.
     */
    private KeyCertInfo certForSig = null;
    private KeyCertInfo certForTS = null;

    /**
     * May be null; every log call below checks it before logging.
     */
    private Logger logger = null;
    
    
    /** Creates new form KeyCertDialog */
    public KeyCertDialog(Frame parent, boolean modal, int mode, ICertificateManager certificateManager, Logger logger) {
        super(parent, modal);
        this.mode = mode;
        this.certificateManager = certificateManager;
        this.logger = logger;
        
        // Creates all components first, since every line below reads or changes them.
        initComponents();
        
        // Clears the placeholder icons and texts set in initComponents, so nothing is shown and no
        // details button works until a certificate is actually selected.
        certForSigLabel.setText(null);
        certForSigIcon.setIcon(null);
        certForSigIcon.setToolTipText(null);
        certForSigButton.setEnabled(false);
        certForTSLabel.setText(null);
        certForTSIcon.setIcon(null);
        certForTSIcon.setToolTipText(null);
        certForTSButton.setEnabled(false);
        
        // Dodanie escape
        addEscapeAction();
        // wyświetlanie przy okienku
        setLocationByFrame(parent);
        // pomoc
        HelpUtil.addHelpAction(this);
        
        // pack() in initComponents sized the window for both certificate panels. In
        // single-certificate modes the height is cut by the signing panel's height, and one of the
        // two panels is hidden below.
        if (mode != 0) {
            // usunięcie tej części okna, która nie będzie uzywana
            setSize(getWidth(), getHeight() - certForSigPanel.getHeight());
            setTitle("Wybierz certyfikat");
        } else {
            setTitle("Wybierz certyfikaty");
        }

        // Renderer dla combo boxow
        CertComboBoxCellRenderer renderer = new CertComboBoxCellRenderer();
        // One renderer instance is shared by both combo boxes.
        certForSigComboBox.setRenderer(renderer);
        certForTSComboBox.setRenderer(renderer);

        // Hides the panel for the purpose the mode does not need; its combo stays empty because
        // the reload path skips filling it.
        if (mode == 1) {
            // tylko certyfikat do podpisu
            certForTSPanel.setVisible(false);
        } else if (mode == 2) {
            // tylko certyfikat do znakowania czasem
            certForSigPanel.setVisible(false);
        }
  
        // domyślny
        getRootPane().setDefaultButton(acceptButton);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Lays out, top to bottom, an options row (filter checkbox, reload button, a settings
        // button), the signing panel, the timestamping panel and the Accept/Cancel row. Each
        // certificate panel holds a combo, a scrollable HTML label, and an icon beside a details
        // button.
        certForSigPanel = new JPanel();
        certForSigComboBox = new JComboBox<>();
        certForSigIcon = new JLabel();
        certForSigButton = new JButton();
        certForSigScrollPane = new JScrollPane();
        certForSigLabel = new JLabel();
        certForTSPanel = new JPanel();
        certForTSComboBox = new JComboBox<>();
        certForTSIcon = new JLabel();
        certForTSButton = new JButton();
        certForTSScrollPane = new JScrollPane();
        certForTSLabel = new JLabel();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        jPanel1 = new JPanel();
        rangeCheckBox = new JCheckBox();
        reloadButton = new JButton();
        jButton1 = new JButton();

        // Closing through the window frame only disposes the dialog; certForSig and certForTS keep
        // their values, which are null unless Accept already ran.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Certyfikaty");
        setResizable(false);
        // This windowOpened hook triggers the first certificate load, so nothing is read before
        // the dialog becomes visible.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        certForSigPanel.setBorder(BorderFactory.createTitledBorder(null, "Certyfikat do podpisania danych", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));
        certForSigComboBox.setFont(new Font("Arial", 0, 11));
        // Item events arrive both for the entry being deselected and for the new selection. The
        // handler ignores the event and rereads the current selection, so the repeated call only
        // redraws the same state.
        certForSigComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                certForSigComboBoxItemStateChanged(evt);
            }
        });

        certForSigIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-certyficateQ_32.gif")));
        certForSigButton.setFont(new Font("Arial", 0, 10));
        certForSigButton.setText("Szczegóły");
        certForSigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                certForSigButtonActionPerformed(evt);
            }
        });

        certForSigLabel.setFont(new Font("Arial", 0, 11));
        certForSigLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        certForSigScrollPane.setViewportView(certForSigLabel);

        org.jdesktop.layout.GroupLayout certForSigPanelLayout = new org.jdesktop.layout.GroupLayout(certForSigPanel);
        certForSigPanel.setLayout(certForSigPanelLayout);
        certForSigPanelLayout.setHorizontalGroup(
            certForSigPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(certForSigPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(certForSigPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, certForSigScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, certForSigComboBox, 0, 588, Short.MAX_VALUE)
                    .add(certForSigPanelLayout.createSequentialGroup()
                        .add(certForSigIcon)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 475, Short.MAX_VALUE)
                        .add(certForSigButton)))
                .addContainerGap())
        );
        certForSigPanelLayout.setVerticalGroup(
            certForSigPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(certForSigPanelLayout.createSequentialGroup()
                .add(certForSigComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(certForSigScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(certForSigPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(certForSigIcon)
                    .add(certForSigButton)))
        );

        certForTSPanel.setBorder(BorderFactory.createTitledBorder(null, "Certyfikat do znakowania czasem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));
        certForTSComboBox.setFont(new Font("Arial", 0, 11));
        certForTSComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                certForTSComboBoxItemStateChanged(evt);
            }
        });

        certForTSIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-certyficate_32.gif")));
        certForTSButton.setFont(new Font("Arial", 0, 10));
        certForTSButton.setText("Szczegóły");
        certForTSButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                certForTSButtonActionPerformed(evt);
            }
        });

        certForTSLabel.setFont(new Font("Arial", 0, 11));
        certForTSLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        certForTSScrollPane.setViewportView(certForTSLabel);

        org.jdesktop.layout.GroupLayout certForTSPanelLayout = new org.jdesktop.layout.GroupLayout(certForTSPanel);
        certForTSPanel.setLayout(certForTSPanelLayout);
        certForTSPanelLayout.setHorizontalGroup(
            certForTSPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, certForTSPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(certForTSPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, certForTSScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
                    .add(certForTSComboBox, 0, 588, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, certForTSPanelLayout.createSequentialGroup()
                        .add(certForTSIcon)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 475, Short.MAX_VALUE)
                        .add(certForTSButton)))
                .addContainerGap())
        );
        certForTSPanelLayout.setVerticalGroup(
            certForTSPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(certForTSPanelLayout.createSequentialGroup()
                .add(certForTSComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(certForTSScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(certForTSPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(certForTSIcon)
                    .add(certForTSButton)))
        );

        acceptButton.setFont(new Font("Arial", 0, 11));
        acceptButton.setText("Wybierz");
        // Starts disabled and is turned on only by setAcceptButtonEnabled, once the certificate
        // manager approves the current selection.
        acceptButton.setEnabled(false);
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

        rangeCheckBox.setFont(new Font("Arial", 0, 11));
        // Selected by default, so the first load after opening asks the manager for the lists with
        // the argument true.
        rangeCheckBox.setSelected(true);
        rangeCheckBox.setText("<html>Ukryj certyfikaty nieważne oraz nie spełniające warunków określonych w konfiguracji</html>\n");
        rangeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rangeCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        rangeCheckBox.setMargin(new Insets(0, 0, 0, 0));
        rangeCheckBox.setVerticalAlignment(SwingConstants.TOP);
        rangeCheckBox.setVerticalTextPosition(SwingConstants.TOP);
        rangeCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                rangeCheckBoxItemStateChanged(evt);
            }
        });

        reloadButton.setFont(new Font("Arial", 0, 11));
        reloadButton.setText("Odczytaj ponownie certyfikaty");
        reloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reloadButtonActionPerformed(evt);
            }
        });

        jButton1.setFont(new Font("Arial", 0, 11));
        jButton1.setText("Ustawienia");
        // No listener is attached to this button, and it stays disabled.
        jButton1.setEnabled(false);

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(rangeCheckBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 257, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(73, 73, 73)
                .add(reloadButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButton1)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jButton1)
                        .add(reloadButton))
                    .add(rangeCheckBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, certForSigPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, certForTSPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, buttonPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 624, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(certForSigPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(certForTSPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the window with both certificate panels present; the constructor shrinks it
        // afterwards for modes 1 and 2.
        pack();
    }//GEN-END:initComponents

    private void certForTSButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_certForTSButtonActionPerformed
        // The details button is enabled only while this combo has a selection, so pressing it from
        // the UI passes a non-null certificate.
        KeyCertInfo certInfo = (KeyCertInfo)certForTSComboBox.getSelectedItem();
        DialogFactory.showCertificateInfoDialog(certInfo);
    }//GEN-LAST:event_certForTSButtonActionPerformed

    private void certForSigButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_certForSigButtonActionPerformed
        // Same as the timestamping details button, but for the signing combo's current selection.
        KeyCertInfo certInfo = (KeyCertInfo)certForSigComboBox.getSelectedItem();
        DialogFactory.showCertificateInfoDialog(certInfo);
    }//GEN-LAST:event_certForSigButtonActionPerformed

    /**
     * Disabling the button first stops a second ReloadCert from starting while one is running; the
     * worker re-enables it on the event thread when it finishes.
     */
    private void reloadButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_reloadButtonActionPerformed
        // zablokowanie przycisku
        reloadButton.setEnabled(false);
        // ponowny odczyt certyfikatów
        new ReloadCert().start();
        
    }//GEN-LAST:event_reloadButtonActionPerformed

    private void formWindowOpened(WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        // Takes the same path as the reload button, passing a null event that the handler never
        // reads.
        reloadButtonActionPerformed(null);
    }//GEN-LAST:event_formWindowOpened

    private void rangeCheckBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_rangeCheckBoxItemStateChanged
        // Nothing is rebuilt until the worker reports a non-empty load. Toggling the checkbox
        // while loading, or after a load that ended without certificates, leaves the combos as
        // they are.
        if (notEmptyCertList) {
            // The checkbox state becomes the boolean passed to getCertificatesForSig and
            // getCertificatesForTS: selected passes true, cleared passes false. The two branches
            // are otherwise identical.
            if (rangeCheckBox.isSelected()) {            
                if (mode == 0 || mode == 1) {
                    // certyfikaty do podpisu cyfrowego
                    DefaultComboBoxModel modelForSig = new DefaultComboBoxModel<>();
                    KeyCertInfo[] certForSigList = certificateManager.getCertificatesForSig(true);
                    for (int i = 0; i < certForSigList.length; i++) {
                        modelForSig.addElement(certForSigList[i]);
                    }
                    certForSigComboBox.setModel(modelForSig);
                   
                    // Called directly so the details area and the Accept button follow the new
                    // model at once. With an empty list it clears the details and disables the
                    // details button.
                    certForSigComboBoxItemStateChanged(null);                    
                }
                // Mode 1 skips this branch, so the hidden timestamping combo keeps its empty
                // initial model and returns null as its selection.
                if (mode == 0 || mode == 2) {
                    // certyfikaty do znakowania czasem
                    DefaultComboBoxModel modelForTS = new DefaultComboBoxModel<>();
                    KeyCertInfo[] certForTSList = certificateManager.getCertificatesForTS(true);
                    for (int i = 0; i < certForTSList.length; i++) {
                        modelForTS.addElement(certForTSList[i]);
                    }
                    certForTSComboBox.setModel(modelForTS);
                    
                    certForTSComboBoxItemStateChanged(null);
                }
            } else {
                // Same rebuild as the branch above, but with false, so the manager is asked for
                // lists without the filtering the checkbox describes.
                if (mode == 0 || mode == 1) {
                    // certyfikaty do podpisu cyfrowego
                    DefaultComboBoxModel modelForSig = new DefaultComboBoxModel<>();
                    KeyCertInfo[] certForSigList = certificateManager.getCertificatesForSig(false);
                    for (int i = 0; i < certForSigList.length; i++) {
                        modelForSig.addElement(certForSigList[i]);
                    }
                    certForSigComboBox.setModel(modelForSig);
                   
                    certForSigComboBoxItemStateChanged(null);                    
                }
                if (mode == 0 || mode == 2) {
                    // certyfikaty do znakowania czasem
                    DefaultComboBoxModel modelForTS = new DefaultComboBoxModel<>();
                    KeyCertInfo[] certForTSList = certificateManager.getCertificatesForTS(false);
                    for (int i = 0; i < certForTSList.length; i++) {
                        modelForTS.addElement(certForTSList[i]);
                    }
                    certForTSComboBox.setModel(modelForTS);
                    
                    certForTSComboBoxItemStateChanged(null);
                }
            }            
        }
    }//GEN-LAST:event_rangeCheckBoxItemStateChanged

    private void certForTSComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_certForTSComboBoxItemStateChanged
        // With a certificate selected, it renders the HTML summary with width argument 560 and
        // picks the icon and tooltip from getQualified(); with none, it clears them. It then
        // rechecks Accept, because in mode 0 the result depends on both combos.
        KeyCertInfo certInfo = (KeyCertInfo)certForTSComboBox.getSelectedItem();
        if (certInfo != null) {
            certForTSLabel.setText(CryptoHelper.getCertHTMLInfo(certInfo, 560));
            certForTSIcon.setIcon(CryptoHelper.getIconForCertificate(certInfo.getQualified(), 32));
            certForTSIcon.setToolTipText(CryptoHelper.getHintForCertificate(certInfo.getQualified()));
            certForTSButton.setEnabled(true);
        } else {
            certForTSLabel.setText(null);
            certForTSIcon.setIcon(null);
            certForTSIcon.setToolTipText(null);
            certForTSButton.setEnabled(false);
        }

        // informacja dla przycisku akceptacji
        setAcceptButtonEnabled();        
    }//GEN-LAST:event_certForTSComboBoxItemStateChanged

    /**
     * Nulling both results before dispose lets the caller tell Cancel apart from Accept through
     * the getters.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // wyzerowanie wybranych certyfikatów
        certForSig = null;
        certForTS = null;
        
        dispose();       
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void certForSigComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_certForSigComboBoxItemStateChanged
        
        // Mirrors the timestamping handler for the signing panel, including the final recheck of
        // the Accept button.
        KeyCertInfo certInfo = (KeyCertInfo)certForSigComboBox.getSelectedItem();
        if (certInfo != null) {
            certForSigLabel.setText(CryptoHelper.getCertHTMLInfo(certInfo, 560));
            certForSigIcon.setIcon(CryptoHelper.getIconForCertificate(certInfo.getQualified(), 32));
            certForSigIcon.setToolTipText(CryptoHelper.getHintForCertificate(certInfo.getQualified()));
            certForSigButton.setEnabled(true);
        } else {
            certForSigLabel.setText(null);
            certForSigIcon.setIcon(null);
            certForSigIcon.setToolTipText(null);
            certForSigButton.setEnabled(false);
        }

        // informacja dla przycisku akceptacji
        setAcceptButtonEnabled();
    }//GEN-LAST:event_certForSigComboBoxItemStateChanged

    private void acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
        // In mode 2 the signing combo never receives a model, so this stores null.
        certForSig = (KeyCertInfo)certForSigComboBox.getSelectedItem();
        // The timestamping selection is copied only while its combo is enabled; otherwise
        // certForTS keeps its previous value.
        if (certForTSComboBox.isEnabled()) {
            certForTS = (KeyCertInfo)certForTSComboBox.getSelectedItem();
        }
        
        dispose();
    }//GEN-LAST:event_acceptButtonActionPerformed

    /**
     * Uaktualnienie informacji odnosnie przycisku akceptacji
     */
    private void setAcceptButtonEnabled() {
        // Starts false, so a mode without a case below, or a selection the manager rejects, leaves
        // Accept disabled.
        boolean enabled = false;
        switch (mode) {
            // These locals shadow the result fields. Cases 1 and 2 assign the same switch-scoped
            // locals, so this check never changes what getCertForSig or getCertForTS return.
            case 0:
                // podpis i znakowanie czasem
                KeyCertInfo certForSig = (KeyCertInfo)certForSigComboBox.getSelectedItem();
                KeyCertInfo certForTS = (KeyCertInfo)certForTSComboBox.getSelectedItem();
                // Both checks must pass; && skips the timestamping check when the signing
                // certificate is rejected.
                enabled = certificateManager.isCorrectCertificateForSig(certForSig) &&
                              certificateManager.isCorrectCertificateForTS(certForTS);
                break;
            case 1:
                // tylko podpis
                certForSig = (KeyCertInfo)certForSigComboBox.getSelectedItem();
                enabled = certificateManager.isCorrectCertificateForSig(certForSig);
                break;
            case 2:
                // tylko znakowanie czasem
                certForTS = (KeyCertInfo)certForTSComboBox.getSelectedItem();
                enabled = certificateManager.isCorrectCertificateForTS(certForTS);
                break;
        }
        acceptButton.setEnabled(enabled);
    }
    
    /**
     * Informacja o certyfikacie przeznaczonym do podpisu danych
     * @return
     */
    public KeyCertInfo getCertForSig() {
        // Read after the dialog closes. It is null after Cancel, before any Accept, or in mode 2,
        // where the signing combo stays empty.
        return certForSig;
    }
    
    /**
     * Informacja o certyfikacie przeznaczonym do znakowania czasem
     * @return
     */
    public KeyCertInfo getCertForTS() {
        // Read after the dialog closes. It is null after Cancel or before any Accept, and it is
        // set only if the timestamping combo was enabled when Accept ran.
        return certForTS;
    }

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton acceptButton;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton certForSigButton;
    private JComboBox certForSigComboBox;
    private JLabel certForSigIcon;
    private JLabel certForSigLabel;
    private JPanel certForSigPanel;
    private JScrollPane certForSigScrollPane;
    private JButton certForTSButton;
    private JComboBox certForTSComboBox;
    private JLabel certForTSIcon;
    private JLabel certForTSLabel;
    private JPanel certForTSPanel;
    private JScrollPane certForTSScrollPane;
    private JButton jButton1;
    private JPanel jPanel1;
    private JCheckBox rangeCheckBox;
    private JButton reloadButton;
    // End of variables declaration//GEN-END:variables
    
    private class ReloadCert extends Thread {
        
        public ReloadCert() {
            
        }
        
        /**
         * Keeps reloadCert() off the event thread. Every Swing access is posted back with
         * invokeLater or invokeAndWait, and the loop runs until a load finds certificates, the
         * user declines a retry, or a failure is reported.
         */
        public void run() {
            // Reset before loading, so checkbox changes are ignored until this load succeeds.
            notEmptyCertList = false;
            // okno informacyjne
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    pleaseWaitDialog = BasicDialogFactory.getWaitingForCertificateDialog();
                    pleaseWaitDialog.setVisible(true);
                }
            });

            // czytanie certyfikatów
            while (!notEmptyCertList) {
                // Reshows the wait dialog on each pass, because the empty-list branch hides it
                // before the prompt. The event queue runs runnables in order, so pleaseWaitDialog
                // is already set when this one runs.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (!pleaseWaitDialog.isVisible()) {
                            pleaseWaitDialog.setVisible(true);
                        }
                    }
                });

                try {
                    // przeladowanie certyfikatów
                    notEmptyCertList = certificateManager.reloadCert();
                    if (!notEmptyCertList) {
                        boolean messageShown = false;
                        try {
                            // invokeAndWait blocks this thread until the runnable returns, so the
                            // check below reads the dialog the user answered.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    pleaseWaitDialog.setVisible(false);
                                    messageDialog = DialogFactory.getDecisionDialog("Komunikat", "Brak certyfikatów, jeżeli certyfikaty przechowujesz na karcie,<br>włóż kartę do czytnika.", 2, true);
                                    messageDialog.setVisible(true);
                                }
                            });
                            messageShown = true;
                        } catch (Exception messageEx) {
                            // informacja o problemie
                            if (logger != null) {
                                logger.log(Level.SEVERE, "Problem z komunikatem", messageEx);
                            }
                        } finally {
                            // Accepting the prompt clears messageDialog and lets the loop read
                            // again; any other answer leaves the loop with the list still empty.
                            if (messageDialog.isAccept()) {
                                messageDialog = null;
                            } else {
                                break;
                            }
                        }
                        // po problemie z komunikatem odczyt nie jest ponawiany
                        if (!messageShown) {
                            break;
                        }
                    }
                } catch (IOException ex) {
                    if (logger != null) {
                        logger.log(Level.SEVERE, "Problem z odczytem certyfikatów", ex);
                    }
                    String errorMsg = ex.getMessage();
                    // Compares case-insensitively by uppercasing both strings. For example, a
                    // message containing "ccpkip11.dll" gets the specific module error, while any
                    // other or empty message gets the generic one.
                    if (!StringUtil.isEmpty(errorMsg) && errorMsg.toUpperCase().indexOf("CCPKIP11.dll".toUpperCase()) >= 0) {
                        showMessage("Błąd urządzenia kryptograficznego - aplikacja nie może odnaleźć modułu 'CCPkiP11.dll'.");
                    } else {
                        showMessage("Błąd urządzenia kryptograficznego.");
                    }
                    // Each failure ends the loop after one message and leaves notEmptyCertList
                    // false, so the combos are not refilled afterwards.
                    break;
                } catch (UnsatisfiedLinkError ex) {
                    if (logger != null) {
                        logger.log(Level.SEVERE, "Problem z odczytem certyfikatów", ex);
                    }
                    String errorMsg = ex.getMessage();
                    // Same case-insensitive match as above, here for a link error that names
                    // pkcs11wrapper.
                    if (!StringUtil.isEmpty(errorMsg) && (errorMsg.toUpperCase().indexOf("pkcs11wrapper".toUpperCase()) >= 0)) {
                        showMessage("Błąd urządzenia kryptograficznego - aplikacja nie może odnaleźć modułu 'pkcs11wrapper.dll'.");
                    } else {
                        showMessage("Błąd urządzenia kryptograficznego.");
                    }
                    break;
                } catch (Throwable th) {
                    // Catches any other Throwable, including Errors other than
                    // UnsatisfiedLinkError, so a failure inside reloadCert still reaches the
                    // cleanup below.
                    if (logger != null) {
                        logger.log(Level.SEVERE, "Problem z odczytem certyfikatów", th);
                    }
                    showMessage("Błąd urządzenia kryptograficznego.");
                    break;
                }
            }

            // zamykanie okna
            SwingUtilities.invokeLater(new Runnable() {
                // Posted before the refresh runnable, so the wait dialog is gone before the combos
                // are rebuilt.
                public void run() {
                    pleaseWaitDialog.dispose();
                    pleaseWaitDialog = null;
                }
            });

            // Refills the combos through the checkbox handler, which does nothing unless this load
            // found certificates, then re-enables reload so the user can try again.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // wyświetlanie certyfikatów
                    rangeCheckBoxItemStateChanged(null);
                    // odblokowanie przycisku
                    reloadButton.setEnabled(true);
                }
            });
        }
    }
    
    /**
     * Shows an error on the event thread and blocks the worker until MessageDialogRunner.run
     * returns; if that fails, the failure is only logged.
     */
    private void showMessage(String msg) {
        try {
            SwingUtilities.invokeAndWait(new MessageDialogRunner(msg));
        } catch (Exception ex) {
            if (logger != null) {
                logger.log(Level.SEVERE, "Problem z komunikatem", ex);
            }
        }
    }
    
    /**
     * Runnable used by showMessage: it hides the wait dialog, then shows a decision dialog with
     * the given text and a different type argument from the empty-list prompt.
     */
    private class MessageDialogRunner implements Runnable {
        
        private String msg = null;
        
        public MessageDialogRunner(String msg) {
            this.msg = msg;
        }
        
        public void run() {
            // Needs pleaseWaitDialog to be set. showMessage is called only from the worker after
            // its first invokeLater was queued, and queued runnables run in order.
            pleaseWaitDialog.setVisible(false);
            messageDialog = DialogFactory.getDecisionDialog("Komunikat", msg, 1, true);
            messageDialog.setVisible(true);
        }
    }
}
