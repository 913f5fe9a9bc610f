/*
 * Swing dialog that shows the outcome of one signing task: a summary of the signature and
 * timestamp, certification path trees for the signer and the time-stamping authority, attribute
 * dialogs, a preview of the signed data and a text report. The constructor builds the widgets,
 * prepares both trees and the preview panel, and attaches the inherited viewer.
 * show(SignatureTaskInfoWrapper) then fills everything from the wrapper's SigningResultWrapper and
 * keeps the wrapper so the two attribute buttons can read it later. Filling runs in two guarded
 * stages, summary and preview; a failure in either is logged to the optional logger and the dialog
 * stays usable.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.signature;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.digitalsignature.ui.dialogs.AttributesInfoDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.tasks.AbstractTaskInfoDialog;
import pl.com.galmelix.digitalsignature.ui.tasks.CounterSignaturePanel;
import pl.com.galmelix.digitalsignature.ui.tasks.TaskHelper;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.digitalsignature.util.viewer.ViewerPanel;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Dialog pokazujący informacje o zadaniu składania podpisu.
 * @see pl.com.galmelix.digitalsignature.ui.tasks.signature.SignatureTaskInfoWrapper
 */
public class SignatureTaskInfoDialog extends AbstractTaskInfoDialog {

    /** Logger. */
    private Logger logger = null;
    /** Obiekt zawierający informacje o zadaniu. */
    private SignatureTaskInfoWrapper taskInfoWrapper = null;
    private JPanel bottomPanel;
    private JScrollPane certForSigScrollPane;
    private JTree certForSigTree;
    private JScrollPane certForTSScrollPane;
    private JTree certForTSTree;
    /**
     * Shows the data resource, or the signature file for a multiple signature when there is no
     * data; show leaves it unchanged when neither applies.
     */
    private JTextField dataToSignTextField;
    private JButton exitButton;
    private JButton helpButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    /**
     * Outer tabs, in order: signing result summary, signed data preview, signing report.
     */
    private JTabbedPane jTabbedPane2;
    /**
     * Inner tabs: index 0 holds the signature details and index 1 the timestamp details, which
     * show removes by that index when there is no valid timestamp.
     */
    private JTabbedPane jTabbedPane3;
    private JScrollPane reportScrollPane;
    private JTextArea reportTextArea;
    private JButton sigAttrButton;
    private JTextField signatureFileTextField;
    private JTextArea signingResultTextArea;
    private JTextField signingTimeTextField;
    private JTextArea timestampingResultTextArea;
    private JButton tsAttrButton;
    /**
     * Preview container: its GroupLayout from initComponents is replaced in the constructor, and
     * show swaps its single child on every call.
     */
    private JPanel viewPanel;

    /**
     * Konstruktor.
     * @param parent rodzic okna
     * @param modal czy okno modalne
     * @param logger <i>logger</i> (<code>null</code>, jeśli nie ma loggera)
     */
    public SignatureTaskInfoDialog(Frame parent, boolean modal, Logger logger) {
        // The title is read from the resource bundle keyed by this class, while the rest of the
        // labels are set as literals in initComponents.
        super(parent, modal, ResourceManager.getString(SignatureTaskInfoDialog.class, "title"));
        this.logger = logger;
        // Must run before the calls below, because initCertTree, viewPanel and the buttons are all
        // created here and would otherwise still be null.
        initComponents();
        setLocationByFrame(parent);
        HelpUtil.addHelpAction(this);

        // Both certification path trees go through the same inherited preparation before show
        // fills them with addCertList.
        initCertTree(certForSigTree);
        initCertTree(certForTSTree);

        // A 1x1 GridLayout replaces the empty GroupLayout set in initComponents, so whichever
        // single component show adds fills the whole preview tab without having to be registered
        // in any layout group.
        viewPanel.setLayout(new GridLayout(1, 1));
        // Reusing the report scroll pane's border gives the preview tab the same frame as the
        // report tab.
        viewPanel.setBorder(reportScrollPane.getBorder());

        // The inherited viewer is attached up front so the tab is not empty before show runs; show
        // removes it and adds it back as needed.
        viewPanel.add(viewer);
    }

    /**
     * Builds the whole widget tree and layouts, then packs the dialog; it creates every component
     * field, so nothing may touch those fields before it runs.
     */
    private void initComponents() {

        bottomPanel = new JPanel();
        helpButton = new JButton();
        exitButton = new JButton();
        jTabbedPane2 = new JTabbedPane();
        jPanel8 = new JPanel();
        jPanel13 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        signatureFileTextField = new JTextField();
        jScrollPane3 = new JScrollPane();
        timestampingResultTextArea = new JTextArea();
        dataToSignTextField = new JTextField();
        jScrollPane1 = new JScrollPane();
        signingResultTextArea = new JTextArea();
        signingTimeTextField = new JTextField();
        jTabbedPane3 = new JTabbedPane();
        jPanel14 = new JPanel();
        jPanel7 = new JPanel();
        certForSigScrollPane = new JScrollPane();
        certForSigTree = new JTree();
        sigAttrButton = new JButton();
        jPanel15 = new JPanel();
        jPanel10 = new JPanel();
        certForTSScrollPane = new JScrollPane();
        certForTSTree = new JTree();
        tsAttrButton = new JButton();
        jPanel11 = new JPanel();
        viewPanel = new JPanel();
        jPanel12 = new JPanel();
        reportScrollPane = new JScrollPane();
        reportTextArea = new JTextArea();

        // Closing the window disposes of it, the same as the close button does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // Font style 0 is Font.PLAIN; the same 11-point plain Arial is used on nearly every widget
        // below.
        helpButton.setFont(new Font("Arial", 0, 11));
        helpButton.setText("Pomoc");
        helpButton.setPreferredSize(new Dimension(80, 23));
        // Each button forwards to a private handler method, which keeps the listener bodies to a
        // single call.
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        exitButton.setFont(new Font("Arial", 0, 11));
        exitButton.setText("Zamknij");
        exitButton.setPreferredSize(new Dimension(80, 23));
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        // Help sits on the left and close on the right: the gap between them prefers 610 pixels
        // but may grow without limit, so extra width always pushes the close button to the right
        // edge.
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 610, Short.MAX_VALUE)
                .add(exitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, bottomPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(exitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Only the tab captions get the font here; the tab contents set their own fonts.
        jTabbedPane2.setFont(new Font("Arial", 0, 11));

        jLabel1.setFont(new Font("Arial", 0, 11));
        jLabel1.setText("Podpis");

        jLabel2.setFont(new Font("Arial", 0, 11));
        jLabel2.setText("Podpisane dane   ");

        jLabel3.setFont(new Font("Arial", 0, 11));
        jLabel3.setText("Czas złożenia podpisu");

        jLabel4.setFont(new Font("Arial", 0, 11));
        jLabel4.setText("Wynik składania podpisu");

        jLabel5.setFont(new Font("Arial", 0, 11));
        jLabel5.setText("Oznaczenie czasem podpisu   ");

        signatureFileTextField.setEditable(false);
        signatureFileTextField.setFont(new Font("Arial", 0, 11));

        // The read-only result areas get an explicit background color and a 4-pixel inner padding,
        // with word wrapping so long status texts break between words.
        timestampingResultTextArea.setBackground(new Color(236, 233, 216));
        timestampingResultTextArea.setEditable(false);
        timestampingResultTextArea.setFont(new Font("Arial", 0, 11));
        timestampingResultTextArea.setLineWrap(true);
        timestampingResultTextArea.setWrapStyleWord(true);
        timestampingResultTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jScrollPane3.setViewportView(timestampingResultTextArea);

        dataToSignTextField.setEditable(false);
        dataToSignTextField.setFont(new Font("Arial", 0, 11));

        signingResultTextArea.setBackground(new Color(236, 233, 216));
        signingResultTextArea.setEditable(false);
        // Style 1 is Font.BOLD, so the signing status text stands out from the plain timestamp
        // text.
        signingResultTextArea.setFont(new Font("Arial", 1, 11));
        signingResultTextArea.setLineWrap(true);
        signingResultTextArea.setWrapStyleWord(true);
        signingResultTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jScrollPane1.setViewportView(signingResultTextArea);

        signingTimeTextField.setEditable(false);
        signingTimeTextField.setFont(new Font("Arial", 0, 11));

        // Two columns: labels on the left and read-only fields on the right; the fields prefer 592
        // pixels and widen with the panel.
        GroupLayout jPanel13Layout = new GroupLayout(jPanel13);
        jPanel13.setLayout(jPanel13Layout);
        jPanel13Layout.setHorizontalGroup(
            jPanel13Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel13Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel13Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel4)
                    .add(jPanel13Layout.createSequentialGroup()
                        .add(jPanel13Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel5)
                            .add(jLabel3)
                            .add(jLabel2)
                            .add(jLabel1))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel13Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(signatureFileTextField, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE)
                            .add(dataToSignTextField, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE)
                            .add(signingTimeTextField, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE)
                            .add(jScrollPane3))))
                .addContainerGap())
        );
        // Rows are aligned on the label baseline for the three one-line fields; the two text areas
        // are top-aligned with their labels and held at fixed heights of 48 and 32 pixels.
        jPanel13Layout.setVerticalGroup(
            jPanel13Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel13Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel13Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(signatureFileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel13Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(dataToSignTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel13Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(signingTimeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel13Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel4)
                    .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel13Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane3, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel5))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPane3.setFont(new Font("Arial", 0, 11));

        // The titled border names the signer's certification path that show loads into
        // certForSigTree.
        jPanel7.setBorder(BorderFactory.createTitledBorder(null, "Ścieżka certyfikacji certyfikatu użytego do złożenia podpisu", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));

        certForSigTree.setFont(new Font("Arial", 0, 11));
        certForSigScrollPane.setViewportView(certForSigTree);

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .add(certForSigScrollPane, GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel7Layout.createSequentialGroup()
                .add(certForSigScrollPane, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Minimum, preferred and maximum sizes are all 125x23, so the layout can neither stretch
        // nor shrink this button.
        sigAttrButton.setFont(new Font("Arial", 0, 11));
        sigAttrButton.setText("Atrybuty podpisu");
        sigAttrButton.setMaximumSize(new Dimension(125, 23));
        sigAttrButton.setMinimumSize(new Dimension(125, 23));
        sigAttrButton.setPreferredSize(new Dimension(125, 23));
        sigAttrButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sigAttrButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel14Layout = new GroupLayout(jPanel14);
        jPanel14.setLayout(jPanel14Layout);
        jPanel14Layout.setHorizontalGroup(
            jPanel14Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel14Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel14Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(sigAttrButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel14Layout.setVerticalGroup(
            jPanel14Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel14Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(sigAttrButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Added first, so the signature details are always at index 0 of jTabbedPane3.
        jTabbedPane3.addTab("Szczegóły podpisu", jPanel14);

        // Mirrors the signature details panel, but for the time-stamping authority's certificate
        // path.
        jPanel10.setBorder(BorderFactory.createTitledBorder(null, "Ścieżka certyfikacji dla certyfikatu urzędu znakowania czasem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));

        certForTSTree.setFont(new Font("Arial", 0, 11));
        certForTSScrollPane.setViewportView(certForTSTree);

        GroupLayout jPanel10Layout = new GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(
            jPanel10Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel10Layout.createSequentialGroup()
                .addContainerGap()
                .add(certForTSScrollPane, GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel10Layout.setVerticalGroup(
            jPanel10Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel10Layout.createSequentialGroup()
                .add(certForTSScrollPane, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Unlike sigAttrButton this button has no fixed sizes, so it takes the preferred size of
        // its text.
        tsAttrButton.setFont(new Font("Arial", 0, 11));
        tsAttrButton.setText("Atrybuty znacznika");
        tsAttrButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsAttrButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel15Layout = new GroupLayout(jPanel15);
        jPanel15.setLayout(jPanel15Layout);
        jPanel15Layout.setHorizontalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel15Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel15Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, jPanel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(tsAttrButton))
                .addContainerGap())
        );
        jPanel15Layout.setVerticalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel15Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tsAttrButton)
                .addContainerGap())
        );

        // Added second, at index 1, which is the index show removes when the signature has no
        // valid timestamp.
        jTabbedPane3.addTab("Szczegóły znacznika czasu pod podpisem", jPanel15);

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        // The summary panel spans the full width, while the inner tabs have fixed 10-pixel gaps on
        // both sides.
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel13, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jPanel8Layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jTabbedPane3, GroupLayout.DEFAULT_SIZE, 745, Short.MAX_VALUE)
                .add(10, 10, 10))
        );
        // The summary keeps its preferred height and the inner tabs take all remaining vertical
        // space.
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel8Layout.createSequentialGroup()
                .add(jPanel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTabbedPane3, GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Summary tab, index 0 of the outer tabs.
        jTabbedPane2.addTab("Wynik składania podpisu", jPanel8);

        // The preferred size matches the report scroll pane's preferred 745x421, so the preview
        // tab and the report tab size the same.
        viewPanel.setPreferredSize(new Dimension(745, 421));

        GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
        viewPanel.setLayout(viewPanelLayout);
        // Only a size placeholder; the constructor replaces this layout before any child is added.
        viewPanelLayout.setHorizontalGroup(
            viewPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 745, Short.MAX_VALUE)
        );
        viewPanelLayout.setVerticalGroup(
            viewPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 421, Short.MAX_VALUE)
        );

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .add(viewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .add(viewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Preview tab; its content is chosen in the second stage of show.
        jTabbedPane2.addTab("Treść podpisanych danych", jPanel11);

        // The report is read-only and set in full by show.
        reportTextArea.setEditable(false);
        reportTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        reportScrollPane.setViewportView(reportTextArea);

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel12Layout.createSequentialGroup()
                .addContainerGap()
                .add(reportScrollPane, GroupLayout.DEFAULT_SIZE, 745, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel12Layout.createSequentialGroup()
                .addContainerGap()
                .add(reportScrollPane, GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Report tab, last of the three outer tabs.
        jTabbedPane2.addTab("Przebieg składania podpisu", jPanel12);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The button bar spans the full width and the tabs sit 10 pixels from the left edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jTabbedPane2, GroupLayout.DEFAULT_SIZE, 770, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jTabbedPane2, GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Because the dialog is not resizable, the size computed by pack from these preferred
        // sizes is the size the user gets.
        pack();
    }

    /**
     * Relies on show having stored taskInfoWrapper; show enables this button only when a timestamp
     * result exists and has a non-empty attribute array, which is what this chain dereferences.
     */
    private void tsAttrButtonActionPerformed(ActionEvent evt) {
        AttributesInfoDialog dialog =
                DialogFactory.getAttributesInfoDialog(
                "Atrybuty znacznika",
                taskInfoWrapper.getSigningResult().getTimeStampingWrapper().getAttributes());

        dialog.setVisible(true);

    }

    /**
     * Same pattern for the signature itself; show enables it only when the signing result has at
     * least one attribute.
     */
    private void sigAttrButtonActionPerformed(ActionEvent evt) {
        AttributesInfoDialog dialog =
                DialogFactory.getAttributesInfoDialog(
                "Atrybuty podpisu",
                taskInfoWrapper.getSigningResult().getAttributes());

        dialog.setVisible(true);
    }

    private void helpButtonActionPerformed(ActionEvent evt) {
        HelpUtil.showHelp(this);
    }

    /**
     * Disposes of the dialog, matching the default close operation set in initComponents.
     */
    private void exitButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Ustawia dane do wyświetlenia.
     * @param taskInfoWrapper obiekt zawierający dane do wyświetlenia
     */
    public void show(SignatureTaskInfoWrapper taskInfoWrapper) {

        // Every later step dereferences the signing result, so both the wrapper and its result are
        // validated before anything is stored or shown.
        ParameterValidator.assertNotNull("taskInfoWrapper", taskInfoWrapper);
        ParameterValidator.assertNotNull("taskInfoWrapper.getSigningResult()", taskInfoWrapper.getSigningResult());

        // Kept in a field because the attribute button handlers read it after show has returned.
        this.taskInfoWrapper = taskInfoWrapper;

        SigningResultWrapper signingResult = taskInfoWrapper.getSigningResult();

        try {
            // Data resource takes priority; only when it is missing and the task is a multiple
            // signature does the signature file stand in as the signed data.
            if (signingResult.getDataToSign() != null) {
                dataToSignTextField.setText(
                        ResourceIdentifier.toResource(signingResult.getDataToSign()).toString());
            } else if (taskInfoWrapper.isMultipleSignature() && signingResult.getSignatureFile() != null) {
                dataToSignTextField.setText(
                        ResourceIdentifier.toResource(signingResult.getSignatureFile()).toString());
            }

            // Unlike the data field, this one is cleared explicitly when there is no signature
            // file, so an earlier value does not remain.
            if (signingResult.getSignatureFile() != null) {
                signatureFileTextField.setText(
                        ResourceIdentifier.toResource(
                        signingResult.getSignatureFile()).toString());
            } else {
                signatureFileTextField.setText(null);
            }

            // Status text comes from the task wrapper, not from the signing result.
            signingResultTextArea.setText(
                    taskInfoWrapper.getStatusDescription());
            // A time is shown only for a non-failed result that has one, formatted as hours,
            // minutes and seconds followed by day, month and year; otherwise the field is not
            // touched.
            if (signingResult.getResult() != SigningResultWrapper.RESULT_FAILURE && signingResult.getTime() != null) {
                signingTimeTextField.setText(DateTimeHelper.toString(signingResult.getTime(), "HH:mm:ss dd-MM-yyyy"));
            }
            // Fills the signer's path tree, which is shown in the scroll pane passed in.
            addCertList(signingResult.getCertPath(), certForSigTree, certForSigScrollPane);

            TimeStampingResultWrapper timeStampingWrapper =
                    signingResult.getTimeStampingWrapper();
            // Only a timestamp with RESULT_OK counts; a missing wrapper and any other result both
            // take the else branch.
            if (timeStampingWrapper != null &&
                    timeStampingWrapper.getResult() == TimeStampingResultWrapper.RESULT_OK) {
                timestampingResultTextArea.setText(
                        "Dokument został oznaczony czasem o: " +
                        DateTimeHelper.toString(timeStampingWrapper.getTime(), "HH:mm:ss dd-MM-yyyy"));
                addCertList(timeStampingWrapper.getCertPath(), certForTSTree, certForTSScrollPane);
            } else {
                // Without a valid timestamp the timestamp details tab is dropped; the count check
                // avoids removing a nonexistent index when show runs again after the tab is
                // already gone.
                timestampingResultTextArea.setText(
                        "Dokument nie został oznaczony czasem.");
                if (jTabbedPane3.getTabCount() > 1) {
                    jTabbedPane3.removeTabAt(1);
                }
            }

            // RESULT_NONE has no report of its own, so the status description fills the report tab
            // instead.
            if (signingResult.getResult() == SigningResultWrapper.RESULT_NONE) {
                //Dla wyniku -1 zamiast raportu wyświetlany jest opis statusu zadania.
                reportTextArea.setText(taskInfoWrapper.getStatusDescription());
            } else {
                reportTextArea.setText(signingResult.getTextReport());
            }

            // Each attribute button is enabled only for a non-null, non-empty attribute array,
            // which keeps its handler from opening an empty dialog or dereferencing null.
            sigAttrButton.setEnabled(signingResult.getAttributes() != null &&
                    signingResult.getAttributes().length > 0);
            tsAttrButton.setEnabled(signingResult.getTimeStampingWrapper() != null &&
                    signingResult.getTimeStampingWrapper().getAttributes() != null &&
                    signingResult.getTimeStampingWrapper().getAttributes().length > 0);
        } catch (Throwable ex) {
            // Any error in the summary stage stops the rest of that stage and is only logged when
            // a logger was given; the preview stage below still runs.
            if (logger != null) {
                logger.log(Level.SEVERE, "Problem z podsumowaniem", ex);
            }
        }

        try {
            // Clears whatever an earlier call or the constructor left, so the panel holds at most
            // one child.
            viewPanel.removeAll();
            // Three cases: a data resource (plain or countersignature), a multiple signature
            // without data resource, or nothing to preview.
            if (signingResult.getDataToSign() != null) {

                File documentFile = ResourceIdentifier.toResource(signingResult.getDataToSign()).toFile();
                // A resource that cannot be turned into an existing local file gets the no-data
                // message instead of a preview.
                if (documentFile != null && documentFile.exists()) {
                    if (!taskInfoWrapper.isCounterSignature()) {
                        // With no stored hash the file cannot be compared, so only a warning is
                        // shown; otherwise the file is hashed again and opened only when both
                        // hashes match byte for byte.
                        if (taskInfoWrapper.getDataHash() == null) {
                            viewer.showMessage(
                                    "Nie można określić, czy plik z danymi niezostał zmieniony.");
                        } else {
                            byte[] currentHash = CryptoHelper.getHash(documentFile);
                            if (ByteArrayUtil.equals(taskInfoWrapper.getDataHash(), currentHash)) {

                                viewer.open(documentFile);
                            } else {
                                viewer.showMessage("Plik z danymi został zmieniony.");
                            }
                        }
                        // The viewer is added back in each outcome of this branch: opened file,
                        // changed-file warning or unknown-hash warning.
                        viewPanel.add(viewer);
                    } else {
                        //Podpis kontrsygnatury - trzeba go uzyskać z pliku z danymi

                        CounterSignatureWrapper counterSignatureWrapper =
                                SignatureHelper.getCounterSignatureWrapper(signingResult.getDataToSign(), null);

                        // A countersignature is shown in its own panel with the signature value,
                        // the countersigned signature and the data of the top signature.
                        CounterSignaturePanel panel = new CounterSignaturePanel();
                        panel.setSignatureValue(counterSignatureWrapper.getSignatureValue());

                        panel.setSignature(counterSignatureWrapper.getSignatureWrapper());

                        // Follows getParent links until one returns null; that top signature is
                        // the one that may carry the signed data.
                        SignatureWrapper signatureRoot = counterSignatureWrapper.getSignatureWrapper();
                        //Wyszukanie podpisu głównego
                        while (signatureRoot.getParent() != null) {
                            signatureRoot = signatureRoot.getParent();
                        }
                        // Embedded data is written to a temporary file so the panel can display
                        // it; detached data gets a message instead.
                        if (signatureRoot.isDataInside()) {
                            File tempFile = TaskHelper.saveDataFileToTempFile(signatureRoot);

                            panel.setData(tempFile);
                        } else {
                            panel.setDataMessage("Brak danych w pliku z podpisem");
                        }

                        viewPanel.add(panel);
                    }
                } else {
                    viewer.showMessage("Brak pliku z danymi do prezentacji.");
                    viewPanel.add(viewer);
                }
            } else if (taskInfoWrapper.isMultipleSignature()) {
                // The signature file is parsed, and the first signature's embedded data is written
                // to a temporary file for display.
                SignatureWrapper[] signatureList =
                        SignatureHelper.getSignature(signingResult.getSignatureFile());
                // For a null or empty list nothing is added, so the preview tab stays blank.
                if (signatureList != null && signatureList.length > 0) {
                    File tempFile = TaskHelper.saveDataFileToTempFile(signatureList[0]);
                    // This local ViewerPanel shadows the inherited viewer field, so the field is
                    // left untouched in this branch.
                    ViewerPanel viewer = new ViewerPanel(
                            true, true,
                            Logger.getLogger(ViewerPanel.class.getName()));
                    viewer.open(tempFile);
                    viewPanel.add(viewer);
                }

            } else {
                // Neither data resource nor multiple signature: only a message is shown.
                viewer.showMessage("Brak pliku z danymi do prezentacji.");
                viewPanel.add(viewer);
            }
        } catch (Throwable ex) {
            // Any failure while building the preview, such as hashing, parsing or writing the
            // temporary file, discards partial content and shows a single error message in the
            // viewer instead.
            viewPanel.removeAll();
            viewer.showMessage("Nie można wyświetlić danych.");
            viewPanel.add(viewer);
            if (logger != null) {
                logger.log(Level.SEVERE, "Problem z podsumowaniem", ex);
            }
        }
    }
}
