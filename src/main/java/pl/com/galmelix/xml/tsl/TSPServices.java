/*
 * Decodes a TSPServices element into an ordered list of TSPService objects. Each TSPService child
 * is decoded by TSPService.decode and appended in document order, and other children are skipped.
 * The finished list then replaces the default one. A wrong element name raises
 * XMLDecoderException.
 */
package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class TSPServices extends XMLComplexElement {

    public static final String name = "TSPServices";

    private ArrayList<TSPService> tspServicesList = new ArrayList<TSPService>();

    public ArrayList<TSPService> getTspServicesList() {
        return tspServicesList;
    }

    public void setTspServicesList(ArrayList<TSPService> tspServicesList) {
        this.tspServicesList = tspServicesList;
    }

    public static TSPServices decode(Node node) throws Exception {
        TSPServices services = new TSPServices();
        // If TSPService.decode throws for any child, the exception leaves this method, so no
        // partly filled TSPServices is returned.
        ArrayList<TSPService> serviceList = new ArrayList<TSPService>();
        if (node.getLocalName().equals(name)) {
            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node1 = nodeList.item(i);
                if (node1.getLocalName() != null && node1.getLocalName().equals(TSPService.name)) {
                    TSPService service = TSPService.decode(node1);
                    serviceList.add(service);
                }
            }
            services.setTspServicesList(serviceList);
        } else {
            throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
        }

        return services;
        }
}
