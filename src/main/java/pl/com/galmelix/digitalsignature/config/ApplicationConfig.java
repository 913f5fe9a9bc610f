/*
 * Holds the application settings: global parameters, one default profile, a list of user profiles
 * and the UID of the active profile. The getters return the stored objects themselves, so changes
 * made through them alter this configuration.
 */
package pl.com.galmelix.digitalsignature.config;

import java.util.ArrayList;

/**
 * Konfiguracja aplikacji.
 */
class ApplicationConfig
{

    private GlobalParameters globalParams = new GlobalParameters();     // globalne parametry aplikacji
    private Profile defaultProfile = new Profile("<Konfiguracja domyślna>", true);// konfiguracja domyślna
    private ArrayList userProfiles = new ArrayList();            // konfiguracje użytkownika
    /**
     * Starts out pointing at the default profile, because this initialiser runs after
     * defaultProfile is built. setDefaultProfile does not update it.
     */
    private String activeProfileUID = defaultProfile.getUid();  // aktywna konfiguracja

    public ApplicationConfig()
    {
    }

    public GlobalParameters getGlobalParams()
    {
        return globalParams;
    }

    public void setGlobalParams(GlobalParameters globalParams)
    {
        this.globalParams = globalParams;
    }

    public Profile getDefaultProfile()
    {
        return defaultProfile;
    }

    public void setDefaultProfile(Profile defaultProfile)
    {
        this.defaultProfile = defaultProfile;
    }

    public ArrayList getUserProfiles()
    {
        return userProfiles;
    }

    public String getActiveProfileUID()
    {
        return activeProfileUID;
    }

    public void setActiveProfileUID(String activeProfileUID)
    {
        this.activeProfileUID = activeProfileUID;
    }
}
