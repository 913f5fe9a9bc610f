package pl.com.galmelix.util.net;

/**
 * Protokoły, dla których definiuje się proxy. Nazwa małymi literami jest
 * przedrostkiem właściwości systemowych (np. http.proxyHost).
 */
public enum ProxyProtocol
{
	HTTP,
	HTTPS
}
