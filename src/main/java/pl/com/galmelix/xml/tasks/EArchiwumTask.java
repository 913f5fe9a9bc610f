/*
 * Groups the items of an archive task under one EArchiwumTask element. decode collects every
 * EArchiwumTaskItem child in document order and requires at least one, and encodeXML writes the
 * items back in the same order. The result and description fields are held for callers but are
 * neither filled by decode nor written by encodeXML.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public class EArchiwumTask extends XMLComplexElement{
	
	public static final String name = "EArchiwumTask";
	
	/**
	 * Raw list of EArchiwumTaskItem objects in insertion order; the typed getters cast it.
	 */
	private ArrayList eArchiwumTaskItems = new ArrayList();
	private Result result = null;
	private Description description = null;
	
	public Description getDescription() {
		return description;
	}
	public void setDescription(Description description) {
		this.description = description;
	}
	public Result getResult() {
		return result;
	}
	public void setResult(Result result) {
		this.result = result;
	}
	/**
	 * Returns the backing list itself, so items added through it appear in the encoded output.
	 */
	public ArrayList<EArchiwumTaskItem> geteArchiwumTaskItemList(){
		return this.eArchiwumTaskItems;
	}
	public EArchiwumTaskItem[] geteArchiwumTaskItems() {
		EArchiwumTaskItem[] eArchiwumTaskItems = new EArchiwumTaskItem[this.eArchiwumTaskItems.size()];
		return (EArchiwumTaskItem[]) this.eArchiwumTaskItems.toArray(eArchiwumTaskItems);
	}
	public void addeArchiwumTaskItem(EArchiwumTaskItem eArchiwumTaskItem) {
		this.eArchiwumTaskItems.add(eArchiwumTaskItem);
	}	
	
	public static EArchiwumTask decode(Node node) throws Exception{
		EArchiwumTask eArchiwumTask = new EArchiwumTask();
		eArchiwumTask.setNode(node);
		NodeList nodeList = node.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++){
			if(nodeList.item(i).getLocalName() == null){
				continue;
			}
			if(nodeList.item(i).getLocalName().equals(EArchiwumTaskItem.name)){
				EArchiwumTaskItem p = null;
				p = EArchiwumTaskItem.decode(nodeList.item(i));
				eArchiwumTask.addeArchiwumTaskItem(p);
				continue;
			}
		}
		// This check runs before the child-count test, so a node with no children fails with the
		// no-items message.
		if(eArchiwumTask.geteArchiwumTaskItems().length == 0){
			throw new Exception("XML Decoding Error =>"+"No verifyingTaskItems inside");
		}
		if(nodeList.getLength() == 0){
			throw new Exception("XML Decoding Error =>"+"No "+EArchiwumTask.name+" node");
		}
		return eArchiwumTask;
	}

	public byte[] encodeXML(String prefix, String nameSpace){
		XMLCreator xmlCreator = new XMLCreator(prefix, nameSpace);
		xmlCreator.createTag(EArchiwumTask.name,ENCODINGE_END_LINE);
		// With no items, only the empty EArchiwumTask element is written.
		if(this.geteArchiwumTaskItemList().size() > 0){
			EArchiwumTaskItem[] itemAttachedTimeStamps = this.geteArchiwumTaskItems(); 
			for(int i = 0; i < itemAttachedTimeStamps.length; i++){
				xmlCreator.addXML(itemAttachedTimeStamps[i].encodeXML(prefix, nameSpace));			
			}
		}
		xmlCreator.closeCreatedTag(EArchiwumTask.name);
		return xmlCreator.toXMLString();
	}
}
