/*
 * Base dialog with two helpers for subclasses: one binds the Escape key to dispose the dialog, and
 * one centres the dialog on the screen. Centring uses the dialog's current size, so it must run
 * after the dialog is sized; HelpDialog calls it after pack.
 */
package pl.com.galmelix.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Abstrakcyjne okno dialogowe
 */
public abstract class AbstractDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 8895502433840047884L;

	/**
	 * Konkretna implementacja akcji po pred wcisnieciu przycisku ESC
	 */
	private static class EscapeAction extends AbstractAction {

		private static final long serialVersionUID = -7634100579469410929L;
		
		private JDialog dialog = null;
		
		public EscapeAction(AbstractDialog owner, JDialog dialog){
			super();			
			this.dialog = dialog;
		}
		
		/**
		 * Obsluga zdarzenia : gdy nacisnieto przycisk ESC
		 */
		public void actionPerformed(ActionEvent e) {
			this.dialog.dispose();
		}
	}
	
	/**
	 * Dodaje mapowanie dla klawisza escape
	 */
	protected void addEscapeAction(){
		JRootPane rootPane = this.getRootPane();  
		// WHEN_IN_FOCUSED_WINDOW fires the binding whichever child has focus, so the tree or
		// editor pane needs no key handling of its own.
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);  
		inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE,  
		            0 ),  "escape" );  
		ActionMap actionMap = rootPane.getActionMap();  
		// The "escape" key string links the input-map entry above to this action; the two strings
		// must match.
		actionMap.put( "escape", new EscapeAction( this, this) );
	}
	
	/**
	 * Ustawia okno na srodku ekranu
	 */
	public void setLocationByScreen(){
		Toolkit toolkit = Toolkit.getDefaultToolkit();  
	    Dimension scrnsize = toolkit.getScreenSize();  
	    // Example: a 1920x1080 screen and a 700x500 dialog give location (610, 290); a dialog
	    // larger than the screen gets a negative coordinate.
	    setLocation((int)((scrnsize.getWidth()-this.getWidth())/2),   
	              (int)((scrnsize.getHeight()-this.getHeight())/2)); 
	}
}
