package pl.com.galmelix.util.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Zarządzanie konfiguracją serwerów proxy. Dodatkowo w systemie tworzona
 * jest obsługa PasswordAuthentication.
 */
public class ProxyManager
{
    /**
     * Instancja tej klasy.
     */
    private static ProxyManager instance = null;
    
    /**
     * Definicje proxy.
     */
    private TreeMap<ProxyProtocol, ProxyProperties> proxyMap = new TreeMap<ProxyProtocol, ProxyProperties>();
    
    private ProxyManager()
    {
        // nothing
    }
    
    /**
     * Zwraca instancję tej klasy
     * @return Instancja tej klasy.
     */
    public static synchronized ProxyManager getInstance()
    {
        // Lazy creation under the class lock, so concurrent callers get the same instance.
        if (instance == null)
            instance = new ProxyManager();
        
        return instance;
    }
    
    /**
     * Ustala definicję dla wskazanego protokołu. Aby usunąć tylko
     * defincje proxy dla protokołu ustal w properties "null".
     * @param protocol Podawany protokół.
     * @param properties Definicja serwera proxy.
     */
    public synchronized void setProxy(ProxyProtocol protocol, ProxyProperties properties)
    {
        ParameterValidator.assertNotNull("protocol", protocol);
        
        // A copy is stored, so later changes to the caller's object do not affect the stored
        // settings. Null removes the protocol's entry.
        if (properties != null)
            proxyMap.put(protocol, new ProxyProperties(properties));
        else
        /* usuń */
            proxyMap.remove(protocol);
        
        // Every change is pushed to the system properties at once.
        setProxyInTheSystem();
    }
    
    /**
     * Usuwa definicję proxy dla protokołu.
     * @param protocol Protokół.
     */
    public synchronized void removeProxy(ProxyProtocol protocol)
    {
        ParameterValidator.assertNotNull("protocol", protocol);
        
        proxyMap.remove(protocol);
        
        setProxyInTheSystem();
    }
    
    /**
     * Usuwa definicję proxy dla wszystkich protokołów.
     */
    public synchronized void removeAllProxy()
    {
        proxyMap.clear();
        
        setProxyInTheSystem();
    }
    
    /**
     * Zwraca definicję proxy dla wskazanego protokołu.
     * @param protocol Protokół.
     * @return Właściwości dla protokołu.
     */
    public synchronized ProxyProperties getProxy(ProxyProtocol protocol)
    {
        ParameterValidator.assertNotNull("protocol", protocol);
                
        ProxyProperties properties = proxyMap.get(protocol);
        
        // A copy is returned, so callers cannot change the stored entry.
        if (properties != null)
            properties = new ProxyProperties(properties);
        
        return properties;
    }
    
    /**
     * Lista protokołów, dla których zdefiniowano proxy.
     * @return Lista protokołów.
     */
    public synchronized Set<ProxyProtocol> getProtocolSet()
    {
        // A snapshot. Later changes to the map are not reflected in it.
        return new TreeSet<ProxyProtocol>(proxyMap.keySet());
    }
    
    /**
     * Ustala definicje proxy w systemie.
     */
    public synchronized void setProxyInTheSystem()
    {
        // With no entries, system proxy lookup is turned on and the per-protocol properties of
        // every ProxyProtocol value are cleared. With entries, the configured protocols are written,
        // those of the other protocols are cleared, and a process-wide default Authenticator is
        // installed.
        if (proxyMap.size() == 0)
        {
        /* Zdefiniuj, aby aplikacja pobierała sobie ustawienia proxy w systemie */
            System.setProperty("java.net.useSystemProxies", "true");
        
        /* Usuń jawnie zdefiniowane proxy */
            for (int i = 0; i < ProxyProtocol.values().length; i++)
            {
                // Example: HTTP gives the prefix "http", as in "http.proxyHost".
                String protocolName = ProxyProtocol.values()[i].name().toLowerCase();
                
                System.clearProperty(protocolName + ".proxyHost");
                System.clearProperty(protocolName + ".proxyPort");
                System.clearProperty(protocolName + ".proxyUser");
                System.clearProperty(protocolName + ".proxyPassword");
                System.clearProperty(protocolName + ".nonProxyHosts");
            }
        }
        else
        {
        /* Aplikacja nie będzie przeszukiwała proxy w systemie, skoro
         * zdefiniowane zostały inne dane dla serwerów proxy
         */
            System.clearProperty("java.net.useSystemProxies");
            
        /* Ustal definicję danych serwerów proxy */
            for (ProxyProtocol protocol : ProxyProtocol.values())
            {
                // Empty values clear the property through setSystemProp instead of setting "".
                // A protocol without an entry gets an all-null copy, so all its properties clear.
                ProxyProperties properties = new ProxyProperties(proxyMap.get(protocol));
                
                String protocolName = protocol.name().toLowerCase();
                
                setSystemProp(protocolName + ".proxyHost", properties.getProxyHost());
                setSystemProp(protocolName + ".proxyPort", properties.getProxyPort());
                setSystemProp(protocolName + ".proxyUser", properties.getProxyUser());
                setSystemProp(protocolName + ".proxyPassword", properties.getProxyPassword());
                setSystemProp(protocolName + ".nonProxyHosts", properties.getNonProxyHosts());
            }
            
         /* SET AUTHENTICATOR */
            Authenticator.setDefault(new ProxyAuthenticator());
        }
    }
    
    /**
     * Ustala wartość właściwości systemowej.
     * @param propName Nazwa właściwości.
     * @param value Jej wartość.
     */
    private static void setSystemProp(String propName, String value)
    {
        ParameterValidator.assertNotEmpty("propName", propName);
        
        // Null or empty clears the property, so no blank value is ever stored.
        if (StringUtil.isEmpty(value))
            System.clearProperty(propName);
        else
            System.setProperty(propName, value);
    }
    
    /**
     * Dostarcza PasswordAuthentication z użytkownikiem i hasłem proxy
     * dla protokołu żądanego URL.
     */
    private class ProxyAuthenticator extends Authenticator
    {
        public ProxyAuthenticator()
        {
        }
        
        @Override
        protected PasswordAuthentication getPasswordAuthentication()
        {
        // SET AUTHENTICATION
            // Only a proxy gets the credentials; any other requestor (an origin server) gets null,
            // that is none.
            if (getRequestorType() != RequestorType.PROXY)
                return null;
            
            ProxyProtocol protocol = null;
    
            // The URL scheme is upper-cased to an enum name, for example "https" to HTTPS. Without
            // a requesting URL, HTTP is assumed.
            if (getRequestingURL() != null)
                protocol = ProxyProtocol.valueOf(getRequestingURL().getProtocol().toUpperCase());
            
        /* Domyślnie wykonaj dla HTTP */
            if (protocol == null)
                protocol = ProxyProtocol.HTTP;
            
            ProxyProperties properties = proxyMap.get(protocol);
            
            // Without an entry for the protocol, empty user and password are returned; an entry
            // without a password gives an empty one.
            if (properties != null)
            {
                String password = properties.getProxyPassword();
                return new PasswordAuthentication(properties.getProxyUser(), password != null ? password.toCharArray() : new char[0]);
            }
            else
            {
                return new PasswordAuthentication("", "".toCharArray());
            }
        }
    }
}
