package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * QualifierType definition; NonEmptyURI is a uri 
 * <Qualifier uri=" NonEmptyURI "/>
 */
public class Qualifier extends XMLComplexElement{
    public static final String name="Qualifier";
    /**
     * Null when the element has no uri attribute.
     */
    private String value;
    /**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public Qualifier(){
        super();
    }

   	/**
   	 * Accepts any element that has a local name. Only the uri attribute is read, and child content
   	 * is ignored.
   	 */
   	public static Qualifier decode( Node n ) throws Exception {        
        if ( n.getLocalName() != null ) {
            Qualifier qualifier = new Qualifier() ;
            // get the URI
            Node uri = n.getAttributes().getNamedItem("uri");
            if(uri != null ) qualifier.setValue(uri.getNodeValue());
            return qualifier;
        } else throw new XMLDecoderException("XML Decoding Error =>No node");
        
    }
    
}
