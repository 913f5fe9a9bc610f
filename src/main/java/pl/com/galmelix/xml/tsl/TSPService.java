/*
 * Decodes a TSPService element into its ServiceInformation and ServiceHistory parts. decode scans
 * the direct children, sends a ServiceInformation child to ServiceInformation.decode and a
 * ServiceHistory child to ServiceHistory.decode, and stores each result through its setter. Other
 * children are ignored. A part the element lacks stays null, and if a part repeats, the later one
 * replaces the earlier.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class TSPService extends XMLComplexElement {
 
    public static final String name = "TSPService";
    
    private ServiceInformation serviceinformation;

    public static TSPService decode(Node node) throws Exception {
        TSPService tSPService = new TSPService();
        if (node.getLocalName().equals(name)) {
            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node1 = nodeList.item(i);
                // Skips text and comment nodes, whose local name is null, before the name
                // comparisons.
                if (node1.getLocalName() != null) {
                    if (node1.getLocalName().equals("ServiceInformation")) {
                        tSPService.setServiceinformation(ServiceInformation.decode(node1));
                    } else if (node1.getLocalName().equals("ServiceHistory")) {
                        tSPService.setServiceHistory(ServiceHistory.decode(node1));
                    }
                }
            }
        } else {
            throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
        }
        return tSPService;
    }
    
    /**
     * Stays null when the service element has no ServiceHistory child.
     */
    private ServiceHistory serviceHistory;

    public ServiceInformation getServiceinformation() {
        return serviceinformation;
    }

    public void setServiceinformation(ServiceInformation serviceinformation) {
        this.serviceinformation = serviceinformation;
    }

    public ServiceHistory getServiceHistory() {
        return serviceHistory;
    }

    public void setServiceHistory(ServiceHistory serviceHistory) {
        this.serviceHistory = serviceHistory;
    }
}
