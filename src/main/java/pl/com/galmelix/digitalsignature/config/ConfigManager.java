package pl.com.galmelix.digitalsignature.config;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.logging.BasicFormatter;
import pl.com.galmelix.util.logging.LevelFilter;

/**
 * Klasa służąca do przechowywania elementów konfiguracji aplikacji.
 */
public class ConfigManager
{

    private static final String CONFIG_FILE = "config.xml";
    private static final String PROPERTIES_FILE = "properties.xml";
    private static final String[] SYSTEM_PROPS = new String[]{"java.version", "java.vm.version", "os.arch", "os.name", "os.version"};
    private static ConfigManager instance = null;
    /**
     * Set even when handler setup throws, so a failed logger setup is not retried.
     */
    private static boolean configureLoggers = false;
    private static ProviderManager providerManager = null;
    /**
     * Passed to ProviderManager.getInstance and never reassigned in this class.
     */
    private static boolean flag = true;
    private Logger logger = null;
    private String configPath = null;           // ścieżka do folderu z plikami konfiguracji
    private ApplicationConfig config = null;    // konfiguracja aplikacji
    private Properties properties = null;       // inne elementy konfiguracji
    private LocalStore localStore = null;       // keystore aplikacji
    private XStream xstream = null;

    /**
     * Configuration is read from disk once, when the singleton is created.
     */
    private ConfigManager()
    {
        logger = Logger.getLogger(ConfigManager.class.getName());
        xstream = new XStream();
        configPath = ApplicationFolderManager.getInstance().getConfigPath();
        config = loadConfig();
    }

    public synchronized static ConfigManager getInstance()
    {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Konfiguruje sposób logowania zdarzeń.
     */
    public static void configureLoggers()
    {
        if (!configureLoggers) {
            // root logger
            Logger logger = Logger.getLogger("");				//root
            try {
                // usuwam istniejące handlery
                Handler[] handler = logger.getHandlers();
                for (int i = 0; i < handler.length; i++) {
                    logger.removeHandler(handler[i]);
                }

                Formatter formatter = new SimpleFormatter();
                Formatter basicFormatter = new BasicFormatter();

                logger.addHandler(getFileHandler("info", basicFormatter, Level.INFO));
                logger.addHandler(getFileHandler("debug", formatter, Level.CONFIG));
                logger.addHandler(getFileHandler("warning", formatter, Level.WARNING));
                logger.addHandler(getFileHandler("error", formatter, Level.SEVERE));


                // The root accepts everything; each file handler's LevelFilter decides what
                // reaches that file.
                logger.setLevel(Level.ALL);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Problem z konfiguracją logger'a.", ex);
            }
            ConfigManager.configureLoggers = true;
        }
        
        // start log
        Logger logger = Logger.getLogger(ConfigManager.class.getName());
        logger.log(Level.CONFIG, "Aplikacja - START");
        // A missing "appVersion" key throws MissingResourceException out of this method.
        String appVersion = ResourceBundle.getBundle(ConfigManager.class.getName()).getString("appVersion");
        StringBuffer buffer = new StringBuffer();
        buffer.append("\r\n");
        buffer.append("app.version=" + appVersion);
        buffer.append("\r\n");
        for (int i = 0; i < SYSTEM_PROPS.length; i++) {
            buffer.append(SYSTEM_PROPS[i] + "=" + System.getProperty(SYSTEM_PROPS[i]));
            buffer.append("\r\n");
        }
        logger.log(Level.CONFIG, buffer.toString());
    }

    /**
     * Zwraca FileHandler.
     * 
     * @param name
     * @param formatter
     * @param level
     * @return
     * @throws java.io.IOException
     */
    private static FileHandler getFileHandler(String name, Formatter formatter, Level level) throws IOException
    {
        // Each name rotates over 4 files of 1 MB, appending across restarts. Without %g in the
        // name, files come out as e.g. info.log.0 to info.log.3, at most 4 MB per name.
        FileHandler handler = new FileHandler(
                ApplicationFolderManager.getInstance().getLogsPath() + name + ".log", // filename
                1024 * 1024, // limit - number of bytes written to any one file
                4, // count - number of output files to cycle through
                true); // append
        handler.setFormatter(formatter);
        handler.setFilter(new LevelFilter(level));
        return handler;
    }

    /**
     * Zwraca globalne parametry aplikacji.
     *
     * @return
     */
    public GlobalParameters getGlobalParams()
    {
        return config.getGlobalParams();
    }

    /**
     * Zwraca true jeśli hasło jest poprawne.
     *
     * @param password
     * @return
     */
    public boolean verifyPassword(String password)
    {
        return config.getGlobalParams().verifyPassword(password);
    }

    /**
     * Zatwierdza zmiany w konfiguracji.
     */
    public void commit()
    {
        // Writes the whole config to config.xml; a write failure is rethrown unchecked.
        saveConfig(config);
    }

    /**
     * Cofa zmiany w konfiguracji.
     */
    public void rollback()
    {
        // Reloads from disk, discarding unsaved edits. If config.xml cannot be read, the bundled
        // defaults are loaded.
        config = loadConfig();
    }

    /**
     * Zwraca nazwy konfiguracji (poziom 1).
     *
     * @return
     */
    public String[] getProfileNames()
    {
        // Index 0 is always the default profile; user profiles follow, shifted up by one.
        String[] list = new String[config.getUserProfiles().size() + 1];
        list[0] = config.getDefaultProfile().getName();
        for (int i = 0; i < config.getUserProfiles().size(); i++) {
            list[i + 1] = ((Profile) config.getUserProfiles().get(i)).getName();
        }
        return list;
    }

    /**
     * Zwraca konfigurację domyślną.
     * 
     * @return
     */
    public Profile getDefaultProfile()
    {
        // Returns a new Profile built from the stored one, not the stored instance.
        return new Profile(config.getDefaultProfile());
    }

    /**
     * Zwraca konfigurację o zadanym indeksie.
     * 
     * @param idx indeks z zakresu [0,count]
     * @return
     */
    public Profile getProfile(int idx)
    {
        // Index 0 is the default profile; index i > 0 is user profile i-1.
        ParameterValidator.assertRange("idx", idx, 0, config.getUserProfiles().size());

        if (idx == 0) {
            return new Profile(config.getDefaultProfile());
        } else {
            return new Profile((Profile) config.getUserProfiles().get(idx - 1));
        }
    }

    /**
     * Zwraca liczność konfiguracji
     * 
     * @return
     */
    public int getProfileCount()
    {
        return config.getUserProfiles().size() + 1;
    }

    /**
     * Umieszcza nową konfigurację
     * 
     * @param profile
     */
    public void addProfile(Profile profile)
    {
        ParameterValidator.assertNotNull("profile", profile);

        // Appended at the end, so its index becomes the old count. It is not persisted until
        // commit.
        config.getUserProfiles().add(profile);
    }

    /**
     * Usuwa konfigurację z listy konfiguracji użytkownika.
     *
     * @param idx indeks z zakresu [1,count]
     */
    public void removeProfile(int idx)
    {
        // The default profile (index 0) cannot be removed. Later profiles shift down by one. If
        // the active profile is removed, the next getActiveProfileIndex falls back to the default.
        ParameterValidator.assertRange("idx", idx, 1, config.getUserProfiles().size());

        config.getUserProfiles().remove(idx - 1);

    }

    /**
     * Edytuje (zmienia) konfigurację domyślną.
     * 
     * @param profile
     */
    public void editDefaultProfile(Profile profile)
    {
        ParameterValidator.assertNotNull("profile", profile);

        config.setDefaultProfile(profile);
    }

    /**
     * Edytuje (zmienia) konfigurację.
     *
     * @param idx indeks z zakresu [0,count]
     * @param profile
     */
    public void editProfile(int idx, Profile profile)
    {
        ParameterValidator.assertRange("idx", idx, 0, config.getUserProfiles().size());
        ParameterValidator.assertNotNull("profile", profile);

        if (idx == 0) {
            config.setDefaultProfile(profile);
        } else {
            config.getUserProfiles().set(idx - 1, profile);
        }
    }

    /**
     * Zwraca indeks aktywnej konfiguracji.
     *
     * @return indeks z zakresu: [0, count]
     */
    public int getActiveProfileIndex()
    {
        // When the active UID matches no profile, this getter resets it to the default's UID and
        // returns 0; that reset is saved on the next commit. With duplicate UIDs the last match
        // wins, as the loop does not stop early.
        int result = -1;

        String uid = config.getActiveProfileUID();

        if (uid.equals(config.getDefaultProfile().getUid())) {
            result = 0;
        } else {
            for (int i = 0; i < config.getUserProfiles().size(); i++) {
                if (uid.equals(((Profile) config.getUserProfiles().get(i)).getUid())) {
                    result = (i + 1);
                }
            }
        }

        if (result == -1) {
            result = 0;
            config.setActiveProfileUID(config.getDefaultProfile().getUid());
        }
        return result;
    }

    /**
     * Null selects the default profile. A UID absent from the list is accepted here and corrected
     * later by getActiveProfileIndex.
     */
    public void setActiveProfile(Profile profile)
    {
        if (profile != null) {
            config.setActiveProfileUID(profile.getUid());
        } else {
            config.setActiveProfileUID(config.getDefaultProfile().getUid());
        }
    }

    /**
     * Zwraca aktywną konfigurację (nie połączoną z domyślną).
     *
     * @return profil
     * 
     * @see ConfigManager#getActiveProfileView()
     */
    public Profile getActiveProfile()
    {
        return getProfile(getActiveProfileIndex());
    }

    /**
     * Zwraca widok aktywnej konfiguracji (połączonej z domyślną). Jest to
     * rozwiązanie dobre dla obliczeń. Zmiana wartości nie ma w tym przypadku
     * znaczenia, ponieważ po ponownym pobraniu pojawi się wartość pierwotna.
     *
     * @return profil
     */
    public ProfileView getActiveProfileView()
    {
        // Rebuilt on every call, so edits made to a returned view are never kept.
        return new ProfileView(getActiveProfile(), getDefaultProfile());
    }

    /**
     * Wczytuje konfigurację aplikacji. W przypadku niemożności jej wczytania
     * ładowana jest konfiguracja domyślna.
     *
     * @return
     */
    private ApplicationConfig loadConfig()
    {
        ApplicationConfig result = null;
        try {
            // Missing or unparsable config.xml falls back to the bundled defaultConfig.xml, and
            // failing that to an empty ApplicationConfig. The fallback is not written to disk
            // until commit.
            String configXML = FileUtil.loadTextFile(configPath + CONFIG_FILE, "UTF-8");
            result = (ApplicationConfig) xstream.fromXML(configXML);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z konfiguracją", ex);
            result = loadDefaultConfig();
        }
        return result;
    }

    /**
     * Wczytuje domyślną konfigurację aplikacji.
     *
     * @return
     */
    private ApplicationConfig loadDefaultConfig()
    {
        ApplicationConfig result = null;
        try {
            InputStream is = ApplicationConfig.class.getResourceAsStream("defaultConfig.xml");
            String configXML = FileUtil.loadTextFile(is, "UTF-8");
            result = (ApplicationConfig) xstream.fromXML(configXML);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z domyślną konfiguracją", ex);
            result = new ApplicationConfig();
        }
        return result;
    }

    /**
     * Zapisuje konfigurację aplikacji.
     *
     * @param config
     */
    private void saveConfig(ApplicationConfig config)
    {
        // A null config is ignored; any serialization or write failure is rethrown unchecked.
        if (config != null) {
            try {
                String configXML = xstream.toXML(config);
                FileUtil.saveFile(configPath + CONFIG_FILE, configXML.getBytes("UTF-8"));
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Ustawia parametry systemowe jvm
     */
    public void setSystemParameters()
    {
        // Proxy settings come from the active profile merged with the default. Only http.*
        // properties are touched. An empty host removes all four, and an empty port leaves
        // http.proxyPort unset.
        ProfileView profile = getActiveProfileView();
        Properties systemProperties = System.getProperties();

        NetPropertiesView netProps = profile.getNetProperties();
        if (!StringUtil.isEmpty(netProps.getProxyHost())) {
            systemProperties.put("http.proxySet", "true");
            systemProperties.put("http.proxyHost", netProps.getProxyHost());
            if (!StringUtil.isEmpty(netProps.getProxyPort())) {
                systemProperties.put("http.proxyPort", netProps.getProxyPort());
            }
            systemProperties.put("http.nonProxyHosts", netProps.getNonProxyHosts());
        } else {
            systemProperties.remove("http.proxySet");
            systemProperties.remove("http.proxyHost");
            systemProperties.remove("http.proxyPort");
            systemProperties.remove("http.nonProxyHosts");
        }
    }

    /**
     * Zwraca rozszerzoną konfigurację aplikacji
     * 
     * @return
     */
    private Properties getProperties()
    {
        // Loaded lazily on first access and not reloaded afterwards.
        if (properties == null) {
            loadProperties();
        }
        return properties;
    }

    /**
     * Wczytuje konfigurację rozszerzoną.
     */
    private void loadProperties()
    {
        try {
            String xml = FileUtil.loadTextFile(configPath + PROPERTIES_FILE, "UTF-8");
            properties = (Properties) xstream.fromXML(xml);
            // Both an empty deserialization result and any read error leave an empty Properties.
            if (properties == null) {
                properties = new Properties();
            }
        } catch (Exception ex) {
            properties = new Properties();
        }
    }

    /**
     * Zapisuje konfigurację rozszerzoną.
     */
    public void saveProperties()
    {
        // Unlike saveConfig, failures here are only printed, never thrown.
        try {
            String xml = xstream.toXML(getProperties());
            FileUtil.saveFile(configPath + PROPERTIES_FILE, xml.getBytes("UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Zwraca konfigurację rozszerzoną jako String.
     * 
     * @param key klucz 
     * @return
     */
    public String getPropertyString(String key)
    {
        return getProperties().getProperty(key);
    }

    /**
     * Zwraca konfigurację rozszerzoną jako Int.
     *
     * @param key klucz 
     * @return
     */
    public Integer getPropertyInt(String key)
    {
        Integer result = null;

        String value = getPropertyString(key);
        if (value != null) {
            // A missing key gives null; a non-numeric value throws NumberFormatException.
            result = new Integer(value);
        }
        return result;
    }

    /**
     * Ustawia wartość konfiguracji rozszerzonej.
     *
     * @param key klucz 
     * @param value wartość
     */
    public void setProperty(String key, String value)
    {
        getProperties().setProperty(key, value);
    }

    /**
     * Ustawia wartość konfiguracji rozszerzonej.
     *
     * @param key klucz 
     * @param value wartość
     */
    public void setProperty(String key, int value)
    {
        getProperties().setProperty(key, Integer.toString(value));
    }

    /**
     * Zwraca Keystore aplikacji.
     *
     * @return
     */
    public synchronized LocalStore getLocalStore()
    {
        // Read from settings.xml on first use. On failure it is logged and null returned; since
        // the field stays null, the next call tries again.
        if (localStore == null) {
            try {
                String xml = FileUtil.loadTextFile(this.configPath + "settings.xml");
                Settings settings = Settings.readGlobalSettingsFromBuffer(xml);
                this.localStore = settings.getLocalStore();
            } catch (Exception ex) {
                this.logger.log(Level.SEVERE, "Problem z odczytem LocalStore'a.", ex);
            }
        }
        return localStore;
    }

    /**
     * Zwraca menadżera dostawców biblioteki kryptograficznej.
     * 
     * @return
     * @throws java.io.IOException
     * @throws pl.com.galmelix.crypto.provider.ProviderException
     */
    public synchronized static ProviderManager getProviderManager() throws IOException, ProviderException
    {
        // Created once with flag. If creation throws, the field stays null and the next call tries
        // again.
        if (providerManager == null) {
            providerManager = ProviderManager.getInstance(flag);
        }
        return providerManager;
    }

    /**
     * Zwraca flagę przekazywaną do menadżera dostawców.
     *
     * @return
     */
    public static boolean isFlag()
    {
        return flag;
    }
}
