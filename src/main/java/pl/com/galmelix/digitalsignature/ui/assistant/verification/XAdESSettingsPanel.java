/*
 * Settings page for one XAdES signature in a verification task: it shows the signature's details
 * and lets the user point at signed data kept outside the signature, choose the time source for
 * verification and choose a target XAdES format. The constructor builds the widgets with
 * initComponents, then fills them from the VerificationTaskObjectSignature held by the superclass.
 * Time source, user time and format stay in the widgets and the userTime field until
 * updateObjectSignature copies them back. Choosing the data folder, by contrast, writes the data
 * reference and its hash into the signature object at once.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.tasks.TimeSource;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.OpenFolderDialog;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.swing.dialog.DateTimeDialog;

public class XAdESSettingsPanel extends AbstractSettingsPanel {

    /**
     * Used only to record failures while pointing at the signed data.
     */
    private Logger logger = Logger.getLogger(XAdESSettingsPanel.class.getName());

    /**
     * Holds just the time sources that apply to this signature; built in the constructor.
     */
    private DefaultComboBoxModel timeSourceModel = null;
    /**
     * Time that updateObjectSignature stores as the user time; null while system time is selected,
     * otherwise set by the time-source listener or the date dialog.
     */
    private Date userTime = null;

    private JButton dataForSigButton;
    private JTextField dataForSigTextField;
    private JPanel dataPanel;
    private JComboBox formatComboBox;
    private JLabel signatureInfoLabel;
    private JPanel signatureInfoPanel;
    private JScrollPane signatureInfoScrollPane;
    private JComboBox timeSourceComboBox;
    private JPanel timeSourcePanel;
    private JButton userTimeButton;
    private JTextField userTimeTextField;
    private JPanel xadesFormatPanel;


    public XAdESSettingsPanel(VerificationTaskObjectSignature objectSignature, Map buttonStateListenerMap) {
        super(objectSignature, buttonStateListenerMap);
        // Must run before anything below, which reads and changes the widgets it creates.
        initComponents();

        SignatureType signatureType = objectSignature.getSignature().getSignatureType();
        // Only non-PKCS7 types get past this check; the format choices further down cover
        // XAdES_BES, XAdES_T and XAdES_C.
        if (signatureType.isPKCS7()) throw new IllegalArgumentException("SignatureType is " + signatureType.getName());

        // The info label below receives HTML text built by CryptoHelper from this signature.
        SignatureWrapper signature = objectSignature.getSignature();

        // Informacje o podpisie
        signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(signature, 236));

        // Dane do podpisu
        if (signature.isDataInside()) {
            // Data carried inside the signature needs no external file, so both controls are
            // disabled; the panel content is replaced by a note at the end of the constructor.
            dataForSigTextField.setEnabled(false);
            dataForSigButton.setEnabled(false);
        }
        else {
            dataForSigTextField.setEnabled(true);
            dataForSigButton.setEnabled(true);
            // Shows a data reference set earlier on the signature object, if there is one.
            if (objectSignature.getDataForSign() != null) 
                dataForSigTextField.setText(objectSignature.getDataForSign().toString());
        }

        // Źródło czasu do weryfikacji
        this.timeSourceModel = new DefaultComboBoxModel();
        // Entries appear in this order, the first and last only when the signature carries that
        // time; e.g. a signature with a signing time but no time-stamp gets SYSTEM_TIME,
        // USER_TIME, SIGNING_TIME.
        if (signature.getTimeStampTime() != null) timeSourceModel.addElement(TimeSource.TIMESTAMP);
        timeSourceModel.addElement(TimeSource.SYSTEM_TIME);
        timeSourceModel.addElement(TimeSource.USER_TIME);
        if (signature.getSigningTime() != null) timeSourceModel.addElement(TimeSource.SIGNING_TIME);

        // Replaces the placeholder strings from initComponents; the listener casts entries to
        // TimeSource, so this must happen before any selection change.
        timeSourceComboBox.setModel(timeSourceModel);
        // Selects the stored time source if this signature offers it; otherwise the first entry
        // stays selected, as DefaultComboBoxModel selects the first element added.
        for (int i = 0; i < timeSourceComboBox.getModel().getSize(); i++) {
            TimeSource timeSource = (TimeSource) timeSourceComboBox.getModel().getElementAt(i);
            if (timeSource.equals(objectSignature.getTimeSource())) {
                timeSourceComboBox.setSelectedIndex(i);
                break;
            }
        }
        userTime = objectSignature.getUserTime();

        {
            // Opcje formatu
            DefaultComboBoxModel formatModel = null;
            // Offers only formats above the current one: XAdES_C gets an empty, disabled list,
            // XAdES_T gets the text entry or XAdES_C, and XAdES_BES gets the text entry, XAdES_T
            // or XAdES_C. The text entry is stored back as XAdES_BES by updateObjectSignature.
            if (signatureType.equals(SignatureType.XAdES_C)) {
                formatModel = new DefaultComboBoxModel();
                formatComboBox.setEnabled(false);
            }
            else if (signatureType.equals(SignatureType.XAdES_T))
                formatModel = new DefaultComboBoxModel(new Object[] {"bez zmian", SignatureType.XAdES_C});
            else if (signatureType.equals(SignatureType.XAdES_BES))
                formatModel = new DefaultComboBoxModel(new Object[] {"bez zmian", SignatureType.XAdES_T, SignatureType.XAdES_C});
            formatComboBox.setModel(formatModel);

            // Selects the entry matching the stored target type, where the text entry stands for
            // XAdES_BES; e.g. for an XAdES_BES signature with target XAdES_T, index 0 is the
            // string but the target is not XAdES_BES, so the loop goes on and stops at index 1.
            for (int i = 0; i < formatComboBox.getModel().getSize(); i++) {
                Object formatObject = formatComboBox.getModel().getElementAt(i);
                if (formatObject instanceof SignatureType) {
                    SignatureType type = (SignatureType) formatObject;
                    if (type.equals(objectSignature.getTargetSignatureType())) {
                        formatComboBox.setSelectedIndex(i);
                        break;
                    }
                } else {
                    if (objectSignature.getTargetSignatureType().equals(SignatureType.XAdES_BES)) { // Bez zmian
                        formatComboBox.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }

        // Called by hand with a null event, which the listener ignores, because setSelectedIndex
        // fires no item event when the wanted index is already selected, which would leave the
        // time field and button unset.
        timeSourceComboBoxItemStateChanged(null);


        // Swaps the data panel's text field and button for a centred grey note in a one-cell grid,
        // so the controls disabled above are no longer shown.
        if (objectSignature.getSignature().isDataInside()) {
            dataPanel.removeAll();
            dataPanel.setLayout(new GridLayout(1, 1));
            JLabel label = new JLabel("<html><font color='gray'>Dane w pliku podpisu.</font></html>", SwingConstants.CENTER);
            label.setPreferredSize(new Dimension(275, 23));
            dataPanel.add(label);
        }
    }

    /**
     * Writes the panel's choices back into the shared signature object; the signed-data reference
     * is not handled here because its button handler stores it at once.
     */
    @Override
    public void updateObjectSignature() {
        VerificationTaskObjectSignature objectSignature = getObjectSignature();

        // Źródło czasu
        objectSignature.setTimeSource((TimeSource) timeSourceComboBox.getSelectedItem());
        // For signing-time or time-stamp sources this holds the signature's own time, copied by
        // the listener, so that time is stored as the user time too.
        objectSignature.setUserTime(userTime);

        // Format
        Object formatObject = formatComboBox.getSelectedItem();
        // A SignatureType entry is stored as chosen; the text entry, or the null selection of an
        // XAdES_C signature's empty list, stores XAdES_BES.
        if (formatObject instanceof SignatureType) objectSignature.setTargetSignatureType((SignatureType) formatObject); 
        else objectSignature.setTargetSignatureType(SignatureType.XAdES_BES);
    }

    /**
     * Builds every widget, wires the listeners and lays out four titled sections stacked top to
     * bottom: signature info, signed data, time source and format. Models and texts set here are
     * placeholders that the constructor replaces.
     */
    private void initComponents() {
        xadesFormatPanel = new JPanel();
        formatComboBox = new JComboBox();
        timeSourcePanel = new JPanel();
        timeSourceComboBox = new JComboBox();
        userTimeTextField = new JTextField();
        userTimeButton = new JButton();
        signatureInfoPanel = new JPanel();
        signatureInfoScrollPane = new JScrollPane();
        signatureInfoLabel = new JLabel();
        dataPanel = new JPanel();
        dataForSigTextField = new JTextField();
        dataForSigButton = new JButton();

        setMinimumSize(new Dimension(295, 319));
        setPreferredSize(new Dimension(295, 319));
        xadesFormatPanel.setBorder(BorderFactory.createTitledBorder(null, "Opcje XAdES", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));

        formatComboBox.setFont(new Font("Arial", 0, 11));
        formatComboBox.setModel(new DefaultComboBoxModel(new String[] {"bez zmian", "XAdES-T", "XAdES-C"}));

        GroupLayout xadesFormatPanelLayout = new GroupLayout(xadesFormatPanel);
        xadesFormatPanel.setLayout(xadesFormatPanelLayout);
        xadesFormatPanelLayout.setHorizontalGroup(
            xadesFormatPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(xadesFormatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(formatComboBox, 0, 239, Short.MAX_VALUE)
                .addContainerGap())
        );
        xadesFormatPanelLayout.setVerticalGroup(
            xadesFormatPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(xadesFormatPanelLayout.createSequentialGroup()
                .add(formatComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        timeSourcePanel.setBorder(BorderFactory.createTitledBorder(null, "Źródło czasu do weryfikacji", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));

        timeSourceComboBox.setFont(new Font("Arial", 0, 11));
        timeSourceComboBox.setModel(new DefaultComboBoxModel(new String[] {"Item 1", "Item 2", "Item 3", "Item 4"}));
        // Registered before the constructor fills the model, so the constructor's own selection
        // changes already run the listener.
        timeSourceComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                XAdESSettingsPanel.this.timeSourceComboBoxItemStateChanged(evt);
            }
        });

        // Not editable: the time changes only through the dialog, and the button handler parses
        // this text back as the dialog's starting point.
        userTimeTextField.setEditable(false);
        userTimeTextField.setFont(new Font("Arial", 0, 11));

        userTimeButton.setFont(new Font("Arial", 0, 11));
        userTimeButton.setText("Zmień");
        userTimeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                XAdESSettingsPanel.this.userTimeButtonActionPerformed(evt);
            }
        });

        GroupLayout timeSourcePanelLayout = new GroupLayout(timeSourcePanel);
        timeSourcePanel.setLayout(timeSourcePanelLayout);
        timeSourcePanelLayout.setHorizontalGroup(
            timeSourcePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(timeSourcePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(timeSourcePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, timeSourcePanelLayout.createSequentialGroup()
                        .add(userTimeTextField, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(userTimeButton))
                    .add(timeSourceComboBox, 0, 239, Short.MAX_VALUE))
                .addContainerGap())
        );
        timeSourcePanelLayout.setVerticalGroup(
            timeSourcePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(timeSourcePanelLayout.createSequentialGroup()
                .add(timeSourceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(timeSourcePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(userTimeButton)
                    .add(userTimeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        signatureInfoPanel.setBorder(BorderFactory.createTitledBorder(null, "Informacje o podpisie", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));

        // No scroll-pane border, since the titled panel border already frames the info text.
        signatureInfoScrollPane.setBorder(null);

        signatureInfoLabel.setFont(new Font("Arial", 0, 11));
        signatureInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        signatureInfoLabel.setText("Info");
        signatureInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        signatureInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        signatureInfoScrollPane.setViewportView(signatureInfoLabel);

        GroupLayout signatureInfoPanelLayout = new GroupLayout(signatureInfoPanel);
        signatureInfoPanel.setLayout(signatureInfoPanelLayout);
        signatureInfoPanelLayout.setHorizontalGroup(
            signatureInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
        );
        signatureInfoPanelLayout.setVerticalGroup(
            signatureInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
        );

        dataPanel.setBorder(BorderFactory.createTitledBorder(null, "Podpisane dane", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));

        // Read-only; only the data button handler fills it.
        dataForSigTextField.setEditable(false);
        dataForSigTextField.setFont(new Font("Arial", 0, 11));

        dataForSigButton.setFont(new Font("Arial", 0, 11));
        dataForSigButton.setText("Wskaż");
        dataForSigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                XAdESSettingsPanel.this.dataForSigButtonActionPerformed(evt);
            }
        });

        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, dataPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(dataForSigTextField, GroupLayout.DEFAULT_SIZE, 176, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(dataForSigButton))
        );
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(dataPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(dataForSigButton)
                .add(dataForSigTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Each section spans the full width; vertically the panels keep their preferred heights
        // and spare space goes below the last one.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(signatureInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(timeSourcePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, xadesFormatPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(signatureInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(dataPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(timeSourcePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(xadesFormatPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Asks for a folder rather than a file: the data file name recorded in the signature is
     * appended to it, e.g. folder docs and name report.xml give docs/report.xml on a system whose
     * separator is a slash.
     */
    private void dataForSigButtonActionPerformed(ActionEvent evt) {
        VerificationTaskObjectSignature objectSignature = getObjectSignature();

        String dataFileName = objectSignature.getSignature().getDataFileName();
        
        OpenFolderDialog dialog = FileDialogFactory.getOpenFolderDialog("assistant.dataPanel");
        dialog.setFolderForFile(dataFileName);
        dialog.setVisible(true);

        // A null folder leaves the signature object and the field unchanged.
        File f = dialog.getSelectedFolder();
        if (f != null) {
            try {
                f = new File(f.getAbsolutePath() + File.separator + dataFileName);
                
                // Both arguments are evaluated first, so if building the resource or hashing the
                // file throws, setDataForSign is never reached and the failure is only logged. On
                // success the reference and hash go straight into the signature object, before the
                // inherited changeButtonState is called.
                objectSignature.setDataForSign(ResourceIdentifier.toResource(f), CryptoHelper.getHash(f));
                dataForSigTextField.setText(objectSignature.getDataForSign().toString());
                changeButtonState();
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "Problem ze wskazaniem danych.", ex);
            }
        }
    }

    /**
     * Starts the date dialog from the time shown in the field, parsed with the same pattern used
     * for display; empty or unparsable text starts it at the current time instead.
     */
    private void userTimeButtonActionPerformed(ActionEvent evt) {
        Date tmpTime = null;
        try {
            tmpTime = DateTimeHelper.toDate(userTimeTextField.getText(), "yyyy-MM-dd HH:mm:ss");
        }
        catch (Exception ex) {
            tmpTime = new Date();
        }

        DateTimeDialog dialog = DialogFactory.getDateTimeDialog(tmpTime);

        dialog.setVisible(true);
        tmpTime = dialog.getDateTime();
        // A null result leaves the field and userTime as they were; otherwise both are updated
        // together.
        if (tmpTime != null) {
             userTimeTextField.setText(DateTimeHelper.toString(tmpTime, "yyyy-MM-dd HH:mm:ss"));
             userTime = tmpTime;
        }

    }

    /**
     * Runs on every item event, deselection as well as selection, and reads the current selection
     * each time, so the pair of events for one change ends in the same state.
     */
    private void timeSourceComboBoxItemStateChanged(ItemEvent evt) {
        TimeSource timeSource = (TimeSource) timeSourceComboBox.getSelectedItem();

        // System time needs no stored time: the controls are disabled, userTime is cleared and the
        // field is emptied below.
        if (timeSource.equals(TimeSource.SYSTEM_TIME)) {
            userTimeTextField.setEnabled(false);
            userTimeButton.setEnabled(false);
            userTime = null;
        }
        else {
            userTimeTextField.setEnabled(true);

            // User time restarts from the value saved in the signature object, so a time picked in
            // the dialog but not yet saved is dropped when switching to another source and back.
            if (timeSource.equals(TimeSource.USER_TIME)) {
                userTime = getObjectSignature().getUserTime();
                userTimeButton.setEnabled(true);
            }
            else if (timeSource.equals(TimeSource.SIGNING_TIME)) {
                userTime = getObjectSignature().getSignature().getSigningTime();
                userTimeButton.setEnabled(false);
            }
            else if (timeSource.equals(TimeSource.TIMESTAMP)) {
                userTime = getObjectSignature().getSignature().getTimeStampTime();
                userTimeButton.setEnabled(false);
            }
            // Any non-system source without a time, such as a user time never set, falls back to
            // the current time.
            if (userTime == null) userTime = new Date();
        }

        // The field mirrors userTime in the display pattern and is cleared only when system time
        // is selected.
        if (userTime != null) userTimeTextField.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
        else                  userTimeTextField.setText(null);

    }
}
