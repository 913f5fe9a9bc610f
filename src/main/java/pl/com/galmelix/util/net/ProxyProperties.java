package pl.com.galmelix.util.net;

import pl.com.galmelix.util.StringUtil;

/**
 * Właściwości proxy dla wskazanego protokołu.
 */
public class ProxyProperties
{
    /** 
     * Adres proxy - Host 
     */
    private String proxyHost = null;
        
    /**
     * Port proxy
     */
    private String proxyPort = null;

    /**
     * Hosty, dla których nie wykorzystuje się proxy
     */
    private String nonProxyHosts = null;

    /**
     * Uzytkownik proxy
     */
    private String proxyUser = null;

    /**
     * Hasło proxy
     */
    private String proxyPassword = null;

    public ProxyProperties()
    {
        // nothing
    }

    /**
     * Konstruktor kopiujący.
     * @param old Kopiowane właściwości.
     */
    public ProxyProperties(ProxyProperties old)
    {
        // A null source leaves every field null.
        if (old != null)
        {
            // Fields are copied directly. They were already normalised by the setters.
            proxyHost = old.proxyHost;
            proxyPort = old.proxyPort;
            nonProxyHosts = old.nonProxyHosts;
            proxyUser = old.proxyUser;
            proxyPassword = old.proxyPassword;
        }
    }
    
    public String getProxyHost()
    {
        // The getters and setters all pass values through getValue, so callers see null, never "".
        return getValue(proxyHost);
    }

    public String getProxyPort()
    {
        return getValue(proxyPort);
    }
    
    public String getNonProxyHosts()
    {
        return getValue(nonProxyHosts);
    }
    
    public String getProxyUser()
    {
        return getValue(proxyUser);
    }
    
    public String getProxyPassword()
    {
        return getValue(proxyPassword);
    }
   
    public void setNonProxyHosts(String value)
    {
        this.nonProxyHosts = getValue(value);
    }
    
    public void setProxyHost(String value)
    {
        this.proxyHost = getValue(value);
    }
    
    public void setProxyPort(String value)
    {
        this.proxyPort = getValue(value);
    }
    
    /**
     * Ustala użytkownika proxy
     * @param value Nazwa użytkownika
     */
    public void setProxyUser(String value)
    {
        this.proxyUser = getValue(value);
    }
    
    /**
     * Ustala hasło
     * @param value Hasło
     */
    public void setProxyPassword(String value)
    {
        this.proxyPassword = getValue(value);
    }
    
    /**
     * Zwraca wartość parametru, a dla pustej wartości null.
     * @param value Wartość
     * @return Wartość parametru.
     */
    protected String getValue(String value)
    {
        // Both null and "" become null.
        if (StringUtil.isEmpty(value))
            return null;

        return value;
    }
}
