/*
 * Keeps a single welcome window that shows a fixed image in a scroll pane below a row of three
 * buttons, and the constructor hides that row straight away. The buttons export TaskManager's
 * tasks to files, open a dialog through BasicDialogFactoryTemp, and open an OpenXAdESDialog on the
 * main window. The constructor also builds a local file URL under the application folder before
 * calling showWebPage. findInstance uses the component registered under PREFERRED_ID and otherwise
 * falls back to the lazily built instance. The window system saves this component whether it is
 * open or closed.
 */
package pl.com.galmelix.digitalsignature.ui.window;

import com.thoughtworks.xstream.XStream;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.Serializable;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.ErrorManager;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import pl.com.galmelix.digitalsignature.config.ApplicationFolderManager;
import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.SignatureTask;
import pl.com.galmelix.digitalsignature.tasks.TaskManager;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObject;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.OpenXAdESDialog;
import pl.com.galmelix.digitalsignature.ui.temp.BasicDialogFactoryTemp;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.FileUtil;

@SuppressWarnings("serial")
public final class WelcomeTopComponent extends TopComponent {

   private static final String PREFERRED_ID = "WelcomeTopComponent";

   static final String ICON_FILE = "icon-welcome16.gif";

   private static final String WELCOME_URL = "http://www.signature-vendor.example/certyfikacja_kluczy/index.html";

   private static WelcomeTopComponent instance;

   /**
    * Set once in the constructor as "file:" plus the application path, a separator, default_page,
    * a separator and index.htm; with path /opt/app and separator / it becomes
    * file:/opt/app/default_page/index.htm, with no slashes added after "file:".
    */
   private String welcomeLocalURL = null;

   private Logger logger = Logger.getLogger(WelcomeTopComponent.class.getName());

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JLabel imageLabel;
   private JScrollPane imageScrollPane;
   private JButton jButton1;
   private JButton jButton2;
   private JButton jButton3;
   /**
    * Holds the three buttons in one row; the constructor hides it, and nothing else in this class
    * shows it again.
    */
   private JPanel tempPanel;

   // End of variables declaration//GEN-END:variables

   private WelcomeTopComponent() {
      // initComponents must run first, since the last step of the constructor hides tempPanel,
      // which initComponents creates.
      initComponents();
      setName(ResourceManager.getString(WelcomeTopComponent.class, "title"));
      setIcon(ResourceManager.getImageByRelativePath(ICON_FILE).getImage());
      welcomeLocalURL = "file:" + ApplicationFolderManager.getInstance().getApplicationPath() + File.separator + "default_page" + File.separator + "index.htm";
      showWebPage();
      tempPanel.setVisible(false);
   }

   public void showWebPage() {
   }

   // <editor-fold defaultstate="collapsed" desc=" Generated Code
   // ">//GEN-BEGIN:initComponents
   private void initComponents() {

      imageScrollPane = new JScrollPane();
      imageLabel = new JLabel();
      tempPanel = new JPanel();
      jButton1 = new JButton();
      jButton2 = new JButton();
      jButton3 = new JButton();

      // A JLabel paints its background only when opaque, so setOpaque(true) is what makes the
      // white fill appear behind the image, which sits at the top left.
      imageLabel.setBackground(new Color(255, 255, 255));
      imageLabel.setHorizontalAlignment(SwingConstants.LEFT);
      imageLabel.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/welcome.png")));
      imageLabel.setVerticalAlignment(SwingConstants.TOP);
      imageLabel.setOpaque(true);
      imageLabel.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent evt) {
            imageLabelMouseClicked(evt);
         }
      });
      imageScrollPane.setViewportView(imageLabel);

      Mnemonics.setLocalizedText(jButton1, "jButton1");
      jButton1.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButton1ActionPerformed(evt);
         }
      });

      Mnemonics.setLocalizedText(jButton2, "jButton2");
      jButton2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButton2ActionPerformed(evt);
         }
      });

      Mnemonics.setLocalizedText(jButton3, "jButton3");
      jButton3.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButton3ActionPerformed(evt);
         }
      });

      GroupLayout tempPanelLayout = new GroupLayout(tempPanel);
      tempPanel.setLayout(tempPanelLayout);
      // The buttons sit left to right with related spacing, followed by a trailing gap that
      // prefers 325 pixels and may grow without limit.
      tempPanelLayout.setHorizontalGroup(
         tempPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(tempPanelLayout.createSequentialGroup()
         .addContainerGap()
         .add(jButton1)
         .addPreferredGap(LayoutStyle.RELATED)
         .add(jButton2)
         .addPreferredGap(LayoutStyle.RELATED)
         .add(jButton3)
         .addContainerGap(325, Short.MAX_VALUE))
         );
      // The three buttons share a baseline.
      tempPanelLayout.setVerticalGroup(
         tempPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(tempPanelLayout.createSequentialGroup()
         .addContainerGap()
         .add(tempPanelLayout.createParallelGroup(GroupLayout.BASELINE)
         .add(jButton1)
         .add(jButton2)
         .add(jButton3))
         .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
         );

      GroupLayout layout = new GroupLayout(this);
      setLayout(layout);
      // Both the button row and the image scroll pane span the full width; the scroll pane prefers
      // 566 pixels.
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(tempPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         .add(imageScrollPane, GroupLayout.DEFAULT_SIZE, 566, Short.MAX_VALUE)
         );
      // The button row keeps its preferred height at the top; the scroll pane below prefers 301
      // pixels and takes all remaining height.
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(layout.createSequentialGroup()
         .add(tempPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
         .addPreferredGap(LayoutStyle.RELATED)
         .add(imageScrollPane, GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE))
         );
   }// </editor-fold>//GEN-END:initComponents

   private void jButton3ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButton3ActionPerformed
      // Arguments are passed as they stand; the dialog gets the application's main window as its
      // parent and is shown by setVisible.
      OpenXAdESDialog dialog = new OpenXAdESDialog(WindowManager.getDefault().getMainWindow(), true, "aqq", null);
      dialog.setVisible(true);
   }// GEN-LAST:event_jButton3ActionPerformed

   private void jButton2ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButton2ActionPerformed
      BasicDialogFactoryTemp.showDialog2();
   }// GEN-LAST:event_jButton2ActionPerformed

   /**
    * Walks every task TaskManager reports. A SignatureTask is stored through FileUtil.saveObject
    * as C:/3/SIG_<UID>.task; a VerificationTask is turned into XML by XStream and stored as
    * C:/3/VER_<UID>.task. Tasks of other types are skipped. For a verification task with UID 7,
    * the file is C:/3/VER_7.task.
    */
   private void jButton1ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButton1ActionPerformed
      try {
         AbstractTask taskList[] = TaskManager.getInstance().getTaskList();
         for (int i = 0; i < taskList.length; i++) {
            if (taskList[i] instanceof SignatureTask) {
               SignatureTask task = (SignatureTask) taskList[i];
               FileUtil.saveObject("C:/3/SIG_" + task.getUID() + ".task", task);
            } else if (taskList[i] instanceof VerificationTask) {
               VerificationTask task = (VerificationTask) taskList[i];
               // A fresh XStream is created for each task, and toXML walks the whole task object
               // graph.
               XStream xstream = new XStream();
               String xml = xstream.toXML(task);
               FileUtil.saveTextFile("C:/3/VER_" + task.getUID() + ".task", xml);
               // For each object of the verification task, this prints to standard output the
               // length of the text report of the first entry returned by
               // getObjectSignatureList(false).
               for (int q = 0; q < task.getObjectCount(); q++) {
                  VerificationTaskObject taskObject = task.getObject(q);
                  System.out.println(taskObject.getObjectSignatureList(false)[0].getVerifyingResult().getTextReport().length());
               }
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }// GEN-LAST:event_jButton1ActionPerformed

   private void imageLabelMouseClicked(MouseEvent evt) {// GEN-FIRST:event_imageLabelMouseClicked

   }// GEN-LAST:event_imageLabelMouseClicked

   /**
    * Gets default instance. Do not use directly: reserved for *.settings files only, i.e.
    * deserialization routines; otherwise you could get a non-deserialized instance. To obtain the
    * singleton instance, use {@link #findInstance}.
    */
   public static synchronized WelcomeTopComponent getDefault() {
      // Only the first call builds the window, which also computes welcomeLocalURL and hides the
      // button row.
      if (instance == null) {
         instance = new WelcomeTopComponent();
      }
      return instance;
   }

   /**
    * Obtain the WelcomeTopComponent instance. Never call {@link #getDefault} directly!
    */
   public static synchronized WelcomeTopComponent findInstance() {
      // If nothing is registered under the ID, or a component of another type holds it, a warning
      // is logged and the call falls back to getDefault.
      TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
      if (win == null) {
         ErrorManager.getDefault().log(ErrorManager.WARNING, "Cannot find Welcome component. It will not be located properly in the window system.");
         return getDefault();
      }
      if (win instanceof WelcomeTopComponent) {
         return (WelcomeTopComponent) win;
      }
      ErrorManager.getDefault().log(ErrorManager.WARNING,
              "There seem to be multiple components with the '" + PREFERRED_ID
              + "' ID. That is a potential source of errors and unexpected behavior.");
      return getDefault();
   }

   @Override
   public int getPersistenceType() {
      return TopComponent.PERSISTENCE_ALWAYS;
   }

   @Override
   public void componentOpened() {
   }

   @Override
   public void componentClosed() {
   }

   /**
    * Replaces this in object stream.
    */
   @Override
   public Object writeReplace() {
      // The helper holds no fields and resolves to getDefault on reading, so the window's state
      // comes from the singleton rather than from the stream.
      return new ResolvableHelper();
   }

   @Override
   protected String preferredID() {
      return PREFERRED_ID;
   }

   final static class ResolvableHelper implements Serializable {
      private static final long serialVersionUID = 1L;

      public Object readResolve() {
         return WelcomeTopComponent.getDefault();
      }
   }

   @Override
   public HelpCtx getHelpCtx() {
      // The help ID is the fully qualified class name.
      return new HelpCtx(getClass().getName());
   }

}
