/*
 * Stand-in for chrriis.dj.nativeswing.swtimpl.components.JWebBrowser of DJ Native Swing (a native
 * web browser component, not served by any package registry here): a Swing panel that shows the
 * page it is sent to (a URL, or a file path, relative ones against the working folder) in a
 * JEditorPane, which renders HTML and shows other text as it is.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import chrriis.dj.nativeswing.NSOption;

public class JWebBrowser extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JEditorPane pane = new JEditorPane();
	private final JScrollPane scrollPane = new JScrollPane(pane);
	private String resourceLocation = null;

	public JWebBrowser(NSOption... options) {
		super(new BorderLayout());
		pane.setEditable(false);
		add(scrollPane, BorderLayout.CENTER);
	}

	/** No address or menu bars are drawn by the stand-in; the flag changes nothing. */
	public void setBarsVisible(boolean visible) {
	}

	public boolean navigate(String resourceLocation) {
		this.resourceLocation = resourceLocation;
		try {
			URI uri = null;
			try {
				uri = new URI(resourceLocation);
			} catch (URISyntaxException e) {
				// e.g. a Windows path with backslashes: a file path
			}
			if (uri == null || uri.getScheme() == null || uri.getScheme().length() == 1) {
				// no scheme, or a drive letter: a file path
				uri = new File(resourceLocation).getAbsoluteFile().toURI();
			}
			pane.setPage(uri.toURL());
			return true;
		} catch (Exception e) {
			pane.setContentType("text/plain");
			pane.setText(resourceLocation + ": " + e.getMessage());
			return false;
		}
	}

	public String getResourceLocation() {
		return resourceLocation;
	}

	public void disposeNativePeer() {
		pane.setDocument(pane.getEditorKit().createDefaultDocument());
	}
}
