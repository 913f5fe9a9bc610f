/*
 * Models the KeyInfo element of a signature, which may hold a KeyValue, X509Data or
 * RetrievalMethod child plus an Id attribute. decode walks the DOM children and fills whichever of
 * the three it finds, while encodeXML writes at most one of them back out.
 */
package pl.com.galmelix.xml.xmldsig;

import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/*
 * Implementazione dell'elemento KeyInfo della struttura Signature
 */
public class KeyInfo extends XMLComplexElement{
	public static final String name="KeyInfo";
	private KeyValue keyValue=null;
	private X509Data x509Data=null;
	private RetrievalMethod retrievalMethod=null;
	/**
	 * Optional Id attribute, written only when non-null.
	 */
	private String id=null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public X509Data getX509Data() {
		return x509Data;
	}

	public void setX509Data(X509Data data) {
		x509Data = data;
	}

	public KeyValue getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(KeyValue keyValue) {
		this.keyValue = keyValue;
	}

	public byte[] encodeXML(String codifica,String indent){
		XMLCreator objXMLCreator=new XMLCreator(codifica,indent);
		objXMLCreator.openTag(Namespace.getNamespace()+KeyInfo.name);
		if(id!=null){
			objXMLCreator.addAttribute("Id", id);
		}
		// The children are mutually exclusive on output: keyValue wins over x509Data, which wins
		// over retrievalMethod. An object decoded with both a KeyValue and an X509Data therefore
		// loses the X509Data when re-encoded. With none set, an empty KeyInfo element is produced.
		objXMLCreator.closeTag(KeyInfo.ENCODINGE_END_LINE);

		if(keyValue!=null){
			objXMLCreator.addXML(keyValue.encodeXML(codifica, indent));
		}else if(x509Data!=null){
			objXMLCreator.addXML(x509Data.encodeXML(codifica, indent));
		}else if(retrievalMethod!=null){
			objXMLCreator.addXML(retrievalMethod.encodeXML(codifica, indent));
		}
		objXMLCreator.closeCreatedTag(Namespace.getNamespace()+KeyInfo.name);
		return objXMLCreator.toXMLString();
	}

	/**
	 * Stores the source node before decoding; exceptions from the child decoders propagate
	 * unchanged.
	 */
	public static KeyInfo decode(Node nodeKey)throws XMLDecoderException, DOMException, URISyntaxException{
		KeyValue objKeyValue=null;
		KeyInfo objKeyInfo=new KeyInfo();
		String valoreStringa=null;
		objKeyInfo.setNode(nodeKey);
		NamedNodeMap listaAttr=nodeKey.getAttributes();

		Node temp=listaAttr.getNamedItem("Id");
		if(temp!=null){
			valoreStringa=temp.getNodeValue();
			objKeyInfo.setId(valoreStringa);
		}

		// Children with a null local name, such as text and whitespace nodes, are skipped. Unknown
		// element names are ignored, and a repeated child of the same kind overwrites the earlier
		// one.
		NodeList listanodi =nodeKey.getChildNodes();

		for(int i=0;i< listanodi.getLength();i++){
			if(listanodi.item(i).getLocalName()!=null){
				if(listanodi.item(i).getLocalName().equals(KeyValue.name)){
					objKeyValue=null;
					objKeyValue=KeyValue.decode(listanodi.item(i));
					objKeyInfo.setKeyValue(objKeyValue);
				}else if(listanodi.item(i).getLocalName().equals("X509Data")){
					X509Data objX509Data=null;
					objX509Data=X509Data.decode(listanodi.item(i));
					objKeyInfo.setX509Data(objX509Data);
				}else if(listanodi.item(i).getLocalName().equals("RetrievalMethod")){
					RetrievalMethod objRetrMet=null;
					objRetrMet=RetrievalMethod.decode(listanodi.item(i));
					objKeyInfo.setRetrievalMethod(objRetrMet);
				}
			}
		}
		return objKeyInfo;
	}

	public RetrievalMethod getRetrievalMethod() {
		return retrievalMethod;
	}

	public void setRetrievalMethod(RetrievalMethod retrievalMethod) {
		this.retrievalMethod = retrievalMethod;
	}
}
