/*
 * Shows context help when F1 is pressed, reached two ways: a key listener on the main window, and
 * an F1 binding in the main window's root pane. Each route ends in actionPerformed, which asks for
 * help on the activated window. addHelpKeyListener sets up both routes and needs the main window
 * to exist already.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Klasa implementująca zachowanie okna do obsługi klawisza F1 (pomoc).
 */
public class TopComponentHelpKeyListener extends AbstractAction 
    implements KeyListener
{

  public void keyPressed(KeyEvent evt) {
    if (KeyEvent.VK_F1 == evt.getKeyCode()) {
      actionPerformed(null);
    }
  }

  public void keyReleased(KeyEvent evt) {
  }

  public void keyTyped(KeyEvent evt) {
  }

  /**
   * Help is looked up by the fully qualified class name of the activated window; with no activated
   * window, nothing happens.
   */
  public void actionPerformed(ActionEvent evt) {
    TopComponent window = TopComponent.getRegistry().getActivated();
    if (window == null) {
      return;
    }
    HelpUtil.showHelp(window.getClass().getName());
  }

  public static void addHelpKeyListener() {
    WindowManager.getDefault().getMainWindow().addKeyListener(
        new TopComponentHelpKeyListener());

    JRootPane rootPane = SwingUtilities.getRootPane(
        WindowManager.getDefault().getMainWindow());
    
    // This binding fires whenever focus is anywhere inside the root pane, so F1 works even when a
    // child component has focus.
    InputMap iMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "F1");
    ActionMap aMap = rootPane.getActionMap();
    aMap.put("F1", new TopComponentHelpKeyListener());
  }
  
}
