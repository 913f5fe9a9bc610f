/*
 * Builds the PKCS#7 options page of the verification assistant around one
 * VerificationTaskObjectSignature held by the base class. The constructor reads that object and
 * its signature to fill the widgets: the signature summary, the detached data file, the time
 * source choices, the user time and the timestamp flag. The handlers keep the panel's userTime
 * field and the shown date text in step with the user's choices. A chosen data file is written to
 * the object at once, and the button-state listeners are then notified. The time source, user time
 * and target signature type are copied back only when updateObjectSignature is called.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.tasks.TimeSource;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.swing.dialog.DateTimeDialog;

/**
 * Panel opcji weryfikacji podpisu PKCS#7.
 *
 */
@SuppressWarnings("serial")
public class PKCS7SettingsPanel extends AbstractSettingsPanel {
	/**
	 * Logger.
	 */
	private Logger logger = 
		Logger.getLogger(PKCS7SettingsPanel.class.getName());
	
	/**
	 * Model źródła czasu do weryfikacji.
	 */
	private DefaultComboBoxModel timeSourceModel = null;
	
	/**
	 * Czas użytkownika do weryfikacji.
	 */
	private Date userTime = null;
	
	/**
	 * Konstruktor.
	 * 
	 * @param objectSignature Obiekt podpisu do zweryfikowania.
	 * @param buttonStateListenerMap Lista listenerów do odświeżania stanu przycisków.
	 */
	public PKCS7SettingsPanel(
		VerificationTaskObjectSignature objectSignature, 
		Map buttonStateListenerMap) {
		
		// The base constructor rejects a null objectSignature, so every later getObjectSignature()
		// call in this class gets a non-null value.
		super(objectSignature, buttonStateListenerMap);
		
		// This call must come first, because every widget field stays null until initComponents
		// creates it, and the steps below write to those widgets.
		initComponents();
		
		SignatureType signatureType = 
			objectSignature.getSignature().getSignatureType();
		
		// XAdES signatures are refused, so this panel only ever holds PKCS#7 variants; the
		// exception is raised after the widgets are already built.
		if (signatureType.isXAdES()) {
			throw new IllegalArgumentException("SignatureType is " + signatureType.getName());
		}
		
		SignatureWrapper signature = objectSignature.getSignature();
		// The HTML summary replaces the placeholder text "Info" in the label inside the scroll
		// pane.
		signatureInfoLabel.setText(
			CryptoHelper.getSignatureHTMLInfo(signature, 236));
		
		// When the signed data is embedded in the signature, no file can be chosen. For a detached
		// signature the chooser is enabled and shows any data reference the object already holds.
		if (signature.isDataInside()) {
			dataForSigTextField.setEnabled(false);
			dataForSigButton.setEnabled(false);
		} else {
			dataForSigTextField.setEnabled(true);
			dataForSigButton.setEnabled(true);
			
			if (objectSignature.getDataForSign() != null) {
				dataForSigTextField.setText(
					objectSignature.getDataForSign().toString());
			}
		}
		
		// The order of the choices is fixed. TIMESTAMP is first and appears only if the signature
		// carries a timestamp time. SYSTEM_TIME and USER_TIME are always present. SIGNING_TIME is
		// last and appears only if a signing time exists. Example: a signature with a signing time
		// but no timestamp gives SYSTEM_TIME, USER_TIME, SIGNING_TIME.
		timeSourceModel = 
			new DefaultComboBoxModel<>();
		
		if (signature.getTimeStampTime() != null) {
			timeSourceModel.addElement(TimeSource.TIMESTAMP);
		}
		
		timeSourceModel.addElement(TimeSource.SYSTEM_TIME);
		timeSourceModel.addElement(TimeSource.USER_TIME);
		
		if (signature.getSigningTime() != null) {
			timeSourceModel.addElement(TimeSource.SIGNING_TIME);
		}
		
		timeSourceComboBox.setModel(timeSourceModel);
		
		// Selects the entry equal to the object's stored source. If none matches, for example a
		// stored TIMESTAMP when the signature has no timestamp, the first added element stays
		// selected, because DefaultComboBoxModel selects its first element when it is added.
		for (int i = 0; i < timeSourceComboBox.getModel().getSize(); i++) {
			TimeSource timeSource = 
				(TimeSource) timeSourceComboBox.getModel().getElementAt(i);
			
			if (timeSource.equals(objectSignature.getTimeSource())) {
				timeSourceComboBox.setSelectedIndex(i);
				break;
			}
		}
		
		// This value is replaced by the handler call below for every source except USER_TIME,
		// which reloads the same stored time.
		userTime = objectSignature.getUserTime();
		
		// The checkbox starts from the object's timestamping flag. A PKCS7_T input overrides it,
		// so updateObjectSignature always yields PKCS7_T for such a signature.
		timestampCheckBox.setSelected(objectSignature.isTimeStampingProcess());
		
		// For PKCS7_T input the checkbox is ticked and cannot be changed.
		if (signatureType.equals(SignatureType.PKCS7_T)) {
			timestampCheckBox.setSelected(true);
			timestampCheckBox.setEnabled(false);
		}
		
		// Called directly so that the user time field and button always match the initial
		// selection. Selecting the index that is already selected fires no item event, so the
		// listener alone would not cover that case.
		timeSourceComboBoxItemStateChanged(null);
		
		// For embedded data the GroupLayout is dropped together with the components it refers to.
		// A single-cell GridLayout then shows a centred grey notice that the data is in the
		// signature file.
		if (objectSignature.getSignature().isDataInside()) {
			dataPanel.removeAll();
			dataPanel.setLayout(new GridLayout(1, 1));
			
			JLabel label =
				new JLabel("<html><font color='gray'>Dane w pliku podpisu.</font></html>", JLabel.CENTER);
			label.setPreferredSize(new Dimension(275, 23));
			dataPanel.add(label);
		}
	}
	
	/**
	 * Uaktualnia obiekt podpisu.
	 */
	public void updateObjectSignature() {
		// Only the time settings and the target type are written here. The detached data file was
		// already stored in the object when it was chosen.
		VerificationTaskObjectSignature objectSignature = getObjectSignature();
		
		objectSignature.setTimeSource(
			(TimeSource) timeSourceComboBox.getSelectedItem());
		
		// The stored value may be null when SYSTEM_TIME is selected. For SIGNING_TIME or TIMESTAMP
		// it is the signature's own time, copied in by the item handler.
		objectSignature.setUserTime(userTime);
		
		// A ticked checkbox means the verified signature should become PKCS7_T; otherwise the
		// target is plain PKCS7.
		if (timestampCheckBox.isSelected()) {
			objectSignature.setTargetSignatureType(SignatureType.PKCS7_T);
		} else {
			objectSignature.setTargetSignatureType(SignatureType.PKCS7);
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		// Creates, configures and lays out every widget. The constructor then replaces the
		// placeholder values with data from the signature object.
		jTextField1 = new javax.swing.JTextField();
		signatureInfoPanel = new javax.swing.JPanel();
		signatureInfoScrollPane = new javax.swing.JScrollPane();
		signatureInfoLabel = new javax.swing.JLabel();
		timeSourcePanel = new javax.swing.JPanel();
		timeSourceComboBox = new javax.swing.JComboBox<>();
		userTimeTextField = new javax.swing.JTextField();
		userTimeButton = new javax.swing.JButton();
		timeStampingPanel = new javax.swing.JPanel();
		timestampCheckBox = new javax.swing.JCheckBox();
		dataPanel = new javax.swing.JPanel();
		dataForSigTextField = new javax.swing.JTextField();
		dataForSigButton = new javax.swing.JButton();

		jTextField1.setText("jTextField1");

		// Minimum and preferred size are both set to 295 by 319, so the assistant lays this page
		// out at that size at least.
		setMinimumSize(new java.awt.Dimension(295, 319));
		setPreferredSize(new java.awt.Dimension(295, 319));
		signatureInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Informacje o podpisie", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 11)));
		signatureInfoScrollPane.setBorder(null);
		signatureInfoLabel.setFont(new java.awt.Font("Arial", 0, 11));
		signatureInfoLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		signatureInfoLabel.setText("Info");
		signatureInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		signatureInfoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 4, 4));
		signatureInfoScrollPane.setViewportView(signatureInfoLabel);

		org.jdesktop.layout.GroupLayout signatureInfoPanelLayout = new org.jdesktop.layout.GroupLayout(signatureInfoPanel);
		signatureInfoPanel.setLayout(signatureInfoPanelLayout);
		signatureInfoPanelLayout.setHorizontalGroup(
			signatureInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(signatureInfoScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
		);
		signatureInfoPanelLayout.setVerticalGroup(
			signatureInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(signatureInfoScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
		);
		timeSourcePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "\u0179r\u00f3d\u0142o czasu do weryfikacji", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 11)));
		timeSourceComboBox.setFont(new java.awt.Font("Arial", 0, 11));
		// The placeholder strings are replaced by the constructor's TimeSource model. The listener
		// is attached only after this model is set, so the handler, which casts the selection to
		// TimeSource, never receives these strings.
		timeSourceComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		// Swing sends this listener both a deselect event and a select event on each change. The
		// handler reads the current selection each time, so both calls give the same result.
		timeSourceComboBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				timeSourceComboBoxItemStateChanged(evt);
			}
		});

		// The text field is read-only; only the date dialog and the item handler change its text.
		userTimeTextField.setEditable(false);
		userTimeTextField.setFont(new java.awt.Font("Arial", 0, 11));
		userTimeButton.setFont(new java.awt.Font("Arial", 0, 11));
		userTimeButton.setText("Zmień");
		userTimeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				userTimeButtonActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout timeSourcePanelLayout = new org.jdesktop.layout.GroupLayout(timeSourcePanel);
		timeSourcePanel.setLayout(timeSourcePanelLayout);
		timeSourcePanelLayout.setHorizontalGroup(
			timeSourcePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(timeSourcePanelLayout.createSequentialGroup()
				.addContainerGap()
				.add(timeSourcePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(org.jdesktop.layout.GroupLayout.TRAILING, timeSourcePanelLayout.createSequentialGroup()
						.add(userTimeTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(userTimeButton))
					.add(timeSourceComboBox, 0, 239, Short.MAX_VALUE))
				.addContainerGap())
		);
		timeSourcePanelLayout.setVerticalGroup(
			timeSourcePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(timeSourcePanelLayout.createSequentialGroup()
				.add(timeSourceComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(timeSourcePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(userTimeButton)
					.add(userTimeTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
		);
		timeStampingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opcje PKCS#7", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 11)));
		timestampCheckBox.setFont(new java.awt.Font("Arial", 0, 11));
		timestampCheckBox.setText("Oznakuj czasem");
		timestampCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		timestampCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

		org.jdesktop.layout.GroupLayout timeStampingPanelLayout = new org.jdesktop.layout.GroupLayout(timeStampingPanel);
		timeStampingPanel.setLayout(timeStampingPanelLayout);
		timeStampingPanelLayout.setHorizontalGroup(
			timeStampingPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(timeStampingPanelLayout.createSequentialGroup()
				.addContainerGap()
				.add(timestampCheckBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE)
				.addContainerGap())
		);
		timeStampingPanelLayout.setVerticalGroup(
			timeStampingPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(org.jdesktop.layout.GroupLayout.TRAILING, timeStampingPanelLayout.createSequentialGroup()
				.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(timestampCheckBox)
				.addContainerGap())
		);
		dataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Podpisane dane", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 11)));
		// The path is shown read-only and is set only after a file is chosen through the button.
		dataForSigTextField.setEditable(false);
		dataForSigTextField.setFont(new java.awt.Font("Arial", 0, 11));
		dataForSigButton.setFont(new java.awt.Font("Arial", 0, 11));
		dataForSigButton.setText("Wskaż");
		dataForSigButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				dataForSigButtonActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout dataPanelLayout = new org.jdesktop.layout.GroupLayout(dataPanel);
		dataPanel.setLayout(dataPanelLayout);
		dataPanelLayout.setHorizontalGroup(
			dataPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(org.jdesktop.layout.GroupLayout.TRAILING, dataPanelLayout.createSequentialGroup()
				.addContainerGap()
				.add(dataForSigTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 176, Short.MAX_VALUE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(dataForSigButton))
		);
		dataPanelLayout.setVerticalGroup(
			dataPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(dataPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
				.add(dataForSigButton)
				.add(dataForSigTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
		);
		// The four titled panels are stacked top to bottom: signature info, data, time source,
		// then the timestamp option, which has a fixed height of 63. Leftover height goes to a
		// trailing gap.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
					.add(org.jdesktop.layout.GroupLayout.LEADING, signatureInfoPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(org.jdesktop.layout.GroupLayout.LEADING, dataPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(timeSourcePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(timeStampingPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(signatureInfoPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(dataPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(timeSourcePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(timeStampingPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 63, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	}//GEN-END:initComponents

	/**
	 * Opens a single-selection file dialog under the key "assistant.dataPanel". A cancelled dialog
	 * returns null and changes nothing.
	 */
	private void dataForSigButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dataForSigButtonActionPerformed
		OpenFileDialog dialog = 
			FileDialogFactory.getOpenFileDialog(
				OpenFileDialog.MODE_SINGLE_SELECTION, "assistant.dataPanel", null);
		
		dialog.setVisible(true);
		
		File f = dialog.getSelectedFile();
		if (f != null) {
			try {
				// Both arguments are evaluated before the setter runs. If resource conversion or
				// hashing throws, the object, the text field and the listeners stay untouched and
				// the error is only logged.
				getObjectSignature().setDataForSign(
					ResourceIdentifier.toResource(f), CryptoHelper.getHash(f));
				
				dataForSigTextField.setText(getObjectSignature().getDataForSign().toString());
				
				// The listeners are told that the data is now set, so the assistant's buttons can
				// be updated.
				changeButtonState();
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Problem ze wskazaniem danych.", ex);
			}
		}
	}//GEN-LAST:event_dataForSigButtonActionPerformed

	/**
	 * Wybranie daty przez użytkownika.
	 *
	 * @param evt
	 */
	private void userTimeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_userTimeButtonActionPerformed
		// The button is enabled only for USER_TIME. The dialog opens at the date in the text
		// field, parsed with the pattern "yyyy-MM-dd HH:mm:ss", or at the current time if the text
		// is empty or does not parse.
		Date tmpTime = null;
		
		try {
			tmpTime = DateTimeHelper.toDate(userTimeTextField.getText(), "yyyy-MM-dd HH:mm:ss");
		} catch (Exception ex) {
			tmpTime = new Date();
		}
		
		DateTimeDialog dialog = DialogFactory.getDateTimeDialog(tmpTime);
		dialog.setVisible(true);
		
		tmpTime = dialog.getDateTime();
		
		// A null result from the dialog leaves both the text and userTime unchanged. Otherwise
		// both take the picked time.
		if (tmpTime != null) {
			userTimeTextField.setText(DateTimeHelper.toString(tmpTime, "yyyy-MM-dd HH:mm:ss"));
			userTime = tmpTime;
		}
	}//GEN-LAST:event_userTimeButtonActionPerformed

	/**
	 * Zmiana źródła czasu.
	 *
	 * @param evt
	 */
	private void timeSourceComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_timeSourceComboBoxItemStateChanged
		// Sets userTime and the enabled state of the time controls for the selected source. The
		// value reaches the object only in updateObjectSignature.
		TimeSource timeSource = (TimeSource) timeSourceComboBox.getSelectedItem();
		
		// System time disables the controls and clears userTime, so the field shows nothing and a
		// null user time is later written to the object.
		if (timeSource.equals(TimeSource.SYSTEM_TIME)) {
			userTimeTextField.setEnabled(false);
			userTimeButton.setEnabled(false);
			
			userTime = null;
		} else {
			userTimeTextField.setEnabled(true);
			
			// Choosing USER_TIME reloads the object's stored time. A date picked earlier in the
			// dialog but not yet written by updateObjectSignature is therefore lost when the user
			// switches sources and returns.
			if (timeSource.equals(TimeSource.USER_TIME)) {
				userTime = getObjectSignature().getUserTime();
				
				userTimeButton.setEnabled(true);
			} else if (timeSource.equals(TimeSource.SIGNING_TIME)) {
				userTime = getObjectSignature().getSignature().getSigningTime();
				userTimeButton.setEnabled(false);
			} else if (timeSource.equals(TimeSource.TIMESTAMP)) {
				userTime = getObjectSignature().getSignature().getTimeStampTime();
				userTimeButton.setEnabled(false);
			}
				
			
			// For any source other than system time, a missing time falls back to now. Example:
			// USER_TIME with no stored time shows the current moment.
			if (userTime == null) {
				userTime = new Date();		
			}
		}
		
		// userTime can be null here only when SYSTEM_TIME was selected above.
		if (userTime != null) {
			userTimeTextField.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
		} else {
			userTimeTextField.setText(null);
		}
	}//GEN-LAST:event_timeSourceComboBoxItemStateChanged
	
	
	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.JButton dataForSigButton;
	private javax.swing.JTextField dataForSigTextField;
	private javax.swing.JPanel dataPanel;
	private javax.swing.JTextField jTextField1;
	private javax.swing.JLabel signatureInfoLabel;
	private javax.swing.JPanel signatureInfoPanel;
	private javax.swing.JScrollPane signatureInfoScrollPane;
	/**
	 * After construction the combo box holds only TimeSource values from timeSourceModel.
	 */
	private javax.swing.JComboBox timeSourceComboBox;
	private javax.swing.JPanel timeSourcePanel;
	private javax.swing.JPanel timeStampingPanel;
	/**
	 * The checkbox state decides the target type set in updateObjectSignature.
	 */
	private javax.swing.JCheckBox timestampCheckBox;
	private javax.swing.JButton userTimeButton;
	private javax.swing.JTextField userTimeTextField;
	// End of variables declaration//GEN-END:variables

}
