package pl.com.galmelix.xml;

public abstract class XMLAnyType extends XMLSimpleElement
{

	/**
	 * On failure the stack trace is printed and zero bytes are returned, so callers see empty
	 * output, not an exception.
	 */
	protected byte[] encodeXML() {
		try {
			// The element is written inside its parent, so the XML declaration the serializer puts
			// first is dropped.
			String xml = new String(XMLReEncoder.encodeNodeToXML(node), "UTF-8");
			if (xml.startsWith("<?xml"))
				xml = xml.substring(xml.indexOf("?>") + 2);
			return xml.getBytes("UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

}
