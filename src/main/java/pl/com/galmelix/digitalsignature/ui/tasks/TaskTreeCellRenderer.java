package pl.com.galmelix.digitalsignature.ui.tasks;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.openide.util.Utilities;

import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.SignatureTaskObject;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObject;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.FileUtil;

/**
 * Renderer komponentu drzewa wyświetlającego zadania oraz obiekty. Zastępuje domyślne odwzorowania dla 
 * obiektów na bardziej odpowiadające i bardziej czytelne.
 *  
 * @see DefaultTreeCellRenderer
 * 
 */
public class TaskTreeCellRenderer extends DefaultTreeCellRenderer {
	
	/**
	 * Ścieżka dostępu do ikon wykorzystywanych przez składnik.
	 */
	private static final String ICON_PATH="pl/com/galmelix/digitalsignature/ui/resources/tasks/";
	
	/**
	 * Ikona używana w odwzorowywaniu zadań.
	 */
	private static final ImageIcon ICON_TASKS = new ImageIcon(Utilities.loadImage(ICON_PATH+"icon-tasks16.gif", true));
	
	
	/**
	 * Every node must be a DefaultMutableTreeNode whose user object is one of the six handled
	 * types. Any other user object, including null, throws IllegalArgumentException while the tree
	 * paints.
	 */
	@Override
	/**
	 * Funkcja zwraca komponent, którym jest zastępowana domyślne odwzorowanie obiektu <code>value</code>. 
	 * Liczba argumentów funkcji oraz funkcjonalność została odziedziczona z <code>DefaultTreeCellRenderer</code>.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The base call sets the selection colours, font and default text and icon first, so the
		// branches below only override them.
		super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);

		DefaultMutableTreeNode node=(DefaultMutableTreeNode)value;

		// komponent podszystkie pod komponent (folder) z zadaniami
		if (node.getUserObject() instanceof String) {
			String text=(String)node.getUserObject();

			setText(text);
			setIcon(ICON_TASKS);
		}
		
		// komponent odwzorowujący zadanie
		else if (node.getUserObject() instanceof AbstractTask) {
			AbstractTask task=(AbstractTask)node.getUserObject();
			setText(task.getName());
			setIcon(task.getIcon());
			
			// Selected rows keep the selection foreground set by the base call, which keeps their
			// text readable.
			if (!isSelected)
				setForeground(task.getStatus().getColor());
		}
		
		// komponent odwzorowujący pliki i katalogi dla zadań
		else if (node.getUserObject() instanceof ResourceIdentifier) {
			ResourceIdentifier ri=(ResourceIdentifier)node.getUserObject();
			
			// tylko katalogi
			if (ri.isDirectory()) {
				this.setText(ri.getAbsolutePath());
				setIcon(ResourceManager.getImage("pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-tree-folder-closed.gif"));
			}
		}
		
		// komponent odwzorowujący obiekty umieszczane do podpisania
		else if (node.getUserObject() instanceof SignatureTaskObject) {
			SignatureTaskObject taskObject=(SignatureTaskObject)node.getUserObject();
			
			ResourceIdentifier ri=taskObject.getSource();
			this.setText(ri.getName());
			
			if (ri.isDirectory())
				setIcon(ResourceManager.getImage("pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-tree-folder-closed.gif"));
			else {
				// Any failure of the system icon lookup falls back to the generic file icon.
				try {
					setIcon(FileUtil.getSystemIcon(taskObject.getSource().toFile()));
				} catch (Exception ex) {
					setIcon(ResourceManager.getImage("pl/com/galmelix/digitalsignature/ui/resources/icon-file16.gif"));
				}
			}
		}
		
		// komponent odwzorowujący obiekty umieszczane do zweryfikowania
		else if (node.getUserObject() instanceof VerificationTaskObject) {
			VerificationTaskObject taskObject=(VerificationTaskObject)node.getUserObject();
			
			ResourceIdentifier ri=taskObject.getObject();
			this.setText(ri.getName());

			if (ri.isDirectory())
				setIcon(ResourceManager.getImage("pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-tree-folder-closed.gif"));
			else {
				try {
					setIcon(FileUtil.getSystemIcon(taskObject.getObject().toFile()));
				} catch (Exception ex) {
					setIcon(ResourceManager.getImage("pl/com/galmelix/digitalsignature/ui/resources/icon-file16.gif"));
				}
			}
		}
		
		// komponent przechowujący dane obiektu zweryfikowanego
		else if (node.getUserObject() instanceof VerificationTaskObjectSignature) {
			VerificationTaskObjectSignature objectSignature=(VerificationTaskObjectSignature)node.getUserObject();
				
			this.setText(objectSignature.toString());
			setIcon(ResourceManager.getImage("pl/com/galmelix/digitalsignature/ui/resources/icon-package16.gif"));
		}
		
		else
			throw new IllegalArgumentException();
		
		
		// The disabled icon mirrors the chosen one, so a disabled tree shows the same icons.
		setDisabledIcon(getIcon());
		return this;
	}

}
