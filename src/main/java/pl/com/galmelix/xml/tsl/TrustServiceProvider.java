/*
 * Decodes one TrustServiceProvider element into its TSPInformation and TSPServices parts. decode
 * looks at each direct child, passes a TSPInformation child to TSPInformation.decode and a
 * TSPServices child to TSPServices.decode, and ignores the rest. A missing part leaves the field
 * null and a repeated part keeps the last one. A wrong element name raises XMLDecoderException,
 * and errors from either nested decode propagate to the caller.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class TrustServiceProvider extends XMLComplexElement{
    
    public static final String name = "TrustServiceProvider";
    
    private TSPInformation tspInformation;

    public TSPInformation getTspInformation() {
        return tspInformation;
    }

    public void setTspInformation(TSPInformation tspInformation) {
        this.tspInformation = tspInformation;
    }

    public TSPServices getTspServices() {
        return tspServices;
    }

    public void setTspServices(TSPServices tspServices) {
        this.tspServices = tspServices;
    }
    private TSPServices tspServices;
    
    public static TrustServiceProvider decode(Node node) throws Exception {
        TrustServiceProvider tSTrustrviceProvider = new TrustServiceProvider();
        if(node.getLocalName().equals(name)) {
            NodeList nodeList= node.getChildNodes();
            for(int i = 0; i < nodeList.getLength(); i++) {
                // Non-element children have a null local name and must be skipped before equals is
                // called on it.
                if(nodeList.item(i).getLocalName() != null) {
                    if(nodeList.item(i).getLocalName().equals(TSPInformation.name)){
                        tSTrustrviceProvider.setTspInformation(TSPInformation.decode(nodeList.item(i)));
                    } else if(nodeList.item(i).getLocalName().equals(TSPServices.name)){
                        tSTrustrviceProvider.setTspServices(TSPServices.decode(nodeList.item(i)));
                    }
                }
            }
        } else throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
        
    return tSTrustrviceProvider;
    }
}
