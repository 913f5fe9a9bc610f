package pl.com.galmelix.digitalsignature.ui.tasks;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.Border;

import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.FileUtil;

/**
 * Klasa metod pomocniczych dla modelu wiadomości dla kontrolki wyświetlającej
 * informacje o zadaniu
 */
public class TaskInfoModelHelper {

	/**
	 * Puste obramowanie z lewej strony o szerokości 4 punktów
	 */
	private static final Border BORDER_4 = BorderFactory.createEmptyBorder(0, 4,
			0, 0);

	/**
	 * Puste obramowanie z lewej strony o szerokości 16 punktów
	 */
	private static final Border BORDER_16 = BorderFactory.createEmptyBorder(0,
			16, 0, 0);

	/**
	 * A single label is shared by all rows. It is created on the first call, and any change to it
	 * shows in every row.
	 */
	private static JLabel detailsLabel = null;

	private TaskInfoModelHelper() {
	}

	/**
	 * Zwraca odpowiednio skonfigurowaną kontrolkę dla wyświetlenia katalogu
	 * 
	 * @param ri
	 *            identyfikator zasobu katalogu
	 * @return skonfigurowana kontrolka dla katalogu
	 */
	public static JLabel getFolderLabel(ResourceIdentifier ri) {

		JLabel result = new JLabel(
				ri.getAbsolutePath(),
				ResourceManager
						.getImage("pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-tree-folder-closed.gif"),
				JLabel.LEFT);
		// Makes the folder label bold, derived from the label's current font.
		result.setFont(result.getFont().deriveFont(Font.BOLD));
		result.setBorder(BORDER_4);

		return result;
	}

	/**
	 * Zwraca odpowiednio skonfigurowaną kontrolkę dla wyświetlenia pliku
	 * 
	 * @param ri
	 *            identyfikator zasobu pliku
	 * @param border
	 *            rozmiar obramowania z lewej strony (4 lub 16; inna wartość
	 *            oznacza brak obramowania)
	 * @return skonfigurowana kontrolka dla pliku
	 */
	public static JLabel getFileLabel(ResourceIdentifier ri, int border) {

		JLabel result = new JLabel(ri.getNameAndFragment(), getFileIcon(ri),
				JLabel.LEFT);
		// Any width other than 4 or 16 leaves the label's default border, for example 0 as used by
		// addFile.
		if (border == 4) {
			result.setBorder(BORDER_4);
		} else if (border == 16) {
			result.setBorder(BORDER_16);
		}

		return result;
	}

	/**
	 * Zwraca odpowiednio skonfigurowaną kontrolkę dla wyświetlenia elementu
	 * 
	 * @param element
	 *            wyświetlany element
	 * @param icon
	 *            ikona elementu
	 * @return skonfigurowana kontrolka dla zadanego elementu
	 */
	public static JLabel getElementLabel(String element, Icon icon) {

		return new JLabel(element, icon, JLabel.LEFT);
	}

	/**
	 * Zwraca ikonę dla zadanego pliku w zależności od jego typu
	 * 
	 * @param ri
	 *            identyfikator pliku
	 * @return ikona dla wskazanego pliku
	 */
	public static Icon getFileIcon(ResourceIdentifier ri) {
		Icon result = null;

		String ext = FileUtil.getExtension(ri.getName());

		// Signature extensions are compared ignoring case, so ".SIG" and ".xades" match.
		if ("sig".equalsIgnoreCase(ext) || "XAdES".equalsIgnoreCase(ext)) {
			result = ResourceManager
					.getImageByRelativePath("tasks/icon-task-type-signature16.gif");
		} else {
			// If looking up the system icon throws, the bundled file icon is used instead.
			try {
				result = FileUtil.getSystemIcon(ri.toFile());
			} catch (Exception ex) {
				result = ResourceManager
						.getImage("pl/com/galmelix/digitalsignature/ui/resources/icon-file16.gif");
			}
		}

		return result;
	}

	/**
	 * Zwraca współdzieloną kontrolkę dla szczegółów realizacji zadania
	 * 
	 * @return kontrolka ze szczegółami realizacji zadania
	 */
	public static JLabel getDetailsLabel() {
		if (detailsLabel == null) {
			detailsLabel = new JLabel("<html><u>Szczegóły...</u></html>",
					JLabel.CENTER);
			detailsLabel.setForeground(Color.BLUE);
		}
		return detailsLabel;
	}

}
