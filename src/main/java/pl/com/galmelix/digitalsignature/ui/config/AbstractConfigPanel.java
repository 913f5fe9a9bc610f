package pl.com.galmelix.digitalsignature.ui.config;

import javax.swing.JPanel;

import pl.com.galmelix.digitalsignature.config.Profile;

/**
 * Strona okna konfiguracji edytująca jedną grupę ustawień profilu.
 */
public abstract class AbstractConfigPanel extends JPanel {

    /** Edytowany profil. */
    protected Profile profile = null;

    /** Profil domyślny, z którego strona może przejmować ustawienia. */
    protected Profile defaultProfile = null;

    public AbstractConfigPanel(Profile profile, Profile defaultProfile) {
        super();
        this.profile = profile;
        this.defaultProfile = defaultProfile;
    }

    /**
     * Przepisuje stan kontrolek strony do profilu.
     */
    public abstract void components2params();
}
