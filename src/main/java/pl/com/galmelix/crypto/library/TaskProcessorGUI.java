/*
 * Runs signing, counter-signing, parallel PKCS#7 signing, verifying, time-stamping and eArchiwum
 * task items through a Swing window, one tree leaf at a time. prepareGUI builds the window, reads
 * certificates and sizes the password budget. doTaskList creates the adapters and starts
 * preparation, in which getNewLeaf picks the next unprocessed leaf and showDocument displays its
 * data. signAction passes the current leaf to a ThreadProcessor, while startSingleTask and
 * processFullThread run processSingleTask off the event thread, colour the leaf and release the
 * worker reference. Worker references and the close flag are swapped under synchro; once no leaf
 * remains, finishJob ends the run and the next action shows createSummary's report.
 */
package pl.com.galmelix.crypto.library;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.SELSInfo;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.PDFHelper;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.adapters.EArchiwumAdapter;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.TimeStampingAdapter;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.earchiwum.EArchiwumFile;
import pl.com.galmelix.crypto.library.gui.AbstractGUI;
import pl.com.galmelix.crypto.library.gui.IDisplayFailure;
import pl.com.galmelix.crypto.library.gui.LuxMed;
import pl.com.galmelix.crypto.library.gui.NewTaskGUI;
import pl.com.galmelix.crypto.library.gui.SummaryDialog;
import pl.com.galmelix.crypto.library.gui.TaskGUI;
import pl.com.galmelix.crypto.library.gui.listener.ITaskProcessorListener;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.helper.TaskListTreeNode;
import pl.com.galmelix.crypto.library.helper.Utils;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.texts.GeneralTexts;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.ui.dialogs.CertificateInfoDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.DecisionDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.digitalsignature.ui.tasks.CounterSignaturePanel;
import pl.com.galmelix.digitalsignature.ui.tasks.EArchiwumPanel;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.viewer.ViewerPanel;
import pl.com.galmelix.smime.SMimeFormatException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;
import pl.com.galmelix.x509.TimeStampingException;
import pl.com.galmelix.xml.XAdESTransformer;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.engine.XAdESHelper;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EArchiwumTaskItem;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.VerificationResult;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7ParallelSigningItem;
import pl.com.galmelix.xml.tasks.timestamping.AbstractTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingResult;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingTask;
import pl.com.galmelix.xml.tasks.xadescountersignature.XAdESCounterSigningItem;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * In this class we track and process tasks and tasks items in a sequence of
 * actions.
 *
 */
public class TaskProcessorGUI extends TaskProcessor implements ITaskProcessorListener {

    /**
     * Parses the task XML through the superclass, then stores the window size that prepareGUI
     * later reads back through getDimension for the new-style window.
     */
    public TaskProcessorGUI(String xml, Dimension dim) throws Exception {
        super(xml);
        setWindowDimension(dim);
    }
    
    /**
     * Works like the XML constructor but starts from an already built Settings object; the
     * dimension is kept for the new-style window created in prepareGUI.
     */
    public TaskProcessorGUI(Settings settings, Dimension dim) throws Exception {
        super(settings);
        setWindowDimension(dim);
    }

    /**
     * Lock for the handoff between closeWindow and releaseWorker. Both read or write processor,
     * processorAll and windowToClose inside it, so a close request is either acted on by
     * closeWindow at once or left for the finishing worker, and is not lost between the two.
     */
    private Object synchro = new Object();
    /**
     * True once no unprocessed leaf is left; isNextLeaf, startSingleTask, finishJob and
     * DisplayFailure set it. While it is true, nextAction and ommitAction show the summary and
     * close the window instead of moving to another leaf.
     */
    private boolean jobFinished = false;
    /**
     * Polled every 200 ms by prepareSingleTask after showDocument succeeds. Being private, it
     * changes only through setDocumentLoaded, so the wait ends when a caller of that method
     * reports the document as loaded.
     */
    private boolean documentLoaded = false;
    /**
     * Texts shown by setInfoText for a certificate whose qualified flag is true or false. They are
     * looked up once, when the class is loaded, and keep the text MessageManager returned at that
     * moment.
     */
    private final static String QUALIFIED_INFO = MessageManager.getMessage("QUALIFIED_INFO");
    private final static String NON_QUALIFIED_INFO = MessageManager.getMessage("NON_QUALIFIED_INFO");
    /**
     * Panels placed in the window by initViewer, one per leaf according to its kind. Each field
     * keeps its last instance while leaves of another kind are shown, so viewer can still hold the
     * panel of an earlier leaf, and it stays null until the first ordinary leaf is prepared.
     */
    private ViewerPanel viewer = null;
    private CounterSignaturePanel counterSignaturePanel = null;
    private EArchiwumPanel eArchiwumPanel = null;
    /**
     * Window created in prepareGUI; the other methods use it without a null check, so prepareGUI
     * must have run and returned a window before doTaskList or any action handler is called.
     */
    AbstractGUI gui = null;
    /**
     * Set through cancelProcess. processFullThread checks it before each leaf and stops, and
     * startSingleTask clears it after a single-item run so a later run does not see a stale
     * request.
     */
    private boolean cancelProcessing = false;
    /**
     * Created in doTaskList, each with its own PasswordHandler and the window as action listener.
     * signingAdapter serves all signing-type items, verifyingAdapter the verifying leaves and
     * eArchiwumAdapter the eArchiwum tasks.
     */
    SigningAdapter signingAdapter;
    VerifyingAdapter verifyingAdapter;
    EArchiwumAdapter eArchiwumAdapter;
    /**
     * Root of the task tree passed to doTaskList. Its children are tasks and their children are
     * task items; a verifying item has one child per signature, and that child is the leaf that
     * gets processed. addFailureLeaf adds failure notes as further children below a leaf.
     */
    TaskListTreeNode root;
    /**
     * Processor responsible for threading issues.
     */
    private ThreadProcessor processor = null;
    /**
     * Processor responsible for threading issues in "processing all tasks"
     * mode.
     */
    ThreadProcessorAll processorAll = null;
    /**
     * Set under synchro by closeWindow after the user confirms. It is volatile because
     * processSingleTask, startSingleTask and processFullThread read it outside the lock, on the
     * worker side, to stop after the current item.
     */
    private volatile boolean windowToClose = false;
    /**
     * Preview mode last used to open the document, so radioButtonPreviewAction can tell a real
     * change of mode from a repeated click on the same one.
     */
    private int activeViewer;
    /**
     * Becomes true after the first prepareSingleTask that reaches a leaf. In the new window it
     * stops the first leaf from being processed automatically, and it makes nextAction prepare
     * that leaf by hand first.
     */
    private boolean firstTaskDone = false;
    /**
     * Result of checkCertReadRequirements for this task list. In the new window it decides whether
     * certificates are read when the window opens, and in prepareSingleTask the sign action stays
     * disabled while it is true and no signing certificate with a known qualified flag is loaded.
     */
    private boolean certReadRequired = false;

    /**
     * Loads and prepares the GUI,reads certificates depending on the processed
     * tasks.
     *
     * @param taskList - list of tasks
     * @throws Exception
     */
    public AbstractGUI prepareGUI(TaskList taskList) throws Exception {
        // The class version string becomes the build label in the window title: for a version
        // "2.1" the label is "v2.1", appended at the gui.setTitle call. A null or empty version
        // leaves the configured label unchanged.
        String version = Utils.getClassVersions(TaskProcessorGUI.class);
        if (version != null && version.length() > 0) {
            //The build version shown in the title comes from the class versions.
            LibraryConfiguration.BUILD_VERSION = new StringBuilder("v").append(Utils.getClassVersions(TaskProcessorGUI.class)).toString();
        }

        //the old GUI can be forced by the settings
        if (settings.isOldGUISet()) {
            // Switching the new mode off here means the branch below chooses only between the
            // dedicated mode tested first and the old TaskGUI.
            LibraryConfiguration.setGUINewMode(false);
        }

        // Kept for the rest of the run; changeTssCert, changeSigningCert and selectCertificates
        // pass it to CertificateManager.
        this.taskList = taskList;
        
        certReadRequired = checkCertReadRequirements();

        // Three window variants. The dedicated mode tested first and the old window demand
        // certificates up front: if readCertificates reports NOT_READ or ERROR_OCCURED, the window
        // is disposed and null returned. The new window reads them only when certReadRequired is
        // set and gives up only on ERROR_OCCURED, so a user who reads no certificate still gets
        // the window and can pick one later through selectCertificates.
        if (LibraryConfiguration.isLuxmedMode()) {
            gui = new LuxMed();
            // getting certificate for signing and time stamping
            CertReadStatus status = readCertificates(gui, null, false);
            if (status == CertReadStatus.NOT_READ || status == CertReadStatus.ERROR_OCCURED) {
                gui.dispose();
                return null;
            }
        } else if (LibraryConfiguration.isGUInewMode()) {
            gui = new NewTaskGUI(getDimension());
            gui.setCardReadRequired(certReadRequired);
            if (certReadRequired) {
                if (readCertificates(null, null, true) == CertReadStatus.ERROR_OCCURED) {
                    gui.dispose();
                    return null;
                }
            }
        } else {
            gui = new TaskGUI();
            // getting certificate for signing and time stamping
            CertReadStatus status = readCertificates(gui, null, false);
            if (status == CertReadStatus.NOT_READ || status == CertReadStatus.ERROR_OCCURED) {
                gui.dispose();
                return null;
            }
        }
        
        // Only certificates whose qualified flag is known are passed to the window; a certificate
        // with a null flag stays in the processor for processing but is not displayed.
        if (signingCertificate != null && signingCertificate.getQualified() != null) {
            gui.setSigningCertificate(signingCertificate);
        }
        if (timeStampingCertificate != null && timeStampingCertificate.getQualified() != null) {
            gui.setTimeStampingCertificate(timeStampingCertificate);
        }

        gui.setPreviewMode(previewMode);

        // The tree model is built with the renderer's background colour for unselected cells, so
        // the node labels made by taskList2TreeModel match the renderer that will draw them.
        ComponentTreeCellRenderer rend = new ComponentTreeCellRenderer(false, false);
        DefaultTreeModel treeModel = Utils.taskList2TreeModel(taskList, rend.getBackgroundNonSelectionColor());

        SigningTask[] signingTasks;
        TimeStampingTask[] timeStampingTasks;
        VerifyingTask[] verifyingTasks;
        //We look for outer loops of all task list
        timeStampingTasks = taskList.getTimeStampingTasks();
        signingTasks = taskList.getSigningTasks();
        verifyingTasks = taskList.getVerifyingTasks();
        // These counts feed gui.setTasksCounts and the password budget. The budget counts one
        // password per time-stamping item, one per signing-type item, one more per plain signing
        // item for each timestamp or archival form of its task, and two per verifying item when a
        // timestamp form is requested.
        int timeStampingTasksNumber = timeStampingTasks.length;
        int signingTasksNumber = signingTasks.length;
        int verifyingTasksNumber = verifyingTasks.length;
        int timeStampingItemsNumber = 0;
        int verifyingItemsNumber = 0;
        int signingItemsNumber = 0;
        int passwordsNumber = 0;

        //Outer loop for time stamping tasks
        for (int i = 0; i < timeStampingTasksNumber; i++) {
            TimeStampingTask task = timeStampingTasks[i];
            timeStampingItemsNumber += task.getDataTimeStampingItems().length
                    + task.getSignatureTimeStampingItems().length;
        }

        //One password for each time stamping item
        passwordsNumber += timeStampingItemsNumber;

        //Outer loop for signing tasks
        for (int i = 0; i < signingTasksNumber; i++) {
            SigningTask task = signingTasks[i];
            // Plain signing items, XAdES counter-signature items and PKCS#7 parallel items all
            // count as signing items here; each of them gets its base password at the
            // passwordsNumber += signingItemsNumber step.
            signingItemsNumber += task.getSigningTaskItems().length
                    + task.getXAdESCounterSigningItems().length
                    + task.getPKCS7ParallelSigningItems().length;
            // A format name unknown to SignatureType adds no extra passwords here; processSingleTask
            // fails that item.
            SignatureType tmpSignatureType = SignatureType.getFromName(task.getFormat().getValue());
            //every TS-enabled mean one additional password     
            if (tmpSignatureType != null && tmpSignatureType.hasTimestamp()) {
                // Only plain signing items follow the task format. With a format that is both
                // timestamped and archival, a task of 3 plain items adds 3 + 3 here and 3 more as
                // base passwords, 9 in all.
                passwordsNumber += task.getSigningTaskItems().length;
            }
            //every archival form mean one additional password     
            if (tmpSignatureType != null && tmpSignatureType.isArchivalForm()) {
                passwordsNumber += task.getSigningTaskItems().length;
            }
            //For each counter sign task, one additionally password if requird
            for (int j = 0; j < task.getXAdESCounterSigningItems().length; j++) {
                XAdESCounterSigningItem item = task.getXAdESCounterSigningItems()[j];
                // A counter-signature item is judged by its own XAdES form, not the task format,
                // adding one password for a timestamp form and one for an archival form.
                tmpSignatureType = SignatureType.getFromName(item.getSignatureToCreate().getXAdESForm().getValue());
                if (tmpSignatureType.hasTimestamp()) {
                    passwordsNumber++;
                }
                //every archival form mean one additional password     
                if (tmpSignatureType.isArchivalForm()) {
                    passwordsNumber++;
                }
            }
        }

        passwordsNumber += signingItemsNumber;

        //Outer loop for verifying tasks
        for (int i = 0; i < verifyingTasksNumber; i++) {
            VerifyingTask task = verifyingTasks[i];

            verifyingItemsNumber += task.getVerifyingTaskItems().length;

            // Both the PKCS#7 and the XAdES form of the verifying task are resolved; if either
            // carries a timestamp, each verifying item adds 2 passwords, so a task of 4 items adds
            // 8. Items are counted here, not the signatures under them.
            SignatureType pkcs7SignatureType = SignatureType.getFromName(task.getPKCS7Form().getValue());
            SignatureType xadesSignatureType = SignatureType.getFromName(task.getXAdESForm().getValue());

            if (pkcs7SignatureType.hasTimestamp() || xadesSignatureType.hasTimestamp()) {
                //Two additional passwords for each verifying item
                passwordsNumber += 2 * task.getVerifyingTaskItems().length;
            }

        }

        gui.prepareTreeTask(rend, treeModel);
        gui.setTasksCounts(signingTasksNumber, signingItemsNumber,
                verifyingTasksNumber, verifyingItemsNumber,
                timeStampingTasksNumber, timeStampingItemsNumber);
        // The total goes to PasswordHandler as a class-wide maximum through a static call. With 2
        // time-stamping items and 3 plain signing items of a format with neither timestamp nor
        // archival form, the total is 2 + 3 = 5.
        PasswordHandler.setMaxPasswordCount(passwordsNumber);

        // Any signing-type item makes the window require a signing certificate; with only
        // verifying or time-stamping items the flag is left as the window set it.
        if (signingItemsNumber > 0) {
            gui.setSigningCertRequired(true);
        }

        // The window gets this processor as its action target before onInitializeGUI, and the info
        // line starts empty until prepareSingleTask fills it for the first leaf.
        gui.setTaskProcessorGUI(this);
        gui.setTitle(MessageManager.getMessage("MAIN_WINDOW_NAME") + LibraryConfiguration.BUILD_VERSION);
        gui.onInitializeGUI();
        gui.setInfoText("", 0);

        return gui;
    }

    /**
     * We fire the action of starting in the GUI.
     *
     * @param root
     */
    public void doTaskList(Object root) {
        // root must be the TaskListTreeNode root of the model built in prepareGUI. The adapters
        // must exist before any leaf is processed, because processSingleTask uses them directly.
        this.root = (TaskListTreeNode) root;
        signingAdapter = new SigningAdapter(new PasswordHandler());
        signingAdapter.addActionListener(gui);
        verifyingAdapter = new VerifyingAdapter(new PasswordHandler());
        verifyingAdapter.addActionListener(gui);
        eArchiwumAdapter = new EArchiwumAdapter(new PasswordHandler(), settings.getLocalStore());
        eArchiwumAdapter.addActionListener(gui);
        // The first task is prepared from another thread.
        PrepareSingleTask single = new PrepareSingleTask();
        single.start();
    }

    /**
     * Thread whose only step is posting the preparation to the Swing event thread. There
     * prepareSingleTask is repeated while it returns false, each time showing the failure summary
     * of the leaf that failed; every false return in this class marks that leaf processed first,
     * so the loop moves on until a leaf is shown or none is left, which returns true.
     */
    public class PrepareSingleTask extends Thread {

        public void run() {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    boolean result = false;
                    do {
                        result = prepareSingleTask();
                        if (!result) {
                            fillLabelSingleSummary(actualLeaf, result);
                        }
                    } while (!result);
                }
            });
        }
    }

    /**
     * Leaf currently shown or being processed. prepareSingleTask sets it, ommitAction moves it
     * while skipping, and signAction, ommitSingle, DisplayFailure and the PrepareSingleTask loop
     * read it.
     */
    private TaskListTreeNode actualLeaf = null;

    /**
     * Scans the tree in order and returns the first unprocessed leaf, or null when everything is
     * processed. Signing-type, time-stamping and eArchiwum items are leaves themselves, while
     * verifying items are searched one level deeper among their signatures. Each task visited, and
     * a verifying leaf when found, is expanded through showTaskInTree; with task A holding item 1
     * processed and item 2 not, the call expands A and returns item 2.
     */
    private TaskListTreeNode getNewLeaf() {
        for (int i = 0; i < root.getChildCount(); i++) {
            TaskListTreeNode child = (TaskListTreeNode) root.getChildAt(i);
            gui.showTaskInTree(child.getPath());
            for (int j = 0; j < child.getChildCount(); j++) {
                TaskListTreeNode taskItem = (TaskListTreeNode) child.getChildAt(j);
                if (taskItem.isSigning() || taskItem.isPKCS7Parallel() || taskItem.isXAdESCounterSignature()) {
                    if (!taskItem.isProcessed()) {
                        return taskItem;
                    }
                } else if (taskItem.isVerifying()) {
                    for (int k = 0; k < taskItem.getChildCount(); k++) {
                        TaskListTreeNode leaf = (TaskListTreeNode) taskItem.getChildAt(k);
                        if (!leaf.isProcessed()) {
                            gui.showTaskInTree(leaf.getPath());
                            return leaf;
                        }
                    }
                } else {
                    if (!taskItem.isProcessed()) {
                        return taskItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This is the same walk as getNewLeaf without touching the tree view. Items that are neither
     * signing-type, time-stamping nor eArchiwum count as pending only through an unprocessed child node.
     * When nothing is pending, jobFinished is set as well.
     */
    private boolean isNextLeaf() {
        for (int i = 0; i < root.getChildCount(); i++) {
            TaskListTreeNode child = (TaskListTreeNode) root.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                TaskListTreeNode taskItem = (TaskListTreeNode) child.getChildAt(j);
                if (taskItem.isSigning() || taskItem.isPKCS7Parallel() || taskItem.isXAdESCounterSignature() || taskItem.isAbstarctTimeStamping() || taskItem.isEArchiwumTask()) {
                    if (!taskItem.isProcessed()) {
                        return true;
                    }
                } else {
                    for (int k = 0; k < taskItem.getChildCount(); k++) {
                        TaskListTreeNode leaf = (TaskListTreeNode) taskItem.getChildAt(k);
                        if (!leaf.isProcessed()) {
                            return true;
                        }
                    }
                }
            }
        }
        jobFinished = true;
        return false;
    }

    // Method shows the document in the viewer and some additional information on
    // components
    public boolean showDocument(TaskListTreeNode taskItem) {

        // The preview mode is remembered so that radioButtonPreviewAction reopens the document
        // only on a real change. For URI signatures, failures are recorded inside
        // processSignatureToDisplay, and false is then returned.
        activeViewer = gui.getPreviewMode();
        // A loading message replaces the previous document while the new data is prepared; the
        // null check covers runs in which no ordinary leaf has created a ViewerPanel yet.
        if (viewer != null) {
            viewer.showMessage(MessageManager.getMessage("LOADING_DATA"));
        }

        // Signing waits until a document is shown while skipping stays possible; prepareSingleTask
        // decides later whether signing may be enabled.
        gui.enableSignAction(false);
        gui.enableOmitAction(true);

        if (taskItem.isSigning()) {
            SigningTaskItem item = taskItem.getSigningTaskItem();
            //File
            if (item.getDataToSign().getURI() != null) {
                URI u;
                try {
                    u = CommonUtils.createURIFromString(item.getDataToSign().getURI().getValue());
                } catch (Exception ex) {
                    this.abstractSigningTaskItemFailure(item, ex.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
                    addFailureLeaf(taskItem);
                    taskItem.setProcessed(true);
                    return false;
                }

                InputData tempIData = new InputData(u);
                // The local existence check is skipped for data that InputData reports as held in
                // server storage.
                if (!tempIData.isServerStorage() && !CommonUtils.isFileExists(u.getPath())) {
                    this.abstractSigningTaskItemFailure(item, MessageFormat.format(MessageManager.getMessage("CANNOT_OPEN_FILE"), u.getPath()), GeneralTexts.INT_CANNOT_OPEN_FILE);
                    addFailureLeaf(taskItem);
                    taskItem.setProcessed(true);
                    return false;
                }

                // The container is stored on the leaf before opening, so processSingleTask later
                // signs the same data the viewer shows; without a certificate of known
                // qualification the sign action stays off.
                taskItem.setDataContainer(tempIData);
                viewer.openDocument(taskItem.getDataContainer(), gui.getPreviewMode());
                if (signingCertificate == null || signingCertificate.getQualified() == null) {
                    gui.enableSignAction(false);
                }

                return true;
            } else {
                //Base64
                byte[] dataToDisplay = null;
                try {
                    // Inline data is Base64 decoded into memory; a decode error fails the item the
                    // same way as an unreadable URI.
                    dataToDisplay = new PublicProvider().b64ToBin(item.getDataToSign().getBase64Binary().getValue());
                } catch (Exception ex) {
                    this.abstractSigningTaskItemFailure(item, ex.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
                    addFailureLeaf(taskItem);
                    taskItem.setProcessed(true);

                    return false;
                }

                taskItem.setDataContainer(new InputData(dataToDisplay));
                viewer.openDocument(taskItem.getDataContainer(), gui.getPreviewMode());
                if (signingCertificate == null || signingCertificate.getQualified() == null) {
                    gui.enableSignAction(false);
                }

                return true;
            }
        } else if (taskItem.isVerifying()) {
            byte[] signatureBuffer = null;
            // The file branch relies on the signature wrapper that prepareSingleTask already
            // stored on the leaf to choose what to display.
            if (taskItem.getVerifyingTaskItem().getSignatureContainer().getURI() != null) {
                //URI
                processSignatureToDisplay(taskItem);

                return !taskItem.isProcessed();
            } else {

                //Base64
                byte[] dataToDisplay = null;
                URI u = null;

                try {
                    PublicProvider provider = new PublicProvider();
                    // Base64 container: the parser is chosen by the format of the item's first
                    // signature, and the list is searched for the element whose identifier equals,
                    // ignoring case, the ASCII form of the leaf's signature URI. No match is a
                    // verification failure with its own code.
                    signatureBuffer = provider.b64ToBin(taskItem.getVerifyingTaskItem().getSignatureContainer().getBase64Binary().getValue());
                    SignatureWrapper[] signatures = null;
                    if (taskItem.getVerifyingTaskItem().getSignatures()[0].getFormat().isXAdES()) {

                        //it's xades
                        signatures = SignatureHelper.getSignature(signatureBuffer);
                    } else {
                        signatures = SignatureHelper.getSignature_NonXAdES(signatureBuffer);
                    }
                    //Go through the list of signatures and take the one matching the requested URI
                    SignatureWrapper signature = null;
                    for (int i = 0; i < signatures.length; i++) {
                        if (signatures[i].getSignatureElement().equalsIgnoreCase(taskItem.getSignatureToVerify().getURI().toASCIIString())) {
                            signature = signatures[i];
                            break;
                        }
                    }

                    if (signature == null) {
                        String msg = MessageFormat.format(MessageManager.getMessage("INVALID_URI_REPRESENTED_SIGNATURE"),
                                taskItem.getSignatureToVerify().getURI());
                        this.verifyingSignatureFailure(taskItem.getSignatureToVerify(), msg, GeneralTexts.INT_INVALID_URI_REPRESENTED_SIGNATURE);
                        addFailureLeaf(taskItem);
                        taskItem.setProcessed(true);
                        return false;
                    }

                    taskItem.setSignatureWrapper(signature);

                    // Enveloping signature: the signed content is taken from the signature. ELS
                    // content is ASN.1 SELSInfo, which is decoded and re-encoded as UTF-8 XML so
                    // the viewer shows XML instead of raw ASN.1.
                    if (signature.isDataInside()) {
                        dataToDisplay = SignatureHelper.getSignedData(signature);

                        if ((signature.isELS())) {
                            SELSInfo els = (SELSInfo) ASN1Util.decode(SELSInfo.getTemplate(), dataToDisplay);
                            pl.com.galmelix.xml.els.SELSInfo opensc_els = pl.com.galmelix.xml.els.SELSInfo.decodeFromASN1(els);
                            dataToDisplay = opensc_els.encodeXML("", "UTF-8");
                        }

                        InputData tmpIData = new InputData(dataToDisplay);
                        taskItem.setDataContainer(tmpIData);
                    } else {
                        // Detached signature: the signed data comes from the request, Base64 first
                        // and its URI otherwise; when the request gives no signed data, no
                        // container is set here.
                        if (taskItem.getSignatureToVerify().getSignedData() != null) {
                            if (taskItem.getSignatureToVerify().getSignedData().getBase64Binary() != null) {
                                dataToDisplay = provider.b64ToBin(taskItem.getSignatureToVerify().getSignedData().getBase64Binary().getValue());
                                InputData tmpIData = new InputData(dataToDisplay);
                                taskItem.setDataContainer(tmpIData);
                            } else {
                                u = new URI(taskItem.getSignatureToVerify().getSignedData().getURI().getValue());
                                InputData tmpIData = new InputData(u);
                                taskItem.setDataContainer(tmpIData);
                            }
                        }
                    }
                } catch (ProviderException ex) {
                    // ProviderException keeps its own error code; any other error uses the
                    // unknown-exception code. Both end the leaf like a missing signature.
                    this.verifyingSignatureFailure(taskItem.getSignatureToVerify(), ex.getMessage(), ex.getCode());
                    addFailureLeaf(taskItem);
                    taskItem.setProcessed(true);
                    return false;
                } catch (Exception ex) {
                    this.verifyingSignatureFailure(taskItem.getSignatureToVerify(), ex.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
                    addFailureLeaf(taskItem);
                    taskItem.setProcessed(true);
                    return false;
                }
                viewer.openDocument(taskItem.getDataContainer(), gui.getPreviewMode());
            }

            return true;
        } else if (taskItem.isPKCS7Parallel()) {
            // The remaining kinds use their own display helpers, each of which records a failure
            // and marks the leaf processed before returning false.
            return processSignatureToDisplay(taskItem, taskItem.getPKCS7ParallelSigningItem());
        } else if (taskItem.isXAdESCounterSignature()) {
            return processXAdESSignatureToDisplay(taskItem, taskItem.getXAdESCounterSigningItem());
        } else if (taskItem.isDataTimeStamping()) {
            return processDataToDisplay(taskItem, taskItem.getDataTimeStampingItem());
        } else if (taskItem.isSignatureTimeStamping()) {
            // nothing is shown for a signature to stamp, so no document is awaited
            viewer.showMessage("");
            gui.setDocumentLoaded(true);
        } else if (taskItem.isEArchiwumTask()) {
            return processEArchiwumTaskToDisplay(taskItem);
        }

        return true;
    }

    /**
     * Prepares the next unprocessed leaf for the user, or ends the run. False means the leaf
     * failed during preparation and is already marked processed, so PrepareSingleTask tries the
     * next one; true means a leaf is shown, processing was started, or nothing is left. In the
     * shown callers it runs on the Swing event thread.
     */
    public boolean prepareSingleTask() {

        gui.clearGUI();

        // getNewLeaf also expands in the tree the task nodes it passes.
        TaskListTreeNode newItem = getNewLeaf();
        if (newItem != null) {
            // The panel for this leaf's kind is placed first; the failure paths below then clear
            // the viewer message.
            initViewer(newItem);

            actualLeaf = newItem;
            // A signing-type leaf without any signing certificate fails at once in the old
            // windows. The new window lets it through so the user can still select a certificate,
            // and in the manual path the sign action is kept off further down while
            // certReadRequired is set and no suitable certificate is loaded.
            if (newItem.isAbstarctSigning()) {
                if (signingCertificate == null) {
                    if (LibraryConfiguration.isGUInewMode()) {
                        //a missing signing certificate is not reported here in the new GUI
                    } else {
                        abstractSigningTaskItemFailure(newItem.getAbstractSigningItem(), MessageManager.getMessage("NO_PRIVATE_KEY_TO_SIGN"), GeneralTexts.INT_NO_PRIVATE_KEY_TO_SIGN);
                        addFailureLeaf(newItem);
                        newItem.setProcessed(true);
                        // Each preparation failure restores both buttons, blanks the viewer and
                        // clears temporary files before returning false, leaving the window ready
                        // for the next leaf.
                        gui.enableSignAction(true);
                        gui.enableOmitAction(true);
                        viewer.showMessage("");
                        CommonUtils.cleanTemp();
                        return false;
                    }
                }
                Utils.setHighlight((JLabel) newItem.getUserObject());
                manageStepPanels(newItem);
                gui.setCurrentDataDescription(newItem.getDataDescription());
                gui.setSignActionText(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage("SIGN"));

            } else if (newItem.isVerifying()) {
                // Both the verifying item and its signature leaf are highlighted, since the leaf
                // sits one level below the item.
                Utils.setHighlight((JLabel) ((TaskListTreeNode) newItem.getParent()).getUserObject());
                Utils.setHighlight((JLabel) newItem.getUserObject());
                gui.setSignActionText(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage("VERIFY"));
                SignatureWrapper signature = null;
                boolean getSignatureWrapperProblem = false;
                try {
                    // The signature is parsed before display so the steps and info text can
                    // describe it; if the request names a verifying certificate and the wrapper
                    // has no subject, the subject is taken from that certificate. Each listed
                    // exception keeps its code, anything else uses the unknown-exception code.
                    signature = _getSignatureWrapper(newItem);
                    setVerifyingCertificateToWrapper(newItem.getSignatureToVerify(), signature);
                    newItem.setSignatureWrapper(signature);
                } catch (TransportException e) {
                    getSignatureWrapperProblem = true;
                    this.verifyingSignatureFailure(newItem.getSignatureToVerify(), e.getMessage(), e.getCode());
                } catch (ProviderException e) {
                    getSignatureWrapperProblem = true;
                    this.verifyingSignatureFailure(newItem.getSignatureToVerify(), e.getMessage(), e.getCode());
                } catch (XMLDecoderException e) {
                    getSignatureWrapperProblem = true;
                    this.verifyingSignatureFailure(newItem.getSignatureToVerify(), e.getMessage(), e.getCode());
                } catch (TimeStampingException e) {
                    getSignatureWrapperProblem = true;
                    this.verifyingSignatureFailure(newItem.getSignatureToVerify(), e.getMessage(), e.getCode());
                } catch (EngineException e) {
                    getSignatureWrapperProblem = true;
                    this.verifyingSignatureFailure(newItem.getSignatureToVerify(), e.getMessage(), e.getCode());
                } catch (LibraryException e) {
                    getSignatureWrapperProblem = true;
                    this.verifyingSignatureFailure(newItem.getSignatureToVerify(), e.getMessage(), e.getCode());
                } catch (Exception e) {
                    getSignatureWrapperProblem = true;
                    this.verifyingSignatureFailure(newItem.getSignatureToVerify(), e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
                }

                if (getSignatureWrapperProblem) {
                    addFailureLeaf(newItem);
                    newItem.setProcessed(true);
                    gui.enableSignAction(true);
                    gui.enableOmitAction(true);
                    viewer.showMessage("");
                    CommonUtils.cleanTemp();
                    return false;
                }

                manageStepPanels(newItem);

            } else if (newItem.isAbstarctTimeStamping()) {
                // Time-stamping leaves need the time-stamping certificate in every window mode;
                // unlike signing, the new window makes no exception here.
                if (timeStampingCertificate == null) {
                    this.abstractTimeStampingFailure(newItem.getAbstractTimeStampingItem(), MessageManager.getMessage("NO_PRIVATE_KEY_TO_SIGN_TSR"), GeneralTexts.INT_NO_PRIVATE_KEY_TO_SIGN_TSR);
                    addFailureLeaf(newItem);
                    newItem.setProcessed(true);
                    gui.enableSignAction(true);
                    gui.enableOmitAction(true);
                    viewer.showMessage("");
                    CommonUtils.cleanTemp();
                    return false;
                }
                Utils.setHighlight((JLabel) newItem.getUserObject());
                manageStepPanels(newItem);
                gui.setSignActionText(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage("SIGN"));
            } else {
                // Any other leaf, such as an eArchiwum task, is highlighted and laid out like
                // signing, with the SIGN text on the action button.
                Utils.setHighlight((JLabel) newItem.getUserObject());
                manageStepPanels(newItem);
                gui.setSignActionText(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage("SIGN"));
            }

            actualLeaf = newItem;
            // The tree selection follows the leaf, and the step list is reset and shown in bold
            // before anything is displayed.
            TreePath trPath = new TreePath(actualLeaf.getPath());
            gui.prepareTaskTree(trPath, null);
            gui.cleanStepsPanel();
            gui.boldStepsPanel();
            // When isViewDocumentActionSelected is true the leaf is processed straight away
            // without waiting for the document: addViewerPanel is called with null and signAction
            // starts the worker, so true is returned although no document was displayed.
            if (gui.isViewDocumentActionSelected() && (!LibraryConfiguration.isGUInewMode() || firstTaskDone)) {
                //in the new GUI the first task is always shown before automatic processing
                gui.addViewerPanel(null);
                signAction();
                gui.enableSignAction(true);
                gui.enableOmitAction(true);
                CommonUtils.cleanTemp();
                return true;
            }

            // The info line tells whether the certificate to be used is qualified; nothing is
            // shown when its flag is unknown. eArchiwum leaves use the time-stamping certificate's
            // flag.
            if (actualLeaf.isAbstarctSigning()) {
                if (signingCertificate != null ) {
                    if(signingCertificate.getQualified() != null) {
                        if (signingCertificate.getQualified()) {
                            gui.setInfoText(QUALIFIED_INFO, 0);
                        } else {
                            gui.setInfoText(NON_QUALIFIED_INFO, 0);
                        }
                    }
                }
            } else if (actualLeaf.isVerifying()) {
                SignatureWrapper wrapper = actualLeaf.getSignatureWrapper();
                // For a verifying leaf the info line describes the parsed signature instead of a
                // certificate.
                gui.setInfoText(Utils.getVerifiedSignatureDescription(wrapper), 2);
            } else if (actualLeaf.isAbstarctTimeStamping()) {
                if (timeStampingCertificate != null && timeStampingCertificate.getQualified() != null) {
                    if (timeStampingCertificate.getQualified()) {
                        gui.setInfoText(QUALIFIED_INFO, 0);
                    } else {
                        gui.setInfoText(NON_QUALIFIED_INFO, 0);
                    }
                }
            } else if (actualLeaf.isEArchiwumTask()) {
                if (timeStampingCertificate != null && timeStampingCertificate.getQualified() != null) {
                    if (timeStampingCertificate.getQualified()) {
                        gui.setInfoText(QUALIFIED_INFO, 0);
                    } else {
                        gui.setInfoText(NON_QUALIFIED_INFO, 0);
                    }
                }
            }

            // Outside the dedicated mode, after a successful showDocument the call waits in 200 ms
            // steps until isDocumentLoaded is true; a failed showDocument skips the wait entirely.
            boolean x = showDocument(actualLeaf);
            if (!LibraryConfiguration.isLuxmedMode()) {
                //***************************************************************
                //** waiting for the document if is not loaded
                //***************************************************************
                do {
                    try {
                        Thread.currentThread().sleep(200);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (x && !isDocumentLoaded());
            }
            // Signing is enabled when no certificate read is required, or when a signing
            // certificate with a known qualified flag is present; otherwise only signing is
            // disabled.
            if (!certReadRequired || (signingCertificate != null && signingCertificate.getQualified() != null)) {
                //enabled to proceed in case when (1) no proper certificate required or, (2) proper certificate already loaded 
                gui.enableSignAction(true);
                gui.enableOmitAction(true);
            } else {
                gui.enableSignAction(false);
            }
            firstTaskDone = true;

            // Returning the showDocument result lets PrepareSingleTask loop on to the next leaf
            // when this one could not be displayed.
            return x;
        }
        // Nothing is left: finishJob switches the window to its finish state on the event thread,
        // both buttons are re-enabled so the user can close, and true stops the PrepareSingleTask
        // loop.
        finishJob();
        gui.enableSignAction(true);
        gui.enableOmitAction(true);
        if (viewer != null) {
            viewer.showMessage("");
        }
        CommonUtils.cleanTemp();
        return true;
    }

    /**
     * Processing of one leaf in step-by-step mode; when done it clears the processor reference,
     * not processorAll, through releaseWorker(false).
     */
    public void startSingleTask(TaskListTreeNode item) {

        fillCurrentFileName(item);
        gui.plainStepsPanel();

        // Preview temporary files are removed before processing, and the certificate change
        // buttons stay disabled while the item is processed so the certificate cannot change in
        // the middle of an item.
        CommonUtils.cleanTemp();
        gui.enableCertChangeButtons(false);
        boolean okFinal = processSingleTask(signingAdapter, item);
        gui.enableCertChangeButtons(true);

        // On a close request, the rest is cancelled and the window disposed, so nothing more is
        // updated.
        if (windowToClose) {
            releaseWorker(false);
            return;
        }

        JLabel newLabel = (JLabel) item.getUserObject();

        // A failure adds the red note node under the leaf; a success only turns its label green.
        if (!okFinal) {
            addFailureLeaf(item);
        } else {
            Utils.setGreen(newLabel);
        }

        fillLabelSingleSummary(item, okFinal);

        // isNextLeaf sets jobFinished itself when nothing is left; the window then shows FINISH
        // and finishJob flags the end on the event thread.
        boolean moreThanOne = isNextLeaf();
        if (!moreThanOne) {
            jobFinished = true;
            gui.setNextActionText(MessageManager.getMessage("FINISH"));
            finishJob();
        }

        // With the skip-summary option the next leaf is prepared at once on the event thread, and
        // this thread waits for that through invokeAndWait; if isViewDocumentActionSelected is
        // false, onViewDocument is called first.
        if (gui.isSkipSummaryActionSelected()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {

                    public void run() {
                        if (!gui.isViewDocumentActionSelected()) {
                            gui.onViewDocument();
                        }
                        prepareSingleTask();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            releaseWorker(false);
            return;
        }
        // Otherwise the window shows this item's result and waits for the user. Releasing the
        // worker afterwards also closes the window if a close was requested meanwhile.
        gui.onFinishJob();
        releaseWorker(false);

        // A pending cancel request is consumed here so a later run starts without it.
        if (cancelProcessing) {
            cancelProcessing = false;
            processor = null;
            return;
        }

    }

    private boolean checkFileExistence(AbstractSigningItem item, URI tempUri) {
        boolean result = true;
        if (tempUri.getScheme() == null || !(tempUri.getScheme().equalsIgnoreCase("http") || tempUri.getScheme().equalsIgnoreCase("https"))) {
            //check for existence of a file - when it's not HTTP(s)
            if (new File(tempUri.getPath()).exists()) {
                String messageText = MessageFormat.format(MessageManager.getMessage("FILE_EXISTS_AND_WILL_BE_OVERWRITTEN"), tempUri.getPath());
                DecisionDialog overwriteQst = new DecisionDialog(gui, true, MessageManager.getMessage("DIALOG_QUESTION"),
                        messageText, MessageManager.getMessage("OVERWRITE"), "Anuluj", true);
                overwriteQst.setVisible(true);
                overwriteQst.dispose();
                if (!overwriteQst.isAccept()) {
                    SigningResult sigResult = new SigningResult();
                    Result res = new Result(MessageManager.getMessage("SIGNING_CANCEL"), GeneralTexts.INT_SIGNING_CANCEL);
                    Description desc = new Description(MessageManager.getMessage("SIGNING_CANCELLED"), GeneralTexts.INT_SIGNING_CANCELLED);
                    sigResult.setResult(res);
                    sigResult.setDescription(desc);
                    item.setSigningResult(sigResult);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Signing-type items get signing properties built and are signed; verifying items are
     * verified; eArchiwum tasks are run; time-stamping items are stamped. The item is always
     * marked processed, and false means it failed.
     */
    private boolean processSingleTask(SigningAdapter adapter, TaskListTreeNode item) {
        boolean okFinal = true;

        // Labelled block: each break processing jumps to the step that marks the item processed
        // and handles a pending close, so a failed check still ends the item cleanly.
        processing: {
            if (item.isSigning() || item.isPKCS7Parallel() || item.isXAdESCounterSignature()) {
                try {
                    SigningProperties signingProperties = new SigningProperties();
                    TimeStampingProperties timeStampingProperties = null;
                    SignatureType signatureType = null;

                    if (item.isSigning()) // for new signature
                    {
                        // An unknown format name fails the whole signing task through
                        // signingTaskFailure, not only this item.
                        signatureType = SignatureType.getFromName(item.getSigningTask().getFormat().getValue());
                        if (signatureType == null) {
                            this.signingTaskFailure(item.getSigningTask(), MessageManager.getMessage("INVALID_SIGNATURE_FORMAT"), GeneralTexts.INT_INVALID_SIGNATURE_FORMAT);
                            okFinal = false;
                            break processing;
                        }
                        //czy podpis XMLDSIG jest zgodny z certyfikatem
                        if (signingCertificate != null && signingCertificate.getQualified() != null) {
                            if (signingCertificate.getQualified() && signatureType.isXMLDSIG()) {
                                this.signingTaskFailure(item.getSigningTask(), MessageManager.getMessage("XMLDSIG_NOT_ALLOWED_WITH_QUALIFIED_CERT"), GeneralTexts.INT_XMLDSIG_NOT_ALLOWED_WITH_QUALIFIED_CERT);
                                okFinal = false;
                                break processing;
                            }
                        }
                    } else if (item.isPKCS7Parallel()) // for PKCS#7 signature
                    {
                        // Parallel items must ask for a PKCS#7 form; an unknown name or any other
                        // form is an invalid-format failure on the item.
                        signatureType = SignatureType.getFromName(item.getPKCS7ParallelSigningItem().getPKCS7ToCreate().getPkcs7Form().getValue());
                        if (signatureType == null || !signatureType.isPKCS7()) {
                            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), MessageManager.getMessage("INVALID_SIGNATURE_FORMAT"), GeneralTexts.INT_INVALID_SIGNATURE_FORMAT);
                            okFinal = false;
                            break processing;
                        }
                    } else if (item.isXAdESCounterSignature()) // for XAdES countersignature
                    {
                        signatureType = SignatureType.getFromName(item.getXAdESCounterSigningItem().getSignatureToCreate().getXAdESForm().getValue());
                        // Counter-signatures must be XAdES forms that are not enveloped; anything
                        // else fails the item as an invalid format.
                        if (signatureType == null || !signatureType.isXAdES() || signatureType.isEnveloped()) {
                            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), MessageManager.getMessage("INVALID_SIGNATURE_FORMAT"), GeneralTexts.INT_INVALID_SIGNATURE_FORMAT);
                            okFinal = false;
                            break processing;
                        }
                    }

                    signingProperties.setSignatureType(signatureType);

                    //time stamping settings are read only when the signature type needs a timestamp
                    if (signatureType.hasTimestamp()) {
                        // Three prerequisites are checked in order: a time-stamping section in the
                        // settings, properties built from it, and a loaded time-stamping
                        // certificate. The first one missing fails the item, and the adapter is
                        // not called.
                        if (settings.getTimeStamping() == null) {
                            this.noTimeStampingProperties(item.getAbstractSigningItem());
                            okFinal = false;
                            break processing;
                        } else {
                            timeStampingProperties = settings.getTimeStamping().toTimeStampingProperties();
                            if (timeStampingProperties == null) {
                                this.noTimeStampingProperties(item.getAbstractSigningItem());
                                okFinal = false;
                                break processing;
                            } else if (timeStampingCertificate == null) {
                                this.noTimeStampingCertificates(item.getAbstractSigningItem(), this.keyCertInfos);
                                okFinal = false;
                                break processing;
                            } else {
                                timeStampingProperties.setKeyCertInfo(timeStampingCertificate);
                                timeStampingProperties.setPublicProvider(this.publicProvider);
                                // our TSTInfo will not contain input message only if format is XAdES baseline TS level
                                if ((signatureType == SignatureType.XAdES_T) || (signatureType == SignatureType.XAdES_C) || (signatureType == SignatureType.XAdES_A)) {
                                    signingProperties.setTimeStampInputData(false);
                                }
                            }
                        }
                    }

                    // timeStampingProperties stays null for formats without a timestamp.
                    signingProperties.setTimeStampingProperties(timeStampingProperties);
                    if (signatureType.isPADES()) {
                        //PAdES always embeds the data
                        signingProperties.setDataAttach(true);
                        signingProperties.setPdfProperties(item.getSigningTaskItem().getPDFDescription());
                    } else {
                        // Formats other than PAdES follow the task's data-embedding flag.
                        signingProperties.setDataAttach(item.getSigningTask().getDataEmbedding().isTrue());
                    }
                    //optional setting, applied only when present
                    if (item.getSigningTask().getEncodeToBase64() != null) {
                        signingProperties.setEncodeToBase64(item.getSigningTask().getEncodeToBase64().isTrue());
                    }
                    // The local store, the provider and the signing certificate chosen in the
                    // window complete the properties shared by all three signing-type kinds.
                    signingProperties.setLocalStore(settings.getLocalStore());
                    signingProperties.setPublicProvider(publicProvider);
                    signingProperties.setKeyCertInfo(signingCertificate);

                    // In the new window no overwrite question is asked, because the || skips
                    // checkFileExistence and signs directly. In the old window a refused overwrite
                    // leaves okFinal false without calling the adapter. Output to a buffer has no
                    // file to check.
                    if (item.isSigning()) {
                        if (item.getSigningTaskItem().getSignatureToCreate().getURI() != null) {
                            URI tempUri = CommonUtils.createURIFromString(item.getSigningTaskItem().getSignatureToCreate().getURI().getValue());

                            //Here we check whether a signature file already exists, if yes we display a warning.
                            if (LibraryConfiguration.isGUInewMode() || checkFileExistence(item.getSigningTaskItem(), tempUri)) {
                                okFinal = this.doSingleItem(item.getSigningTaskItem(), item.getDataContainer(), signingProperties, adapter);
                            } else {
                                okFinal = false;
                            }
                        } else {
                            okFinal = this.doSingleItem(item.getSigningTaskItem(), item.getDataContainer(), signingProperties, adapter);
                        }
                    } else if (item.isPKCS7Parallel()) {
                        // The parallel signature is added to an existing PKCS#7. Its data source
                        // is the separate signed data found by processSignatureToDisplay when that
                        // was set, otherwise the container holding the PKCS#7 bytes, which is the
                        // case when the data was embedded.
                        signingProperties.setParallelSignature(true); // PKCS#7 parallel signature
                        DataObject tempD = item.getPKCS7ParallelSigningItem().getPKCS7ToCreate();

                        if (tempD.getURI() != null) {
                            URI tempUri = CommonUtils.createURIFromString(tempD.getURI().getValue());

                            if (!LibraryConfiguration.isGUInewMode() && !checkFileExistence(item.getPKCS7ParallelSigningItem(), tempUri)) {
                                okFinal = false;
                                break processing;
                            }
                        }

                        InputData dataProvider;
                        if (item.getSignedDataContainer() != null) {
                            dataProvider = item.getSignedDataContainer();
                        } else {
                            dataProvider = item.getDataContainer();
                        }

                        okFinal = this.doSingleItem(item.getPKCS7ParallelSigningItem(), dataProvider, signingProperties, adapter);
                    } else if (item.isXAdESCounterSignature()) {
                        // Counter-signatures use the container prepared by
                        // processXAdESSignatureToDisplay, either the signature bytes or its URI
                        // for a big file, with the same overwrite rule as plain signing.
                        if (item.getXAdESCounterSigningItem().getSignatureToCreate().getURI() != null) {
                            URI tempUri = CommonUtils.createURIFromString(item.getXAdESCounterSigningItem().getSignatureToCreate().getURI().getValue());

                            if (LibraryConfiguration.isGUInewMode() || checkFileExistence(item.getXAdESCounterSigningItem(), tempUri)) {
                                okFinal = this.doSingleItem(item.getXAdESCounterSigningItem(), item.getDataContainer(), signingProperties, adapter);

                            } else {
                                okFinal = false;
                            }
                        } else {

                            okFinal = this.doSingleItem(item.getXAdESCounterSigningItem(), item.getDataContainer(), signingProperties, adapter);
                        }
                    }
                } catch (URISyntaxException e) {
                    // A malformed output URI fails the item with the unknown-exception code.
                    this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
                    okFinal = false;
                }
            } else if (item.isVerifying()) {
                try {
                    // Verification gets the displayed container, the separate signed data found
                    // during display, and the wrapper parsed in prepareSingleTask or
                    // processFullThread; temporary files are cleared before and after.
                    CommonUtils.cleanTemp();
                    okFinal = this.doSingleItem(verifyingAdapter, item.getDataContainer(),
                            item.getSignedDataContainer(),
                            item.getVerifyingTask(), item.getVerifyingTaskItem(), item.getSignatureToVerify(), item.getSignatureWrapper());
                    CommonUtils.cleanTemp();

                } catch (TransportException e) {
                    this.verifyingSignatureFailure(item.getSignatureToVerify(), e.getMessage(), e.getCode());
                    okFinal = false;
                } catch (ProviderException e) {
                    this.verifyingSignatureFailure(item.getSignatureToVerify(), e.getMessage(), e.getCode());
                    okFinal = false;
                } catch (LibraryException e) {
                    this.verifyingSignatureFailure(item.getSignatureToVerify(), e.getMessage(), e.getCode());
                    okFinal = false;
                } catch (Exception e) {
                    this.verifyingSignatureFailure(item.getSignatureToVerify(), e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
                    okFinal = false;
                }
            } else if (item.isEArchiwumTask()) {
                // eArchiwum tasks run through their adapter; okFinal stays true on this path, and
                // the outcome per file is read later from each task item's result code by
                // fillLabelSingleSummary.
                EArchiwumTask eArchiwumTask = item.getEArchiwumTask();
                this.doSingleItem(eArchiwumAdapter, eArchiwumTask);
            } else if (item.isAbstarctTimeStamping()) {
                // As without a window: the time-stamping certificate chosen in the window signs
                // the time-stamp request.
                try {
                    // A new adapter is built for each item from the current settings and reports
                    // to the window; data items and signature items go to different doSingleItem
                    // overloads. Any error, including a missing time-stamping section, becomes an
                    // unknown-exception failure.
                    TimeStampingProperties timeStampingProperties = settings.getTimeStamping().toTimeStampingProperties();
                    timeStampingProperties.setPublicProvider(this.publicProvider);
                    timeStampingProperties.setKeyCertInfo(timeStampingCertificate);
                    TimeStampingAdapter timeStampingAdapter = new TimeStampingAdapter(timeStampingProperties, settings.getLocalStore(), new PasswordHandler(), null);
                    timeStampingAdapter.addActionListener(gui);
                    if (item.isDataTimeStamping()) {
                        okFinal = this.doSingleItem(item.getDataTimeStampingItem(), timeStampingAdapter);
                    } else {
                        okFinal = this.doSingleItem(item.getSignatureTimeStampingItem(), timeStampingAdapter);
                    }
                } catch (Exception e) {
                    this.abstractTimeStampingFailure(item.getAbstractTimeStampingItem(), e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
                    okFinal = false;
                }
            }
        }

        // Reached on every path, breaks included. If a close was requested meanwhile, the
        // remaining leaves are cancelled and the window disposed here; the caller then sees
        // windowToClose and only releases its worker, whose cancelTasks finds nothing left.
        item.setProcessed(true);
        if (windowToClose) {
            cancelTasks();
            gui.setVisible(false);
            gui.dispose();
        }
        return okFinal;
    }

    /**
     * Parses the single signature a verifying leaf refers to, matched by the ASCII form of its
     * URI, from either the container file or the Base64 bytes. A missing match throws
     * LibraryException; for a file the message names both the signature reference and the
     * container path.
     */
    private SignatureWrapper _getSignatureWrapper(TaskListTreeNode item) throws LibraryException, InvalidBERException, IOException, NoSuchFieldException,
            EngineException, TimeStampingException, ProviderException, XMLDecoderException, URISyntaxException, SAXException, ParseException,
            TransportException, DOMException, TransformerFactoryConfigurationError, TransformerException,
            CanonicalizationException, SMimeFormatException {
        SignatureWrapper tempSignature = null;
        if (item.getVerifyingTaskItem().getSignatureContainer().getURI() != null) {
            tempSignature = SignatureHelper.getSingleSignature(CommonUtils.createURIFromString(item.getVerifyingTaskItem().
                    getSignatureContainer().getURI().getValue()),
                    item.getSignatureToVerify().getURI().toASCIIString(), true, settings.getLocalStore());

            if (tempSignature == null) {
                String path1 = item.getVerifyingTaskItem().getSignatureContainer().getURI().toPathString();
                String path2 = item.getSignatureToVerify().getURI().toString();
                String msg = MessageFormat.format(MessageManager.getMessage("NO_PROPER_SIGNATURE_IN_FILE"),
                        path2, path1);
                throw new LibraryException(msg, GeneralTexts.INT_NO_PROPER_SIGNATURE_IN_FILE);
            }
        } else {
            // Base64 containers need the parser chosen by the signature's format, XAdES or not,
            // while the file branch above passes the URI to SignatureHelper instead.
            if (item.getSignatureToVerify().getFormat().isXAdES()) {
                //it's xades
                tempSignature = SignatureHelper.getSingleSignature(publicProvider.b64ToBin(item.getVerifyingTaskItem().getSignatureContainer().getBase64Binary().getValue()),
                        item.getSignatureToVerify().getURI().toASCIIString(), settings.getLocalStore());

            } else {
                tempSignature = SignatureHelper.getSingleSignature_NonXAdES(publicProvider.b64ToBin(item.getVerifyingTaskItem().getSignatureContainer().getBase64Binary().getValue()),
                        item.getSignatureToVerify().getURI().toASCIIString(), settings.getLocalStore());
            }

            if (tempSignature == null) {
                String msg = MessageFormat.format(MessageManager.getMessage("NO_PROPER_SIGNATURE_IN_BUFFER"),
                        item.getSignatureToVerify().getURI());
                throw new LibraryException(msg, GeneralTexts.INT_NO_PROPER_SIGNATURE_IN_BUFFER);
            }
        }

        return tempSignature;
    }

    /**
     * Narrows every failure of _getSignatureWrapper to LibraryException, keeping the code of the
     * four exception types that carry one and using the unknown-exception code for the rest;
     * processFullThread relies on this single type.
     */
    private SignatureWrapper getSignatureWrapper(TaskListTreeNode item) throws LibraryException {
        try {
            return _getSignatureWrapper(item);

        } catch (TimeStampingException e) {
            throw new LibraryException(e.getMessage(), e.getCode());
        } catch (TransportException e) {
            throw new LibraryException(e.getMessage(), e.getCode());
        } catch (XMLDecoderException e) {
            throw new LibraryException(e.getMessage(), e.getCode());
        } catch (EngineException e) {
            throw new LibraryException(e.getMessage(), e.getCode());
        } catch (Exception ex) {
            throw new LibraryException(ex.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
        }
    }

    /**
     * Builds the final HTML report from the results stored on the tree. Outcomes are classified by
     * comparing each result text, ignoring case, with localized message texts, so a result counts
     * as success or failure only if it carries exactly the text MessageManager returns for keys
     * such as SIGNING_OK or VERIFYING_POSITIVE.
     */
    private String createSummary() {
        int processedItemsNumber = 0;
        int signingItemsNumber = 0;
        int verifyingItemsNumber = 0;
        int signingItemsOK = 0;
        int signingItemsError = 0;
        int verifyingItemsOk = 0;
        int verifyingItemsError = 0;
        int eArchiwumItemsOk = 0;
        int eArchiwumItemsError = 0;
        int cancelled = 0;
        ArrayList verificationFailureList = new ArrayList();
        ArrayList signingCancelledList = new ArrayList();
        ArrayList signingFailureList = new ArrayList();
        ArrayList eArchiwumFailureList = new ArrayList();
        ArrayList verificationCancelledList = new ArrayList();
        ArrayList eArchiwumCancelledList = new ArrayList();


        for (int i = 0; i < root.getChildCount(); i++) {
            TaskListTreeNode child = (TaskListTreeNode) root.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                TaskListTreeNode taskItem = (TaskListTreeNode) child.getChildAt(j);
                // Each list entry starts with the item's data description and a colon, for example
                // "a.pdf: ", followed by the result description.
                String description = new StringBuilder(String.valueOf(taskItem.getDataDescription())).append(": ").toString();
                //Leaf
                if (taskItem.isSigning() || taskItem.isPKCS7Parallel() || taskItem.isXAdESCounterSignature()) {
                    if (taskItem.isProcessed()) {
                        processedItemsNumber++;
                    }
                    signingItemsNumber++;
                    AbstractSigningItem item = taskItem.getAbstractSigningItem();

                    // Signing-type items: the OK text counts as success, the FAILURE text as an
                    // error, anything else, such as a cancel or a skip, as cancelled. Results OK,
                    // FAILURE and a cancel give one success, one error and one cancelled.
                    if (item.getSigningResult().getResult().getValue().equalsIgnoreCase(MessageManager.getMessage("SIGNING_OK"))) {
                        signingItemsOK++;
                    } else if (item.getSigningResult().getResult().getValue().equalsIgnoreCase(MessageManager.getMessage("SIGNING_FAILURE"))) {
                        signingItemsError++;

                        signingFailureList.add(new StringBuilder(description).append(item.getSigningResult().getDescription().getValue()).toString());

                    } else {
                        cancelled++;
                        signingCancelledList.add(new StringBuilder(description).append(item.getSigningResult().getDescription().getValue()).toString());
                    }
                } else if (taskItem.isAbstarctTimeStamping()) {
                    //time stamping items are not summarized
                } else if (taskItem.isEArchiwumTask()) {
                    if (taskItem.isProcessed()) {
                        processedItemsNumber++;
                    }

                    // eArchiwum tasks count as errors or cancelled by their result text and as
                    // successful otherwise; they are not part of the tasks-to-do total.
                    if (taskItem.getEArchiwumTask().getResult().getValue().equalsIgnoreCase(MessageManager.getMessage("EARCHWIUM_EXPORT_NOTCOMPLETED"))) {
                        eArchiwumItemsError++;

                        eArchiwumFailureList.add(taskItem.getEArchiwumTask().getDescription().getValue());
                    } else if (taskItem.getEArchiwumTask().getResult().getValue().equalsIgnoreCase(MessageManager.getMessage("EARCHIWUMTASK_CANCEL"))) {
                        cancelled++;
                        eArchiwumCancelledList.add(taskItem.getEArchiwumTask().getDescription().getValue());
                    } else {
                        eArchiwumItemsOk++;

                    }

                } else {
                    //verifying task item, its signatures are the leaves
                    if (taskItem.getSignatureToVerify() == null) {
                        // Only item nodes, whose getSignatureToVerify is null, are expanded; each
                        // signature leaf counts once, positive as OK, cancel as cancelled and any
                        // other text as an error. Failure notes hang one level deeper, under the
                        // leaves, so they are not counted.
                        for (int k = 0; k < taskItem.getChildCount(); k++) {
                            TaskListTreeNode leaf = (TaskListTreeNode) taskItem.getChildAt(k);
                            if (leaf.isProcessed()) {
                                processedItemsNumber++;
                            }

                            verifyingItemsNumber++;
                            Signature sig = leaf.getSignatureToVerify();
                            if (sig.getVerificationResult().getResult().getValue().equalsIgnoreCase(MessageManager.getMessage("VERIFYING_POSITIVE"))) {
                                verifyingItemsOk++;
                            } else if (sig.getVerificationResult().getResult().getValue().equalsIgnoreCase(MessageManager.getMessage("VERIFYING_CANCEL"))) {
                                cancelled++;
                                verificationCancelledList.add(new StringBuilder(description).append(sig.getVerificationResult().getDescription().getValue()).toString());
                            } else {
                                verifyingItemsError++;
                                verificationFailureList.add(new StringBuilder(description).append(sig.getVerificationResult().getDescription().getValue()).toString());

                            }
                        }
                    }
                }
            }
        }

        // The report is built in a fixed order: total, cancelled, signing, verification,
        // eArchiwum. The total is signing-type items plus signature leaves, so 3 signing items and
        // 5 signatures show 8.
        String summary = (new StringBuilder()).append("<HTML>").
                append(MessageManager.getMessage("TASKS")).append("<BR>").toString();
        summary = (new StringBuilder()).append(summary).append(MessageFormat.format(MessageManager.getMessage("TASKS_TO_DO"),
                Integer.toString(signingItemsNumber + verifyingItemsNumber))).append("<BR>").toString();
        summary = (new StringBuilder()).append(summary).append(MessageFormat.format(MessageManager.getMessage("TASKS_CANCELLED"),
                Integer.toString(cancelled))).append("<BR>").toString();
        //in the new GUI the cancelled items are listed
        if (LibraryConfiguration.isGUInewMode() && (signingCancelledList.size() > 0 || verificationCancelledList.size() > 0 || eArchiwumCancelledList.size() > 0)) {
            summary = (new StringBuilder()).append(summary).append("<dl>").toString();
            for (int i = 0; i < signingCancelledList.size(); i++) {
                summary = (new StringBuilder()).append(summary).append("<dd>").append((String) signingCancelledList.get(i)).append("</dd>").toString();
            }
            for (int i = 0; i < verificationCancelledList.size(); i++) {
                summary = (new StringBuilder()).append(summary).append("<dd>").append((String) verificationCancelledList.get(i)).append("</dd>").toString();
            }
            for (int i = 0; i < eArchiwumCancelledList.size(); i++) {
                summary = (new StringBuilder()).append(summary).append("<dd>").append((String) eArchiwumCancelledList.get(i)).append("</dd>").toString();
            }
            summary = (new StringBuilder()).append(summary).append("</dl>").toString();
        }

        summary = (new StringBuilder()).append(summary).append(MessageManager.getMessage("TASKS_SIGNING")).append("<BR>").toString();
        summary = (new StringBuilder()).append(summary).append(MessageFormat.format(MessageManager.getMessage("TASKS_SIGNING_OK"),
                Integer.toString(signingItemsOK))).append("<BR>").toString();
        summary = (new StringBuilder()).append(summary).append(MessageFormat.format(MessageManager.getMessage("TASKS_SIGNING_ERROR"),
                Integer.toString(signingItemsError))).append("<BR>").toString();

        // In the new window each failure list follows its counters as an indented definition list;
        // the old window shows the counters only.
        if (LibraryConfiguration.isGUInewMode() && signingFailureList.size() > 0) {
            summary = (new StringBuilder()).append(summary).append("<dl>").toString();
            for (int i = 0; i < signingFailureList.size(); i++) {
                summary = (new StringBuilder()).append(summary).append("<dd>").append((String) signingFailureList.get(i)).append("</dd>").toString();
            }
            summary = (new StringBuilder()).append(summary).append("</dl>").toString();

        }

        summary = (new StringBuilder()).append(summary).append(MessageManager.getMessage("TASKS_VERIFICATION")).append("<BR>").toString();
        summary = (new StringBuilder()).append(summary).append(MessageFormat.format(MessageManager.getMessage("TASKS_VERIFICATION_OK"),
                Integer.toString(verifyingItemsOk))).append("<BR>").toString();
        summary = (new StringBuilder()).append(summary).append(MessageFormat.format(MessageManager.getMessage("TASKS_VERIFICATION_ERROR"),
                Integer.toString(verifyingItemsError))).append("<BR>").toString();

        if (LibraryConfiguration.isGUInewMode() && verificationFailureList.size() > 0) {
            summary = (new StringBuilder()).append(summary).append("<dl>").toString();
            for (int i = 0; i < verificationFailureList.size(); i++) {
                summary = (new StringBuilder()).append(summary).append("<dd>").append((String) verificationFailureList.get(i)).append("</dd>").toString();
            }
            summary = (new StringBuilder()).append(summary).append("</dl>").toString();

        }

        summary = (new StringBuilder()).append(summary).append(MessageManager.getMessage("TASKS_EARCHIWUM")).append("<BR>").toString();
        summary = (new StringBuilder()).append(summary).append(MessageFormat.format(MessageManager.getMessage("TASKS_EARCHIWUM_OK"),
                Integer.toString(eArchiwumItemsOk))).append("<BR>").toString();
        summary = (new StringBuilder()).append(summary).append(MessageFormat.format(MessageManager.getMessage("TASKS_EARCHIWUM_ERROR"),
                Integer.toString(eArchiwumItemsError))).append("<BR>").toString();

        if (LibraryConfiguration.isGUInewMode() && eArchiwumFailureList.size() > 0) {
            summary = (new StringBuilder()).append(summary).append("<dl>").toString();
            for (int i = 0; i < eArchiwumFailureList.size(); i++) {
                summary = (new StringBuilder()).append(summary).append("<dd>").append((String) eArchiwumFailureList.get(i)).append("</dd>").toString();
            }
            summary = (new StringBuilder()).append(summary).append("</dl>").toString();
        }

        summary = (new StringBuilder()).append(summary).append("</HTML>").toString();
        return summary;
    }

    /**
     * Posted to the event thread, so jobFinished becomes true only when that event runs; callers
     * that need the flag at once set it themselves, as startSingleTask does.
     */
    private void finishJob() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                gui.setNextActionText(MessageManager.getMessage("FINISH"));
                jobFinished = true;
                gui.onFinishJob();
            }
        });
    }

    /**
     * Lays out the step list for a leaf and decides from its formats whether a timestamp step
     * appears. For a signing task only XAdES-BES, PKCS#7, Cerber, ELS and EPO, compared ignoring
     * case, mean no timestamp, so "XAdES-T" or any unlisted name shows one.
     */
    private void manageStepPanels(TaskListTreeNode item) {
        if (item.isSigning()) {
            SigningTask task = item.getSigningTask();
            boolean timeStamping = false;
            if (task.getFormat().getValue().equalsIgnoreCase("XAdES-BES") || task.getFormat().getValue().equalsIgnoreCase("PKCS#7")
                    || task.getFormat().getValue().equalsIgnoreCase("Cerber") || task.getFormat().getValue().equalsIgnoreCase("ELS") || task.getFormat().getValue().equalsIgnoreCase("EPO")) {
                timeStamping = false;
            } else {
                timeStamping = true;
            }

            String taskDescription = MessageFormat.format(MessageManager.getMessage("SIGNING_FILE_MESSAGE"),
                    CommonUtils.getFileNameFromPath(item.getDataDescription()));

            gui.prepareStepsForSigning(timeStamping, taskDescription, item.getDataDescription());
        } else if (item.isVerifying()) {
            boolean verifyingIsXADESWithTimes = false;
            boolean verifyingIsSIMIWithDataInsideOrDataInsideET = false;
            boolean verifyingIsSigningTimeSourcePresent = false;

            // The wrapper must already be set on a verifying leaf. A timestamp step is shown when
            // a plain PKCS#7 signature is requested as "PKCS#7 with Time", or an XAdES-BES
            // signature is requested at a T, C or A level; these names are compared exactly, case
            // included.
            SignatureWrapper wrapper = item.getSignatureWrapper();

            if (wrapper.getSignatureType().isPKCS7()) {
                if (wrapper.getSignatureType().equals(SignatureType.PKCS7)
                        && item.getVerifyingTask().getPKCS7Form().getValue().equals("PKCS#7 with Time")) {
                    verifyingIsXADESWithTimes = true;
                }
            } else if (wrapper.getSignatureType().isXAdES()) {
                if (wrapper.getSignatureType().equals(SignatureType.XAdES_BES)) {
                    if (item.getVerifyingTask().getXAdESForm().getValue().equals("XAdES-T") || item.getVerifyingTask().getXAdESForm().getValue().equals("XAdES-C")
                            || item.getVerifyingTask().getXAdESForm().getValue().equals("XAdES-A") || item.getVerifyingTask().getXAdESForm().getValue().equals("XAdES-A-REFRESH")
                            || item.getVerifyingTask().getXAdESForm().getValue().equals("EPO-XAdES-T") || item.getVerifyingTask().getXAdESForm().getValue().equals("EPO-XAdES-C")
                            || item.getVerifyingTask().getXAdESForm().getValue().equals("EPO-XAdES-A") || item.getVerifyingTask().getXAdESForm().getValue().equals("EPO-XAdES-A-REFRESH")) {

                        verifyingIsXADESWithTimes = true;
                    }
                }
            } else if (wrapper.getSignatureType().isSMIME()) {
                // S/MIME signatures, and signatures with data inside plus an export target in the
                // request, add the data step.
                verifyingIsSIMIWithDataInsideOrDataInsideET = true;
            }

            if (wrapper.isDataInside()) {
                if (item.getSignatureToVerify().getSignedDataExport() != null) {
                    verifyingIsSIMIWithDataInsideOrDataInsideET = true;
                }
            }

            // A time-source step appears when the request gives a timestamp time or the signature
            // is already XAdES-A.
            if (item.getSignatureToVerify().getVerificationProperties().getTimeSource().getTimeStampTime() != null
                    || wrapper.getSignatureType() == SignatureType.XAdES_A) {
                verifyingIsSigningTimeSourcePresent = true;
            }

            String taskDescription = MessageFormat.format(MessageManager.getMessage("VERIFYING_FILE_MESSAGE"),
                    CommonUtils.getFileNameFromPath(item.getDataDescription()));

            gui.prepareStepsForVerifying(verifyingIsXADESWithTimes, taskDescription, verifyingIsSIMIWithDataInsideOrDataInsideET,
                    verifyingIsSigningTimeSourcePresent, item.getDataDescription());
        } else if (item.isPKCS7Parallel()) {
            boolean timeStamping = false;
            // Parallel items skip the timestamp step only for the plain "PKCS#7" form, and
            // counter-signatures below only for "XAdES-BES", both compared ignoring case.
            if (item.getPKCS7ParallelSigningItem().getPKCS7ToCreate().getPkcs7Form().getValue().equalsIgnoreCase("PKCS#7")) {
                timeStamping = false;
            } else {
                timeStamping = true;
            }
            String taskDescription = MessageFormat.format(MessageManager.getMessage("SIGNING_FILE_MESSAGE"),
                    CommonUtils.getFileNameFromPath(item.getDataDescription()));

            gui.prepareStepsForSigning(timeStamping, taskDescription, item.getDataDescription());
        } else if (item.isXAdESCounterSignature()) {
            boolean timeStamping = false;
            if (item.getXAdESCounterSigningItem().getSignatureToCreate().getXAdESForm().getValue().equalsIgnoreCase("XAdES-BES")) {
                timeStamping = false;
            } else {
                timeStamping = true;
            }
            String taskDescription = MessageFormat.format(MessageManager.getMessage("COUNTERSIGNING_FILE_MESSAGE"),
                    CommonUtils.getFileNameFromPath(item.getDataDescription()));

            gui.prepareStepsForSigning(timeStamping, taskDescription, item.getDataDescription());
        } else if (item.isEArchiwumTask()) {
            // eArchiwum tasks use fixed package texts and no timestamp step; any remaining leaf is
            // laid out as a time-stamping item.
            String taskDescription = MessageFormat.format(MessageManager.getMessage("SIGNING_FILE_MESSAGE"),
                    "Paczka danych dla eArchwium");
            gui.prepareStepsForSigning(false, taskDescription, "Paczka dla eArchiwum");
        } else {
            String taskDescription = MessageFormat.format(MessageManager.getMessage("TIMESTAMPING_FILE_MESSAGE"),
                    CommonUtils.getFileNameFromPath(item.getDataDescription()));
            gui.prepareStepsForTimeStamping(taskDescription, item.getDataDescription());
        }
    }

    /**
     * Marks every remaining unprocessed leaf as cancelled, taking them one by one from getNewLeaf
     * until it returns null. Each leaf gets a cancel result of its kind and is marked processed,
     * which is what ends the loop; an eArchiwum task also copies the cancel result to each of its
     * file items.
     */
    private void cancelTasks() {
        TaskListTreeNode item;

        do {
            item = getNewLeaf();
            if (item != null) {
                if (item.isSigning() || item.isPKCS7Parallel() || item.isXAdESCounterSignature()) {
                    AbstractSigningItem signingTaskItem = item.getAbstractSigningItem();
                    Result res = new Result(MessageManager.getMessage("SIGNING_CANCEL"), GeneralTexts.INT_SIGNING_CANCEL);
                    Description desc = new Description(MessageManager.getMessage("SIGNING_CANCEL"), GeneralTexts.INT_SIGNING_CANCEL);
                    SigningResult sigResult = new SigningResult();
                    sigResult.setResult(res);
                    sigResult.setDescription(desc);
                    signingTaskItem.setSigningResult(sigResult);
                } else {
                    if (item.isAbstarctTimeStamping()) {
                        AbstractTimeStampingItem timeStampingItem = item.getAbstractTimeStampingItem();
                        Result res = new Result(MessageManager.getMessage("TIMESTAMPING_CANCEL"), GeneralTexts.INT_TIMESTAMPING_CANCEL);
                        Description desc = new Description(MessageManager.getMessage("VERIFYING_IGNORE_DESCRIPTION"), GeneralTexts.INT_VERIFYING_IGNORE_DESCRIPTION);
                        TimeStampingResult stampingResult = new TimeStampingResult();
                        stampingResult.setResult(res);
                        stampingResult.setDescription(desc);
                        timeStampingItem.setTimeStampingResult(stampingResult);
                    } else if (item.isEArchiwumTask()) {
                        EArchiwumTask eArchiwumTask = item.getEArchiwumTask();
                        Result res = new Result(MessageManager.getMessage("EARCHIWUMTASK_CANCEL"), GeneralTexts.INT_EARCHIWUMTASK_CANCEL);

                        ArrayList eArchiwumTaskItems = eArchiwumTask.geteArchiwumTaskItemList();
                        for (int i = 0; i < eArchiwumTaskItems.size(); i++) {
                            EArchiwumTaskItem eArchiwumTaskItem = (EArchiwumTaskItem) eArchiwumTaskItems.get(i);
                            eArchiwumTaskItem.setResult(res);
                        }

                        eArchiwumTask.setResult(res);
                        eArchiwumTask.setDescription(new Description(MessageManager.getMessage("EARCHIWUMTASK_CANCEL"), GeneralTexts.INT_EARCHIWUMTASK_CANCEL));
                    } else {
                        Result res = new Result(MessageManager.getMessage("VERIFYING_CANCEL"), GeneralTexts.INT_VERIFYING_CANCEL);
                        Description description = new Description(MessageManager.getMessage("VERIFYING_CANCEL"), GeneralTexts.INT_VERIFYING_CANCEL);
                        VerificationResult verResult = new VerificationResult();
                        verResult.setResult(res);
                        verResult.setDescription(description);
                        item.getSignatureToVerify().setVerificationResult(verResult);
                    }
                }
                item.setProcessed(true);
            }
        } while (item != null);
    }

    /**
     * Requests or withdraws a stop of the batch run; processFullThread checks the flag before each
     * leaf.
     */
    public void cancelProcess(boolean b) {
        cancelProcessing = b;
    }

    /**
     * Switches the window to its signing state and starts a new worker for actualLeaf; the
     * reference kept in processor tells closeWindow that a worker is active.
     */
    public void signAction() {
        gui.onSignDocument();

        processor = new ThreadProcessor(this, actualLeaf);
        processor.start();
    }

    /**
     * Moves on after a leaf. When the run is finished it shows the summary, except in the
     * dedicated mode, and closes the window; when getNewLeaf finds nothing it only calls
     * finishJob, so the next press shows the summary. Otherwise onSignDocument or onViewDocument
     * is called according to isViewDocumentActionSelected before the next leaf is started.
     */
    public void nextAction() {
        if (viewer != null) {
            viewer.closeDocument();
        }

        CommonUtils.cleanTemp();
        if (jobFinished) {
            if (!LibraryConfiguration.isLuxmedMode()) {
                String summary = createSummary();
                SummaryDialog dial = new SummaryDialog(gui, true);

                dial.getLabelSummary().setText(summary);

                dial.setVisible(true);
            }

            gui.setVisible(false);
            gui.dispose();
            return;
        } else {
            if (getNewLeaf() == null) {
                finishJob();
                return;
            }
        }

        if (gui.isViewDocumentActionSelected()) {
            gui.onSignDocument();
        } else {
            gui.onViewDocument();
        }

        // In the new window the first leaf is always prepared by hand, even when both automatic
        // options are set.
        if (LibraryConfiguration.isGUInewMode() && !firstTaskDone) {
            PrepareSingleTask single = new PrepareSingleTask();
            single.start();
            return;
        }

        // Batch mode needs both skip-summary and view-document selected; the batch worker then
        // takes all remaining leaves through processFullThread, and a PrepareSingleTask is started
        // otherwise.
        if (gui.isSkipSummaryActionSelected() && gui.isViewDocumentActionSelected()) {
            gui.onSignDocument();
            processorAll = new ThreadProcessorAll(this);
            processorAll.start();
            return;
        } else {
            PrepareSingleTask single = new PrepareSingleTask();
            single.start();
        }
    }

    /**
     * Builds the HTML result text for one leaf and puts it into the window. The colour follows
     * okFinal, not the result text, and the additional-info part is added only when the result
     * description is non-empty. The final else branch treats the leaf as a XAdES
     * counter-signature.
     */
    public void fillLabelSingleSummary(TaskListTreeNode item, boolean okFinal) {
        String summary = "";
        String color;
        if (okFinal) {
            color = "green";
        } else {
            color = "red";
        }
        summary = "<HTML>";

        if (item.isSigning()) {
            SigningResult result = item.getSigningTaskItem().getSigningResult();
            summary = (new StringBuilder()).append(summary).append(MessageManager.getMessage("SIGNING_STATUS")).append("<BR>&nbsp;").toString();
            summary = (new StringBuilder()).append(summary).append("<FONT color='").append(color).append("'>").
                    append(item.getSigningTaskItem().getSigningResult().getResult().getValue()).append("</FONT>").toString();
            if (result.getDescription() != null
                    && result.getDescription().getValue() != null
                    && result.getDescription().getValue().length() > 0) {
                summary = (new StringBuilder()).append(summary).append("<BR>").append(MessageManager.getMessage("ADDITIONAL_INFO")).
                        append("<BR>&nbsp;").append(result.getDescription().getValue()).toString();
            }
        } else if (item.isVerifying()) {
            summary = (new StringBuilder()).append(summary).append(MessageManager.getMessage("VERIFYING_STATUS")).append("<BR>&nbsp;").toString();
            summary = (new StringBuilder()).append(summary).append("<FONT color='").append(color).append("'>").
                    append(item.getSignatureToVerify().getVerificationResult().getResult().getValue()).append("</FONT>").toString();

            if (item.getSignatureToVerify().getVerificationResult().getDescription() != null
                    && item.getSignatureToVerify().getVerificationResult().getDescription().getValue() != null
                    && item.getSignatureToVerify().getVerificationResult().getDescription().getValue().length() > 0) {
                summary = (new StringBuilder()).append(summary).append("<BR>").append(MessageManager.getMessage("ADDITIONAL_INFO")).
                        append("<BR>&nbsp;").
                        append(item.getSignatureToVerify().getVerificationResult().getDescription().getValue()).toString();
            }
        } else if (item.isPKCS7Parallel()) {
            SigningResult result = item.getPKCS7ParallelSigningItem().getSigningResult();
            summary = (new StringBuilder()).append(summary).append(MessageManager.getMessage("SIGNINGPARALLEL_STATUS")).append("<BR>&nbsp;").toString();
            summary = (new StringBuilder()).append(summary).append("<FONT color='").append(color).append("'>").
                    append(result.getResult().getValue()).append("</FONT>").toString();
            if (result.getDescription() != null
                    && result.getDescription().getValue() != null
                    && result.getDescription().getValue().length() > 0) {
                summary = (new StringBuilder()).append(summary).append("<BR>").append(MessageManager.getMessage("ADDITIONAL_INFO")).
                        append("<BR>&nbsp;").append(result.getDescription().getValue()).toString();
            }
        } else if (item.isAbstarctTimeStamping()) {
            TimeStampingResult result = item.getAbstractTimeStampingItem().getTimeStampingResult();
            summary = (new StringBuilder()).append(summary).append(MessageManager.getMessage("TIMESTAMPING_STATUS")).append("<BR>&nbsp;").toString();
            summary = (new StringBuilder()).append(summary).append("<FONT color='").append(color).append("'>").
                    append(result.getResult().getValue()).append("</FONT>").toString();
            if (result.getDescription() != null
                    && result.getDescription().getValue() != null
                    && result.getDescription().getValue().length() > 0) {
                summary = (new StringBuilder()).append(summary).append("<BR>").append(MessageManager.getMessage("ADDITIONAL_INFO")).
                        append("<BR>&nbsp;").append(result.getDescription().getValue()).toString();
            }
        } else if (item.isEArchiwumTask()) {
            // For eArchiwum each file item's result code is parsed as an integer: "0" is success,
            // any other number lists the signature path, the data path and the error text. A code
            // that cannot be parsed is printed and that item left out; if no item reported an
            // error, a single success line is shown.
            ArrayList eArchiwumTaskItems = item.getEArchiwumTask().geteArchiwumTaskItemList();
            boolean does_any_error_occurs = false;
            for (int i = 0; i < eArchiwumTaskItems.size(); i++) {
                EArchiwumTaskItem eArchiwumTaskItem = (EArchiwumTaskItem) eArchiwumTaskItems.get(i);
                Result result = eArchiwumTaskItem.getResult();
                try {
                    int resultCode = Integer.parseInt(result.getCode());
                    if (resultCode != 0) {
                        does_any_error_occurs = true;
                        summary += "Błąd w trakcie wysyłania plików:";
                        summary += "<BR>";
                        summary += eArchiwumTaskItem.getEArchiwumSignature().getURI().toURI().getPath();
                        summary += "<BR>";
                        summary += eArchiwumTaskItem.getEArchiwumSignedData().getURI().toURI().getPath();
                        summary += "<BR>";
                        summary += "Opis błędu:" + result.getValue();
                        summary += "<BR>";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (!does_any_error_occurs) {
                summary += "Wszystkie pliki wysłane poprawnie";
            }
        } else {
            SigningResult result = item.getXAdESCounterSigningItem().getSigningResult();
            summary = (new StringBuilder()).append(summary).append(MessageManager.getMessage("COUNTERSIGNING_STATUS")).append("<BR>&nbsp;").toString();
            summary = (new StringBuilder()).append(summary).append("<FONT color='").append(color).append("'>").
                    append(result.getResult().getValue()).append("</FONT>").toString();
            if (result.getDescription() != null
                    && result.getDescription().getValue() != null
                    && result.getDescription().getValue().length() > 0) {
                summary = (new StringBuilder()).append(summary).append("<BR>").append(MessageManager.getMessage("ADDITIONAL_INFO")).
                        append("<BR>&nbsp;").append(result.getDescription().getValue()).toString();
            }
        }

        summary = (new StringBuilder()).append(summary).append("</HTML>").toString();

        this.gui.setSingleSummaryText(summary);

    }
    
    /**
     * Skips the current leaf. In the new window outside the dedicated mode, with both automatic
     * options selected, the current leaf and every remaining one are skipped at once, then the
     * summary is shown if jobFinished is already true, otherwise finishJob prepares the finish
     * state. In the other windows skipping continues through nextAction.
     */
    public void ommitAction() {
        if (!LibraryConfiguration.isLuxmedMode() && LibraryConfiguration.isGUInewMode()) {
            if (gui.isViewDocumentActionSelected() && gui.isSkipSummaryActionSelected()) {
                ommitSingle();

                if (viewer != null) {
                    viewer.closeDocument();
                }

                CommonUtils.cleanTemp();
                actualLeaf = this.getNewLeaf();
                while (actualLeaf != null) {
                    ommitSingle();
                    actualLeaf = this.getNewLeaf();
                }
                if (actualLeaf == null) {
                    CommonUtils.cleanTemp();
                    if (jobFinished) {
                        String summary = createSummary();
                        SummaryDialog dial = new SummaryDialog(gui, true);

                        dial.getLabelSummary().setText(summary);

                        dial.setVisible(true);
                        gui.setVisible(false);
                        gui.dispose();
                    } else {
                        finishJob();
                    }

                    return;
                }
                return;
            }
            // With at least one option off only this leaf is skipped; the window then closes with
            // a summary when the run is finished, ends when nothing is left, or prepares the next
            // leaf on a new PrepareSingleTask.
            ommitSingle();

            if (viewer != null) {
                viewer.closeDocument();
            }

            CommonUtils.cleanTemp();
            if (jobFinished) {
                String summary = createSummary();
                SummaryDialog dial = new SummaryDialog(gui, true);

                dial.getLabelSummary().setText(summary);

                dial.setVisible(true);
                gui.setVisible(false);
                gui.dispose();
                return;
            } else if (getNewLeaf() == null) {
                finishJob();
                return;
            }
            if (gui.isViewDocumentActionSelected()) {
                gui.onSignDocument();
            } else {
                gui.onViewDocument();
            }

            PrepareSingleTask single = new PrepareSingleTask();
            single.start();
        } else {
            ommitSingle();
            nextAction();
        }
    }

    /**
     * Records a skip on actualLeaf with the kind's cancel result and an ignore description
     * (time-stamping items reuse the verifying ignore description), shows it in red with a note
     * node, and marks the leaf processed so getNewLeaf moves past it.
     */
    private void ommitSingle() {
        if (actualLeaf.isSigning() || actualLeaf.isPKCS7Parallel() || actualLeaf.isXAdESCounterSignature()) {
            AbstractSigningItem signingTaskItem = actualLeaf.getAbstractSigningItem();
            Result res = new Result(MessageManager.getMessage("SIGNING_CANCEL"), GeneralTexts.INT_SIGNING_CANCEL);
            Description desc = new Description(MessageManager.getMessage("SIGNING_IGNORE_DESCRIPTION"), GeneralTexts.INT_SIGNING_IGNORE_DESCRIPTION);
            SigningResult sigResult = new SigningResult();
            sigResult.setResult(res);
            sigResult.setDescription(desc);
            signingTaskItem.setSigningResult(sigResult);
        } else if (actualLeaf.isAbstarctTimeStamping()) {
            AbstractTimeStampingItem timeStampingItem = actualLeaf.getAbstractTimeStampingItem();
            Result res = new Result(MessageManager.getMessage("TIMESTAMPING_CANCEL"), GeneralTexts.INT_TIMESTAMPING_CANCEL);
            Description desc = new Description(MessageManager.getMessage("VERIFYING_IGNORE_DESCRIPTION"), GeneralTexts.INT_VERIFYING_IGNORE_DESCRIPTION);
            TimeStampingResult stampingResult = new TimeStampingResult();
            stampingResult.setResult(res);
            stampingResult.setDescription(desc);
            timeStampingItem.setTimeStampingResult(stampingResult);
        } else if (actualLeaf.isEArchiwumTask()) {
            EArchiwumTask eArchiwumTask = actualLeaf.getEArchiwumTask();
            Result res = new Result(MessageManager.getMessage("EARCHIWUMTASK_CANCEL"), GeneralTexts.INT_EARCHIWUMTASK_CANCEL);

            ArrayList eArchiwumTaskItems = eArchiwumTask.geteArchiwumTaskItemList();
            for (int i = 0; i < eArchiwumTaskItems.size(); i++) {
                EArchiwumTaskItem eArchiwumTaskItem = (EArchiwumTaskItem) eArchiwumTaskItems.get(i);
                eArchiwumTaskItem.setResult(res);
            }

            eArchiwumTask.setResult(res);
            eArchiwumTask.setDescription(new Description(MessageManager.getMessage("EARCHIWUMTASK_CANCEL"), GeneralTexts.INT_EARCHIWUMTASK_CANCEL));
        } else {
            Signature sig = actualLeaf.getSignatureToVerify();
            Result res = new Result(MessageManager.getMessage("VERIFYING_CANCEL"), GeneralTexts.INT_VERIFYING_CANCEL);
            Description desc = new Description(MessageManager.getMessage("VERIFYING_IGNORE_DESCRIPTION"), GeneralTexts.INT_VERIFYING_IGNORE_DESCRIPTION);
            VerificationResult verResult = new VerificationResult();
            verResult.setResult(res);
            verResult.setDescription(desc);
            sig.setVerificationResult(verResult);
        }
        this.fillLabelSingleSummary(actualLeaf, false);
        addFailureLeaf(actualLeaf);
        actualLeaf.setProcessed(true);
    }

    /**
     * Batch loop that takes leaves from getNewLeaf and processes them on the calling thread until
     * none is left, then calls finishJob and releases processorAll.
     */
    public void processFullThread() {
        TaskListTreeNode item;

        do {

            item = getNewLeaf();

            boolean okFinal = true;

            gui.enableCertChangeButtons(false);

            if (item != null) {
                // If the user turns either automatic option off, the batch hands back to
                // nextAction and stops; a cancel request stops without finishing the job.
                if (!gui.isSkipSummaryActionSelected() || !gui.isViewDocumentActionSelected()) {
                    gui.enableCertChangeButtons(true);
                    nextAction();
                    return;
                }

                // On cancel it returns at once, without calling finishJob; the certificate buttons
                // are enabled again and processorAll is cleared.
                if (cancelProcessing) {
                    gui.enableCertChangeButtons(true);
                    releaseWorker(true);
                    return;
                }

                // Verifying leaves have not gone through prepareSingleTask in this loop, so their
                // signature is parsed now. A failure is recorded and continue jumps to the loop
                // condition, which is still true, so the next leaf follows.
                if (item.isVerifying()) {
                    try {
                        item.setSignatureWrapper(getSignatureWrapper(item));
                    } catch (LibraryException e) {
                        this.verifyingSignatureFailure(item.getSignatureToVerify(), e.getMessage(), e.getCode());
                        addFailureLeaf(item);
                        item.setProcessed(true);
                        okFinal = false;
                        continue;
                    }
                }

                final Object userObject = item.getUserObject();
                final JLabel newLabel = (JLabel) userObject;
                final TaskListTreeNode tempLeaf = item;
                TreePath trPath = new TreePath(tempLeaf.getPath());
                // Tree selection and step panels are updated on the event thread and waited for,
                // so the window shows this leaf before processing starts; the result display and
                // colouring are posted afterwards without waiting.
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {

                        public void run() {

                            gui.prepareTaskTree(trPath, userObject);

                            manageStepPanels(tempLeaf);
                            gui.setCurrentDataDescription(tempLeaf.getDataDescription());
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        gui.cleanStepsPanel();
                        gui.plainStepsPanel();
                    }
                });

                fillCurrentFileName(item);

                gui.enableCertChangeButtons(false);
                okFinal = processSingleTask(signingAdapter, item);
                gui.enableCertChangeButtons(true);

                if (windowToClose) {
                    releaseWorker(true);
                    return;
                }

                final boolean okFinal1 = okFinal;
                final TaskListTreeNode item1 = item;

                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        fillLabelSingleSummary(item1, okFinal1);
                    }
                });

                // The failure note is built here instead of through addFailureLeaf, and its node
                // is added on the event thread; only signing-type and verifying leaves get one.
                if (!okFinal) {
                    if (item.isSigning() || item.isPKCS7Parallel() || item.isXAdESCounterSignature()) {
                        final JLabel errorLabel = new JLabel(item.getAbstractSigningItem().getSigningResult().getDescription().getValue());
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                Utils.setRed(newLabel);
                                errorLabel.setIcon(new ImageIcon(ResourceLoader.readIconNetBeans("error_signingtaskitem.gif")));
                                Utils.setHighlight(errorLabel);
                                Utils.setRed(errorLabel);
                                TaskListTreeNode nNode = new TaskListTreeNode(errorLabel);
                                item1.add(nNode);
                            }
                        });

                    } else if (item.isVerifying()) {
                        final JLabel errorLabel = new JLabel(item.getSignatureToVerify().getVerificationResult().getDescription().getValue());
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                Utils.setRed(newLabel);
                                errorLabel.setIcon(new ImageIcon(ResourceLoader.readIconNetBeans("error_signingtaskitem.gif")));
                                Utils.setHighlight(errorLabel);
                                Utils.setRed(errorLabel);
                                TaskListTreeNode nNode = new TaskListTreeNode(errorLabel);
                                item1.add(nNode);
                            }
                        });
                    }
                } else {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            Utils.setGreen(newLabel);
                        }
                    });
                }
                // The tree is refreshed after each item so the added nodes and colours appear.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        gui.updateTreeTaskUI();
                    }
                });
            }

        } while (item != null);
        // Reached only once getNewLeaf has returned null.
        gui.enableCertChangeButtons(true);
        finishJob();
        releaseWorker(true);

    }

    public void showDetails() {
    }

    /**
     * Shows the details of the current time-stamping certificate in a modal dialog owned by the
     * window.
     */
    public void showTssCert() {
        new CertificateInfoDialog(gui, true, CryptoHelper.toCertificateInfoWrapper(this.timeStampingCertificate)).setVisible(true);
    }

    /**
     * Shows the details of the current signing certificate in a modal dialog owned by the window.
     */
    public void showSigningCert() {
        new CertificateInfoDialog(gui, true, CryptoHelper.toCertificateInfoWrapper(this.signingCertificate)).setVisible(true);
    }

    /**
     * Opens the key and certificate dialog for time-stamping when the settings name a
     * time-stamping certificate, then takes the dialog's choice even if it is null. The sign
     * action and the certificate display are updated only for a choice with a known qualified
     * flag.
     */
    public void changeTssCert() {
        CertificateManager certificateManager = new CertificateManager(settings, taskList, this);
        KeyCertDialog frame = null;
        if (settings.getTimeStamping() != null && this.settings.getTimeStamping().getTimeStampingCertificate() != null) {
            frame = new KeyCertDialog(gui, true, 2, certificateManager, null);
        }

        frame.setVisible(true);
        frame.dispose();
        timeStampingCertificate = frame.getCertForTS();
        if (timeStampingCertificate != null && timeStampingCertificate.getQualified() != null) {
            gui.enableSignAction(true);
            gui.setTimeStampingCertificate(timeStampingCertificate);
        }
    }

    /**
     * Same sequence for the signing certificate, additionally setting the info line to the
     * qualified or non-qualified text.
     */
    public void changeSigningCert() {
        CertificateManager certificateManager = new CertificateManager(settings, taskList, this);
        KeyCertDialog frame = null;
        if (settings.getSigning() != null && this.settings.getSigning().getSigningCertificate() != null) {
            frame = new KeyCertDialog(gui, true, 1, certificateManager, null);
        }

        frame.setVisible(true);
        frame.dispose();
        signingCertificate = frame.getCertForSig();
        if (signingCertificate != null && signingCertificate.getQualified() != null) {
            gui.enableSignAction(true);
            gui.setSigningCertificate(signingCertificate);
            if (signingCertificate.getQualified()) {
                gui.setInfoText(QUALIFIED_INFO, 0);
            } else {
                gui.setInfoText(NON_QUALIFIED_INFO, 0);
            }
        }
    }

    /**
     * The dialog mode follows which certificates the settings name: 0 for both, 1 for signing
     * only, 2 for time-stamping only. Afterwards both certificates are replaced by the dialog's
     * choices, and signing is enabled only for a signing certificate with a known qualified flag.
     */
    public void selectCertificates() {
        CertificateManager certificateManager = new CertificateManager(settings, taskList, this);
        KeyCertDialog frame = null;
        if (this.settings.getSigning() != null && this.settings.getSigning().getSigningCertificate() != null && this.settings.getTimeStamping() != null && this.settings.getTimeStamping().getTimeStampingCertificate() != null) {
            frame = new KeyCertDialog(gui, true, 0, certificateManager, null);
        } else if (settings.getSigning() != null && this.settings.getSigning().getSigningCertificate() != null) {
            frame = new KeyCertDialog(gui, true, 1, certificateManager, null);
        } else if (settings.getTimeStamping() != null && this.settings.getTimeStamping().getTimeStampingCertificate() != null) {
            frame = new KeyCertDialog(gui, true, 2, certificateManager, null);
        }
        frame.setVisible(true);
        frame.dispose();
        if (frame.getCertForSig() == null && frame.getCertForTS() == null) {
            gui.enableSignAction(false);
        }
        signingCertificate = frame.getCertForSig();
        timeStampingCertificate = frame.getCertForTS();
        if (signingCertificate != null && signingCertificate.getQualified() != null) {
            gui.setSigningCertificate(signingCertificate);
            gui.setTimeStampingCertificate(timeStampingCertificate);
            gui.enableSignAction(true);
            if (signingCertificate.getQualified()) {
                gui.setInfoText(QUALIFIED_INFO, 0);
            } else {
                gui.setInfoText(NON_QUALIFIED_INFO, 0);
            }
        } else {
            gui.enableSignAction(false);
        }
    }

    /**
     * Marks a leaf as failed in the tree: its label turns red and a child node with an error icon
     * shows the result description. The result for the leaf's kind must already hold a
     * description.
     */
    public void addFailureLeaf(TaskListTreeNode item) {
        Utils.setRed((JLabel) item.getUserObject());
        JLabel old = null;
        if (item.isSigning() || item.isPKCS7Parallel() || item.isXAdESCounterSignature()) {
            AbstractSigningItem signingTaskItem = item.getAbstractSigningItem();
            old = new JLabel(signingTaskItem.getSigningResult().getDescription().getValue());
        } else if (item.isAbstarctTimeStamping()) {
            old = new JLabel(item.getAbstractTimeStampingItem().getTimeStampingResult().getDescription().getValue());
        } else if (item.isEArchiwumTask()) {
            old = new JLabel(item.getEArchiwumTask().getDescription().getValue());
        } else {
            old = new JLabel(item.getSignatureToVerify().getVerificationResult().getDescription().getValue());
        }

        old.setIcon(new ImageIcon(ResourceLoader.readIconNetBeans("error_signingtaskitem.gif")));
        Utils.setHighlight(old);
        Utils.setRed(old);
        TaskListTreeNode nNode = new TaskListTreeNode(old);
        item.add(nNode);
    }

    /**
     * Clears the worker reference and reads the close flag in one step, so a close request is
     * handled either by closeWindow or here.
     */
    private void releaseWorker(boolean all) {
        boolean close;
        synchronized (synchro) {
            if (all) {
                processorAll = null;
            } else {
                processor = null;
            }
            close = windowToClose;
        }
        if (close) {
            cancelTasks();
            gui.setVisible(false);
            gui.dispose();
        }
    }

    /**
     * Asks for confirmation, then sets windowToClose and checks for an active worker in one locked
     * step. Without a worker the remaining leaves are cancelled and the window closed now; with
     * one, the worker sees the flag after its current item and closes the window through
     * processSingleTask or releaseWorker.
     */
    public void closeWindow() {
        DecisionDialog frame = new DecisionDialog(gui, true, MessageManager.getMessage("TITLE_CLOSE_WINDOW_CONFIRMATION"),
                MessageManager.getMessage("QUESTION_CLOSE_WINDOW_CONFIRMATION"), MessageManager.getMessage("CLOSE"),
                MessageManager.getMessage("CANCEL"), true);
        frame.setVisible(true);
        frame.dispose();

        if (frame.isAccept()) {
            boolean noWorker;
            synchronized (synchro) {
                noWorker = processor == null && processorAll == null;
                windowToClose = true;
            }
            if (noWorker) {
                cancelTasks();
                if (viewer != null) {
                    viewer.closeDocument();
                }

                gui.setVisible(false);
                gui.dispose();
            }
        }
    }

    /**
     * Reads the file behind a signing or verifying leaf by hashing it with SHA-1, turning an
     * unparsable URI, a provider error or a missing file into LibraryException. The digest is not
     * kept; only whether the read succeeded reaches the caller.
     */
    private void checkDocumentHash(TaskListTreeNode item) throws LibraryException {
        try {
            if (item.isSigning()) {
                if (item.getSigningTaskItem().getDataToSign().getURI() != null) {
                    URI tempUri = CommonUtils.createURIFromString(item.getSigningTaskItem().getDataToSign().getURI().getValue());
                    publicProvider.hashMessage(new FileInputStream(tempUri.getPath()), SupportedDigestAlgorithm.SHA1);
                }
            } else if (item.isVerifying()) {
                if (item.getSignatureToVerify().getSignedData() != null) {
                    if (item.getSignatureToVerify().getSignedData().getURI() != null) {
                        URI tempUri = CommonUtils.createURIFromString(item.getSignatureToVerify().getSignedData().getURI().getValue());
                        publicProvider.hashMessage(new FileInputStream(tempUri.getPath()), SupportedDigestAlgorithm.SHA1);
                    }
                } else {
                    if (item.getVerifyingTaskItem().getSignatureContainer().getURI() != null) {
                        URI tempUri = CommonUtils.createURIFromString(item.getVerifyingTaskItem().getSignatureContainer().getURI().getValue());
                        publicProvider.hashMessage(new FileInputStream(tempUri.getPath()), SupportedDigestAlgorithm.SHA1);
                    }
                }
            }
        } catch (URISyntaxException e) {
            throw new LibraryException(e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
        } catch (ProviderException e) {
            throw new LibraryException(e.getMessage(), e.getCode());
        } catch (FileNotFoundException e) {
            throw new LibraryException(e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
        }
    }

    /**
     * Callback given to each ViewerPanel by initViewer, used when the document cannot be shown. It
     * fails actualLeaf with code 2999, treating every non-signing leaf as a verifying one, adds
     * the failure note and summary, and ends the run if no leaf is left.
     */
    public class DisplayFailure implements IDisplayFailure {

        public void displayDocFailure(String message) {
            actualLeaf.setProcessed(true);
            if (actualLeaf.isSigning() || actualLeaf.isPKCS7Parallel() || actualLeaf.isXAdESCounterSignature()) {
                TaskProcessorGUI.this.abstractSigningTaskItemFailure(actualLeaf.getAbstractSigningItem(),
                        message, 2999);
            } else {
                TaskProcessorGUI.this.verifyingSignatureFailure(actualLeaf.getSignatureToVerify(),
                        message, 2999);
            }
            TaskProcessorGUI.this.addFailureLeaf(actualLeaf);
            fillLabelSingleSummary(actualLeaf, false);
            boolean moreThanOne = TaskProcessorGUI.this.isNextLeaf();
            if (!moreThanOne) {
                TaskProcessorGUI.this.jobFinished = true;
                TaskProcessorGUI.this.gui.setNextActionText(MessageManager.getMessage("FINISH"));
                TaskProcessorGUI.this.finishJob();
            }
            TaskProcessorGUI.this.gui.onFinishJob();
        }
    }

    /**
     * Chooses what to show for a verifying leaf whose signature container is a file, using the
     * wrapper already on the leaf. A failure is recorded on the signature, the leaf is marked
     * processed, and nothing is opened.
     */
    private void processSignatureToDisplay(TaskListTreeNode item) {
        InputData data = null;

        //Displaying signature

        URI u = null;

        try {

            URI urlToSignature = CommonUtils.createURIFromString(item.getVerifyingTaskItem().getSignatureContainer().getURI().getValue());
            InputData tmpSignatureData = new InputData(urlToSignature);
            item.setDataContainer(tmpSignatureData);
            SignatureWrapper tempSignature = item.getSignatureWrapper();

            // Data inside the signature: S/MIME shows the exported content, PAdES writes the
            // signed revision to a temporary file and shows that, and other formats outside the
            // dedicated mode show the signed content, with ELS converted to XML. In the dedicated
            // mode the signature file itself is shown.
            if (tempSignature.isDataInside()) {
                if (tempSignature.getSignatureType().equals(SignatureType.SMIME) || tempSignature.getSignatureType().equals(SignatureType.SMIME_T)) {
                    data = new InputData(tempSignature.getExportedData());
                } else if (tempSignature.isPAdES()) {
                    PDFHelper helper = new PDFHelper(urlToSignature);
                    File exported = CommonUtils.getTemporaryFile();
                    DataWriter.writeToFile(exported, helper.extractRevision(tempSignature.getSignatureElement()));
                    data = new InputData(exported.toURI());
                    urlToSignature = exported.toURI();
                } else if (!LibraryConfiguration.isLuxmedMode()) {
                    data = SignatureHelper.getSignedDataContainer(tempSignature);
                    if (tempSignature.isELS()) {
                        SELSInfo els = (SELSInfo) ASN1Util.decode(SELSInfo.getTemplate(), data.getData());
                        pl.com.galmelix.xml.els.SELSInfo opensc_els = pl.com.galmelix.xml.els.SELSInfo.decodeFromASN1(els);
                        byte[] byte_data = opensc_els.encodeXML("", "UTF-8");
                        data = new InputData(byte_data);
                    }
                    if (tempSignature.isXAdES()) {
                        //szukamy podpisu enveloped
                        //we will check only for small files
                        if (!tmpSignatureData.isBigFile()) {
                            // The file is converted to simple form when transform2simple reports
                            // it is needed; the enveloped signature with the leaf's id then
                            // supplies the data, which also becomes the separate signed data used
                            // for verification.
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            boolean reqSimpleSignature = XAdESTransformer.transform2simple(new ByteArrayInputStream(tmpSignatureData.getData()), out);
                            //get array of all available signatures in XAdES file
                            pl.com.galmelix.xml.xmldsig.Signature[] sigs = SignatureHelper.getAllSignatures(out.toByteArray(), reqSimpleSignature);
                            for (int i = 0; i < sigs.length; i++) {
                                if (sigs[i].getId().equals(item.getSignatureToVerify().getURI().toASCIIString())
                                        && SignatureHelper.isEnveloped(sigs[i])) {
                                    byte[] tmpDataBuffer = XAdESHelper.getSignedData(sigs[i], null);
                                    if (tmpDataBuffer != null) {
                                        data = new InputData(tmpDataBuffer);
                                        item.setSignedDataContainer(data);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // The data name offered to the viewer is the signature URI with its signature
                // extension removed; for PAdES this is the temporary file's URI.
                if (!LibraryConfiguration.isLuxmedMode()) {
                    viewer.setDataFileName(CommonUtils.removeSignatureExtension(urlToSignature));
                } else {
                    viewer.setDataFileName(urlToSignature.getPath());
                    data = tmpSignatureData;
                }
            } else {
                // Detached signature: the request must name the signed data by URI; without it the
                // generic error fails the leaf.
                if (item.getSignatureToVerify().getSignedData() != null) {
                    u = CommonUtils.createURIFromString(item.getSignatureToVerify().getSignedData().getURI().getValue());
                    data = new InputData(u);
                    item.setSignedDataContainer(data);
                }
                if (data == null) {
                    throw new Exception("GENERAL ERROR!");
                }
                viewer.setDataFileName(CommonUtils.removeSignatureExtension(u));
            }

        } catch (FileNotFoundException ex) {
            // A missing file is reported with the CANNOT_OPEN_URL_FILE key text placed in front of
            // the exception message.
            this.verifyingSignatureFailure(item.getSignatureToVerify(), "CANNOT_OPEN_URL_FILE" + ex.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
            addFailureLeaf(item);
            item.setProcessed(true);
            return;
        } catch (Exception ex) {
            this.verifyingSignatureFailure(item.getSignatureToVerify(), ex.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
            addFailureLeaf(item);
            item.setProcessed(true);
            return;
        }
        viewer.openDocument(data, gui.getPreviewMode());
    }

    /**
     * Prepares a PKCS#7 parallel item: reads the existing PKCS#7 from its embedding or independent
     * form, by URI or Base64, parses it and uses the first signature found. The PKCS#7 bytes
     * become the leaf's data container, and the viewer gets the signed data.
     */
    private boolean processSignatureToDisplay(TaskListTreeNode item, PKCS7ParallelSigningItem signingItem) {
        InputData signedDataInputData = null;
        try {
            byte[] data = null;
            PublicProvider provider = new PublicProvider();

            DataObject obj = null;
            if (signingItem.getPKCS7ToUpdate().getPKCS7Embedding() != null) {
                obj = signingItem.getPKCS7ToUpdate().getPKCS7Embedding();
            } else {
                obj = signingItem.getPKCS7ToUpdate().getPKCS7Independent();
            }

            if (obj.getURI() != null) {
                data = DataReader.readData(CommonUtils.createURIFromString(obj.getURI().getValue()));
            } else {
                data = provider.b64ToBin(obj.getBase64Binary().getValue());
            }

            SignatureWrapper[] tmpWrapper = SignatureHelper.getSignature(data, null, false);

            SignatureWrapper wrapper = tmpWrapper[0];

            item.setDataContainer(new InputData(data));
            item.setSignatureWrapper(wrapper);

            // Signed data comes from inside only when the PKCS#7 holds it and the embedding form
            // was given; then no separate container is set, so processSingleTask falls back to the
            // PKCS#7 bytes. Otherwise the independent form must exist and supplies the data by URI
            // or Base64.
            if (wrapper.isDataInside() && signingItem.getPKCS7ToUpdate().getPKCS7Embedding() != null) {
                // data inside the signature
                data = SignatureHelper.getSignedData(wrapper);
                signedDataInputData = new InputData(data);
            } else {
                //we do not have data inside the signature, we need to find independent data
                if (!wrapper.isDataInside() && signingItem.getPKCS7ToUpdate().getPKCS7Independent() == null) {
                    String message = MessageManager.getMessage("PKCS_PARALLEL_DATA_DETACHED_NO_DATA_INDEPENDENT");
                    throw new LibraryException(message, GeneralTexts.INT_PKCS_PARALLEL_DATA_DETACHED_NO_DATA_INDEPENDENT);

                }

                DataObject dataObject = signingItem.getPKCS7ToUpdate().getPKCS7Independent().getSignedData();
                if (dataObject.getURI() != null) {
                    URI tempUri = CommonUtils.createURIFromString(dataObject.getURI().getValue());
                    signedDataInputData = new InputData(tempUri);
                } else {
                    data = provider.b64ToBin(dataObject.getBase64Binary().getValue());
                    signedDataInputData = new InputData(data);
                }

                item.setSignedDataContainer(signedDataInputData);
            }
        } catch (LibraryException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (ProviderException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (TimeStampingException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (TransportException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (EngineException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (XMLDecoderException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (Exception ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        }

        viewer.openDocument(signedDataInputData, gui.getPreviewMode());

        return true;
    }

    /**
     * Depth-first search of the signature tree by signature value id, checking each wrapper before
     * its counter-signature children. For root A with child B whose id is "v2", the call checks A,
     * then B, and returns B; no match anywhere gives null.
     */
    private SignatureWrapper findSignatureWrapper(SignatureWrapper[] aWrappers, String valueId) {
        for (int i = 0; i < aWrappers.length; i++) {
            SignatureWrapper wrapper = aWrappers[i];
            if (wrapper.getSignatureValueId().equals(valueId)) {
                return wrapper;
            }
            if (wrapper.getChilds() != null) {
                SignatureWrapper found = findSignatureWrapper(wrapper.getChilds(), valueId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prepares a XAdES counter-signature item. The signature is read from a URI, whose fragment
     * names the signature value, or from Base64, where an attribute names it; a big file stays as
     * a URI and is not read into memory.
     */
    private boolean processXAdESSignatureToDisplay(TaskListTreeNode item, XAdESCounterSigningItem signingItem) {
        try {
            URI uri = null;
            byte[] data = null;
            SignatureWrapper[] wrappers = null;
            String valueId = null;
            if (signingItem.getSignatureToUpdate().getURI() != null) {
                uri = CommonUtils.createURIFromString(signingItem.getSignatureToUpdate().getURI().getValue());
                valueId = uri.getFragment();
                if (!CommonUtils.isBigFile(uri)) {
                    data = DataReader.readData(uri);
                }
                wrappers = SignatureHelper.getSignature(uri, false);
            } else {
                data = new PublicProvider().b64ToBin(signingItem.getSignatureToUpdate().getBase64Binary().getValue());
                valueId = signingItem.getSignatureToUpdate().getBase64Binary().getSignatureValueId();
                wrappers = SignatureHelper.getSignature(data);
            }

            if (uri == null || !(CommonUtils.isBigFile(uri))) {
                item.setDataContainer(new InputData(data));
            } else {
                item.setDataContainer(new InputData(uri));
            }

            // The named value is located first, then the root signature above it, since the data
            // to display belongs to the root. For "file:/d/s.xml#SV1" the value id is "SV1".
            SignatureWrapper tmpWrapper = findSignatureWrapper(wrappers, valueId);
            if (tmpWrapper == null) {
                String message = MessageFormat.format(MessageManager.getMessage("NO_ID_FOR_SIGNATUREVALUE"), valueId);
                throw new LibraryException(message, GeneralTexts.INT_NO_ID_FOR_SIGNATUREVALUE);
            }

            SignatureWrapper rootWrapper = tmpWrapper;

            while (rootWrapper.getParent() != null) {
                rootWrapper = rootWrapper.getParent();
            }

            // Enveloping root: its signed content is shown. Detached root: the request's signed
            // data, by URI or Base64, is preferred; for a file signature without it the data is
            // looked up at getFilePathForURI of the signature plus the root's data file name, and
            // for a Base64 signature without it a no-data message is shown.
            if (rootWrapper.isDataInside()) {
                InputData dataProvider = SignatureHelper.getSignedDataContainer(rootWrapper);
                counterSignaturePanel.setData(dataProvider, gui.getPreviewMode(), gui, rootWrapper.getDataHash());
            } else {
                if (signingItem.getSignatureToUpdate().getURI() != null) {
                    if (signingItem.getSignedData() != null) {
                        if (signingItem.getSignedData().getURI() != null) {
                            counterSignaturePanel.setData(new InputData(signingItem.getSignedData().getURI().toURI()), gui.getPreviewMode(),
                                    gui, rootWrapper.getDataHash());
                        } else {
                            data = new PublicProvider().b64ToBin(signingItem.getSignedData().getBase64Binary().getValue());
                            counterSignaturePanel.setData(new InputData(data), gui.getPreviewMode(), gui, rootWrapper.getDataHash());
                        }
                    } else {
                        String uriToSignature = signingItem.getSignatureToUpdate().getURI().toURI().toASCIIString();
                        uriToSignature = CommonUtils.getFilePathForURI(uriToSignature) + rootWrapper.getDataFileName();
                        counterSignaturePanel.setData(new InputData(new URI(uriToSignature)), gui.getPreviewMode(), gui, rootWrapper.getDataHash());
                    }
                } else {
                    if (signingItem.getSignedData() != null) {
                        if (signingItem.getSignedData().getURI() != null) {
                            counterSignaturePanel.setData(new InputData(signingItem.getSignedData().getURI().toURI()), gui.getPreviewMode(), gui, rootWrapper.getDataHash());
                        } else {
                            data = new PublicProvider().b64ToBin(signingItem.getSignedData().getBase64Binary().getValue());
                            counterSignaturePanel.setData(new InputData(data), gui.getPreviewMode(), gui, rootWrapper.getDataHash());
                        }
                    } else {
                        counterSignaturePanel.setDataMessage(MessageManager.getMessage("NO_DATA_IN_SIGNATURE"), gui);
                    }
                }
                // The detached path enables both actions here; on every successful path the panel
                // gets the root signature and the value to counter-sign, and the window is told
                // the document is loaded.
                gui.enableSignAction(true);
                gui.enableOmitAction(true);
            }

            counterSignaturePanel.setSignature(rootWrapper);
            counterSignaturePanel.setSignatureValue(tmpWrapper.getSignatureValue());
            gui.setDocumentLoaded(true);
            return true;
        } catch (LibraryException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (ProviderException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (TimeStampingException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (TransportException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (EngineException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (XMLDecoderException ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), ex.getCode());
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        } catch (Exception ex) {
            this.abstractSigningTaskItemFailure(item.getAbstractSigningItem(), ex.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
            addFailureLeaf(item);
            item.setProcessed(true);
            return false;
        }
    }

    /**
     * Shows the data of a data time-stamping item. A URI is checked for a local file unless it is
     * in server storage and on success becomes the item's container; Base64 data is decoded and
     * shown directly. A failure is recorded on the item, noted in the tree, and the item is marked
     * processed.
     */
    public boolean processDataToDisplay(TaskListTreeNode item, DataTimeStampingItem dataTimeStampingItem) {
        if (dataTimeStampingItem.getDataToStamp().getURI() != null) {
            //from file
            try {
                URI uri = CommonUtils.createURIFromString(dataTimeStampingItem.getDataToStamp().getURI().getValue());
                InputData tmpData = new InputData(uri);

                if (!tmpData.isServerStorage() && !CommonUtils.isFileExists(uri.getPath())) {
                    this.abstractTimeStampingFailure(dataTimeStampingItem,
                            MessageFormat.format(MessageManager.getMessage("CANNOT_OPEN_FILE"), uri.getPath()),
                            GeneralTexts.INT_CANNOT_OPEN_FILE);
                    addFailureLeaf(item);
                    item.setProcessed(true);
                    return false;
                }

                viewer.openDocument(tmpData, gui.getPreviewMode());

                item.setDataContainer(tmpData);

                return true;
            } catch (URISyntaxException e) {
                this.abstractTimeStampingFailure(dataTimeStampingItem, e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
                addFailureLeaf(item);
                item.setProcessed(true);
                return false;
            }

        } else {
            //base64
            byte[] dataToDisplay = null;
            try {
                dataToDisplay = new PublicProvider().b64ToBin(dataTimeStampingItem.getDataToStamp().getBase64Binary().getValue());
            } catch (ProviderException ex) {
                this.abstractTimeStampingFailure(dataTimeStampingItem, ex.getMessage(), ex.getCode());
                addFailureLeaf(item);
                item.setProcessed(true);
                return false;

            }
            viewer.openDocument(dataToDisplay, gui.getPreviewMode());
            return true;
        }
    }

    /**
     * Lists the files of an eArchiwum task in its panel, one entry per item with its data,
     * signature and metadata URIs. An item whose URIs cannot be converted is printed and left out;
     * the call reports the document as loaded and returns true in every case.
     */
    public boolean processEArchiwumTaskToDisplay(TaskListTreeNode item) {
        ArrayList eArchiwumTaskItems = item.getEArchiwumTask().geteArchiwumTaskItemList();
        ArrayList eArchiwumFilesList = new ArrayList();
        for (int i = 0; i < eArchiwumTaskItems.size(); i++) {
            EArchiwumTaskItem eArchiwumTaskItem = (EArchiwumTaskItem) eArchiwumTaskItems.get(i);
            try {
                URI eArchiwum_uri = eArchiwumTaskItem.getEArchiwumSignedData().getURI().toURI();
                URI eArchiwum_sig = eArchiwumTaskItem.getEArchiwumSignature().getURI().toURI();
                URI eArchiwum_meta = eArchiwumTaskItem.getEArchiwumMetadata().getURI().toURI();

                EArchiwumFile eArchiwumFile = new EArchiwumFile(eArchiwum_uri, eArchiwum_sig, eArchiwum_meta);

                eArchiwumFilesList.add(eArchiwumFile);
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
            }
        }

        eArchiwumPanel.setData(eArchiwumFilesList);
        gui.setDocumentLoaded(true);
        return true;
    }

    /**
     * Fills the subject of a parsed signature from the verifying certificate given in the request,
     * when the signature carries none. The certificate bytes come from its URI or Base64, are
     * decoded as an X.509 certificate, and the subject is stored in RFC 2253 form; a null decode
     * result throws InvalidBERException.
     */
    public void setVerifyingCertificateToWrapper(pl.com.galmelix.xml.tasks.Signature sig, SignatureWrapper wrapper) throws ProviderException,
            TransportException, URISyntaxException, InvalidBERException {
        //based on request we have to check if we have certificate subject and add it to the signature wrapper
        if (wrapper.getCertificateSubject() == null && sig.getVerificationProperties().getVerifyingCertificate() != null) {

            byte[] cert = null;
            if (sig.getVerificationProperties().getVerifyingCertificate().getURI() != null) {
                //from file

                cert = DataReader.readData(sig.getVerificationProperties().getVerifyingCertificate().getURI().toURI());
            } else {
                //base64
                cert = publicProvider.b64ToBin(sig.getVerificationProperties().getVerifyingCertificate().getBase64Binary().getValue());
            }

            Certificate certificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), cert);

            if (certificate == null) {
                throw new InvalidBERException(MessageManager.getMessage("CANNOT_DECODE_ELS_CERTIFICATE"));
            }

            wrapper.setCertificateSubject(certificate.getInfo().getSubject().getRFC2253());
        }
    }

    /**
     * Creates a new panel for the leaf's kind and places it in the window: a counter-signature
     * panel, an eArchiwum panel, or a ViewerPanel wired to DisplayFailure for every other kind.
     */
    private void initViewer(TaskListTreeNode node) {
        if (node.isXAdESCounterSignature()) {
            counterSignaturePanel = new CounterSignaturePanel(gui);
            gui.addViewerPanel(counterSignaturePanel);
        } else if (node.isEArchiwumTask()) {
            eArchiwumPanel = new EArchiwumPanel(gui);
            gui.addViewerPanel(eArchiwumPanel);
        } else {
            viewer = new ViewerPanel(true, true, gui);
            viewer.setDisplayFailure(new DisplayFailure());
            gui.addViewerPanel(viewer);
        }
    }

    public void radioButtonPreviewAction(String fileName, InputData ds, int previewMode) {
        // The document is reopened only when the mode differs from the last one used.
        if (previewMode != activeViewer) {
            activeViewer = previewMode;
            // The disabled mode shows a message instead of the document; any other mode reopens ds
            // in that mode.
            if (previewMode == AbstractGUI.RADIOBUTTON_DISABLE_PREVIEW) {
                viewer.showMessage(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage("PREVIEW_DISABLED"));
            } else {
                viewer.openDocument(ds, previewMode);
            }
        }
    }

    /**
     * For signing tasks the file to sign and the signature to store are shown
     * on the interface, for other tasks the signature wrapper is passed to it.
     *
     * @param item
     */
    public void fillCurrentFileName(TaskListTreeNode item) {
        if (item.isSigning()) {

            // Inline data has no file name to show, so the field is cleared and the signature
            // target is left as it was.
            if (item.getSigningTaskItem().getDataToSign().getBase64Binary() != null) {
                gui.setFileToSign("");
            } else {
                try {
                    String fileToSign = CommonUtils.uriToDisplay(item.getSigningTaskItem().getDataToSign().getURI().toURI());
                    // A leading slash is removed from the displayed path, so "/C:/docs/a.pdf" is
                    // shown as "C:/docs/a.pdf"; the signature path below is trimmed the same way.
                    if (fileToSign.startsWith("/")) {
                        fileToSign = fileToSign.substring(1, fileToSign.length());
                    }
                    gui.setFileToSign(fileToSign);

                    String signatureFile;
                    if (item.getSigningTaskItem().getSignatureToCreate().getURI() != null) {
                        signatureFile = CommonUtils.uriToDisplay(item.getSigningTaskItem().getSignatureToCreate().getURI().toURI());
                        if (signatureFile.startsWith("/")) {
                            signatureFile = signatureFile.substring(1, signatureFile.length());
                        }
                    } else {
                        // A signature written to a buffer gets a fixed label instead of a path.
                        signatureFile = "Bufor danych";
                    }

                    gui.setSignatureToStore(signatureFile);
                    gui.setCurrentDataDescription(signatureFile);
                } catch (Exception ex) {
                    // Any conversion error shows a fixed invalid-input text in place of the file
                    // name.
                    ex.printStackTrace();
                    gui.setFileToSign("INVALID INPUT_URI");
                }
            }
        } else {
            gui.setSignatureWrapper(item.getSignatureWrapper());
        }
    }

    /**
     * Sets the flag that prepareSingleTask polls after showing a document; its wait ends once this
     * is called with true.
     */
    public void setDocumentLoaded(boolean documentLoaded) {
        this.documentLoaded = documentLoaded;
    }

    public boolean isDocumentLoaded() {
        return documentLoaded;
    }
}
