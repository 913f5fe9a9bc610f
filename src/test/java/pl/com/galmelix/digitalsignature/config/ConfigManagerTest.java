package pl.com.galmelix.digitalsignature.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import pl.com.galmelix.digitalsignature.DesktopTestFolders;

public class ConfigManagerTest {

    /**
     * A profile added and committed is in config.xml: after rollback (reading the file again) it
     * is there with its settings. Before that the configuration came from the bundled
     * defaultConfig.xml, whose empty administrator password is accepted.
     */
    @Test
    public void profileIsWrittenAndReadBack() throws Exception {
        DesktopTestFolders.init();
        ConfigManager configManager = ConfigManager.getInstance();
        assertTrue(configManager.verifyPassword(""));

        Profile profile = new Profile("Profil testowy");
        profile.getNetProperties().setUseDefaultConfig(false);
        profile.getNetProperties().setProxyHost("127.0.0.1");
        profile.getNetProperties().setProxyPort("3128");
        configManager.addProfile(profile);
        configManager.commit();
        assertTrue(new File(ApplicationFolderManager.getInstance().getConfigPath(), "config.xml").isFile());

        configManager.rollback();
        int idx = Arrays.asList(configManager.getProfileNames()).indexOf("Profil testowy");
        assertTrue(idx > 0);
        Profile read = configManager.getProfile(idx);
        assertEquals(profile.getUid(), read.getUid());
        assertEquals("127.0.0.1", read.getNetProperties().getProxyHost());
        assertEquals("3128", read.getNetProperties().getProxyPort());
    }
}
