/*
 * Decides which viewer panel class shows a file, and creates that panel by reflection. The single
 * shared instance loads its mapping once, from the resource bundle named after this class: each
 * key is an extension or file type, and each value is a viewer class name. getPanel resolves the
 * name through getPanelClassName and calls that class's constructor taking a boolean. A missing
 * mapping, a failed lookup or a failed construction falls back to UnknownDocumentViewer.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import pl.com.galmelix.util.FileTypeResolver;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

public class ViewerFactory {

    private static ViewerFactory instance = null;
    private Map documentTypeMap = null;

    private ViewerFactory(Map map) {
        super();

        this.documentTypeMap = map;
    }

    /**
     * Synchronized, so concurrent first calls build a single instance; the map is loaded only
     * once.
     */
    public static  synchronized ViewerFactory getInstance() {
        if (ViewerFactory.instance == null) {
            ViewerFactory.instance = new ViewerFactory(loadMap());
        }
        return ViewerFactory.instance;
    }

    public String getPanelClassName(String fileName) {
        String result = null;

        try {
            String ext = FileUtil.getExtension(fileName);
            // brak rozszerzenia - typ ustalany na podstawie zawartości pliku
            if (StringUtil.isEmpty(ext)) {
                // A file name without an extension is mapped by the type FileTypeResolver reports
                // for it.
                ext = FileTypeResolver.getFileType(fileName);
            }
            if (!StringUtil.isEmpty(ext)) {
                // Keys in the TreeMap are compared case-sensitively, so "XML" and "xml" need
                // separate entries.
                result = (String)this.documentTypeMap.get(ext);
            }
            if (result == null) {
                result = UnknownDocumentViewer.class.getName();
            }
        } catch (Throwable th) {
            // Any Throwable, errors included, yields the unknown-document viewer instead of
            // propagating.
            result = UnknownDocumentViewer.class.getName();
        }
        return result;
    }

    public AbstractViewer getPanel(String fileName, boolean smallMode) {
        AbstractViewer result = null;

        try {
            String className = this.getPanelClassName(fileName);
            Class panelClass = Class.forName(className);
            // The mapped class needs a public constructor taking a single boolean, and must be an
            // AbstractViewer.
            Constructor panelConstructor = panelClass.getConstructor(new Class[] {boolean.class});
            result = (AbstractViewer)panelConstructor.newInstance(new Object[] {new Boolean(smallMode)});
        } catch (Exception ex) {
            result = this.getPanelForUnknownFile(smallMode);
        }
        return result;
    }

    AbstractViewer getPanelForUnknownFile(boolean smallMode) {
        return new UnknownDocumentViewer(smallMode);
    }


    private static Map loadMap() {
        Map result = new TreeMap();
        ResourceBundle resourceBundle = null;
        try {
            resourceBundle = ResourceBundle.getBundle(ViewerFactory.class.getName());
            Enumeration keys = resourceBundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String className = resourceBundle.getString(key);
                result.put(key, className);
            }
        } catch (Exception ex) {
            // A missing or unreadable bundle leaves an empty map, so every file gets the
            // unknown-document viewer.
            result = new TreeMap();
        }
        return result;
    }
}
