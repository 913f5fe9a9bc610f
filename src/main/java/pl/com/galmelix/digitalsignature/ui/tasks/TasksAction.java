/*
 * Menu or toolbar action that shows the tasks window, taking its label from the resource bundle
 * key and its small icon from the tasks window's icon path.
 */
package pl.com.galmelix.digitalsignature.ui.tasks;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

public class TasksAction extends AbstractAction {

	public TasksAction() {
		super(NbBundle.getMessage(TasksAction.class, "CTL_TasksAction"));
		putValue(SMALL_ICON, new ImageIcon(Utilities.loadImage(TasksTopComponent.ICON_PATH, true)));
	}

	public void actionPerformed(ActionEvent e) {
		TopComponent win = TasksTopComponent.findInstance();
		// The window is opened before it is asked to become active.
		win.open();
		win.requestActive();
	}
}
