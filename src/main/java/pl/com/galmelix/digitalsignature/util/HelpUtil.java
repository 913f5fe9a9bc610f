/*
 * Opens context help by id through the Help service found in the default Lookup, and binds F1 in a
 * dialog to an action that does so. The Class and Object forms reduce to the fully qualified class
 * name as the id.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.netbeans.api.javahelp.Help;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

import pl.com.galmelix.digitalsignature.ui.window.ConsoleTopComponent;

/**
 * Narzędzia obsługi pomocy kontekstowej.
 *
 */
public class HelpUtil {

    private HelpUtil() {
    }

    public static void showHelp(String id) {
        // Echoes each requested id to the console window before showing help.
        ConsoleTopComponent.getDefault().write("HELP ID : "+ id);
        Help help = Lookup.getDefault().lookup(Help.class);
        help.showHelp(new HelpCtx(id));
    }

    public static void showHelp(Class clazz) {
        showHelp(clazz.getName());
    }

    public static void showHelp(Object obj) {
        showHelp(obj.getClass());
    }

    public static void addHelpAction(JDialog dialog, Action action) {
        JRootPane rootPane = dialog.getRootPane();
        // Binding in the root pane's WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map makes F1 work wherever
        // focus sits inside the dialog; a second call replaces the earlier action under the same
        // "F1" key.
        InputMap iMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "F1");
        ActionMap aMap = rootPane.getActionMap();
        aMap.put("F1", action);
    }

    public static void addHelpAction(JDialog dialog, String helpID) {
        addHelpAction(dialog, new HelpKeyAction(helpID));
    }

    public static void addHelpAction(JDialog dialog, Class clazz) {
        addHelpAction(dialog, clazz.getName());
    }

    public static void addHelpAction(JDialog dialog) {
        // Uses the dialog's runtime class, so a dialog subclass gets help under its own class
        // name.
        addHelpAction(dialog, dialog.getClass().getName());
    }
}
