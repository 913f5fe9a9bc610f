/*
 * Runs the help window on its own: it sets the Windows look and feel, then shows a new HelpDialog.
 */
package pl.com.galmelix.frame;

import javax.swing.UIManager;

public class StartUp {

	public static void main(String []args)throws Exception
	{
		UIManager
		.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		HelpDialog help = new HelpDialog();
		help.setVisible(true);
	}
	
}
