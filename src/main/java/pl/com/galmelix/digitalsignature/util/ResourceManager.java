package pl.com.galmelix.digitalsignature.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.ImageIcon;

/**
 * Static access only, since the constructor is private.
 */
public class ResourceManager {

  /*
   * Główna ścieżka do zasobów GUI
   */
  public static final String PATH_ROOT = "pl/com/galmelix/digitalsignature/ui/resources/";
  
// <editor-fold defaultstate="collapsed" desc=" Stałe reprezentujące poszczególne przyciski ">

  public static final String KEY_BUTTON_OK = "button.ok";
  public static final String KEY_BUTTON_CANCEL = "button.cancel";
  public static final String KEY_BUTTON_YES = "button.yes";
  public static final String KEY_BUTTON_NO = "button.no";
  public static final String KEY_BUTTON_HELP = "button.help";

// </editor-fold> 
  
  public static final String KEY_DIALOG_MESSAGE_TITLE = "dialog.message.title";
  
// <editor-fold defaultstate="collapsed" desc=" Stałe reprezentujące poszczególne ikony ">

  public static final String ICON_FILE = PATH_ROOT + "icon-file16.gif"; 
  public static final String ICON_FOLDER = PATH_ROOT + 
      "dialogs/icon-tree-folder-closed.gif";
  public static final String ICON_FOLDER_OPENED = PATH_ROOT + 
      "dialogs/icon-tree-folder-open.gif";
  /**
   * Points to the same image as ICON_FOLDER.
   */
  public static final String ICON_FOLDER_CLOSED = PATH_ROOT + 
      "dialogs/icon-tree-folder-closed.gif";
  public static final String ICON_PACKAGE = PATH_ROOT + "icon-package16.gif";

// </editor-fold> 

  /*
   * Cache ikon
   */
  private static Map iconCache = new TreeMap();
  
  /*
   * Załadowany plik zasobów
   */
  private static final ResourceBundle resourceBundle = 
      ResourceBundle.getBundle(ResourceManager.class.getName());
  
  /*
   * Konstruktor uniemożliwiający tworzenie obiektów klasy
   */
  private ResourceManager() {
  }
  
  /*
   * Zwraca nazwę klasy pozbawioną informacji o pakiecie
   */
  private static String getClassName(Class clazz) {
    // For example, "pl.com.galmelix.X" gives "X". A nested class keeps its "Outer$Inner" form.
    String className = clazz.getName();
    return className.substring(className.lastIndexOf(".") + 1);
  }

  public static String getString(String key) {
    return getString(null, key);
  }
  
  /**
   * @param key Klucz odczytywanej wartości
   * @param clazz Klucz klasy
   */
  public static String getString(Class clazz, String key)  {
    if (clazz != null) {
      // Keys are looked up as "SimpleClassName.key", or as ".key" without a class (e.g.
      // ".button.ok"). A missing key throws MissingResourceException.
      return resourceBundle.getString(getClassName(clazz) + "." + key);
    }
    else {
      return resourceBundle.getString("." + key);
    }
  }
  
  public static ImageIcon getImage(String path) {
    // Only successful loads are cached. A missing resource is looked up again on every call and
    // null is returned.
    ImageIcon imageIcon = (ImageIcon)iconCache.get(path);
    
    if (imageIcon == null) {
      // ClassLoader.getResource expects a path from the classpath root with no leading "/", which
      // is how PATH_ROOT is written.
      URL url = ResourceManager.class.getClassLoader().getResource(path);
      
      if (url != null) {
        Image image = Toolkit.getDefaultToolkit().createImage(url);
        
        if (image != null) {
          imageIcon = new ImageIcon(image);
          iconCache.put(path, imageIcon);
        }
      }
    }
    
    return imageIcon;
  }

  /**
   * Tworzy obiekt ikony na podstawie jej nazwy pliku względem
   * {@link ResourceManager#PATH_ROOT}.
   * 
   * @param path nazwa pliku ikony względem {@link ResourceManager#PATH_ROOT}
   * @return obiekt ikony
   * @see ResourceManager#PATH_ROOT
   */
  public static ImageIcon getImageByRelativePath(String path) {
    // For example, "icon-file16.gif" resolves to PATH_ROOT + "icon-file16.gif".
    return getImage(ResourceManager.PATH_ROOT + path);
  }
}
