/*
 * Decodes a SchemeOperatorAddress element into a map of postal addresses keyed by language plus
 * one electronic address. decode scans the direct children once, rebuilds the postal map from each
 * PostalAddresses container and delegates ElectronicAddress to its own decode; other children are
 * ignored.
 */
package pl.com.galmelix.xml.tsl;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class SchemeOperatorAddress extends XMLComplexElement {
    public static final String name="SchemeOperatorAddress";
    public static final String postalAddressesName="PostalAddresses";
    /**
     * Stays null when no ElectronicAddress child is present.
     */
    private ElectronicAddress electronicAddress=null;
    /**
     * Maps language to the decoded PostalAddress; initialised empty in the constructor.
     */
    private HashMap<String, PostalAddress> postalAddresses;

    public HashMap<String, PostalAddress>  getPostalAddresses() {
        return postalAddresses;
    }

    public void setPostalAddresses(HashMap<String, PostalAddress>  postalAddresses) {
        this.postalAddresses = postalAddresses;
    }

    public ElectronicAddress getElectronicAddress() {
        return electronicAddress;
    }

    public void setElectronicAddress(ElectronicAddress electronicAddress) {
        this.electronicAddress = electronicAddress;
    }

    public SchemeOperatorAddress() {
        postalAddresses=new HashMap<String, PostalAddress>();
    }
    /**
     * Throws XMLDecoderException when the local name differs; a node without a local name makes
     * the equals call throw NullPointerException.
     */
    public static SchemeOperatorAddress decode(Node node) throws Exception{
        if(node.getLocalName().equals(name)) {
            SchemeOperatorAddress operatorAddress=new SchemeOperatorAddress();
            operatorAddress.setNode(node);
            NodeList elements=node.getChildNodes();
            for(int i=0; i<elements.getLength(); i++) {
                if (elements.item(i).getLocalName() != null) {
                    if (elements.item(i).getLocalName().equals(postalAddressesName)) {
                        // Built fresh for each PostalAddresses element and then set, so a second
                        // container replaces the first one's addresses.
                        HashMap<String, PostalAddress> postalAddresses=new HashMap<>();
                        NodeList post=elements.item(i).getChildNodes();
                        for(int k=0; k<post.getLength(); k++) {
                            Node node1=post.item(k);
                            if(node1.getLocalName()!=null) {
                                if(node1.getLocalName().equals("PostalAddress")) {
                                    PostalAddress postalAddress = PostalAddress.decode(node1);
                                    // Keyed by the address's own language, so two PostalAddress
                                    // entries with one language leave only the later.
                                    postalAddresses.put(postalAddress.getLanguage(), postalAddress);
                                }
                            }
                        }
                        operatorAddress.setPostalAddresses(postalAddresses);
                    }
                    // Checked after the postal branch with no continue between them; the two names
                    // differ, so at most one branch acts on a child, and a repeated
                    // ElectronicAddress replaces the earlier one.
                    if(elements.item(i).getLocalName().equals("ElectronicAddress")) {
                        ElectronicAddress electronicAddress=ElectronicAddress.decode(elements.item(i));
                        operatorAddress.setElectronicAddress(electronicAddress);
                    }
                }
            }
            return operatorAddress;
        }
        else
        {
            throw new XMLDecoderException("XML Decoding Error =>No SchemeOperatorAddress node");
        }
    }
}
