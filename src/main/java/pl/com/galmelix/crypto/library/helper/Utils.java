package pl.com.galmelix.crypto.library.helper;

import java.awt.Color;
import java.awt.Font;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeModel;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7ParallelSigningItem;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.SignatureTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingTask;
import pl.com.galmelix.xml.tasks.xadescountersignature.XAdESCounterSigningItem;

/**
 * Klasa pomocnicza.
 */
public class Utils {
    /**
     * Konwertuje obiekt {@link TaskList} do obiektu {@link DefaultTreeModel}
     * , uzywanego przez drzewo JAVA.
     *
     * @param taskList   Obiekt {@link TaskList}, zaladowany z pliku XML.
     * @param background Kolor drzewa (dla zachowania spojnosci graficznej dzieci)
     * @return Obiektu {@link DefaultTreeModel}, reprezentuacy strukture drzea
     * @throws {@link URISyntaxException}
     */
    public static DefaultTreeModel taskList2TreeModel(TaskList taskList, Color background) throws URISyntaxException {
        //tworzenie wezla glownego drzewa
        JLabel labelRoot = new JLabel();
        labelRoot.setText(MessageManager.getMessage("TASK_TO_DO"));
        // A JLabel paints its background only when opaque. Every label in the tree is made opaque
        // with the tree colour so nodes blend with the tree.
        labelRoot.setOpaque(true);
        labelRoot.setIcon(ResourceLoader.readFileExtensionIcon("task"));
        labelRoot.setBackground(background);
        //teraz tworze drzewko wg. zadan i elementow zadan
        SigningTask[] signingTasks = taskList.getSigningTasks();
        VerifyingTask[] verifyingTasks = taskList.getVerifyingTasks();
        TimeStampingTask[] timeStampingTasks = taskList.getTimeStampingTasks();
        EArchiwumTask[] eArchiwumTasks = taskList.geteArchiwumTasks();

        JLabel label;
        TaskListTreeNode taskListTreeNode;
        TaskListTreeNode taskItemListTreeNode;
        TaskListTreeNode taskItemSignatureTreeNode;

        //tworzenie object modelu drzewKo
        TaskListTreeNode rootNode = new TaskListTreeNode(labelRoot);
        //stworzenie taskow zlecen i wpiecie ich do glownego drzewa
        for (int i = 0; i < signingTasks.length; i++) {
            SigningTask task = signingTasks[i];
            //stwierz opisowy wezel z zadaniem
            label = new JLabel();
            label.setText(MessageManager.getMessage("TASK_SIGNING"));
            label.setOpaque(true);
            label.setBackground(background);
            taskListTreeNode = new TaskListTreeNode(label);
            //doda na drzewko
            rootNode.add(taskListTreeNode);
            //wcisnij elementy zadan do drzewka
            for (int j = 0; j < task.getSigningTaskItems().length; j++) {
                String dataInfo = null;
                SigningTaskItem taskItem = task.getSigningTaskItems()[j];
                //jezeli tak, to sprawdz czy element to bufor, czy plik
                if (taskItem.getDataToSign().getBase64Binary() != null) {
                    //jezeli to dane w buforze
                    dataInfo = MessageManager.getMessage("TASK_DATA_IN_BUFFER");
                    label = new JLabel();
                    label.setText(dataInfo);
                } else {
                    //jezeli to plik, to wyciagnij sciezke + ikone
                    String dataToSignPath = taskItem.getDataToSign().getURI().toPathString();
                    String dataToSignExtension = dataToSignPath.substring(dataToSignPath.length() - 3, dataToSignPath.length());
                    dataInfo = dataToSignPath;
                    //przeksztac do etykiety
                    label = new JLabel();
                    label.setText(dataToSignPath);
                    //okresl ikone
                    label.setIcon(ResourceLoader.readFileExtensionIcon(dataToSignExtension));
                }
                //stworz oblekt wezla dla danych do podpisniania
                label.setOpaque(true);
                label.setBackground(background);
                taskItemListTreeNode = new TaskListTreeNode(label);
                //dodaj na drzewko jako element listy zadan
                taskItemListTreeNode.setDataDescription(dataInfo);
                // The node keeps both the task and the item, so a selection can be traced back to
                // the task entry it came from.
                taskItemListTreeNode.setTask(task, taskItem);
                taskListTreeNode.add(taskItemListTreeNode);
            }
            //to samo dla PKCS7 parallel
            //wcisnij elementy zadan do drzewka
            for (int j = 0; j < task.getPKCS7ParallelSigningItems().length; j++) {
                String dataInfo = null;
                PKCS7ParallelSigningItem taskItem = task.getPKCS7ParallelSigningItems()[j];
                //jezeli tak, to sprawdz czy element to bufor, czy plik
                String format = MessageManager.getMessage("TASK_PARALLEL_SIGNATURE") + " => ";
                // An embedded PKCS7 carries the data inside it. Otherwise the signature is
                // independent and the signed data is described on its own.
                if (taskItem.getPKCS7ToUpdate().getPKCS7Embedding() != null) {
                    dataInfo = MessageManager.getMessage("TASK_DATA_IN_BUFFER_ATTACHED");
                    label = new JLabel();
                    if (taskItem.getPKCS7ToUpdate().getPKCS7Embedding().getBase64Binary() != null) {
                        //jezeli to dane w buforze
                        label.setText(format + MessageManager.getMessage("TASK_DATA_IN_BUFFER_ATTACHED"));
                    } else {
                        //jezeli to plik, to wyciagnij sciezke
                        String dataToSignPath = taskItem.getPKCS7ToUpdate().getPKCS7Embedding().getURI().toPathString();
                        // For an embedded PKCS7 read from a file, the description is the path plus
                        // the attached-data text. From a buffer, it stays the generic
                        // attached-data message.
                        dataInfo = dataToSignPath + MessageManager.getMessage("TASK_WITH_DATA_ATTACHED");
                        label.setText(format + dataInfo);
                    }
                } else {
                    DataObject dataObject = taskItem.getPKCS7ToUpdate().getPKCS7Independent().getSignedData();
                    label = new JLabel();
                    if (dataObject.getBase64Binary() != null) {
                        //jezeli to dane w buforze
                        dataInfo = MessageManager.getMessage("TASK_DATA_IN_BUFFER");
                        String labelText = format + dataInfo;
                        label.setText(labelText);
                    } else {
                        //jezeli to plik, to wyciagnij sciezke
                        dataInfo = dataObject.getURI().toPathString();
                        String labelText = format + MessageManager.getMessage("TASK_DATA_IN_FILE") + dataInfo;
                        label.setText(labelText);
                    }
                }
                //stworz oblekt wezla dla danych do podpisniania
                label.setOpaque(true);
                label.setBackground(background);
                taskItemListTreeNode = new TaskListTreeNode(label);
                //dodaj na drzewko jako element listy zadan
                taskItemListTreeNode.setDataDescription(dataInfo);
                taskItemListTreeNode.setTask(task, taskItem);
                taskListTreeNode.add(taskItemListTreeNode);
            }
            //to samo dla XAdES Countersig
            for (int j = 0; j < task.getXAdESCounterSigningItems().length; j++) {
                String dataInfo = null;
                XAdESCounterSigningItem taskItem = task.getXAdESCounterSigningItems()[j];
                //jezeli tak, to sprawdz czy element to bufor, czy plik
                String format = MessageManager.getMessage("TASK_COUNTERSIGNATURE") + " => ";
                label = new JLabel();
                if (taskItem.getSignatureToUpdate().getBase64Binary() != null) {
                    //jezeli to dane w buforze
                    label.setText(format + MessageManager.getMessage("TASK_XADES_IN_BUFFER"));
                    // The label names an XAdES buffer, but the stored description uses the generic
                    // buffer message.
                    dataInfo = MessageManager.getMessage("TASK_DATA_IN_BUFFER");
                } else {
                    //jezeli to plik, to wyciagnij sciezke
                    dataInfo = taskItem.getSignatureToUpdate().getURI().toPathString();
                    label.setText(format + dataInfo);
                }
                //stworz oblekt wezla dla danych do podpisniania
                label.setOpaque(true);
                label.setBackground(background);
                taskItemListTreeNode = new TaskListTreeNode(label);
                //dodaj na drzewko jako element listy zadan
                taskItemListTreeNode.setDataDescription(dataInfo);
                taskItemListTreeNode.setTask(task, taskItem);
                taskListTreeNode.add(taskItemListTreeNode);
            }
        }
        // Top-level order is signing, verifying, time-stamping, then eArchiwum tasks. Each task
        // gets its own descriptive node under the root.
        for (int i = 0; i < verifyingTasks.length; i++) {
            VerifyingTask task = verifyingTasks[i];
            //stwierz opisowy wezel z zadaniem
            label = new JLabel();
            label.setText(MessageManager.getMessage("TASK_VERIFICATION"));
            label.setOpaque(true);
            label.setBackground(background);
            taskListTreeNode = new TaskListTreeNode(label);
            //dodaj na drzewko
            rootNode.add(taskListTreeNode);
            //wcisnij elementy zadan do drzewka
            for (int j = 0; j < task.getVerifyingTaskItems().length; j++) {
                String dataInfo = null;
                VerifyingTaskItem taskItem = task.getVerifyingTaskItems()[j];
                //jezeli tak, to sprawdz czy element to bufor, czy plik
                if (taskItem.getSignatureContainer().getBase64Binary() != null) {
                    //jezeli to dane w buforze
                    dataInfo = MessageManager.getMessage("TASK_DATA_IN_BUFFER");
                    label = new JLabel();
                    label.setText(dataInfo);
                } else {
                    //jezeli to plik, to wyciagnij sciezke + ikone
                    String dataToSignPath = CommonUtils.uriToDisplay(taskItem.getSignatureContainer().getURI().toURI());
                    // Unlike the signing and time-stamping branches, the extension is cut at the
                    // last dot and keeps it, so "C:/x/podpis.xades" gives ".xades". With no dot
                    // the index becomes 0 and the whole path is passed as the extension.
                    int indexOfPoint = dataToSignPath.lastIndexOf(".");
                    if (indexOfPoint == -1) {
                        indexOfPoint = 0;
                    }
                    String dataToSignExtension = dataToSignPath.substring(indexOfPoint, dataToSignPath.length());
                    dataInfo = dataToSignPath;
                    //przeksztac do etykiety
                    label = new JLabel();
                    label.setText(dataToSignPath);
                    //okresl ikone
                    label.setIcon(ResourceLoader.readFileExtensionIcon(dataToSignExtension));
                }
                //stworz oblekt wezla dla danych do weryfikacji
                label.setOpaque(true);
                label.setBackground(background);
                taskItemListTreeNode = new TaskListTreeNode(label);
                //dodaj na drzewko jako element listy zadan
                taskItemListTreeNode.setDataDescription(dataInfo);
                taskItemListTreeNode.setTask(task, taskItem);
                taskListTreeNode.add(taskItemListTreeNode);

                //dodaj na drzewo informacje o sygnaturach obiektu
                Signature[] signatures = taskItem.getSignatures();
                for (int k = 0; k < signatures.length; k++) {
                    String sectionLabel = signatures[k].getFormat().getValue() + " => " + MessageManager.getMessage("TASK_SIG_IDENTIFIER") + signatures[k].getURI();
                    label = new JLabel(sectionLabel);
                    label.setOpaque(true);
                    label.setBackground(background);
                    taskItemSignatureTreeNode = new TaskListTreeNode(label);
                    // Signature nodes carry the task, the item and the signature. They reuse the
                    // parent item's description, so selecting a single signature still identifies
                    // its data.
                    taskItemSignatureTreeNode.setTask(task, taskItem, signatures[k]);
                    //ustawii szukana cegielke
                    taskItemSignatureTreeNode.setDataDescription(dataInfo);
                    taskItemListTreeNode.add(taskItemSignatureTreeNode);
                }
            }
        }
        for (int i = 0; i < timeStampingTasks.length; i++) {
            TimeStampingTask task = timeStampingTasks[i];
            //stwierz opisowy wezel z zadaniem
            label = new JLabel();
            label.setText("Znakowanie czasem");
            label.setOpaque(true);
            label.setBackground(background);
            taskListTreeNode = new TaskListTreeNode(label);
            //dodaj na drzewko
            rootNode.add(taskListTreeNode);
            //wcisnij elementy zadan do drzewka
            for (int j = 0; j < task.getDataTimeStampingItems().length; j++) {
                String dataInfo = null;
                DataTimeStampingItem taskItem = task.getDataTimeStampingItems()[j];
                //jezeli tak, to sprawdz czy element to bufor, czy plik
                String prefix = "Znacznik pod danymi => ";
                if (taskItem.getDataToStamp().getBase64Binary() != null) {
                    //jezeli to dane w buforze
                    String dataInBuffer = "DANE W BUFORZE";
                    dataInfo = dataInBuffer;
                    label = new JLabel();
                    label.setText(prefix + dataInBuffer);
                } else {
                    //jezeli to plik, to wyciagnij sciezke + ikone
                    String dataToSignPath = taskItem.getDataToStamp().getURI().toPathString();
                    String dataToSignExtension = dataToSignPath.substring(dataToSignPath.length() - 3, dataToSignPath.length());
                    dataInfo = dataToSignPath;
                    //przeksztac do etykiety
                    label = new JLabel();
                    label.setText(prefix + dataToSignPath);
                    //okresl ikone
                    label.setIcon(ResourceLoader.readFileExtensionIcon(dataToSignExtension));
                }
                //stworz oblekt wezla dla danych do znakowania czasem
                label.setOpaque(true);
                label.setBackground(background);
                taskItemListTreeNode = new TaskListTreeNode(label);
                //dodaj na drzewko jako element listy zadan
                taskItemListTreeNode.setDataDescription(dataInfo);
                taskItemListTreeNode.setTask(task, taskItem);
                taskListTreeNode.add(taskItemListTreeNode);
            }
            for (int j = 0; j < task.getSignatureTimeStampingItems().length; j++) {
                String dataInfo = null;
                SignatureTimeStampingItem taskItem = task.getSignatureTimeStampingItems()[j];
                //jezeli tak, to sprawdz czy element to bufor, czy plik
                String prefix = "Znacznik pod podpisem => ";
                if (taskItem.getSignatureToStamp().getBase64Binary() != null) {
                    //jezeli to dane w buforze
                    String dataInBuffer = "DANE W BUFORZE";
                    dataInfo = dataInBuffer;
                    label = new JLabel();
                    label.setText(prefix + dataInBuffer);
                } else {
                    //jezeli to plik, to wyciagnij sciezke + ikone
                    String dataToSignPath = taskItem.getSignatureToStamp().getURI().toPathString();
                    // Same three-character extension rule as for data time-stamping: "sig.xml"
                    // gives "xml".
                    String dataToSignExtension = dataToSignPath.substring(dataToSignPath.length() - 3, dataToSignPath.length());
                    dataInfo = dataToSignPath;
                    //przeksztac do etykiety
                    label = new JLabel();
                    label.setText(prefix + dataToSignPath);
                    //okresl ikone
                    label.setIcon(ResourceLoader.readFileExtensionIcon(dataToSignExtension));
                }
                //stworz oblekt wezla dla danych do znakowania czasem
                label.setOpaque(true);
                label.setBackground(background);
                taskItemListTreeNode = new TaskListTreeNode(label);
                //dodaj na drzewko jako element listy zadan
                taskItemListTreeNode.setDataDescription(dataInfo);
                taskItemListTreeNode.setTask(task, taskItem);
                taskListTreeNode.add(taskItemListTreeNode);
            }
        }
        for (int i = 0; i < eArchiwumTasks.length; i++) {
            EArchiwumTask task = eArchiwumTasks[i];
            //stwierz opisowy wezel z zadaniem
            label = new JLabel();
            label.setText("Wysyłanie do eArchiwum");
            label.setOpaque(true);
            label.setBackground(background);
            taskListTreeNode = new TaskListTreeNode(label);
            //dodaj na drzewko
            rootNode.add(taskListTreeNode);
            String dataInfo = null;
            label = new JLabel();
            label.setText("Pliki");
            label.setOpaque(true);
            label.setBackground(background);
            taskItemListTreeNode = new TaskListTreeNode(label);
            //dodaj na drzewko jako element listy zadan
            taskItemListTreeNode.setEArchiwumTask(task, task.geteArchiwumTaskItems());
            taskListTreeNode.add(taskItemListTreeNode);
        }

        return new DefaultTreeModel(rootNode);
    }

    /**
     * Ustawia etykiete jako pogrubiona
     *
     * @param label
     */
    public static void setBold(JLabel label) {
        Font font = label.getFont();
        Font newFont = font.deriveFont(Font.BOLD);
        label.setFont(newFont);
        String text = label.getText();
        label.setText(text);
        // The bold font is wider, so layout is requested again for the label's new size.
        label.revalidate();
    }

    /**
     * Ustawia etykiete jako zwykla
     *
     * @param label
     */
    public static void setPlain(JLabel label) {
        Font font = label.getFont();
        Font newFont = font.deriveFont(Font.PLAIN);
        label.setFont(newFont);
        String text = label.getText();
        label.setText(text);
        label.revalidate();
    }

    /**
     * Ustawia etykiete jako podswiatlona (przyciemnia tlo)
     *
     * @param label
     */
    public static void setHighlight(JLabel label) {
        // Darkens each channel by 55 and clamps at 0, so (240,240,240) becomes (185,185,185) and
        // (30,100,200) becomes (0,45,145). The new colour is fully opaque.
        int darkenBy = 55;
        int newR = label.getBackground().getRed() - darkenBy;
        if (newR < 0) {
            newR = 0;
        }
        int newG = label.getBackground().getGreen() - darkenBy;
        if (newG < 0) {
            newG = 0;
        }
        int newB = label.getBackground().getBlue() - darkenBy;
        if (newB < 0) {
            newB = 0;
        }
        label.setBackground(new Color(newR, newG, newB));
    }

    /**
     * Ustawia czcionke na czerwona
     *
     * @param label
     */
    public static void setRed(JLabel label) {
        label.setForeground(Color.RED);
    }

    /**
     * Ustawia czcionke na zielona
     *
     * @param label
     */
    public static void setGreen(JLabel label) {
        // Each channel of pure green is reduced by 55 and clamped at 0, giving (0,200,0).
        int darkenBy = 55;
        int newR = Color.GREEN.getRed() - darkenBy;
        if (newR < 0) {
            newR = 0;
        }
        int newG = Color.GREEN.getGreen() - darkenBy;
        if (newG < 0) {
            newG = 0;
        }
        int newB = Color.GREEN.getBlue() - darkenBy;
        if (newB < 0) {
            newB = 0;
        }
        label.setForeground(new Color(newR, newG, newB));
    }

    /**
     * Ustawia etykiete jako pogruboiona
     *
     * @param treeNode Wezel drzewa (musi zawierac etykiete)
     */
    public static void setBold(TaskListTreeNode treeNode) {
        // The node's user object must be a JLabel, otherwise the cast throws ClassCastException. A
        // new label is built with the old icon and text, then swapped in as the node's user
        // object.
        JLabel label = (JLabel) treeNode.getUserObject();
        JLabel newLabel = new JLabel();
        newLabel.setIcon(label.getIcon());
        Font font = newLabel.getFont();
        Font newFont = font.deriveFont(Font.BOLD);
        newLabel.setFont(newFont);
        newLabel.setText(label.getText());
        newLabel.setOpaque(true);
        newLabel.setBackground(label.getBackground());
        //podmien
        treeNode.setUserObject(newLabel);
    }

    public static String getVerifiedSignatureDescription(SignatureWrapper signatureWrapper) {
        // Builds HTML so a Swing label can render bold headers and coloured qualification text.
        // Every piece of text from outside is passed through escapeHtml.
        String descriptive = "<HTML>";
        descriptive = descriptive + "<B> " + MessageManager.getMessage("SIGNATURE") + ":</B> ";
        if (signatureWrapper.getSignatureBuffer() != null) {
            descriptive = descriptive + MessageManager.getMessage("DATA_IN_BUFFER");
        } else {
            URI sigFile = signatureWrapper.getSignatureFile();
            String sigPath = "";
            // A missing scheme or the file scheme is shown as a bare local path. The leading slash
            // is dropped, so "/C:/dir/sig.xml" becomes "C:/dir/sig.xml". Any other scheme is shown
            // as the full URI string.
            if (sigFile.getScheme() == null || sigFile.getScheme().equalsIgnoreCase("file")) {
                sigPath = signatureWrapper.getSignatureFile().getPath();
                if (sigPath.startsWith("/")) {
                    sigPath = sigPath.substring(1, sigPath.length());
                }
            } else {
                sigPath = sigFile.toString();
            }
            // Path, element id, subject and file name come from the signature or its certificate.
            // They are escaped so that characters such as < or & show as text instead of altering
            // the HTML markup.
            descriptive = descriptive + escapeHtml(sigPath);
            descriptive = descriptive + " #" + escapeHtml(signatureWrapper.getSignatureElement());
        }
        descriptive = descriptive + "<BR>";
        descriptive = descriptive + "<B>" + MessageManager.getMessage("SIGNED_BY") + " </B>";
        descriptive = descriptive + escapeHtml(signatureWrapper.getCertificateSubject());
        descriptive = descriptive + "<B>";
        // getQualified() is three-valued: null means undetermined (orange), false means
        // non-qualified (green) and true means qualified (red). The null check must come first,
        // because comparing a null Boolean with false would unbox it and throw.
        if (signatureWrapper.getSigningCertificate().getQualified() == null) {
            descriptive = descriptive + "&nbsp;&nbsp;<font color='orange'> - " + MessageManager.getMessage("QUALIFICATIONNOTDETERMINED") + "</font>";
        } else
            if (signatureWrapper.getSigningCertificate().getQualified() == false) {
                descriptive = descriptive + "&nbsp;&nbsp;<font color='green'> - " + MessageManager.getMessage("WITHNONQUALIFIEDCERT") + "</font>";
            } else {
                descriptive = descriptive + "&nbsp;&nbsp;<font color='red'> - " + MessageManager.getMessage("WITHQUALIFIEDCERT") + "</font>";
            }

        descriptive = descriptive + "</B>&nbsp;";
        // The line break is added only when a signing time exists. Without it, the timestamp entry
        // continues on the same line as the signer.
        if (signatureWrapper.getSigningTime() != null) {
            descriptive = descriptive + "<B>" + MessageManager.getMessage("SIGNING_TIME") + " </B>";
            descriptive = descriptive + CommonUtils.convertDateToLocalString(signatureWrapper.getSigningTime());
            descriptive = descriptive + "<BR>";
        }
        descriptive = descriptive + "<B>" + MessageManager.getMessage("TIMESTAMPING") + ": </B>";
        // Whether a timestamp exists is decided by its id, while the text shows its time. An id
        // without a time still takes this branch.
        if (signatureWrapper.getTimeStampId() != null) {
            descriptive = descriptive + CommonUtils.convertDateToLocalString(signatureWrapper.getTimeStampTime());
        } else {
            descriptive = descriptive + MessageManager.getMessage("NO");
        }
        descriptive = descriptive + "<BR>";
        descriptive = descriptive + "<B>" + MessageManager.getMessage("SIGNED_DATA") + ": </B>";
        if (signatureWrapper.isDataInside()) {
            descriptive = descriptive + MessageManager.getMessage("ATTACHED_TO_SIGNATURE");
        } else if (signatureWrapper.getDataFileName() == null) {
            descriptive = descriptive + MessageManager.getMessage("NO_FILE_NAME_IN_SIG");
        } else {
            descriptive = descriptive + escapeHtml(signatureWrapper.getDataFileName());
        }
        descriptive = descriptive + "</HTML>";

        return descriptive;
    }

    private static String escapeHtml(Object value) {
        // A null value becomes the text "null". Only the five HTML-significant characters are
        // replaced, so "a<b&c" becomes "a&lt;b&amp;c".
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String getClassVersions(Class clazz) {
        URL serverClassUrl = clazz.getProtectionDomain().getCodeSource().getLocation();
        try {
            // Wraps the code source location in a jar URL ending with "!/" so the manifest of the
            // containing archive can be read.
            URL jarUrl = new URL("jar:" + serverClassUrl.toString() + "!/");
            JarURLConnection connection = (JarURLConnection) jarUrl.openConnection();
            Manifest serverClassManifest = connection.getManifest();
            // Returns null if the manifest has no Implementation-Version attribute. Callers can
            // therefore receive null, "" or a version string.
            String version = serverClassManifest.getMainAttributes().getValue("Implementation-Version");
            return version;
        } catch (Exception ex) {
            // brak manifestu lub wersji - zwracany jest pusty napis
        }
        // Reached when any step above throws, for example when the class was not loaded from a
        // jar.
        return "";
    }

}
