package pl.com.galmelix.xml;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodesToRemove {
	public Vector nodes = new Vector();
	public Vector parentNodes = new Vector();

	public void removeNodes(NodeList nodeList) {
		/*
		 * We have to use two vectors because if we remove one of the document
		 * node set to which nodeList reffer to, the nodeList is reconfigured =>
		 * we are taking nodes by index so it is damnfull
		 */
		for (int i = 0; i < nodeList.getLength(); i++) {
			nodes.add(nodeList.item(i));
			parentNodes.add(nodeList.item(i).getParentNode());
		}
		for (int i = 0; i < nodes.size(); i++) {
			((Node) parentNodes.get(i)).removeChild((org.w3c.dom.Node) nodes
					.get(i));
		}

	}

	public void addNodes() {
		/*
		 * We have to use two vectors because if we remove one of the document
		 * node set to which nodeList reffer to, the nodeList is reconfigured =>
		 * we are taking nodes by index so it is damnfull
		 */
		for (int i = 0; i < nodes.size(); i++) {
			((Node) parentNodes.get(i)).appendChild(
					(org.w3c.dom.Node) nodes.get(i));
		}

	}
}
