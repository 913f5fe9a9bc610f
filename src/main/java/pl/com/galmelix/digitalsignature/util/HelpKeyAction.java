/*
 * Swing action that opens context help for a fixed help id. The id is stored either as given or as
 * a class's fully qualified name, which is the same id that HelpUtil.showHelp(Class) would use.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.windows.TopComponent;

/**
 * Akcja uruchamiająca pomoc kontekstową.
 */
public class HelpKeyAction extends AbstractAction {

    private String helpID = null;

    /**
     * Konstruktor
     * @param helpID Identyfikator helpa
     */
    public HelpKeyAction(String helpID){
        this.helpID = helpID;
    }

    /**
     *
     * @param clazz Klasa do jakiej jest identyfikator
     */
    public HelpKeyAction(Class clazz) {
        this.helpID = clazz.getName();
    }

    public void actionPerformed(ActionEvent e) {
        TopComponent activated = TopComponent.getRegistry().getActivated();
        // Prints the active window component's class name, or null when none is active; the help
        // shown depends only on helpID, not on that component.
        System.out.println("HelpKeyAction - " + (activated == null ? null : activated.getClass().getName()));
        HelpUtil.showHelp(helpID);
    }

    public String getHelpID() {
        return helpID;
    }

    public void setHelpID(String helpID) {
        this.helpID = helpID;
    }

    public void setHelpID(Class clazz) {
        this.helpID = clazz.getName();
    }

}
