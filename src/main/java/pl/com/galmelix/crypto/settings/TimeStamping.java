/*
 * Holds the time-stamping settings: the host, an optional policy, an optional Authorisation
 * attribute and an optional TimeStampingCertificate. It maps them between a TimeStamping XML
 * element and a TimeStampingProperties object. decode fills the fields from the attribute and
 * child elements, and toXML writes them back. toTimeStampingProperties and isAuthorisation read
 * the Authorisation text as a flag.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class TimeStamping {

	public static final String name = "TimeStamping";

	/**
	 * Child element names shared by toXML and decode.
	 */
	private static String xmlPolicy = "Policy";
	private static String xmlTimeStampHost= "Host";

	private String timeStampHost;

	private String policy;
	/**
	 * Raw attribute text; null means the attribute was absent.
	 */
	private String authorisation=null;


	private TimeStampingCertificate timeStampingCertificate = null;

	public TimeStampingCertificate getTimeStampingCertificate() {
		return timeStampingCertificate;
	}
	public void setTimeStampingCertificate(
			TimeStampingCertificate timeStampingCertificate) {
		this.timeStampingCertificate = timeStampingCertificate;
	}
	public String getPolicy() {
		return policy;
	}
	public void setPolicy(String policy) {
		this.policy = policy;
	}
	public String getTimeStampHost() {
		return timeStampHost;
	}
	public void setTimeStampHost(String timeStampHost) {
		this.timeStampHost = timeStampHost;
	}

	/**
	 * Authorisation is written as an attribute only when set, and Policy only when non-null. Host
	 * is always written, even when timeStampHost is null.
	 */
	public byte[] toXML(String encoding)throws Exception{
		XMLCreator xmlCreator= new XMLCreator("",encoding);

		xmlCreator.openTag(name);

		if(authorisation!=null)
			xmlCreator.addAttribute("Authorisation",authorisation);

		xmlCreator.closeTag(true);

		if(timeStampingCertificate!=null)
			xmlCreator.addXML(timeStampingCertificate.toXML(encoding));

		xmlCreator.createTag(TimeStamping.xmlTimeStampHost,false);
		xmlCreator.addXMLValue(timeStampHost);
		xmlCreator.closeCreatedTag(TimeStamping.xmlTimeStampHost);

		if(policy!=null){
			xmlCreator.createTag(TimeStamping.xmlPolicy,false);
			xmlCreator.addXMLValue(policy);
			xmlCreator.closeCreatedTag(TimeStamping.xmlPolicy);

		}


		xmlCreator.closeCreatedTag(name);
		return xmlCreator.toXMLString();
	}
	
	public static TimeStamping decode(Node nodeElement)throws Exception{
		TimeStamping ts = new TimeStamping();

		// The attribute is kept as raw text; it is only interpreted later, by isAuthorisation and
		// toTimeStampingProperties.
		Node n=nodeElement.getAttributes().getNamedItem("Authorisation");
		
		if(n!=null)
			ts.setAuthorisation(n.getNodeValue());
		
		n=null;
		
		NodeList nodes= nodeElement.getChildNodes();
		for(int i=0;i<nodes.getLength();i++){
			if(nodes.item(i).getLocalName()==null)continue;			
			// Policy and Host take the text of their first child node, and a repeated element
			// overwrites the earlier value.
			if(nodes.item(i).getLocalName().equals(TimeStamping.xmlPolicy))
				ts.setPolicy(XSDString.decodeValue(nodes.item(i).getChildNodes().item(0)));
			else if(nodes.item(i).getLocalName().equals(TimeStamping.xmlTimeStampHost))
				ts.setTimeStampHost(XSDString.decodeValue(nodes.item(i).getChildNodes().item(0)));			
			else if(nodes.item(i).getLocalName().equals(TimeStampingCertificate.name)){
				ts.setTimeStampingCertificate(TimeStampingCertificate.decode(nodes.item(i)));
			}
		}
		return ts;
	}
	public TimeStampingProperties toTimeStampingProperties(){
		TimeStampingProperties properties = new TimeStampingProperties();
		properties.setPolicy(policy);
		properties.setTimeStampHost(timeStampHost);

		// Same rule as isAuthorisation: only a case-insensitive FALSE disables it. For example,
		// "false" or "False" give false, while "no", "0" or an absent attribute give true.
		if(authorisation!=null)
			if(authorisation.toUpperCase().equals("FALSE"))
				properties.setAuthorisation(false);
			else
				properties.setAuthorisation(true);
		else
			properties.setAuthorisation(true);

		return properties;
	}
	public String getAuthorisation() {
		return authorisation;
	}
	public void setAuthorisation(String authorisation) {
		this.authorisation = authorisation;
	}
	public boolean isAuthorisation(){
		if(authorisation==null)
			return true;
		if(authorisation.toUpperCase().equals("FALSE"))
			return false;
		else
			return true;		
	}
}
