/*
 * Decodes a TrustServiceStatusList element into its identifiers and its three main parts. decode
 * stores the source node, copies the Id and TSLTag attributes, and sends the SchemeInformation,
 * TrustServiceProviderList and Signature children to their own decode methods. The provider list
 * in turn goes down through the provider, service and address classes. Parts the element lacks
 * keep their defaults, and a repeated child replaces the earlier one. Any nested decoding error
 * stops the whole decode.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xmldsig.Signature;

public class TrustServiceStatusList extends XMLComplexElement {
    
    public static final String name = "TrustServiceStatusList";
    
    /**
     * Set to an empty string rather than null when the Id attribute is absent, so getId does not
     * return null unless a caller sets it.
     */
    private String id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    /**
     * Likewise stays empty when the element has no TSLTag attribute.
     */
    private String tslTag = "";

    public String getTSLTag() {
        return tslTag;
    }

    public void setTSLTag(String tslTag) {
        this.tslTag = tslTag;
    }
    private Signature signature = null;
    private SchemeInformation schemeInformation = null;
    private TrustServiceProviderList trustServiceProviderList = null;

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    public SchemeInformation getSchemeInformation() {
        return schemeInformation;
    }

    public void setSchemeInformation(SchemeInformation schemeInformation) {
        this.schemeInformation = schemeInformation;
    }

    public TrustServiceProviderList getTrustServiceProviderList() {
        return trustServiceProviderList;
    }

    public void setTrustServiceProviderList(TrustServiceProviderList trustServiceProviderList) {
        this.trustServiceProviderList = trustServiceProviderList;
    }
    
    public static TrustServiceStatusList decode(Node node) throws Exception {
        
        if (node.getLocalName().equals(name)) {
            TrustServiceStatusList trustServiceStatusList = new TrustServiceStatusList();
             trustServiceStatusList.setNode(node);
            NamedNodeMap nodeMap = node.getAttributes();
	    // getNamedItem matches on the attribute's node name, so it finds Id only when the
	    // attribute is written with exactly that name and no prefix.
	    Node idNode = nodeMap.getNamedItem("Id");
            if(idNode != null)
                trustServiceStatusList.setId(idNode.getNodeValue());
	    Node tslNode = nodeMap.getNamedItem("TSLTag");
            if(tslNode != null) 
                trustServiceStatusList.setTSLTag(tslNode.getNodeValue());
            NodeList nodeList = node.getChildNodes();
            
            // Each recognised child is stored on its own, so the order of SchemeInformation, the
            // provider list and Signature within the element does not change the result.
            for (int i = 0; i < nodeList.getLength(); i++) {
                // Skips text and comment nodes between the child elements.
                if(nodeList.item(i).getLocalName() != null) {
                    if (nodeList.item(i).getLocalName().equals("SchemeInformation")) {
                        SchemeInformation schemeInformation = null;
                        schemeInformation = SchemeInformation.decode(nodeList.item(i));
                        trustServiceStatusList.setSchemeInformation(schemeInformation);
                    } else if (nodeList.item(i).getLocalName().equals(TrustServiceProviderList.name)) {
                        TrustServiceProviderList trustServiceProviderList = null;
                        trustServiceProviderList = TrustServiceProviderList.decode(nodeList.item(i));
                        trustServiceStatusList.setTrustServiceProviderList(trustServiceProviderList);
                    } else if(nodeList.item(i).getLocalName().equals("Signature")) {
                        Signature signature = null;
                        signature = Signature.decode(nodeList.item(i));
                        trustServiceStatusList.setSignature(signature);
                    }
                }
            }
            return trustServiceStatusList;
        } else throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
        
    }
}
