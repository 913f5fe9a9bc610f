package pl.com.galmelix.digitalsignature.ui.tasks;

import javax.swing.JLabel;

import pl.com.galmelix.digitalsignature.tasks.SignatureTaskObject;

/**
 * Wiersz danych kontrolki wyświetlającej informacje o zadaniu
 */
class SignatureDataRow {
    /**
     * Informacja o wejściowym pliku (nazwa)
     */
    public JLabel source = null;
    /**
     * Informacja o wyjściowym pliku (nazwa)
     */
    public JLabel target = null;
    /**
     * Status realizacji zadania
     */
    public JLabel status = null;
    /**
     * Szczegóły realizacji zadania
     */
    public JLabel details = null;
    /**
     * Odniesienie do obiektu zadania
     */
    public SignatureTaskObject taskObject = null;
    /**
     * Returns the text of the source label. source must be set before this is called, or it throws
     * NullPointerException.
     */
    @Override
    public String toString() {
        return source.getText();
    }
}
