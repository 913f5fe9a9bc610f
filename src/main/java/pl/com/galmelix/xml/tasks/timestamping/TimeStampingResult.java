/*
 * Decodes the TimeStampingResult element into the fields inherited from AbstractResultType, and
 * encodes it through the inherited encodeXML under this element's name.
 * DataTimeStampingCertificate is not imported, so it comes from this package, while the other
 * child types come from pl.com.galmelix.xml.tasks.
 */
package pl.com.galmelix.xml.tasks.timestamping;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;

/**
 * Result of a time-stamping item: result, description and the certificate of the time-stamping
 * authority (TimeStampingCertificate for a signature, DataTimeStampingCertificate for data).
 */
public class TimeStampingResult extends AbstractResultType {

	public final static String name = "TimeStampingResult";

	public TimeStampingResult() {
	}

	public byte[] encodeXML(String spaces, String tag) {
		return encodeXML(name, spaces, tag);
	}

	public static TimeStampingResult decode(Node node) throws Exception {
		TimeStampingResult result = new TimeStampingResult();
		result.setNode(node);
		NodeList nodes = node.getChildNodes();
		// Children are matched by local name. Both certificate kinds are set if both appear,
		// unknown names are ignored, and a repeated element replaces the earlier one.
		for (int i = 0; i < nodes.getLength(); i++) {
			String lName = nodes.item(i).getLocalName();
			if (lName == null)
				continue;
			if (lName.equals(Result.name))
				result.setResult(Result.decode(nodes.item(i)));
			else if (lName.equals(Description.name))
				result.setDescription(Description.decode(nodes.item(i)));
			else if (lName.equals(TimeStampingCertificate.name))
				result.setTimeStampingCertificate(TimeStampingCertificate.decode(nodes.item(i)));
			else if (lName.equals(DataTimeStampingCertificate.name))
				result.setDataTimeStampingCertificate(DataTimeStampingCertificate.decode(nodes.item(i)));
		}
		// Only a node with no child nodes is rejected. A whitespace-only element returns a result
		// with nothing set.
		if (nodes.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		return result;
	}
}
