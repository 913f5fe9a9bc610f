package pl.com.galmelix.digitalsignature;

import java.io.File;
import java.nio.file.Files;

/**
 * The desktop application keeps its folders (config, temp, config/ini) under the application root
 * that netbeans.dirs names, and reads netbeans.user; the tests point both, and user.home, at a
 * temporary folder before the first use of ConfigManager or TaskManager.
 */
public final class DesktopTestFolders {

    private static File root = null;

    private DesktopTestFolders() {
    }

    public static synchronized File init() throws Exception {
        if (root == null) {
            root = Files.createTempDirectory("desktop").toFile();
            File app = new File(root, "app");
            new File(app, "platform").mkdirs();
            new File(root, "user").mkdirs();
            new File(root, "home").mkdirs();
            System.setProperty("netbeans.dirs", new File(app, "platform").getAbsolutePath());
            System.setProperty("netbeans.user", new File(root, "user").getAbsolutePath());
            System.setProperty("user.home", new File(root, "home").getAbsolutePath());
        }
        return root;
    }
}
