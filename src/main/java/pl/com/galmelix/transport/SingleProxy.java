/*
 * Holds one proxy's host, port, user, password and excluded-hosts strings and converts them to and
 * from XML and to ProxyProperties. toXML writes a root element named after nameToEncode, or Proxy
 * when that is null. Under it goes one child per non-null field, in the fixed order Host, Port,
 * User, Password, ExcludedHosts. decode walks a root element's children by local name in any order
 * and keeps the root's own local name as nameToEncode, so a decoded ProxyHTTPS element is written
 * back under that name. Neither method writes or reads the httpsProxy flag.
 */
package pl.com.galmelix.transport;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class SingleProxy {
		public final static String name = "Proxy"; 
		public final static String nameHTTPS = "ProxyHTTPS"; 

		/**
		 * Child element local names shared by toXML and decode. decode reads them through the new
		 * instance, so renaming one changes both directions at once.
		 */
		private String xmlHost = "Host";
		private String xmlPort = "Port";
		private String xmlExcludedHosts = "ExcludedHosts";
		private String xmlUser = "User";
		private String xmlPassword = "Password";
		
		private String host = null;
		private String port = null;
		private String excludedHosts = null;
		
		private String user = null;
		private String password = null;
		
		/**
		 * Root element name used by toXML, with null falling back to the name constant. Only the
		 * package-private constructor sets it, and decode calls that constructor with the parsed
		 * root's local name.
		 */
		private String nameToEncode = null;
		private boolean httpsProxy = false;
		
		SingleProxy (String nameToEncode){
			this.nameToEncode = nameToEncode;
		}
		
		/**
		 * Leaves nameToEncode null, so toXML writes the root element as Proxy.
		 */
		public SingleProxy(){
			
		}
		
		public String getHost() {
			return host;
		}
		
		public void setHost(String host) {
			this.host = host;
		}
		
		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		
		public String getPort() {
			return port;
		}
		
		public void setPort(String port) {
			this.port = port;
		}
		
		public String getUser() {
			return user;
		}
		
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
		 * Null fields are left out rather than written as empty elements, so decoding the output
		 * leaves them null again. The closing root tag must match the opening one, which is why
		 * the same null check on nameToEncode is repeated at the end.
		 */
		public byte[] toXML(String encoding) throws Exception{
			XMLCreator xmlCreator = new XMLCreator("",encoding);
			if (nameToEncode != null)
				xmlCreator.createTag(nameToEncode,true);
			else
				xmlCreator.createTag(name,true);
			if (host != null){
				xmlCreator.createTag(xmlHost,false);
				xmlCreator.addXMLValue(host);
				xmlCreator.closeCreatedTag(xmlHost);
			}
			if (port != null){
				xmlCreator.createTag(xmlPort,false);
				xmlCreator.addXMLValue(port);
				xmlCreator.closeCreatedTag(xmlPort);
			}
			if (user != null){
				xmlCreator.createTag(xmlUser,false);
				xmlCreator.addXMLValue(user);
				xmlCreator.closeCreatedTag(xmlUser);
			}
			if (password != null){
				xmlCreator.createTag(xmlPassword,false);
				xmlCreator.addXMLValue(password);
				xmlCreator.closeCreatedTag(xmlPassword);
			}
			if (excludedHosts != null){
				xmlCreator.createTag(xmlExcludedHosts,false);
				xmlCreator.addXMLValue(excludedHosts);
				xmlCreator.closeCreatedTag(xmlExcludedHosts);
			}
			if (nameToEncode != null)
				xmlCreator.closeCreatedTag(nameToEncode);
			else
				xmlCreator.closeCreatedTag(name);
			return xmlCreator.toXMLString(); 
		}
		
		/**
		 * Children with a null local name, such as whitespace text between elements, are skipped.
		 * Each value is taken from the element's first child node. Unknown element names are
		 * ignored, and a repeated element overwrites the value read earlier.
		 */
		public static SingleProxy decode(Node rootNode) throws Exception{
			SingleProxy proxy = new SingleProxy(rootNode.getLocalName());
			NodeList list = rootNode.getChildNodes();
			for (int i=0;i<list.getLength();i++){
				if (list.item(i).getLocalName() == null)
					continue;
				if (list.item(i).getLocalName().equals(proxy.xmlHost)){
					String value = XSDString.decodeValue(list.item(i).getChildNodes().item(0));
					proxy.setHost(value);
				}
				else if (list.item(i).getLocalName().equals(proxy.xmlPort)){
					String value = XSDString.decodeValue(list.item(i).getChildNodes().item(0));
					proxy.setPort(value);
				}
				else if (list.item(i).getLocalName().equals(proxy.xmlExcludedHosts)){
					String value = XSDString.decodeValue(list.item(i).getChildNodes().item(0));
					proxy.setExcludedHosts(value);
				}
				else if (list.item(i).getLocalName().equals(proxy.xmlUser)){
					String value = XSDString.decodeValue(list.item(i).getChildNodes().item(0));
					proxy.setUser(value);
				}
				else if (list.item(i).getLocalName().equals(proxy.xmlPassword)){
					String value = XSDString.decodeValue(list.item(i).getChildNodes().item(0));
					proxy.setPassword(value);
				}
				
			}
			return proxy;
			
		}

		public boolean isHttpsProxy() {
			return httpsProxy;
		}

		public void setHttpsProxy(boolean httpsProxy) {
			this.httpsProxy = httpsProxy;
		}

		/**
		 * Copies the five strings unchanged, with excluded hosts becoming the non-proxy hosts.
		 * nameToEncode and httpsProxy are not carried over.
		 */
		public ProxyProperties toProxyProperties(){
			ProxyProperties properties = new ProxyProperties();
			properties.setProxyHost(getHost());
			properties.setProxyPassword(getPassword());
			properties.setProxyPort(getPort());
			properties.setProxyUser(getUser());
			properties.setNonProxyHosts(getExcludedHosts());
			return properties;
		}
}
