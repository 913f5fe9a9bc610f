/*
 * ProxyManager is a singleton that sets proxy system properties and a default Authenticator for
 * each protocol. That state is JVM-wide, so clear() removes all proxies, the Authenticator and the
 * system-proxies property after each test. One test checks that the stored user name is given only
 * for proxy requests to the configured host. The other checks that removing one protocol's proxy
 * leaves another protocol's properties in place.
 */
package pl.com.galmelix.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

public class ProxyManagerTest {

	/**
	 * Proxy settings for the given host on port 3128, with a fixed user and password.
	 */
	private static ProxyProperties proxy(String host) {
		ProxyProperties properties = new ProxyProperties();
		properties.setProxyHost(host);
		properties.setProxyPort("3128");
		properties.setProxyUser("user");
		properties.setProxyPassword("secret");
		return properties;
	}

	@After
	public void clear() {
		ProxyManager.getInstance().removeAllProxy();
		Authenticator.setDefault(null);
		System.clearProperty("java.net.useSystemProxies");
	}

	@Test
	public void credentialsGoOnlyToTheProxy() throws Exception {
		ProxyManager.getInstance().setProxy(ProxyProtocol.HTTP, proxy("proxy.local"));
		URL url = new URL("http://server.local/doc");

		assertNull(Authenticator.requestPasswordAuthentication("server.local", null, 80, "http",
				"realm", "basic", url, RequestorType.SERVER));
		assertEquals("user", Authenticator.requestPasswordAuthentication("proxy.local", null, 3128,
				"http", "realm", "basic", url, RequestorType.PROXY).getUserName());
	}

	@Test
	public void removeProxyClearsItsSystemProperties() {
		ProxyManager manager = ProxyManager.getInstance();
		manager.setProxy(ProxyProtocol.HTTP, proxy("http.local"));
		manager.setProxy(ProxyProtocol.HTTPS, proxy("https.local"));

		manager.removeProxy(ProxyProtocol.HTTPS);

		assertEquals("http.local", System.getProperty("http.proxyHost"));
		assertNull(System.getProperty("https.proxyHost"));
	}
}
