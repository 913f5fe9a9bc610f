package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import java.awt.Frame;

import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.ui.assistant.AbstractTaskAssistantPanel;
import pl.com.galmelix.digitalsignature.ui.assistant.TaskAssistantDialog;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

/**
 * Okno kreatora zadań weryfikacji podpisu.
 */
public class VerificationAssistantDialog 
        extends TaskAssistantDialog {

    /**
     * Konstruktor, inicjalizacja elementów formularza.
     */
    public VerificationAssistantDialog(Frame parent, boolean modal) {
        // Opens the wizard without a given task; VerificationAssistantAction uses this form.
        super(parent, modal);
    }

    /**
     * Passes an existing VerificationTask to the base dialog.
     */
    public VerificationAssistantDialog(Frame parent, boolean modal, VerificationTask taskWrapper) {
        super(parent, modal, taskWrapper);
    }


    /** 
     * Metoda abstrakcyjna - głowica (tytuł) kreatora (karty).
     */
    protected String getAssistantTitle() {
        return ResourceManager.getString(VerificationAssistantDialog.class, "title");
    }


    /** 
     * Metoda abstrakcyjna - tworzenie pierwszej karty kreatora.
     */
    protected AbstractTaskAssistantPanel createWelcomePanel() {
        // First wizard page; VerificationAcceptPanel in turn leads to VerificationFinishPanel
        // through getNextPanel.
        return new VerificationWelcomePanel();
    }


    /** 
     * Metoda abstrakcyjna - tworzenie obiektu definiującego zadania kreatora.
     */
    protected AbstractTask createTaskWrapper() {
        // Returns a new task on each call; it must stay a VerificationTask because
        // VerificationAcceptPanel.setTaskWrapper casts to that type.
        return new VerificationTask();
    }

}
