/*
 * Decodes a TSPAddress DOM element into an object holding postal addresses keyed by language and
 * one electronic address. decode walks the direct children once. It hands each PostalAddress
 * grandchild to PostalAddress.decode and each ElectronicAddress child to ElectronicAddress.decode,
 * and keeps the source node through setNode. Anything the element lacks keeps its default: an
 * empty map or a null electronic address.
 */
package pl.com.galmelix.xml.tsl;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class TSPAddress extends XMLComplexElement {
    
    public static final String name = "TSPAddress";
    public static final String postalAddressesName = "PostalAddresses";
    
    private ElectronicAddress electronicAddress = null;
    /**
     * Keyed by the language each decoded PostalAddress reports; two addresses with the same
     * language collapse to one entry, and the later one in document order wins.
     */
    private HashMap<String , PostalAddress> postalAddresses = new HashMap<String, PostalAddress>();

    public HashMap<String, PostalAddress> getPostalAddresses() {
        return postalAddresses;
    }

    public void setPostalAddresses(HashMap<String, PostalAddress> postalAddresses) {
        this.postalAddresses = postalAddresses;
    }

    public ElectronicAddress getElectronicAddress() {
        return electronicAddress;
    }

    public void setElectronicAddress(ElectronicAddress electronicAddress) {
        this.electronicAddress = electronicAddress;
    }
    
    public static TSPAddress decode(Node node) throws Exception {
        if(node.getLocalName().equals(name)) {
            TSPAddress tspAddress  = new TSPAddress();
            tspAddress.setNode(node);
            NodeList nodeList = node.getChildNodes();
            for(int i = 0; i < nodeList.getLength(); i++) {
               // Text, comment and other non-element children report a null local name, so they
               // are skipped here before equals is called on it.
               if(nodeList.item(i).getLocalName() != null){
                   if(nodeList.item(i).getLocalName().equals(postalAddressesName)) {
                       // A fresh map is built for each PostalAddresses element, so if that element
                       // repeats, only the last one's addresses are kept.
                       HashMap<String, PostalAddress> pa = new HashMap<String, PostalAddress>();
                       NodeList poal = nodeList.item(i).getChildNodes();
                       for(int j = 0; j < poal.getLength(); j++) {
                           Node node1 = poal.item(j);
                           if(node1.getLocalName() != null && node1.getLocalName().equals("PostalAddress")) {
                               PostalAddress paa = PostalAddress.decode(node1);
                               pa.put(paa.getLanguage(), paa);
                           }
                       }
                       tspAddress.setPostalAddresses(pa);
                   }
                   
                   if(nodeList.item(i).getLocalName().equals("ElectronicAddress")) {
                       tspAddress.setElectronicAddress(ElectronicAddress.decode(nodeList.item(i)));
                   }
               }
            }
            return tspAddress;
        } else  throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
    }
}
