package pl.com.galmelix.digitalsignature.config;

/**
 * The interface containing visible part of settings of the network.
 */
public interface NetPropertiesView {

    /**
     * Gets the host IP address or DNS.
     * <p/>
     * @return the host IP address or DNS
     */
    public String getProxyHost();

    /**
     * Gets the port of proxy server.
     * <p/>
     * @return the port of proxy server.
     */
    public String getProxyPort();

    /**
     * The user name for proxy authentication.
     * <p/>
     * @return the user name.
     */
    public String getProxyUser();

    /**
     * The user password for proxy authentication.
     * <p/>
     * @return the user password.
     */
    public String getProxyPassword();

    /**
     * Gets the hosts are not to be reached through the proxy server.
     * <p/>
     * @return the hosts are not to be reached through the proxy server.
     */
    public String getNonProxyHosts();

}
