package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * <p>
 * Description: 
 *  &lt;QualificationElement&gt;
 *  &lt;Qualifiers&gt;
 *  	QualifiersType?/
 *  &lt;/Qualifiers&gt;
 *  QualificationCriteriaListType?
 *  &lt;/QualificationElement&gt;
 * </p>
 */

public class QualificationElement extends XMLComplexElement {
	public final static String name = "QualificationElement";
	/**
	 * Either may stay null when the element is absent from the XML.
	 */
	private Qualifiers qualifiers; 
	private CriteriaList criteriaList;
	
	
	public Qualifiers getQualifiers() {
		return qualifiers;
	}


	public void setQualifiers(Qualifiers qualifiers) {
		this.qualifiers = qualifiers;
	}


	public CriteriaList getCriteriaList() {
		return criteriaList;
	}


	public void setCriteriaList(CriteriaList criteriaList) {
		this.criteriaList = criteriaList;
	}


	/**
	 * Build a QualificationElement decoding the data from a XML document tree
	 * 
	 * @param n
	 * - Node. The node of the parsed XML document to decode.
	 * @return QualificationElement
	 * @throws XMLDecoderException
	 */
	public static QualificationElement decode( Node n ) throws Exception {
		// The node must be a QualificationElement element. Other names throw XMLDecoderException.
		if ( n.getLocalName().equals( name ) ) {
			QualificationElement qlfElType = new QualificationElement();
			qlfElType.setNode(n);
					/* get the ElementsList tree */
			NodeList elementList = n.getChildNodes();
			for (int i = 0; i < elementList.getLength(); i++) {
				if ( elementList.item(i).getLocalName() != null ) {
					// A repeated Qualifiers or CriteriaList replaces the earlier one. Other
					// children are ignored.
					if ( elementList.item(i).getLocalName().equals( "Qualifiers" ) ) {
						qlfElType.setQualifiers(Qualifiers.decode( elementList.item(i)));
					} else if ( elementList.item(i).getLocalName().equals( "CriteriaList" ) ) {
						qlfElType.setCriteriaList(CriteriaList.decode( elementList.item(i)));
					}
				}
				
			}
			return qlfElType;
		} else
			throw new XMLDecoderException( "XML Decoding Error =>No " + name + " node" );
	}
}
