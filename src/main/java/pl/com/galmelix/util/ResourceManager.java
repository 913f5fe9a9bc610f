package pl.com.galmelix.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Standardowy manager zasobów. 
 */
public class ResourceManager {
    
    /** Folder startowy zasobów. */
    private String resourceRoot = null;
    
    /** Zestaw komunikatów spersonalizowany dla podanej <code>locale</code>. */
    private ResourceBundle resourceBundle = null;

    /** Cache dla zasobów graficznych. */
    private SimpleCache iconCache = null;
    
    /**
     * Tworzy nowy obiekt dla domyślnych ustawień lokalnych.
     * @param baseName  Podstawowa nazwa zestawu (bez ".properties").
     * @param resourceRoot Ścieżka startowa do zasobów.
     * @param cacheSize Rozmiar cache
     * @param cacheTimeout Timout pojedyńczej ikony w milisekundach (-1 - bez limitu).
     */
    public ResourceManager(String baseName, String resourceRoot, int cacheSize, long cacheTimeout) {
        this(baseName, resourceRoot, cacheSize, cacheTimeout, null);
    }
    
    /**
     * Tworzy nowy obiekt.
     * @param baseName  Podstawowa nazwa zestawu (bez ".properties").
     * @param resourceRoot Ścieżka startowa do zasobów.
     * @param cacheSize Rozmiar cache
     * @param cacheTimeout Timout pojedyńczej ikony w milisekundach (-1 - bez limitu).
     * @param locale	Ustawienia lokalne komunikatów (<code>null</code> - domyślne). 
     */
    public ResourceManager(String baseName, String resourceRoot, int cacheSize, long cacheTimeout, Locale locale) {
        
        super();
        
        if (locale != null) {
            resourceBundle = ResourceBundle.getBundle(baseName, locale);
        } else {
            // A null locale uses the default locale. A missing bundle throws
            // MissingResourceException from this constructor.
            resourceBundle = ResourceBundle.getBundle(baseName);
        }
        
        this.resourceRoot = resourceRoot;
        
        // cacheSize below 1 is rejected by SimpleCache, so a manager always caches at least one
        // icon.
        iconCache = new SimpleCache(cacheSize, cacheTimeout);
    }

    /**
     * Zwraca czysta nazwe klasy.
     * @param clasz Klasa do analizy.
     * @return Nazwa klasy bez pakietu.
     */
    private String getClassName(Class<?> clasz) {
    	
    	String className = clasz.getName();
    	
    	// With no package lastIndexOf gives -1, so the whole name is kept. Nested classes keep
    	// their "Outer$Inner" form, since '$' is not cut.
    	return className.substring(className.lastIndexOf(".") + 1);
    }
    
    /**
     * Zwraca nazwe komunikatu.
     * @param key 	Klucz komunikatu
     * @return		Wartość komunikatu.
     */
    public String getString(String key) {
    	return getString(null, key);
    }
    
    /**
     * Zwraca nazwe komunikatu.
     * @param clasz Klasa dla której ma zotac pobrany klucz.
     * @param key 	Klucz komunikatu
     * @return		Wartość komunikatu.
     */
    public String getString(Class<?> clasz, String key) {
    	
    	if (clasz != null) {
    		// Keys are prefixed with the simple class name, e.g. ResourceManager and "title" look
    		// up "ResourceManager.title". A missing key throws MissingResourceException.
    		return resourceBundle.getString(getClassName(clasz) + "." + key);
    	}

    	// Without a class the key still starts with a dot, e.g. "title" looks up ".title".
    	return resourceBundle.getString("." + key);
    }
    
    /**
     * Zwraca ikonę
     * @param path Pełna ścieżka do ikony
     * @return Obiekt <code>Icon</code>     
     */
    public ImageIcon getImage(String path) {

        // The cache is keyed by the full path, so getImage and getImageByRelativePath share an
        // entry when they resolve to the same string.
        ImageIcon icon = (ImageIcon) iconCache.get(path);
        
        if (icon == null) {
            
            // The path is resolved by the class loader, so it is relative to the classpath root
            // and not to this package. A missing resource gives null, which is not cached, so the
            // lookup repeats on every call.
            URL url = ResourceManager.class.getClassLoader().getResource(path);
            
            if (url != null) {
                
                Image image = Toolkit.getDefaultToolkit().createImage(url);
                
                if (image != null) {
                    
                    icon = new ImageIcon(image);
                    iconCache.put(path, icon);
                }
            }
        }
        
        return icon;
    }
    
    /**
     * Zwraca ikonę na podstawie ścieżki względnej do folderu startowego zasobów.
     * @param path Relatywna ścieżka ikony
     * @return Obiekt <code>Icon</code>     
     */
    public ImageIcon getImageByRelativePath(String path) {
        // resourceRoot and path are joined as plain strings, so resourceRoot must end with its own
        // separator.
        return getImage(resourceRoot + path);
    }
    
    /**
     * Wczytaj zasob.
     * @param sourceClass Klasa dla ktorej ma wczytac dany zasob.
     * @param resource Zasob do wczytania.
     * @return Bufor zawierajacy dane zasobu.
     * @throws IOException Gdy wystapi blad odczytu danych.
     */
    public static byte[] loadResource(Class<?> sourceClass, String resource) throws IOException {

    	byte[] buffer = null; 
    	
    	//Load internal resource
    	InputStream is = null;
    	
    	try {

    		is = sourceClass.getResourceAsStream(resource);
    		
    		buffer = FileUtil.loadFile(is);

    	} finally {

    		if (is != null) {
    			is.close();
    		}    		
    	}

    	return buffer;
    }
    
    /**
     * Kopiuj zasob na dysk.
     * @param sourceClass	Klasa dla ktorej liczona bedzie sciezka zasobu.
     * @param resource		Zasob do wczytania.
     * @param outputFile	Plik wyjsciowy.
     * @throws IOException Gdy wystapi blad zapisu danychh.
     */
    public static void copyResource(Class<?> sourceClass, String resource, File outputFile) throws IOException {
    	
    	InputStream is = null;
    	FileOutputStream fos = null;

    	//Load internal resource
    	try {

    		is = sourceClass.getResourceAsStream(resource);    		
    		fos = new FileOutputStream(outputFile);
    		
    		FileUtil.copy(is, fos);

    	} finally {

    		if (is != null) {
    			is.close();
    		}

    		if (fos != null) {
    			
    			// The output is flushed before it is closed, after the input stream has been
    			// closed.
    			fos.flush();    		
    			fos.close();
    		}
    	}
    }
}
