package pl.com.galmelix.digitalsignature.config;

import pl.com.galmelix.util.StringUtil;

/**
 * The class containing settings of the network.
 */
public class NetProperties implements NetPropertiesView {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private boolean useDefaultConfig = true;
    private String proxyHost = null;
    private String proxyPort = null;
    private String nonProxyHosts = null;
    private String proxyUser = null;
    private String proxyPassword = null;
    // </editor-fold>

    /**
     * Default constructor.
     */
    public NetProperties() {
    }

    /**
     * Copy constructor.
     * <p/>
     * @param prop The object with source values.
     */
    public NetProperties(NetProperties prop) {
        this.useDefaultConfig = prop.useDefaultConfig;
        this.proxyHost = prop.proxyHost;
        this.proxyPort = prop.proxyPort;
        this.nonProxyHosts = prop.nonProxyHosts;
        this.proxyUser = prop.proxyUser;
        this.proxyPassword = prop.proxyPassword;
    }

    /**
     * Gets the flag indicating where the default configuration is set.
     * <p/>
     * @return if 'true' then the default settings will be used, else user.
     */
    public boolean isUseDefaultConfig() {
        return this.useDefaultConfig;
    }

    /**
     * Sets the flag indicating where the default configuration will be set.
     * <p/>
     * @param useDefaultConfig if 'true' then the default settings will be used, else user.
     */
    public void setUseDefaultConfig(boolean useDefaultConfig) {
        this.useDefaultConfig = useDefaultConfig;
        if (useDefaultConfig) {
            this.proxyHost = null;
            this.proxyPort = null;
            this.nonProxyHosts = null;
            this.proxyUser = null;
            this.proxyPassword = null;
        }
    }

    /**
     * Gets the host IP address or DNS.
     * <p/>
     * @return the host IP address or DNS
     */
    @Override
    public String getProxyHost() {
        return this.getValue(this.proxyHost);
    }

    /**
     * Gets the port of proxy server.
     * <p/>
     * @return the port of proxy server.
     */
    @Override
    public String getProxyPort() {
        return this.getValue(this.proxyPort);
    }

    /**
     * Gets the hosts are not to be reached through the proxy server.
     * <p/>
     * @return the hosts are not to be reached through the proxy server.
     */
    @Override
    public String getNonProxyHosts() {
        return this.getValue(this.nonProxyHosts);
    }

    /**
     * The user name for proxy authentication.
     * <p/>
     * @return the user name.
     */
    @Override
    public String getProxyUser() {
        return this.getValue(this.proxyUser);
    }

    /**
     * The user password for proxy authentication.
     * <p/>
     * @return the user password.
     */
    @Override
    public String getProxyPassword() {
        return this.getValue(this.proxyPassword);
    }

    /**
     * Sets the hosts are not to be reached through the proxy server.
     * <p/>
     * @param nonProxyHosts the hosts are not to be reached through the proxy server.
     */
    public void setNonProxyHosts(String nonProxyHosts) {
        this.nonProxyHosts = this.getValue(nonProxyHosts);
    }

    /**
     * Sets the host IP address or DNS.
     * <p/>
     * @param proxyHost the host IP address or DNS.
     */
    public void setProxyHost(String proxyHost) {
        this.proxyHost = this.getValue(proxyHost);
    }

    /**
     * Sets the port of proxy server.
     * <p/>
     * @param proxyPort the port of proxy server.
     */
    public void setProxyPort(String proxyPort) {
        this.proxyPort = this.getValue(proxyPort);
    }

    /**
     * Sets the user name for proxy authentication.
     * <p/>
     * @param proxyUser the user name.
     */
    public void setProxyUser(String proxyUser) {
        this.proxyUser = this.getValue(proxyUser);
    }

    /**
     * Sets the user password for proxy authentication.
     * <p/>
     * @param proxyPassword the user password.
     */
    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = this.getValue(proxyPassword);
    }

    private String getValue(String value) {
        if (StringUtil.isEmpty(value)) {
            return null;
        }

        return value;
    }

}
