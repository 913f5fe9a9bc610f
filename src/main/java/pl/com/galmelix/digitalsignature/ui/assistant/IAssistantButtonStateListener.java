package pl.com.galmelix.digitalsignature.ui.assistant;

/**
 * Implemented by code that refreshes the assistant's buttons when a page changes state.
 */
public interface IAssistantButtonStateListener {
    void changeButtonState();
}
