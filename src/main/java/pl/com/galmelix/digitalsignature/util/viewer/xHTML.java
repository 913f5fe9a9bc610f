/*
 * Shows a document in an embedded native web browser by navigating it to a file path. A relative
 * path is resolved against the working directory, while raw bytes are first written to a file in
 * the system temp directory, which replaces and deletes the previous one. Each navigation is
 * posted to the Swing event thread and followed by running the native event pump. closeDocument
 * deletes the temp file and disposes the browser's native peer.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.SwingUtilities;

public class xHTML extends AbstractViewer {
	
	static {
		// The native interface must be open before any JWebBrowser is built, so it is opened once
		// when the class loads.
		NativeInterface.open();
	}

	private final JWebBrowser webBrowser;
	private       File        tempFile;
	private       String      tempPath;
	
	public xHTML(boolean smallMode) {
		super(smallMode);
		
		this.webBrowser = new JWebBrowser(new NSOption[0]);
		this.tempFile   = null;
		this.tempPath   = null;
		
		initComponents();
	}
	
	private void initComponents() {
		
		// The temp directory is read once here, and openDocument(byte[], String) creates its files
		// there.
		this.tempPath = System.getProperty("java.io.tmpdir");
		this.setLayout(new BorderLayout());
		this.webBrowser.setBarsVisible(false);
		this.add(this.webBrowser, BorderLayout.CENTER);
	}
	
	@Override
	public synchronized void closeDocument() {
		
		if ((tempFile != null) && (tempFile.exists()))
			tempFile.delete();
		
		// The native peer is disposed on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				webBrowser.disposeNativePeer();
			}
		});
		NativeInterface.runEventPump();
	}
	
	@Override
	public void openDocument(String file) throws Exception {
		
		// For example, "doc.html" with a working directory of "/home/u" becomes
		// "/home/u/doc.html".
		if (!new File(file).isAbsolute())
			file = System.getProperty("user.dir") + File.separatorChar + file;
		
		final String filePath = file;
		// invokeAndWait returns only after navigate has been issued, and it throws if called on
		// the event dispatch thread itself.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				webBrowser.navigate(filePath);
			}
		});
		
		NativeInterface.runEventPump();
	}
	
	@Override
	public void openDocument(byte[] xml, String fileName) throws Exception {
		
		// Only one temp file is kept per viewer, so the previous document's file is removed first.
		if ((tempFile != null) && (tempFile.exists()))
			tempFile.delete();
		tempFile = File.createTempFile("kir","lxmed",new File(tempPath));
		
		FileOutputStream fos = new FileOutputStream(tempFile);
		try {
			fos.write(xml);
		} finally {
			fos.close();
		}
		
		String fakeWebAdress = new String(xml, "UTF-8");
		
		final String webFile = tempFile.getAbsolutePath();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				webBrowser.navigate(webFile);
			}
		});
		NativeInterface.runEventPump();
		
		System.err.println(webBrowser.getResourceLocation());
	}
	
	@Override
	public void openDocument(File file) throws Exception {
		
		final String url = file.getAbsolutePath();
		
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				webBrowser.navigate(url);
			}
		});
		NativeInterface.runEventPump();
		
	}
	
	@Override
	public void resize() {
		
		this.webBrowser.repaint();
	}

}
