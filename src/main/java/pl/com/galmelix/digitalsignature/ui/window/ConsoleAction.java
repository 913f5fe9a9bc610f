/*
 * Opens the console window and gives it focus: actionPerformed gets the window from
 * ConsoleTopComponent.findInstance, then calls open before requestActive. The action shows the
 * console's own icon.
 */
package pl.com.galmelix.digitalsignature.ui.window;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.windows.TopComponent;

import pl.com.galmelix.digitalsignature.util.ResourceManager;

@SuppressWarnings("serial")
public class ConsoleAction extends AbstractAction {

   public ConsoleAction() {
      putValue(NAME, ResourceManager.getString(ConsoleAction.class, "title"));
      putValue(SMALL_ICON, ResourceManager.getImageByRelativePath(ConsoleTopComponent.ICON_FILE));
   }

   public void actionPerformed(ActionEvent evt) {
      TopComponent win = ConsoleTopComponent.findInstance();
      win.open();
      win.requestActive();
   }
}
