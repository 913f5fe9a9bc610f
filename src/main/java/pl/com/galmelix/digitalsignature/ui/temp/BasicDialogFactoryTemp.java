/*
 * Shows question dialogs over the application's main window through JOptionPane, each offering
 * four custom Polish choices ("Yes", "Yes to all", "No", "No to all") under an HTML-formatted blue
 * bold prompt. The class has only static members and a private constructor, and both methods share
 * getFrame for the parent window.
 */
package pl.com.galmelix.digitalsignature.ui.temp;

import java.awt.Frame;

import javax.swing.JOptionPane;

import org.openide.windows.WindowManager;

/**
 * Fabryka tworz¹ca okna dialogowe w aplikacji.
 */
public class BasicDialogFactoryTemp {

    /**
     * Tworzy nowy <code>BasicDialogFactoryTemp</code>.
     */
    private BasicDialogFactoryTemp() {
    }

    /**
     * Zwraca g³ówne okno programu.
     *
     * @return g³ówne okno programu.
     */
    private static Frame getFrame() {
        // The NetBeans main window is the parent, so the modal dialog is centred over it and
        // blocks it.
        return WindowManager.getDefault().getMainWindow();
    }

    public static int showDialog1() {

        // Because an options array is passed, JOptionPane shows these four labels as buttons
        // instead of the standard ones, with options[0] preselected.
        Object[] options = {"Tak", "Tak na wszystkie", "Nie", "Nie na wszystkie"};
        JOptionPane.showOptionDialog(getFrame(), "<html><b><font color='blue'>Pytanko?</font><b><br></html>", "AQQ", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);

        return 0;
    }

    public static int showDialog2() {

        Object[] options = {"Tak", "Tak na wszystkie", "Nie", "Nie na wszystkie"};
        JOptionPane.showOptionDialog(getFrame(), "<html><b><font color='blue'>Pytanko?</font><b><br></html>", "AQQ", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);

        return 0;
    }
}
