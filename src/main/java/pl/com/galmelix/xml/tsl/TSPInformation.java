/*
 * Decodes a TSPInformation DOM element into its name, trade name, address, information URI and
 * extension parts. decode dispatches each direct child by local name to the matching class's
 * static decode and stores the result through a setter. A repeated child overwrites the earlier
 * one. Children with other names are ignored, and any part the element lacks stays null, except
 * the extension list, which starts empty.
 */
package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class TSPInformation extends XMLComplexElement {

    public final static String name = "TSPInformation";
    private TSPAddress tspAddress;
    private TSPName tspName;

    public TSPAddress getTspAddress() {
        return tspAddress;
    }

    public void setTspAddress(TSPAddress tspAddress) {
        this.tspAddress = tspAddress;
    }

    public TSPName getTspName() {
        return tspName;
    }

    public void setTspName(TSPName tspName) {
        this.tspName = tspName;
    }
    private TSPTradeName tspTradeName;

    public TSPTradeName getTspTradeName() {
        return tspTradeName;
    }

    public void setTspTradeName(TSPTradeName tspTradeName) {
        this.tspTradeName = tspTradeName;
    }
    
    private TSPInformationURI tspInformationURI;

    public TSPInformationURI getTspInformationURI() {
        return tspInformationURI;
    }

    public void setTspInformationURI(TSPInformationURI tspInformationURI) {
        this.tspInformationURI = tspInformationURI;
    }

    /**
     * Holds the Extension objects from every TSPInformationExtension child, in document order.
     */
    private ArrayList<Extension> tspInformationExtensions = new ArrayList<Extension>();

    public ArrayList<Extension> getTspInformationExtensions() {
        return tspInformationExtensions;
    }

    public void setTspInformationExtensions(ArrayList<Extension> tspInformationExtensions) {
        this.tspInformationExtensions = tspInformationExtensions;
    }
    
    public static TSPInformation decode(Node node) throws Exception {
        // The object is created before the name check, but a wrong element name throws below, so
        // it is never returned in that case.
        TSPInformation tspInfo = new TSPInformation();
        // Created once outside the loop, so Extension children from several
        // TSPInformationExtension elements build up in this one list; for example, two wrappers
        // holding two and one Extension give a list of three.
        ArrayList<Extension> extensionList = new ArrayList<Extension>();
        if(node.getLocalName().equals(name)) {
            NodeList nodeList = node.getChildNodes();
            for(int i = 0; i < nodeList.getLength(); i++){
            if(nodeList.item(i).getLocalName() != null) {
                if(nodeList.item(i).getLocalName().equals(TSPName.name))
                {
                   tspInfo.setTspName(TSPName.decode(nodeList.item(i)));
                }
                else if(nodeList.item(i).getLocalName().equals(TSPTradeName.name))
                {
                    tspInfo.setTspTradeName(TSPTradeName.decode(nodeList.item(i)));
                }
                else if(nodeList.item(i).getLocalName().equals(TSPAddress.name))
                {
                    tspInfo.setTspAddress(TSPAddress.decode(nodeList.item(i)));
                }
                else if(nodeList.item(i).getLocalName().equals(TSPInformationURI.name))
                {
                    tspInfo.setTspInformationURI(TSPInformationURI.decode(nodeList.item(i)));
                }
                else if(nodeList.item(i).getLocalName().equals("TSPInformationExtension"))
                {
                    NodeList nodeList2 = nodeList.item(i).getChildNodes();
                    for(int j = 0; j < nodeList2.getLength(); j++)
                    {
                        if(nodeList2.item(j).getLocalName() != null && nodeList2.item(j).getLocalName().equals("Extension"))
                            extensionList.add(Extension.decode(nodeList2.item(j)));
                    }
                    // Sets the same shared list again for each wrapper; the reference does not
                    // change, so earlier extensions are kept.
                    tspInfo.setTspInformationExtensions(extensionList);
                }
            }
            }
        } else  throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
        
        return tspInfo;
    }
}
