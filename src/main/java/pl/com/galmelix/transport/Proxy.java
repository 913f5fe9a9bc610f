package pl.com.galmelix.transport;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Przechowuje dane na temat serwera proxy.
 * 
 * */
public class Proxy {
	/**
	 * Root element name shared by toXML and decode.
	 */
	public final static String name = "Proxy";

	/**
	 * Child element names used by both toXML and decode; a round trip only works while both use
	 * the same names.
	 */
	private String xmlHost = "Host";
	private String xmlPort = "Port";
	private String xmlExcludedHosts = "ExcludedHosts";
	private String xmlUser = "User";
	private String xmlPassword = "Password";

	/**
	 * Every field starts as null. Null means absent, and absent fields are left out of the XML.
	 */
	private String host = null;
	private String port = null;
	private String excludedHosts = null;
	private String user = null;
	private String password = null;

	/**
	 * Metoda udostępnia adres serwera proxy.
	 * 
	 * @return String - adres serwera proxy
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Metoda ustawia adres serwera proxy.
	 * 
	 * @param host -
	 * 			String - adres serwera proxy
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Metoda udostępnia hasło dostępu do serwera proxy.
	 * 
	 * @return String - hasło dostępu do serwera proxy.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Metoda ustawia hasło dostępu do serwera proxy.
	 * 
	 * @param password -
	 * 			String - hasło dostępu do serwera proxy.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Metoda udostępnia numer portu serwera proxy.
	 * 
	 * @return String - numer portu serwera proxy.
	 */
	public String getPort() {
		return port;
	}

	/**
	 * Metoda ustawia numer portu serwera proxy.
	 * 
	 * @param port -
	 * 			String - numer portu serwera proxy.
	 */
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * Metoda udostępnia login uzytkownika, uprawnionego do korzystania z serwera proxy.
	 * 
	 * @return String - login uzytkownika.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Metoda ustawia login uzytkownika, uprawnionego do korzystania z serwera proxy.
	 * 
	 *  @param user - 
	 *  			String - login uzytkownika.
	 */
	public void setUser(String user) {
		this.user = user;
	}

	public String getExcludedHosts() {
		return excludedHosts;
	}

	public void setExcludedHosts(String excludedHosts) {
		this.excludedHosts = excludedHosts;
	}
	
	/**
	 *  Metoda zwraca reprezentację XML obiektu Proxy
	 * */
	public byte[] toXML() throws Exception {
		XMLCreator creator = new XMLCreator("");
		
		creator.createTag(name, true);
		
			// Elements are written in the order Host, Port, User, Password, ExcludedHosts; decode
			// accepts them in any order.
			if (host != null) {
				creator.createTag(xmlHost, false);
					creator.addXMLValue(host);
				creator.closeCreatedTag(xmlHost);
			}
			
			if (port != null) {
				creator.createTag(xmlPort, false);
					creator.addXMLValue(port);
				creator.closeCreatedTag(xmlPort);
			}
			
			if (user != null) {
				creator.createTag(xmlUser, false);
					creator.addXMLValue(user);
				creator.closeCreatedTag(xmlUser);
			}
			
			if (password != null) {
				creator.createTag(xmlPassword, false);
					creator.addXMLValue(password);
				creator.closeCreatedTag(xmlPassword);
			}
			
			if (excludedHosts != null) {
				creator.createTag(xmlExcludedHosts, false);
					creator.addXMLValue(excludedHosts);
				creator.closeCreatedTag(xmlExcludedHosts);
			}

		creator.closeCreatedTag(name);
		
		return creator.toXMLString();
	}
	
	/**
	 * Metoda dekoduje XML <Proxy>...</Proxy> i zwraca obiekt Proxy.
	 * 
	 * @param node
	 * @return Proxy
	 * */
	public static Proxy decode(Node node) throws Exception {
		// Children are matched by local name, ignoring namespace. Nodes without a local name, such
		// as text, are skipped.
		Proxy proxyProperties = new Proxy();
		Node newNode;
		NodeList nodeList = node.getChildNodes();
		
		for (int i=0; i<nodeList.getLength(); i++) {
			if (nodeList.item(i).getLocalName() != null) {
				if (nodeList.item(i).getLocalName().equals(proxyProperties.xmlHost)) {
					// Only the first child of each element is decoded. Unknown elements are
					// ignored, and a repeated element overwrites the earlier value.
					newNode = nodeList.item(i).getChildNodes().item(0);
					proxyProperties.setHost(XSDString.decodeValue(newNode));
				} else if (nodeList.item(i).getLocalName().equals(proxyProperties.xmlPort)) {
					newNode = nodeList.item(i).getChildNodes().item(0);
					proxyProperties.setPort(XSDString.decodeValue(newNode));
				} else if (nodeList.item(i).getLocalName().equals(proxyProperties.xmlExcludedHosts)) {
					newNode = nodeList.item(i).getChildNodes().item(0);
					proxyProperties.setExcludedHosts(XSDString.decodeValue(newNode));
				} else if (nodeList.item(i).getLocalName().equals(proxyProperties.xmlUser)) {
					newNode = nodeList.item(i).getChildNodes().item(0);
					proxyProperties.setUser(XSDString.decodeValue(newNode));
				} else if (nodeList.item(i).getLocalName().equals(proxyProperties.xmlPassword)) {
					newNode = nodeList.item(i).getChildNodes().item(0);
					proxyProperties.setPassword(XSDString.decodeValue(newNode));
				}
			}
		}
		
		return proxyProperties;
	}	
}
