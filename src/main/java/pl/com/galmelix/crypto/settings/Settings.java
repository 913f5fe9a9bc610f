/*
 * Loads and saves the program's settings as XML whose root is a Settings element, with each
 * section decoded or written by its own class. decode is synchronized on the class. It clears the
 * shared instance and walks the root's child elements into a new Settings. Along the way it passes
 * Proxy and ProxyHTTPS entries to ProxyManager and then applies them to the system. It fills in a
 * default Algorithms and only then publishes the object that getInstance returns. encodeXML writes
 * a subset of the sections back, and readGlobalSettingsFromBuffer hands a string to
 * XMLDecoder.decodeSettings.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.SingleProxy;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.net.ProxyManager;
import pl.com.galmelix.util.net.ProxyProtocol;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoder;

public final class Settings {
	public static final String name = "Settings";

	/**
	 * Volatile so that a thread calling getInstance sees the Settings published by decode. It is
	 * null until the first successful decode, while a decode is running, and after one fails.
	 */
	private static volatile Settings instance = null;

	public static Settings getInstance() {
		return instance;
	}

	public Settings() {
	}


	private LocalStore localStore = null;
	private Signing signing = null;
	private TimeStamping timeStamping = null;
	private EArchiwum eArchiwum = null;
	private CryptoProviders cryptoProviders = null;
	private Algorithms algorithms = null;
	/**
	 * pinPolicy and oldGuiMode are package-private and are set directly by decode; oldGuiMode
	 * stays false when there is no OldGUI element.
	 */
	PINPolicy pinPolicy = null;
	boolean oldGuiMode=false;

	public PINPolicy getPinPolicy() {
		return pinPolicy;
	}
	
	public boolean isOldGUISet(){
		return oldGuiMode;
	}

	public Signing getSigning() {
		return signing;
	}

	public void setSigning(Signing signing) {
		this.signing = signing;
	}

	public TimeStamping getTimeStamping() {
		return timeStamping;
	}

	public void setTimeStamping(TimeStamping timeStamping) {
		this.timeStamping = timeStamping;
	}

	public EArchiwum getEArchiwum() {
		return eArchiwum;
	}

	public void setEArchiwum(EArchiwum archiwum) {
		eArchiwum = archiwum;
	}

	public LocalStore getLocalStore() {
		return localStore;
	}

	public void setLocalStore(LocalStore localStore) {
		this.localStore = localStore;
	}

	/**
	 * Writes the XML declaration with XMLencoding substituted, then a Settings element holding the
	 * toXML output of localStore, signing, timeStamping, eArchiwum and cryptoProviders in that
	 * order, each skipped when null; the same XMLencoding is passed to every section.
	 */
	public byte[] encodeXML(String XMLencoding) throws Exception {

		XMLCreator xmlCreator = new XMLCreator("", XMLencoding);

		xmlCreator.addXMLString(StringUtil.replace("<?xml version=\"1.0\" encoding=\"ENCODING_FORMAT\"?>",
				"ENCODING_FORMAT", XMLencoding), true);

		xmlCreator.createTag(name, true);

		if (localStore != null) {
			xmlCreator.addXML(localStore.toXML(XMLencoding));
		}

		if (signing != null) {
			xmlCreator.addXML(signing.toXML(XMLencoding));
		}

		if (timeStamping != null) {
			xmlCreator.addXML(timeStamping.toXML(XMLencoding));
		}

		if (eArchiwum != null) {
			xmlCreator.addXML(eArchiwum.toXML(XMLencoding));
		}

		if (cryptoProviders != null) {
			xmlCreator.addXML(cryptoProviders.toXML(XMLencoding));
		}

		xmlCreator.closeCreatedTag(name);

		return xmlCreator.toXMLString();
	}

	public static Settings readGlobalSettingsFromBuffer(String XMLencoding)
			throws Exception {
		XMLDecoder decoder = new XMLDecoder();
		return decoder.decodeSettings(XMLencoding);
	}

	/**
	 * Tworzy globalny obiekt Settings na podstawie nodeElement.
	 * 
	 * @param nodeElement
	 * @throws Exception
	 */
	public static Settings decode(Node nodeElement) throws Exception {
		synchronized (Settings.class) {
			// Cleared before parsing, so a rejected root or an exception from any section decoder
			// leaves getInstance returning null rather than the previous settings.
			instance = null;
			ProxyManager manager = ProxyManager.getInstance();
			if (nodeElement.getLocalName().equals(name)) {
				Settings settings = new Settings();
				SingleProxy proxy = null;
				NodeList nodes = nodeElement.getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					// Text, comment and whitespace nodes have no local name and are skipped.
					if (nodes.item(i).getLocalName() == null)
						continue;

					// A recognised child replaces whatever an earlier child with the same name
					// set; unknown names are ignored.
					if (nodes.item(i).getLocalName().equals("LocalStore")) {
						settings.setLocalStore(LocalStore.decode(nodes.item(i)));
					} else if (nodes.item(i).getLocalName().equals(
							"PINPolicy")) {
						settings.pinPolicy = PINPolicy.decode(nodes.item(i));
					}
					else if (nodes.item(i).getLocalName().equals(
							"OldGUI")) {
						settings.oldGuiMode = OldGuiMode.decode(nodes.item(i)).isOldGUISet();
					} else if (nodes.item(i).getLocalName().equals("Proxy")) {
						// Proxy entries are not kept in Settings: each one is converted and handed
						// to ProxyManager under HTTP or HTTPS in turn, and the local proxy only
						// holds the latest.
						proxy = SingleProxy.decode(nodes.item(i));
						manager.setProxy(ProxyProtocol.HTTP, proxy.toProxyProperties());
					}else if (nodes.item(i).getLocalName().equals("ProxyHTTPS")) {
						proxy = SingleProxy.decode(nodes.item(i));
						manager.setProxy(ProxyProtocol.HTTPS, proxy.toProxyProperties());					
					}else if (nodes.item(i).getLocalName().equals("Signing")) {
						settings.setSigning(Signing.decode(nodes.item(i)));
					} else if (nodes.item(i).getLocalName().equals(
							"TimeStamping")) {
						settings.setTimeStamping(TimeStamping
								.decode(nodes.item(i)));
					} else if (nodes.item(i).getLocalName().equals("EArchiwum")) {
						settings.setEArchiwum(EArchiwum.decode(nodes.item(i)));
					}
					else if (nodes.item(i).getLocalName().equals(CryptoProviders.name)){
						settings.setCryptoProviders(CryptoProviders.decode(nodes.item(i)));
					}
					else if (nodes.item(i).getLocalName().equals("Algorithms")){
						settings.setAlgorithms(Algorithms.decode((nodes.item(i))));
					}
				}
				// Runs only after the whole loop, so proxies reach the system once every child has
				// decoded; an exception earlier in the loop skips it.
				manager.setProxyInTheSystem();
				// Guarantees that getAlgorithms is never null on an instance returned by decode.
				if (settings.getAlgorithms()==null){
					settings.setAlgorithms(new Algorithms());
				}
				// Published only once fully built.
				instance = settings;

				return instance;
			} else
				throw new Exception(
						MessageManager.getMessage("INVALID_SETTINGS_FILE"));
		}
	}

	public CryptoProviders getCryptoProviders() {
		return cryptoProviders;
	}

	public void setCryptoProviders(CryptoProviders cryptoProviders) {
		this.cryptoProviders = cryptoProviders;
	}

	/**
	 * Proxy handed to the adapters' properties. decode does not fill it: proxies read from the
	 * file go to ProxyManager.
	 */
	private Proxy proxyProperties = null;

	public Proxy getProxyProperties() {
		return proxyProperties;
	}

	public void setProxyProperties(Proxy proxyProperties) {
		this.proxyProperties = proxyProperties;
	}

	public void setAlgorithms(Algorithms algorithms) {
		this.algorithms = algorithms;
	}

	public Algorithms getAlgorithms() {
		return algorithms;
	}

}
