package pl.com.galmelix.digitalsignature.util.viewer;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import pl.com.galmelix.crypto.common.utils.SimpleFileTypeResolver;
import pl.com.galmelix.digitalsignature.util.DialogsConfiguration;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

/**
 * Maps lower-case file extensions to viewer class names and creates viewers by reflection. A
 * viewer class needs a public constructor taking one boolean, the small-mode flag.
 */
public class ViewerFactory {

  private static ViewerFactory instance = null;

  private Map documentTypeMap = null;

  private ViewerFactory(Map documentTypeMap) {
    this.documentTypeMap = documentTypeMap;
  }

  /**
   * Lazily built singleton. Synchronized so the map is built once even if the first calls race.
   * The configuration mode is therefore read only once.
   */
  public static synchronized ViewerFactory getInstance() {
    if (instance == null) {
      instance = new ViewerFactory(loadMap());
    }
    return instance;
  }

  /**
   * Zwraca nazwe klasy udozielniajacej podenego rodzaju dokument
   *
   * @param fileName nazwa pliku
   * @return nazwa klasy udozielniajacej podenego rodzaju dokument
   */
  public String getPanelClassName(String fileName) {
    String ext = null;
    String className;
    ext = FileUtil.getExtension(fileName);
    // brak rozszerzenia - typ ustalany na podstawie zawartości pliku
    if (StringUtil.isEmpty(ext)) {
      try {
        ext = SimpleFileTypeResolver.getFileType(fileName);
      }
      catch (Exception ex) {
        ext = null;
      }
    }
    // HashMap lookup is case-sensitive against lower-case keys. An extension with no entry yields
    // null.
    className = (String) documentTypeMap.get(ext);
    if(className == null) {
	className = null;
    }
    return className;
  }

  /**
   * Zwraca klase udozielniajaca podenego rodzaju dokument
   *
   * @param fileName nazwa pliku
   * @return klasa udozielniajaca podenego rodzaju dokument
   */
  public Class getPanelClass(String fileName) {
    Class panelClass;
    try {
      String className = getPanelClassName(fileName);
      panelClass = (className == null) ? null : Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      panelClass = null;
    }
    return panelClass;
  }

  /**
   * Zwraca inatncje panelu, ktory prezentuje podany dokument
   *
   * @param fileName nazwa pliku
   * @param smallMode czy maly tryb wyswietlania
   * @return panel, ktory prezentuje podany dokument
   */
  public AbstractViewer getPanel(String fileName, boolean smallMode) {
    AbstractViewer panel = null;
    try {
      // Any failure falls back to getPanelForUnknownFile. This covers an unmapped extension (null
      // class name), a missing class, no boolean constructor, or a constructor that throws.
      Class clazz = Class.forName(getPanelClassName(fileName));
      Constructor constr = clazz.getConstructor(new Class[] {boolean.class});
      // The constructor takes a primitive boolean; reflection unwraps the Boolean argument.
      panel = (AbstractViewer) constr.newInstance(new Boolean(smallMode));
    }
    catch (Exception ex) {
      panel = getPanelForUnknownFile(smallMode);
    }
    return panel;
  }

  /**
   * Zwraca inatncje panelu, ktory prezentuje podany dokument
   *
   * @param panelClass klasa, ktory prezentuje podany dokument
   * @param smallMode czy maly tryb wyswietlania
   * @return panel, ktory prezentuje podany dokument
   */
  public AbstractViewer getPanel(Class panelClass, boolean smallMode) {
    AbstractViewer panel = null;
    try {
      Constructor constr = panelClass.getConstructor(new Class[] {boolean.class});
      panel = (AbstractViewer) constr.newInstance(new Boolean(smallMode));
    }
    catch (Exception ex) {
      panel = getPanelForUnknownFile(smallMode);
    }
    return panel;
  }

  /**
   * Zwraca panel do wyswietlania pliku nieznanego typu
   *
   * @param smallMode boolean
   * @return AbstractViewer
   */
  public AbstractViewer getPanelForUnknownFile(boolean smallMode) {
    return new UnknownDocumentViewer(smallMode);
  }

  /**
   * Zwraca obiekt umozliwiajacy wyswietlenie dokumentu w postaci binarnej
   *
   * @return AbstractViewer
   */
  public AbstractViewer getPanelForBinaryView(boolean smallMode) {
    AbstractViewer panel = null;
    // Always a BinaryViewer, whatever the file type.
    panel = new BinaryViewer(smallMode);
    return panel;
  }

  /**
   * Only the xml and xades entries depend on the configuration mode; every other entry is fixed.
   * If filling fails, an empty map is returned, so every lookup gives null and callers get the
   * fallback panel.
   */
  private static Map loadMap() {
    Map documentTypeMap = null;
    try {
      documentTypeMap = new HashMap();

      if (DialogsConfiguration.isLuxMedMode()) {
	  documentTypeMap.put("xml", "pl.com.galmelix.digitalsignature.util.viewer.xHTML");
	  documentTypeMap.put("xades", "pl.com.galmelix.digitalsignature.util.viewer.xHTML");
	  
	  } else {
	      documentTypeMap.put("xml", "pl.com.galmelix.digitalsignature.util.viewer.XMLViewer");
	      documentTypeMap.put("xades", "pl.com.galmelix.digitalsignature.util.viewer.TextViewer");	      
  }
  documentTypeMap.put("txt", "pl.com.galmelix.digitalsignature.util.viewer.TextViewer");
  documentTypeMap.put("ini", "pl.com.galmelix.digitalsignature.util.viewer.TextViewer");
  documentTypeMap.put("bat", "pl.com.galmelix.digitalsignature.util.viewer.TextViewer");
  // HTML goes to the plain-text viewer, so it is shown as raw markup.
  documentTypeMap.put("htm", "pl.com.galmelix.digitalsignature.util.viewer.TextViewer");
  documentTypeMap.put("html", "pl.com.galmelix.digitalsignature.util.viewer.TextViewer");
  documentTypeMap.put("rtf", "pl.com.galmelix.digitalsignature.util.viewer.RTFViewer");

   documentTypeMap.put("bmp", "pl.com.galmelix.digitalsignature.util.viewer.ImageViewer");
  documentTypeMap.put("gif", "pl.com.galmelix.digitalsignature.util.viewer.ImageViewer");
  documentTypeMap.put("jpg", "pl.com.galmelix.digitalsignature.util.viewer.ImageViewer");
  documentTypeMap.put("jpeg", "pl.com.galmelix.digitalsignature.util.viewer.ImageViewer");
  documentTypeMap.put("jpe", "pl.com.galmelix.digitalsignature.util.viewer.ImageViewer");
  documentTypeMap.put("png", "pl.com.galmelix.digitalsignature.util.viewer.ImageViewer");

  documentTypeMap.put("pdf", "pl.com.galmelix.digitalsignature.util.viewer.PdfFreeViewer");

  // The desktop application's bundle adds the types the built-in entries lack (signatures,
  // archives); a missing bundle adds nothing.
  try {
    ResourceBundle resourceBundle = ResourceBundle.getBundle(ViewerFactory.class.getName());
    Enumeration keys = resourceBundle.getKeys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      if (!documentTypeMap.containsKey(key)) {
        documentTypeMap.put(key, resourceBundle.getString(key));
      }
    }
  }
  catch (MissingResourceException ex) {
  }
  }

  catch (Exception ex) {
    documentTypeMap = new HashMap();
  }
  return documentTypeMap;
}

}
