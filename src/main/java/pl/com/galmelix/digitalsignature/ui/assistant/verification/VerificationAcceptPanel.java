/*
 * Wizard step that shows the task's documents and their nested signatures as a tree, lets the user
 * tick signatures by clicking a box area beside each signature row, and shows a settings panel on
 * the right for the chosen signature. setTaskWrapper builds the tree model and selects the first
 * signature. Selecting a signature saves the previous settings panel back to its signature and
 * then replaces it with a new one. The settingsPanel field holds the panel currently in use, and
 * updateTaskWrapper saves it the same way. setTaskWrapper must run before isNextButton, which
 * reads the task.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObject;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.ui.assistant.AbstractTaskAssistantPanel;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

/**
 * Panel wyświetający drzewo obiektów i podpisów do weryfikacji.
 */
public class VerificationAcceptPanel 
        extends AbstractTaskAssistantPanel {
    /* Obsługiwane zadanie */
    private VerificationTask taskWrapper = null;
    /* Panel ustawień */
    private AbstractSettingsPanel settingsPanel = null;
    /* Model drzewa obiektów i podpisów */
    private DefaultTreeModel treeModel = null;

    /* Logger */
    private Logger logger = 
            Logger.getLogger(VerificationAcceptPanel.class.getName());


    /** 
     * Konstruktor, inicjalizacja elementów formularza.
     */
    public VerificationAcceptPanel() {
        super();
        // initComponents creates headerPanel and signatureTree, so the header and tree setup below
        // must come after it.
        initComponents();
        // Ustawianie panelu nagłówka
        headerPanel.setBackground(this.getBackground());
        // Replaces the GroupLayout set in initComponents, so the single header component fills the
        // whole header area.
        headerPanel.setLayout(new GridLayout(1, 1));
        headerPanel.add(getHeaderPanel());
        // Parametry drzewa
        signatureTree.setRootVisible(false);
        signatureTree.setCellRenderer(new VerificationTOTreeCellRenderer());
    }


    /**
     * Właściwość definiująca tytuł panelu.
     */
    protected String getTitle() {
        return ResourceManager.getString(VerificationAcceptPanel.class, "title");
    }


    /**
     * Właściwość definiująca opis panelu.
     */
    protected String getDescription() {
        return ResourceManager.getString(VerificationAcceptPanel.class, "description");
    }


    /**
     * Właściwość definiująca ikonę panelu.
     */
    protected Icon getIcon() {
        return ResourceManager.getImageByRelativePath("assistant/icon-assistant-step3.gif");
    }


    /** 
     * Inicjalizacja elementów formularza i ich rozmieszczenia.
     */
    private void initComponents() {
                // Builds every component and lays it out with GroupLayout: the header on top, and
                // below it the scrollable tree with rightPanel to its right.
                headerPanel = new JPanel();
                centerPanel = new JPanel();
                rightPanel = new JPanel();
                jScrollPane1 = new JScrollPane();
                signatureTree = new JTree();

                // The constructor later replaces this colour with the panel's own background.
                headerPanel.setBackground(new Color(255, 102, 0));
                headerPanel.setPreferredSize(new Dimension(100, 62));
                headerPanel.setRequestFocusEnabled(false);
                GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
                headerPanel.setLayout(headerPanelLayout);
                headerPanelLayout.setHorizontalGroup(
                    headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(0, 638, Short.MAX_VALUE)
                );
                headerPanelLayout.setVerticalGroup(
                    headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(0, 62, Short.MAX_VALUE)
                );

                rightPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                // Minimum and preferred sizes are the same, so the horizontal group keeps
                // rightPanel at 299 pixels wide while the tree's scroll pane takes up any extra
                // width.
                rightPanel.setMinimumSize(new Dimension(299, 323));
                rightPanel.setPreferredSize(new Dimension(299, 323));
                GroupLayout rightPanelLayout = new GroupLayout(rightPanel);
                rightPanel.setLayout(rightPanelLayout);
                rightPanelLayout.setHorizontalGroup(
                    rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(0, 293, Short.MAX_VALUE)
                );
                rightPanelLayout.setVerticalGroup(
                    rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(0, 328, Short.MAX_VALUE)
                );

                signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
                signatureTree.setFont(new Font("Arial", 0, 11));
                // Both listeners hand off to private methods; clicks toggle the tick and selection
                // changes swap the right-hand panel.
                signatureTree.addTreeSelectionListener(new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent evt) {
                        signatureTreeValueChanged(evt);
                    }
                });
                signatureTree.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent evt) {
                        signatureTreeMouseClicked(evt);
                    }
                });
                jScrollPane1.setViewportView(signatureTree);

                GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
                centerPanel.setLayout(centerPanelLayout);
                centerPanelLayout.setHorizontalGroup(
                    centerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, centerPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(rightPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                );
                centerPanelLayout.setVerticalGroup(
                    centerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(centerPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(centerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
                            .add(rightPanel, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE))
                        )
                );

                GroupLayout layout = new GroupLayout(this);
                this.setLayout(layout);
                layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.LEADING)
                    .add(headerPanel, GroupLayout.DEFAULT_SIZE, 638, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, centerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                );
                layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(centerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
            }

    /**
     * Reads the selection from the tree and never uses evt, so it can be called with null, as
     * setTaskWrapper does.
     */
    private void signatureTreeValueChanged(TreeSelectionEvent evt) {
        TreePath path = signatureTree.getSelectionPath();
        if (path != null) {
            // Pobieranie obiektu
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            Object object = node.getUserObject();
            if (object instanceof VerificationTaskObjectSignature) {
                VerificationTaskObjectSignature vtos = (VerificationTaskObjectSignature)object;
                // Zapisywanie ustawień
                if (settingsPanel != null) {
                    // Saves the settings of the signature that was shown before, before the panel
                    // is replaced; without this, its edits would be lost.
                    settingsPanel.updateObjectSignature();
                }
                // Tworzenie panelu
                if (vtos.getSignature().isPKCS7()) {
                    settingsPanel = new PKCS7SettingsPanel(vtos, getButtonStateListener());
                } else if (vtos.getSignature().isXAdES()) {
                    settingsPanel = new XAdESSettingsPanel(vtos, getButtonStateListener());
                }
                // GridLayout(1, 1) makes the single child fill rightPanel; removeAll first ensures
                // only one child is present.
                rightPanel.setLayout(new GridLayout(1, 1));
                rightPanel.removeAll();
                rightPanel.add(settingsPanel);
            } else if (object instanceof VerificationTaskObject) {
                VerificationTaskObject vto = (VerificationTaskObject)object;
                // A document with no signatures in this list gets a bold centred notice; a
                // document that has signatures leaves the right side empty.
                if (vto.getObjectSignatureList(false).length == 0) {
                    JLabel label = new JLabel("<html><b>W pliku nie znaleziono podpis\u00f3w do weryfikacji.</b></html>", JLabel.CENTER);
                    rightPanel.setLayout(new GridLayout(1, 1));
                    rightPanel.removeAll();
                    rightPanel.add(label);
                } else {
                    rightPanel.removeAll();
                }
            } else {
                // Rows that are neither a signature nor a document clear the right side.
                // settingsPanel still refers to the last signature panel, so updateTaskWrapper
                // would still save it.
                rightPanel.removeAll();
            }
        } else {
            rightPanel.removeAll();
        }
        // Refreshes the panel after its children were swapped, so the new right-hand content is
        // laid out and painted.
        updateUI();
    }

    private void signatureTreeMouseClicked(MouseEvent evt) {
        JTree tree = (JTree)evt.getComponent();
        int x = evt.getX();
        int y = evt.getY();
        // Pobieranie ścieżki
        TreePath path = tree.getPathForLocation(x, y);
        if (path != null) {
            // Path depth counts the hidden root: root is 1, a document is 2, a top-level signature
            // is 3, and each nested signature adds 1.
            int level = path.getPathCount();
            // Pobieranie obiektu
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            Object object = node.getUserObject();
            if (object instanceof VerificationTaskObjectSignature) {
                VerificationTaskObjectSignature vtos = (VerificationTaskObjectSignature)object;
                // The box is taken to start 8 pixels in and move 20 pixels per level below the
                // document. For example, a top-level signature (level 3) gives x1 = 28 and x2 =
                // 40, and a signature nested in it gives 48 to 60.
                int x1 = 8 + (level - 2) * 20;
                int x2 = x1 + 12;
                // Kliknięto na pole selekcji
                if ((x >= x1) && (x <= x2)) {
                    vtos.setSelected(! vtos.isSelected());
                }
                // Runs for every click on a signature row, so the wizard buttons are recomputed
                // after any change to a tick.
                changeButtonState();
                // Repaints so the renderer draws the new tick state straight away.
                tree.repaint();
            }
            updateUI();
        }
    }


    // Elementy formularza
    private JPanel centerPanel;
    private JPanel headerPanel;
    private JScrollPane jScrollPane1;
    private JPanel rightPanel;
    private JTree signatureTree;


    /**
     * Czy wyświetlać przycisk 'wstecz'.
     */
    public boolean isBackButton() {
        return true;
    }


    /**
     * Czy można wykonać kolejny krok kreatora.
     */
    public boolean isNextButton() {
        // Throws NullPointerException if setTaskWrapper has not been called yet, because
        // taskWrapper starts as null.
        return taskWrapper.isCompleteData();
    }


    /**
     * Czy można zakończyć kreatora.
     */
    public boolean isFinishButton() {
        return false;
    }


    /**
     * Czy użytkownik w tym momencie może wykonać zadanie.
     */
    public boolean isExecuteTask() {
        return false;
    }


    /**
     * Panel następny.
     */
    public AbstractTaskAssistantPanel getNextPanel() {
        // Creates a new final panel each time it is called.
        return new VerificationFinishPanel();
    }


    /**
     * Definiowanie obiektu TaskWrapper dla panelu.
     */
    public void setTaskWrapper(AbstractTask t) {
        // Any task that is not a VerificationTask fails here with ClassCastException.
        taskWrapper = (VerificationTask)t;

        // Tworzenie modelu drzewa
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Obiekty");
        treeModel = new DefaultTreeModel(root);
        // Dodawanie obiektów (dokumentów) i podpisów
        VerificationTaskObject[] objectArray = taskWrapper.getObjectArray();
        for (int i = 0; i < objectArray.length; i++) {
            // Obiekt
            VerificationTaskObject vto = objectArray[i];
            DefaultMutableTreeNode voNode = new DefaultMutableTreeNode(vto);
            root.add(voNode);
            // Podpis i elementy rozszerzające
            Iterator it = vto.getObjectSignatureTree().iterator();
            while (it.hasNext()) {
                VerificationTaskObjectSignature vtos = (VerificationTaskObjectSignature)it.next();
                addSignatureNode(voNode, vtos);
            }
        }
        signatureTree.setModel(treeModel);
        // Rozwijanie drzewa
        for (int i = 0; i < signatureTree.getRowCount(); i++) {
            signatureTree.expandRow(i);
        }

        // Zaznaczenie pierwszego podpisu
        DefaultMutableTreeNode node = root.getNextNode();
        while ((node != null) && (! (node.getUserObject() instanceof VerificationTaskObjectSignature))) {
            node = node.getNextNode();
        }
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            signatureTree.setSelectionPath(path);
            // Builds the right-hand settings panel for that first signature straight away; if the
            // tree has no signatures at all, nothing is selected and the right side stays as it
            // was.
            signatureTreeValueChanged(null);
        }
    }


    /*
     * Dodawanie węzłów drzewa dla podpisów.
     */
    private void addSignatureNode(DefaultMutableTreeNode node, VerificationTaskObjectSignature vtos) {
        // Dodaj podpis
        DefaultMutableTreeNode vtosNode = new DefaultMutableTreeNode(vtos);
        // Each nested signature becomes a child node one level deeper, which moves its click box
        // 20 pixels to the right.
        node.add(vtosNode);
        // Dodaj pozostałe
        Iterator it = vtos.getChilds().iterator();
        while (it.hasNext()) {
            VerificationTaskObjectSignature t = (VerificationTaskObjectSignature)it.next();
            addSignatureNode(vtosNode, t);
        }
    }

    /**
     * Aktualizuje zawartość obiektu zadania na podstawie zawartości panela.
     */
    public void updateTaskWrapper() {
        // Saves only the panel that is open now; other signatures were saved when the selection
        // moved away from them.
        if (settingsPanel != null) {
            settingsPanel.updateObjectSignature();
        }
    }

}
