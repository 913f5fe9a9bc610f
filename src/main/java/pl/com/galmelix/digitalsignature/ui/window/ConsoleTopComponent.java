/*
 * Keeps a single console window that lists timestamped messages and lets the user save the list to
 * a file or clear it. Each write call puts the current date-time in front of the text, appends the
 * line to a list model capped at 4000 entries, scrolls to the newest line and also sends the plain
 * text to java.util.logging. Callers get the window through findInstance, which uses the component
 * the window system registered under PREFERRED_ID and otherwise falls back to the lazily built
 * static instance. Serialization swaps the window for a stateless helper that resolves back to
 * that instance.
 */
package pl.com.galmelix.digitalsignature.ui.window;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.ErrorManager;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.SaveFileDialog;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.DateTimeHelper;

@SuppressWarnings("serial")
public final class ConsoleTopComponent extends TopComponent implements IConsoleWriter, ILogger {

   private static final long serialVersionUID = 1L;

   /**
    * Identifier the window system uses to store and look up this component; preferredID returns
    * it, findInstance searches for it, and the save dialog receives it as its first argument.
    */
   private static final String PREFERRED_ID = "ConsoleTopComponent";

   /**
    * Package-private so ConsoleAction can show the same icon; it is resolved through
    * ResourceManager.getImageByRelativePath.
    */
   static final String ICON_FILE = "icon-console16.gif";

   /**
    * Set on the first getDefault call and reused afterwards; the static accessors are synchronized
    * on the class, so concurrent first calls still build only one window.
    */
   private static ConsoleTopComponent instance;

   private Logger logger = Logger.getLogger(ConsoleTopComponent.class.getName());

   /**
    * The one model behind the list: write appends to it, the save button reads it in order and the
    * clear button empties it.
    */
   private ConsoleModel model = new ConsoleModel();

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JButton clearButton;
   private JList consoleList;
   private JPanel jPanel1;
   private JScrollPane jScrollPane1;
   private JButton saveButton;

   // End of variables declaration//GEN-END:variables

   private ConsoleTopComponent() {
      // Must run before the model is attached below, because it creates consoleList; calling
      // setModel first would hit a null field.
      initComponents();
      setName(ResourceManager.getString(ConsoleTopComponent.class, "title"));
      setIcon(ResourceManager.getImageByRelativePath(ICON_FILE).getImage());
      consoleList.setModel(model);

   }

   // <editor-fold defaultstate="collapsed" desc=" Generated Code
   // ">//GEN-BEGIN:initComponents
   private void initComponents() {

      jPanel1 = new JPanel();
      saveButton = new JButton();
      clearButton = new JButton();
      jScrollPane1 = new JScrollPane();
      consoleList = new JList<>();

      saveButton.setFont(new Font("Arial", 0, 11)); // NOI18N
      saveButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-save16.gif")));
      Mnemonics.setLocalizedText(saveButton, " Zapisz  ");
      saveButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            saveButtonActionPerformed(evt);
         }
      });

      clearButton.setFont(new Font("Arial", 0, 11)); // NOI18N
      clearButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-clear16.gif")));
      Mnemonics.setLocalizedText(clearButton, " Wyczyść");
      clearButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            clearButtonActionPerformed(evt);
         }
      });

      GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      // Right-aligns one column holding both buttons; the inner group is not resizable, so both
      // buttons stretch to the width of the wider one.
      jPanel1Layout.setHorizontalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
         .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
         .add(GroupLayout.TRAILING, saveButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         .add(GroupLayout.TRAILING, clearButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
         .addContainerGap())
         );
      jPanel1Layout.setVerticalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
         .add(jPanel1Layout.createSequentialGroup()
         .addContainerGap()
         .add(saveButton)
         .add(14, 14, 14)
         .add(clearButton)
         .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
         );

      consoleList.setFont(new Font("Arial", 0, 11)); // NOI18N
      consoleList.setDoubleBuffered(true);
      jScrollPane1.setViewportView(consoleList);

      GroupLayout layout = new GroupLayout(this);
      setLayout(layout);
      // The list's scroll pane takes all extra width, preferring 404 pixels, while the button
      // column keeps its preferred width on the right.
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, layout.createSequentialGroup()
         .addContainerGap()
         .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 404, Short.MAX_VALUE)
         .addPreferredGap(LayoutStyle.RELATED)
         .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
         );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, layout.createSequentialGroup()
         .add(11, 11, 11)
         .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
         .addContainerGap())
         .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         );
   }// </editor-fold>//GEN-END:initComponents

   /**
    * Shows a save dialog, then writes every entry in list order as raw bytes with nothing added
    * between them; entries already end in CR LF from write, so each message lands on its own line.
    */
   private void saveButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_saveButtonActionPerformed
      OutputStream out = null;
      try {
         SaveFileDialog dialog = FileDialogFactory.getSaveFileDialog(PREFERRED_ID, null, null);
         dialog.setVisible(true);
         File file = dialog.getSelectedFile();
         // With no selected file nothing is written and no stream is opened, so the finally block
         // has nothing to close.
         if (file != null) {
            out = new FileOutputStream(file);
            for (int i = 0; i < (model.getSize()); i++) {
               out.write(((String) model.getElementAt(i)).getBytes());
            }
         }
      } catch (Exception ex) {
         logger.log(Level.SEVERE, "Problem z zapisem dziennika zdarzeń do pliku.", ex);
      } finally {
         // out stays null if no file was chosen or the stream could not be opened; otherwise it is
         // flushed and closed, and a failure here is logged on its own.
         if (out != null) {
            try {
               out.flush();
               out.close();
            } catch (Exception ex) {
               logger.log(Level.SEVERE, "Problem z zapisem dziennika zdarzeń do pliku.", ex);
            }
         }
      }
   }// GEN-LAST:event_saveButtonActionPerformed

   private void clearButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_clearButtonActionPerformed
      model.clear();
      consoleList.setModel(model);

   }// GEN-LAST:event_clearButtonActionPerformed

   /**
    * Gets default instance. Do not use directly: reserved for *.settings files only, i.e.
    * deserialization routines; otherwise you could get a non-deserialized instance. To obtain the
    * singleton instance, use {@link #findInstance}.
    */
   public static synchronized ConsoleTopComponent getDefault() {
      if (instance == null) {
         instance = new ConsoleTopComponent();
      }
      return instance;
   }

   /**
    * Returns the same singleton as getDefault, typed as the writer interface, without the
    * window-system lookup that findInstance does.
    */
   public static synchronized IConsoleWriter getConsoleWriterInstance() {
      return ConsoleTopComponent.getDefault();
   }

   /**
    * Obtain the ConsoleTopComponent instance. Never call {@link #getDefault} directly!
    */
   public static synchronized ConsoleTopComponent findInstance() {
      // Three outcomes: nothing registered under the ID logs a warning and falls back to
      // getDefault; a ConsoleTopComponent is returned as found; any other component with that ID
      // logs a warning about duplicates and also falls back.
      TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
      if (win == null) {
         ErrorManager.getDefault().log(ErrorManager.WARNING, "Cannot find Console component. It will not be located properly in the window system.");
         return getDefault();
      }
      if (win instanceof ConsoleTopComponent) {
         return (ConsoleTopComponent) win;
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

   /**
    * Closing does nothing to the model, so the messages are still there when the window is
    * reopened.
    */
   @Override
   public void componentClosed() {
   }

   /**
    * Replaces this in object stream.
    */
   @Override
   public Object writeReplace() {
      // The helper carries no fields, so the console contents are never written out; on reading,
      // it resolves to getDefault, whose model holds only what that instance has received.
      return new ResolvableHelper();
   }

   @Override
   protected String preferredID() {
      return PREFERRED_ID;
   }

   final static class ResolvableHelper implements Serializable {
      private static final long serialVersionUID = 1L;

      public Object readResolve() {
         return ConsoleTopComponent.getDefault();
      }
   }

   /**
    * Ignores null text. For the message "Signed", the list gets "<yyyy-MM-dd HH:mm:ss.SSS> -
    * Signed" followed by CR LF, while the logger gets just "Signed". The method is synchronized on
    * the window, so concurrent writers append one at a time.
    */
   public synchronized void write(String text) {
      if (text != null) {
         String consoleText = DateTimeHelper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss.SSS") + " - " + text + "\r\n";
         model.addElement(consoleText);
         // Once the model is full, the oldest entry is removed before the append, so size minus
         // one is still the index of the entry just added.
         consoleList.ensureIndexIsVisible(model.getSize() - 1);
         logger.log(Level.INFO, text);
      }
   }

   @Override
   public HelpCtx getHelpCtx() {
      return new HelpCtx(getClass().getName());
   }

   /**
    * List model that caps itself at 4000 entries; the read overrides delegate unchanged and only
    * add this model's monitor, the same lock addElement holds, so readers wait while an add is in
    * progress.
    */
   private class ConsoleModel extends DefaultListModel {

      public ConsoleModel() {
         super();
      }

      @Override
      public synchronized void addElement(Object value) {
         // keep at most 4000 entries, dropping the oldest
         if (getSize() >= 4000) {
            // At 4000 entries, remove(0) brings the count to 3999 and the append restores 4000;
            // every older entry shifts down one index, and the list sees a removal followed by an
            // insertion.
            remove(0);
         }
         super.addElement(value);
      }

      @Override
      public synchronized Object elementAt(int i) {
         return super.elementAt(i);
      }

      @Override
      public synchronized Object getElementAt(int i) {
         return super.getElementAt(i);
      }

      @Override
      public synchronized int getSize() {
         return super.getSize();
      }

      @Override
      public synchronized int size() {
         return super.size();
      }

   }

}
