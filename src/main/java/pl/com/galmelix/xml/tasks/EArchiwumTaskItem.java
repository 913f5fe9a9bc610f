/*
 * Models one archive task item: a Signature, a SignedData and a MetaData element, plus an Id
 * attribute and a Result. decode fills the three parts and the Id from a DOM node, and encodeXML
 * writes them in that order and appends the Result. The Result is either set directly or derived
 * from the EArchiwumFile attached after export, so setEArchiwumFile has to be called before the
 * first getResult or encodeXML.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.earchiwum.EArchiwumFile;
import pl.com.galmelix.crypto.library.earchiwum.ExportStatus;
import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public class EArchiwumTaskItem extends XMLComplexElement{
	
	public static final String name = "EArchiwumTaskItem";
	
	private EArchiwumSignedData eArchiwumSignedData = null;
	private EArchiwumSignature eArchiwumSignature = null;
	private EarchiwumMetadata eArchiwumMetadata = null;
	/**
	 * Export outcome used only to build the result; it is neither read from nor written to XML.
	 */
	private EArchiwumFile earchiwumFile = null;
	
	private String id = null;
	private Result result = null;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Result getResult() {
		// Once created the result is cached, so a file attached after the first call does not
		// change it.
		if(result != null){
			return result;
		}
		if(earchiwumFile == null){
			// Without an exported file, the result gets a fixed message and the ExportStatus.NONE
			// value.
			result = new Result("Nie wyeksportowano pliku ",ExportStatus.NONE.getValue()); 
		} else {		
			// The description and the value both come from the file's current status.
			result = new Result(earchiwumFile.getStatus().getDescription(),earchiwumFile.getStatus().getValue());
		}
		return result;
	}
	public void setResult(Result result) {
		this.result = result;
	}
	
	
	
	public void setEArchiwumFile(EArchiwumFile earchiwumFile){
		this.earchiwumFile = earchiwumFile;
	}
	
	public EArchiwumSignedData getEArchiwumSignedData() {
		return eArchiwumSignedData;
	}
	public void setEArchiwumSignedData(EArchiwumSignedData eArchiwumSignedData) {
		this.eArchiwumSignedData = eArchiwumSignedData;
	}
	public EArchiwumSignature getEArchiwumSignature() {
		return eArchiwumSignature;
	}
	public void setEArchiwumSignature(EArchiwumSignature eArchiwumSignature) {
		this.eArchiwumSignature = eArchiwumSignature;
	}
	public EarchiwumMetadata getEArchiwumMetadata() {
		return eArchiwumMetadata;
	}
	public void setEArchiwumMetadata(EarchiwumMetadata eArchiwumMetadata) {
		this.eArchiwumMetadata = eArchiwumMetadata;
	}
	
	
	public static EArchiwumTaskItem decode(Node node) throws Exception{
		EArchiwumTaskItem eArchiwumTaskItem = new EArchiwumTaskItem();
		eArchiwumTaskItem.setNode(node);
		NamedNodeMap namedNodeMap = node.getAttributes();
		Node n = null;
		// The Id attribute is optional; when it is absent, id stays null.
		n = namedNodeMap.getNamedItem("Id");
		if(n != null){
			eArchiwumTaskItem.setId(n.getNodeValue());
		}
		NodeList nodeList = node.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++){
			if(nodeList.item(i).getLocalName() == null){
				continue;
			}
			// Children are matched by local name. Unknown ones are skipped, and a repeated name
			// keeps the last one decoded.
			if(nodeList.item(i).getLocalName().equals(EArchiwumSignature.name)){
				EArchiwumSignature s = null;
				s = EArchiwumSignature.decode(nodeList.item(i));
				eArchiwumTaskItem.setEArchiwumSignature(s);
				continue;
			}
			if(nodeList.item(i).getLocalName().equals(EArchiwumSignedData.name)){
				EArchiwumSignedData p = null;
				p = EArchiwumSignedData.decode(nodeList.item(i));
				eArchiwumTaskItem.setEArchiwumSignedData(p);
				continue;
			}
			if(nodeList.item(i).getLocalName().equals(EarchiwumMetadata.name)){
				EarchiwumMetadata m = null;
				m = EarchiwumMetadata.decode(nodeList.item(i));
				eArchiwumTaskItem.setEArchiwumMetadata(m);
				continue;
			}
		}
		if(nodeList.getLength() == 0){
			throw new Exception("XML Decoding Error =>"+"No "+EArchiwumTaskItem.name+" node");
		}
		return eArchiwumTaskItem;
	}

	public byte[] encodeXML(String prefix, String nameSpace){
		XMLCreator xmlCreator = new XMLCreator(prefix, nameSpace);
		xmlCreator.openTag(EArchiwumTaskItem.name);
		xmlCreator.addAttribute("Id", id);
		xmlCreator.closeTag(ENCODINGE_END_LINE);
		// All three parts must be set before encoding, since each is encoded without a null check.
		// The order of these calls fixes the element order in the output.
		xmlCreator.addXML(this.eArchiwumSignature.encodeXML(prefix, nameSpace));
		xmlCreator.addXML(this.eArchiwumSignedData.encodeXML(prefix, nameSpace));
		xmlCreator.addXML(this.eArchiwumMetadata.encodeXML(prefix, nameSpace));
		xmlCreator.addXML(this.getResult().encodeXML(prefix, nameSpace));
		xmlCreator.closeCreatedTag(EArchiwumTaskItem.name);
		return xmlCreator.toXMLString();
	}
}
