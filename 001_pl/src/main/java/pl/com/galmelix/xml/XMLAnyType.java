package pl.com.galmelix.xml;

public abstract class XMLAnyType extends XMLSimpleElement
{

	/**
	 * On failure the stack trace is printed and zero bytes are returned, so callers see empty
	 * output, not an exception.
	 */
	protected byte[] encodeXML() {
		try {
			return XMLReEncoder.encodeNodeToXML(node);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

}
