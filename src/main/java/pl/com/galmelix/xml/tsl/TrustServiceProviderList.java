/*
 * Decodes a TrustServiceProviderList element into the list of its TrustServiceProvider children,
 * each decoded by TrustServiceProvider.decode and kept in document order. Other children are
 * ignored, an element with no providers yields an empty list, and an element of another name
 * raises XMLDecoderException.
 */
package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class TrustServiceProviderList extends XMLComplexElement{
    
    public static final String name = "TrustServiceProviderList";
    
    /**
     * Package-private rather than private, so other classes in this package can reach it directly
     * as well as through the accessors.
     */
    ArrayList<TrustServiceProvider> trustServiceProviderList = new ArrayList<TrustServiceProvider>();

    public ArrayList<TrustServiceProvider> getTrustServiceProviderList() {
        return trustServiceProviderList;
    }

    public void setTrustServiceProviderList(ArrayList<TrustServiceProvider> trustServiceProviderList) {
        this.trustServiceProviderList = trustServiceProviderList;
    }
    
    public static TrustServiceProviderList decode(Node node) throws Exception {
        TrustServiceProviderList providerList = new TrustServiceProviderList();
        if(node.getLocalName().equals(name)) {
            // This local list shadows the field of the same name; it is filled first and set on
            // the result only after every child has been decoded.
            ArrayList<TrustServiceProvider> trustServiceProviderList = new ArrayList<TrustServiceProvider>();
            NodeList nodeList = node.getChildNodes();
            for(int i = 0; i < nodeList.getLength(); i++)
            {
                if(nodeList.item(i).getLocalName() != null && nodeList.item(i).getLocalName().equals(TrustServiceProvider.name)) {
                    trustServiceProviderList.add(TrustServiceProvider.decode(nodeList.item(i)));
                }
            }
            providerList.setTrustServiceProviderList(trustServiceProviderList);
        } else throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
        
        return providerList;
    }
}
