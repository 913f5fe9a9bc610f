/*
 * Decodes a Qualifications element into an ordered list of QualificationElement objects, one for
 * each matching direct child. Other children are ignored, and QualificationElement.decode checks
 * each element's name and parses it.
 */
package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class Qualifications extends XMLComplexElement  {

	public final static String name ="Qualifications";
	    
	/**
	 * Null until decode or the setter runs; after decode it is set to a list, which may be empty.
	 */
	private ArrayList<QualificationElement> qualificationsList;

	public ArrayList<QualificationElement> getQualificationsList() {
		return qualificationsList;
	}
	public void setQualificationsList(ArrayList<QualificationElement> qualificationsList) {
		this.qualificationsList = qualificationsList;
	}
	
	/**
	 * Build a Qualifications decoding the data from a XML document tree
	 * 
	 * @param n
	 * - Node. The node of the parsed XML document to decode.
	 * @return Qualifications
	 * @throws XMLDecoderException
	 */
	public static Qualifications decode( Node n ) throws Exception {
		// Only requires the node to have a local name; the name is not compared with
		// "Qualifications", so an element of any name is accepted.
		if ( n.getLocalName() != null  ) {
			Qualifications qlfsType = new Qualifications();
			ArrayList<QualificationElement> qlflmntList = new ArrayList<QualificationElement>();
			NodeList elementList = n.getChildNodes();
			for (int i = 0; i < elementList.getLength(); i++) {
				if ( elementList.item(i).getLocalName() != null ) {
					if ( elementList.item(i).getLocalName().equals( QualificationElement.name ) ) {
						QualificationElement qlflmnt = QualificationElement.decode( elementList.item(i) ); 
						qlflmntList.add(qlflmnt);
					} 
				}

			}
			// With no QualificationElement children, the list is still set but is empty.
			qlfsType.setQualificationsList(qlflmntList);
			return qlfsType;
		} else
			throw new XMLDecoderException( "XML Decoding Error =>No node" );
	}
}
