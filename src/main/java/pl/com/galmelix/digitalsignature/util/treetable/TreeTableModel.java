package pl.com.galmelix.digitalsignature.util.treetable;

import javax.swing.tree.TreeModel;

/**
 * Interfejs reprezentujący model drzewa dla komponentu TreeTable.
 */
public interface TreeTableModel extends TreeModel {

  /**
   * Pobiera liczbę kolumn
   * @return liczba kolumn
   */
  public int getColumnCount();

  /**
   * Pobiera nazwę kolumny o danym indeksie
   * @param column indeks kolumny (-1 jeśli brak nazwy kolumny)
   * @return nazwa kolumny
   */
  public String getColumnName(int column);

  /**
   * Pobiera klasę kolumny o podanym indeksie
   * @param column indeks kolumny
   * @return klasa kolumny
   */
  public Class getColumnClass(int column);

  /**
   * Pobiera wartość komórki
   * @param node obiekt reprezentujący gałąź w drzewie
   * @param column indeks kolumny
   * @return wartość komórki
   */
  public Object getValueAt(Object node, int column);

  /**
   * Sprawdza czy komórka jest edytowalna
   * @param node obiekt reprezentujący gałąź w drzewie
   * @param column indeks kolumny
   * @return true, jeśli komórka może być edytowana
   */
  public boolean isCellEditable(Object node, int column);

  /**
   * Ustawia obiekt zawartość komórki
   * @param aValue obiekt z wartością edytowanej komórki
   * @param node obiekt reprezentujący gałąź w drzewie
   * @param column indeks kolumny
   */
  public void setValueAt(Object aValue, Object node, int column);
  
}
