/*
 * Read-only HTML viewer: a JEditorPane inside a scroll pane loads pages by URL. Activated
 * hyperlinks load their target into the same pane. Load failures are logged rather than thrown, so
 * callers never see an exception.
 */
package pl.com.galmelix.util;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Przegladarka internetowa
 */
public class BrowserPanel extends javax.swing.JPanel implements HyperlinkListener {

	private static final long serialVersionUID = -1371141763630802893L;
	private JEditorPane display;
	
	/**
	 * Konstruktor podstawowy
	 */
	public BrowserPanel() {
		display = new JEditorPane();
        display.setContentType("text/html"); // html 
        display.setEditable(false); 
        display.addHyperlinkListener(this); 
                    
        setLayout(new GridLayout(1, 1));
        add(new JScrollPane(display));
	}

	/**
     * Wyswietla strone
     */ 
    public void showPage(URL url) {  
        // Wait cursor while loading; the finally block restores the default cursor even when
        // setPage throws, for example on a null URL.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
        try {
        	// Wczytaj nowa strone
			display.setPage(url); 
		} catch (Exception e) { 
			Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE,
					"Problem z wyswietleniem strony: " + url, e);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
    } 
    /** 
     * Zmiana stanu przegladarki
     */ 
    public void hyperlinkUpdate(HyperlinkEvent e) { 
        // Only clicks (ACTIVATED) navigate; the ENTERED and EXITED hover events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            showPage(e.getURL()); // wyswietl strone z odnosnika
        } 
    } 

}
