/*
 * Models the XAdES SignedDataObjectProperties element: one optional DataObjectFormat plus three
 * lists of CommitmentTypeIndication, AllDataObjectsTimeStamp and IndividualDataObjectsTimeStamp
 * entries. decode fills the lists in place through their getters, so the getters hand out the
 * lists themselves and callers can add to them the same way. encodeXML reads the same fields back
 * and writes each child through its own encoder inside the parent tag.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SignedDataObjectProperties extends XMLComplexElement {
	
	public static final String name="SignedDataObjectProperties";
	private DataObjectFormat dataObjectFormat=null;
	/**
	 * The lists start empty so decode can append without a null check. The setters may replace
	 * them with any list, including null, and encodeXML then skips that group.
	 */
	private ArrayList commitmentTypeIndication=new ArrayList();
	private ArrayList allDataObjectsTimeStamp=new ArrayList();
	private ArrayList individualDataObjectsTimeStamp=new ArrayList();
	public ArrayList getAllDataObjectsTimeStamp() {
		return allDataObjectsTimeStamp;
	}
	/**
	 * Typed view of allDataObjectsTimeStamp. The array is sized to the list, so two entries give
	 * an array of length two, and toArray throws ArrayStoreException if an element is of another
	 * type.
	 */
	public AllDataObjectsTimeStamp[] getAllDataObjectsTimeStamps()
	{
		AllDataObjectsTimeStamp toReturn []= new AllDataObjectsTimeStamp[allDataObjectsTimeStamp.size()];
		return (AllDataObjectsTimeStamp[])(this.allDataObjectsTimeStamp.toArray(toReturn));
	}
	public void setAllDataObjectsTimeStamp(ArrayList alldataobjectstimestamp) {
		this.allDataObjectsTimeStamp = alldataobjectstimestamp;
	}
	
	public ArrayList getCommitmentTypeIndication() {
		return commitmentTypeIndication;
	}
	public void setCommitmentTypeIndication(ArrayList commitmenttypeindication) {
		this.commitmentTypeIndication = commitmenttypeindication;
	}
	
	public ArrayList getIndividualDataObjectsTimeStamp() {
		return individualDataObjectsTimeStamp;
	}
	public void setIndividualDataObjectsTimeStamp(ArrayList individualdataobjectstimestamp) {
		this.individualDataObjectsTimeStamp = individualdataobjectstimestamp;
	}			
	public DataObjectFormat getDataObjectFormat() {
		return this.dataObjectFormat;
	}
	public void setDataObjectFormat(DataObjectFormat dataObjectFormat) {
		this.dataObjectFormat = dataObjectFormat;
	}
	/**
	 * Output groups the children by kind: the format first, then all commitments, then all
	 * AllDataObjectsTimeStamp entries, then all IndividualDataObjectsTimeStamp entries, each list
	 * in insertion order. An interleaved input order is not kept. Each element is cast to its
	 * list's type, so a list holding another type fails with ClassCastException.
	 */
	public byte[] encodeXML(String tagprefix,String neamspace,String codepage)
	{
		XMLCreator creator=new XMLCreator(neamspace,codepage);
		creator.createTag(tagprefix+"SignedDataObjectProperties", ENCODINGE_END_LINE);
		if (this.dataObjectFormat!=null)
			creator.addXML(this.dataObjectFormat.encodeXML(tagprefix,neamspace+"",codepage));
		if (this.commitmentTypeIndication!=null)
			for (int i=0; i<this.commitmentTypeIndication.size(); i++)
				creator.addXML(((CommitmentTypeIndication)commitmentTypeIndication.get(i)).encodeXML(tagprefix,neamspace+"",codepage));
		if (this.allDataObjectsTimeStamp!=null)
			for (int i=0;i<this.allDataObjectsTimeStamp.size();i++)
				creator.addXML(((AllDataObjectsTimeStamp)this.allDataObjectsTimeStamp.get(i)).encodeXML(tagprefix,neamspace+"",codepage));
		if (this.individualDataObjectsTimeStamp!=null)
			for(int i=0; i<this.individualDataObjectsTimeStamp.size();i++)
				creator.addXML(((IndividualDataObjectsTimeStamp)this.individualDataObjectsTimeStamp.get(i)).encodeXML(tagprefix,neamspace+"",codepage));
		creator.closeCreatedTag(tagprefix+"SignedDataObjectProperties");
		
		return creator.toXMLString();
	}
	public static SignedDataObjectProperties decode(Node root, int dataversion) throws XMLDecoderException, DOMException, URISyntaxException
	{
		SignedDataObjectProperties signedDataObjectProperties = new SignedDataObjectProperties();
		signedDataObjectProperties.setNode(root);
		signedDataObjectProperties.setVersion(dataversion);
		NodeList list = root.getChildNodes();
		
		// The names exclude each other, so the else-if chain stops testing at the first match.
		// List entries accumulate in document order, while a second DataObjectFormat replaces the
		// first; nodes with a null local name, such as text, are skipped.
		for(int i = 0; i < list.getLength(); i++){
			if(list.item(i).getLocalName()!=null){
				if(list.item(i).getLocalName().equals("DataObjectFormat")){
					DataObjectFormat newdataobjectformat= null;
					newdataobjectformat=DataObjectFormat.decode(list.item(i),dataversion);
					signedDataObjectProperties.setDataObjectFormat(newdataobjectformat);
				}else if(list.item(i).getLocalName().equals("CommitmentTypeIndication")){
					CommitmentTypeIndication newcomitmenttypeindication= null;
					newcomitmenttypeindication=CommitmentTypeIndication.decode(list.item(i),dataversion);
					signedDataObjectProperties.getCommitmentTypeIndication().add(newcomitmenttypeindication);
				}else if(list.item(i).getLocalName().equals("AllDataObjectsTimeStamp")){
					AllDataObjectsTimeStamp newalldataobjecttimestamp= null;
					newalldataobjecttimestamp=AllDataObjectsTimeStamp.decode(list.item(i),dataversion);
					signedDataObjectProperties.getAllDataObjectsTimeStamp().add(newalldataobjecttimestamp);
				}else if(list.item(i).getLocalName().equals("IndividualDataObjectsTimeStamp")){
					IndividualDataObjectsTimeStamp newindividualdataobjectstimestamp= null;
					newindividualdataobjectstimestamp=IndividualDataObjectsTimeStamp.decode(list.item(i),dataversion);
					signedDataObjectProperties.getIndividualDataObjectsTimeStamp().add(newindividualdataobjectstimestamp);
				}
									
			}
		}
		return signedDataObjectProperties;
	}
}
