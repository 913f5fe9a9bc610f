package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

/**
 * Polityka PIN z ustawień (element PINPolicy); przechowywany jest sam węzeł elementu.
 */
public class PINPolicy {

	public static final String name = "PINPolicy";

	private Node node = null;

	public static PINPolicy decode(Node nodeElement) {
		PINPolicy policy = new PINPolicy();
		policy.node = nodeElement;
		return policy;
	}
}
