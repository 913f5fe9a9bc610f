/*
 * Shows a form whose widgets mirror a VerificationSettings object. params2Components copies the
 * settings into the widgets, changeState enables only the widgets that matter for the current
 * choices, and acceptButtonActionPerformed builds a new settings object from the widgets. The
 * combo boxes hold labels only, so the TIME_SOURCES and XADES_UPGRADES arrays translate between a
 * combo index and a value in both directions. Call setSettingsWrapper before showing the dialog
 * and getSettingsWrapper after it closes.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.digitalsignature.tasks.TimeSource;
import pl.com.galmelix.digitalsignature.tasks.VerificationSettings;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Ustawienia zadania weryfikacji: źródło czasu weryfikacji, rozszerzanie podpisów XAdES,
 * znakowanie czasem podpisów PKCS#7 i eksport podpisanych danych. Okno edytuje kopię
 * przekazanych ustawień; po OK getSettingsWrapper zwraca kopię zmienioną, w innym wypadku
 * ustawienia przekazane do okna.
 */
public class VerificationSettingsDialog extends AbstractDialog {

    /**
     * Combo index i stands for TIME_SOURCES[i], and the labels, the preselection and the accepted
     * value all go through this array, so reordering it stays consistent. Index 0, system time, is
     * the fallback when the settings hold no matching source.
     */
    private static final TimeSource[] TIME_SOURCES = { TimeSource.SYSTEM_TIME, TimeSource.TIMESTAMP,
            TimeSource.SIGNING_TIME, TimeSource.USER_TIME };
    /**
     * Uses the same index mapping for the XAdES upgrade level. A value not in this array,
     * including null, shows as index 0, XAdES_BES, and is saved as XAdES_BES on OK.
     */
    private static final SignatureType[] XADES_UPGRADES = { SignatureType.XAdES_BES,
            SignatureType.XAdES_T, SignatureType.XAdES_C };

    /**
     * Starts as default settings, so the constructor's params2Components has something to show
     * before setSettingsWrapper is called.
     */
    private VerificationSettings settings = new VerificationSettings();

    private JComboBox timeSourceComboBox;
    private JSpinner userTimeSpinner;
    private JComboBox xadesUpgradeComboBox;
    private JCheckBox pkcs7TimestampCheckBox;
    private JCheckBox exportCheckBox;
    private JTextField exportFolderField;
    private JButton exportFolderButton;
    private JCheckBox exportOnlySuccessCheckBox;

    /**
     * initComponents must run first because params2Components reads every widget. The dialog is
     * placed after initComponents has packed it, so its size is known when centring.
     */
    public VerificationSettingsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        addEscapeAction();
        setLocationByFrame(parent);
        HelpUtil.addHelpAction(this);
        params2Components();
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Ustawienia weryfikacji");
        setResizable(false);
        Font font = new Font("Arial", Font.PLAIN, 11);

        String[] timeLabels = new String[TIME_SOURCES.length];
        for (int i = 0; i < TIME_SOURCES.length; i++) {
            timeLabels[i] = TIME_SOURCES[i].getLabel();
        }
        timeSourceComboBox = new JComboBox(timeLabels);
        userTimeSpinner = new JSpinner(new SpinnerDateModel());
        userTimeSpinner.setEditor(new JSpinner.DateEditor(userTimeSpinner, "yyyy-MM-dd HH:mm:ss"));
        // Picking a time source re-runs changeState, which enables the spinner only for user time.
        timeSourceComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                changeState();
            }
        });

        String[] upgradeLabels = new String[XADES_UPGRADES.length];
        for (int i = 0; i < XADES_UPGRADES.length; i++) {
            upgradeLabels[i] = XADES_UPGRADES[i].getName();
        }
        xadesUpgradeComboBox = new JComboBox(upgradeLabels);
        pkcs7TimestampCheckBox = new JCheckBox("Oznacz czasem zweryfikowane podpisy PKCS#7");

        exportCheckBox = new JCheckBox("Eksportuj podpisane dane do folderu");
        exportFolderField = new JTextField(28);
        exportFolderButton = new JButton("...");
        exportOnlySuccessCheckBox = new JCheckBox("Tylko dane poprawnie zweryfikowanych podpisów");
        // Toggling export re-runs changeState, so the folder field, the browse button and the
        // only-success box follow the checkbox.
        exportCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                changeState();
            }
        });
        exportFolderButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportFolderButtonActionPerformed(evt);
            }
        });

        JPanel timePanel = titledPanel("Czas weryfikacji");
        addRow(timePanel, 0, new JLabel("Źródło czasu:"), timeSourceComboBox);
        addRow(timePanel, 1, new JLabel("Czas użytkownika:"), userTimeSpinner);

        JPanel upgradePanel = titledPanel("Podpisy");
        addRow(upgradePanel, 0, new JLabel("Rozszerz podpisy XAdES do:"), xadesUpgradeComboBox);
        // A null second component makes the first span both columns.
        addRow(upgradePanel, 1, pkcs7TimestampCheckBox, null);

        JPanel exportPanel = titledPanel("Eksport danych");
        addRow(exportPanel, 0, exportCheckBox, null);
        JPanel folderPanel = new JPanel(new BorderLayout(4, 0));
        folderPanel.add(exportFolderField, BorderLayout.CENTER);
        folderPanel.add(exportFolderButton, BorderLayout.EAST);
        // The folder field and the browse button share one row through a BorderLayout panel, so
        // the field takes the width and the button keeps its preferred size.
        addRow(exportPanel, 1, folderPanel, null);
        addRow(exportPanel, 2, exportOnlySuccessCheckBox, null);

        JButton acceptButton = new JButton(ResourceManager.getString("button.ok"));
        JButton cancelButton = new JButton(ResourceManager.getString("button.cancel"));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(acceptButton);
        buttonPanel.add(cancelButton);

        JPanel content = new JPanel(new GridBagLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        GridBagConstraints gc = new GridBagConstraints();
        // gridx stays 0 and gridy is left RELATIVE, so each panel is placed below the previous one
        // in the order added.
        gc.gridx = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1;
        gc.insets = new Insets(0, 0, 6, 0);
        content.add(timePanel, gc);
        content.add(upgradePanel, gc);
        content.add(exportPanel, gc);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Applied before pack, so the preferred sizes are computed with the 11-point font.
        // Components added later would keep their default font.
        setFontRecursively(getContentPane(), font);
        getRootPane().setDefaultButton(acceptButton);
        pack();
    }

    private static JPanel titledPanel(String title) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(title));
        return panel;
    }

    /**
     * Places one row at gridy row with gridx left RELATIVE, so the components go left to right.
     * With two components the first keeps its preferred width (weightx 0) and the second takes the
     * extra width.
     */
    private static void addRow(JPanel panel, int row, JComponent first, JComponent second) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = row;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(2, 4, 2, 4);
        gc.fill = GridBagConstraints.HORIZONTAL;
        if (second == null) {
            gc.gridwidth = 2;
            gc.weightx = 1;
            panel.add(first, gc);
        } else {
            panel.add(first, gc);
            gc.weightx = 1;
            panel.add(second, gc);
        }
    }

    /**
     * Every Swing component is a Container, so this recurses through the whole tree, including
     * panels nested in panels.
     */
    private static void setFontRecursively(java.awt.Container c, Font font) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            c.getComponent(i).setFont(font);
            if (c.getComponent(i) instanceof java.awt.Container) {
                setFontRecursively((java.awt.Container) c.getComponent(i), font);
            }
        }
    }

    /**
     * Only enables or disables. Values in disabled widgets stay as they are and are discarded on
     * OK.
     */
    private void changeState() {
        userTimeSpinner.setEnabled(TIME_SOURCES[timeSourceComboBox.getSelectedIndex()] == TimeSource.USER_TIME);
        exportFolderField.setEnabled(exportCheckBox.isSelected());
        exportFolderButton.setEnabled(exportCheckBox.isSelected());
        exportOnlySuccessCheckBox.setEnabled(exportCheckBox.isSelected());
    }

    private void params2Components() {
        // If no entry matches, including a null time source, index 0 is kept. For example,
        // TIMESTAMP gives index 1.
        int timeIdx = 0;
        for (int i = 0; i < TIME_SOURCES.length; i++) {
            if (settings.getTimeSource() != null && TIME_SOURCES[i].equals(settings.getTimeSource())) {
                timeIdx = i;
            }
        }
        timeSourceComboBox.setSelectedIndex(timeIdx);
        userTimeSpinner.setValue(settings.getUserTime() != null ? settings.getUserTime() : new Date());

        int upgradeIdx = 0;
        for (int i = 0; i < XADES_UPGRADES.length; i++) {
            if (XADES_UPGRADES[i] == settings.getXAdESUpgrade()) {
                upgradeIdx = i;
            }
        }
        xadesUpgradeComboBox.setSelectedIndex(upgradeIdx);
        pkcs7TimestampCheckBox.setSelected(settings.isPKCS7Timestamp());

        exportCheckBox.setSelected(settings.isDataExport());
        exportFolderField.setText(settings.getExportFolder());
        exportOnlySuccessCheckBox.setSelected(settings.isExportOnlySuccess());
        // Called explicitly because setSelected on a checkbox does not fire its ActionListener,
        // and the enabled states must match the loaded values.
        changeState();
    }

    private void exportFolderButtonActionPerformed(ActionEvent evt) {
        // The chooser opens at the folder currently typed in the field and allows directories
        // only. Cancelling leaves the field unchanged.
        JFileChooser chooser = new JFileChooser(exportFolderField.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File folder = chooser.getSelectedFile();
            exportFolderField.setText(folder.getAbsolutePath());
        }
    }

    /**
     * Eksport bez wskazanego folderu nie zamyka okna.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {
        // trim makes a whitespace-only folder count as empty. The dialog then stays open and the
        // stored settings are not touched.
        if (exportCheckBox.isSelected() && StringUtil.isEmpty(exportFolderField.getText().trim())) {
            exportFolderField.requestFocus();
            return;
        }
        // Built from the current settings, and this dialog writes only the fields set below. The
        // settings field itself is not replaced until the assignment at the end.
        VerificationSettings result = new VerificationSettings(settings);
        TimeSource timeSource = TIME_SOURCES[timeSourceComboBox.getSelectedIndex()];
        result.setTimeSource(timeSource);
        // The spinner value is kept only for user time. Any other source stores null, even if the
        // spinner holds a date.
        result.setUserTime(timeSource == TimeSource.USER_TIME ? (Date) userTimeSpinner.getValue() : null);
        result.setXAdESUpgrade(XADES_UPGRADES[xadesUpgradeComboBox.getSelectedIndex()]);
        result.setPKCS7Timestamp(pkcs7TimestampCheckBox.isSelected());
        // With export off, the folder and only-success are reset to null and false, whatever the
        // disabled widgets show.
        if (exportCheckBox.isSelected()) {
            result.setExportFolder(exportFolderField.getText().trim());
            result.setExportOnlySuccess(exportOnlySuccessCheckBox.isSelected());
        } else {
            result.setExportFolder(null);
            result.setExportOnlySuccess(false);
        }
        // The only place the field is replaced, so Cancel, Escape or closing the window leave
        // getSettingsWrapper returning the object that was passed in.
        settings = result;
        dispose();
    }

    /**
     * Ustawienia pokazywane w oknie; null zastępują ustawienia domyślne.
     */
    public void setSettingsWrapper(VerificationSettings settings) {
        // Refreshes the widgets at once, so this can be called before the dialog is shown.
        this.settings = (settings != null) ? settings : new VerificationSettings();
        params2Components();
    }

    public VerificationSettings getSettingsWrapper() {
        return settings;
    }
}
