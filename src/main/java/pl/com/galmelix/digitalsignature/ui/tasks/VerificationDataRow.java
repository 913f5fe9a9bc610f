package pl.com.galmelix.digitalsignature.ui.tasks;

import javax.swing.JLabel;

import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;

/**
 * Klasa wykorzystywana jako obiekt przypisywany do każdego węzła drzewa
 * prezentującego informacje uzyskane podczas weryfikacji zasobu.
 */
class VerificationDataRow {
  /**
   * Zasób
   */
  public JLabel source = null;
  /**
   * Status weryfikacji
   */
  public JLabel status = null;
  /**
   * Szczegóły
   */
  public JLabel details = null;
  /**
   * Sygnatura na poziomie obiektu, gdy nie jest null
   */
  public VerificationTaskObjectSignature objectSignature = null;

  /**
   * Requires source to be set; every row built in VerificationTaskInfoModel sets it.
   */
  @Override
  public String toString() {
    return source.getText();
  }
}
