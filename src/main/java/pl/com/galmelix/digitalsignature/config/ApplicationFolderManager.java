package pl.com.galmelix.digitalsignature.config;

import java.io.File;

import pl.com.galmelix.util.ParameterValidator;

/**
 * Singleton zarządzający ścieżkami aplikacji.
 */
public class ApplicationFolderManager
{

    private static ApplicationFolderManager instance = null;
    private String applicationPath = null;          // ścieżka do folderu aplikacji
    private String userHomePath = null;             // ścieżka do folderu domowego użytkownika
    private String netBeansUserPath = null;         // ścieżka do folderu użytkownika systemu NetBeans
    private String configPath = null;               // ścieżka do folderu konfiguracji (profile, itp.)
    private String signProviderPath = null;         // ścieżka do folderu ze sterownikami kryptograficznymi
    private String logsPath = null;                 // ścieżka do folderu z plikami logów
    private String temporaryPath = null;            // ścieżka do folderu z plikami tymczasowymi
    private String loaderPath = null;

    /**
     * Root is the last entry of netbeans.dirs with its last path component removed, e.g.
     * "/opt/app/platform:/opt/app/suite" gives "/opt/app". If the property is missing or has no
     * separator, the parent of user.dir is used instead.
     */
    private ApplicationFolderManager()
    {
        String root = null;
        root = System.getProperty("netbeans.dirs");
        try {
            root = root.substring(root.lastIndexOf(File.pathSeparator) + 1);
            root = root.substring(0,root.lastIndexOf(File.separator));          
        } catch (Exception ex) {
            System.err.println("Problem ze ścieżką aplikacji");
            ex.printStackTrace(System.err);
            root = System.getProperty("user.dir");                               //user.dir - Path of current user directory.
            root = root.substring(0,root.lastIndexOf(File.separator));   
        }
        
        // Every path below is created on disk and ends with a separator, so subfolders can be
        // added by plain concatenation, as in applicationPath + "config/".
        applicationPath = getPath(root);
        userHomePath = getPath(System.getProperty("user.home"));                
        // getPath rejects null, so netbeans.user must be set or construction fails.
        netBeansUserPath = getPath(System.getProperty("netbeans.user"));
        configPath = getPath(applicationPath + "config/");
        signProviderPath = getPath(applicationPath + "lib/signproviders/");
        logsPath = getPath(applicationPath + "logs/");
        temporaryPath = getPath(applicationPath + "temp/");
        // CommandThread polls this folder for .ini command files.
        loaderPath = getPath(applicationPath + "config/ini/");
    }

    /**
     * Zwraca jedyną instancję klasy ApplicationFolderManager
     *
     * @return
     */
    public synchronized static ApplicationFolderManager getInstance()
    {
        // Lazy creation under the class lock. The first call creates all application folders on
        // disk as a side effect.
        if (instance == null) {
            instance = new ApplicationFolderManager();
        }
        return instance;
    }

    /**
     * Zwraca ścieżkę do folderu aplikacji
     *
     * @return
     */
    public String getApplicationPath()
    {
        return applicationPath;
    }

    /**
     * Zwraca ścieżkę do folderu domowego użytkownika
     *
     * @return
     */
    public String getUserHomePath()
    {
        return userHomePath;
    }

    public String getNetBeansUserPath()
    {
        return netBeansUserPath;
    }

    /**
     * Zwraca ścieżkę do folderu konfiguracji (profile, itp.)
     *
     * @return
     */
    public String getConfigPath()
    {
        return configPath;
    }

    /**
     * Zwraca ścieżkę do folderu ze sterownikami kryptograficznymi.
     *
     * @return
     */
    public String getSignProviderPath()
    {
        return signProviderPath;
    }

    /**
     * Zwraca ścieżkę do folderu z plikami logów.
     *
     * @return
     */
    public String getLogsPath()
    {
        return logsPath;
    }

    /**
     * Zwraca ścieżkę do folderu z plikami tymczasowymi.
     *
     * @return
     */
    public String getTemporaryPath()
    {
        return temporaryPath;
    }

    public String getLoaderPath()
    {
        return loaderPath;
    }

    /**
     * Tworzy folder, jeśli nie istnieje, i zwraca absolutną ścieżkę do niego.
     *
     * @param path
     * @return
     */
    private String getPath(String path)
    {
        // Missing folders are created. The result is absolute and always ends in the separator,
        // e.g. "logs" run from /work becomes "/work/logs/".
        ParameterValidator.assertNotNull("path", path);
        String result = null;
        File folder = new File(path);
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        result = folder.getAbsolutePath();
        if (!result.endsWith(File.separator)) {
            result = result + File.separator;
        }
        return result;
    }
}
