/*
 * Keeps a single window holding one ViewerPanel that fills its whole area and shows whichever file
 * open(File) receives. findInstance uses the component the window system registered under
 * PREFERRED_ID and otherwise falls back to the lazily built static instance. The window system
 * does not save this component. Closing the window calls close on the panel, which stays in place
 * for the next file.
 */
package pl.com.galmelix.digitalsignature.ui.window;

import java.awt.GridLayout;
import java.io.File;
import java.io.Serializable;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.openide.ErrorManager;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.digitalsignature.util.viewer.ViewerPanel;

@SuppressWarnings("serial")
public final class ViewerTopComponent extends TopComponent {

   private static final String PREFERRED_ID = "ViewerTopComponent";

   static final String ICON_FILE = "icon-viewer16.gif";

   private static ViewerTopComponent instance;

   /**
    * Built once in the constructor and reused for every file: open(File) loads into it and
    * componentClosed closes it.
    */
   private ViewerPanel viewer = null;

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JPanel viewPanel;

   // End of variables declaration//GEN-END:variables

   private ViewerTopComponent() {
      initComponents();
      setName(ResourceManager.getString(ViewerTopComponent.class, "title"));
      setIcon(ResourceManager.getImageByRelativePath(ICON_FILE).getImage());
      viewer = new ViewerPanel(false, false, Logger.getLogger(ViewerPanel.class.getName()));
      // Replaces the GroupLayout that initComponents put on viewPanel with a 1x1 grid, so the
      // single viewer fills the panel at any size.
      viewPanel.setLayout(new GridLayout(1, 1));
      viewPanel.add(viewer);
   }

   // <editor-fold defaultstate="collapsed" desc=" Generated Code
   // ">//GEN-BEGIN:initComponents
   private void initComponents() {

      viewPanel = new JPanel();

      GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
      viewPanel.setLayout(viewPanelLayout);
      viewPanelLayout.setHorizontalGroup(
         viewPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(0, 638, Short.MAX_VALUE)
         );
      viewPanelLayout.setVerticalGroup(
         viewPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(0, 406, Short.MAX_VALUE)
         );

      GroupLayout layout = new GroupLayout(this);
      setLayout(layout);
      // viewPanel fills the whole component in both directions.
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, viewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, viewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         );
   }// </editor-fold>//GEN-END:initComponents

   /**
    * Gets default instance. Do not use directly: reserved for *.settings files only, i.e.
    * deserialization routines; otherwise you could get a non-deserialized instance. To obtain the
    * singleton instance, use {@link #findInstance}.
    */
   public static synchronized ViewerTopComponent getDefault() {
      if (instance == null) {
         instance = new ViewerTopComponent();
      }
      return instance;
   }

   /**
    * Obtain the ViewerTopComponent instance. Never call {@link #getDefault} directly!
    */
   public static synchronized ViewerTopComponent findInstance() {
      // If nothing is registered under the ID, or a component of another type holds it, a warning
      // is logged and the call falls back to getDefault.
      TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
      if (win == null) {
         ErrorManager.getDefault().log(ErrorManager.WARNING, "Cannot find Viewer component. It will not be located properly in the window system.");
         return getDefault();
      }
      if (win instanceof ViewerTopComponent) {
         return (ViewerTopComponent) win;
      }
      ErrorManager.getDefault().log(ErrorManager.WARNING,
              "There seem to be multiple components with the '" + PREFERRED_ID
              + "' ID. That is a potential source of errors and unexpected behavior.");
      return getDefault();
   }

   @Override
   public int getPersistenceType() {
      // The window system never stores this component, so it does not come back with its file
      // after a restart.
      return TopComponent.PERSISTENCE_NEVER;
   }

   @Override
   public void componentOpened() {
   }

   @Override
   public void componentClosed() {
      // Only the panel's contents are closed; the panel object stays in place for the next
      // open(File).
      viewer.close();
   }

   /**
    * Replaces this in object stream.
    */
   @Override
   public Object writeReplace() {
      return new ResolvableHelper();
   }

   @Override
   protected String preferredID() {
      return PREFERRED_ID;
   }

   final static class ResolvableHelper implements Serializable {
      private static final long serialVersionUID = 1L;

      public Object readResolve() {
         return ViewerTopComponent.getDefault();
      }
   }

   /**
    * Does nothing unless the file is non-null, exists and is a regular file; a directory fails
    * isFile and leaves the window as it was. The panel loads the file before the window is opened
    * and activated, so the window appears with the content already set.
    */
   public void open(final File file) {
      if (file != null && (file.isFile()) && (file.exists())) {
         viewer.open(file);
         open();
         requestActive();
      }
   }

}
