package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.SupportedCanonAlgorithm;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Algorytmy z ustawień: kanonikalizacja SignedInfo (element Canonicalization z URI algorytmu).
 * Bez ustawienia - C14N bez komentarzy.
 */
public class Algorithms {

	public static final String name = "Algorithms";

	private static String xmlCanonicalization = "Canonicalization";

	private SupportedCanonAlgorithm canonicalization = SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS;

	public SupportedCanonAlgorithm getCanonicalization() {
		return canonicalization;
	}

	/**
	 * An unknown algorithm URI leaves the default in place.
	 */
	public static Algorithms decode(Node nodeElement) throws Exception {
		Algorithms algorithms = new Algorithms();
		NodeList nodes = nodeElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getLocalName() == null) continue;
			if (nodes.item(i).getLocalName().equals(xmlCanonicalization)) {
				String uri = XSDString.decodeValue(nodes.item(i).getChildNodes().item(0)).trim();
				if (SupportedCanonAlgorithm.isSupported(uri))
					algorithms.canonicalization = SupportedCanonAlgorithm.getFromString(uri);
			}
		}
		return algorithms;
	}
}
