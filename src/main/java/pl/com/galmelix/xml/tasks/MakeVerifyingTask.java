/*
 * Models one verifying task as a MakeVerifyingTaskProperties plus any number of SignatureContainer
 * entries. decode routes each child element by local name to the matching decode. encodeXML writes
 * the properties first and then the containers in list order.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public class MakeVerifyingTask extends XMLComplexElement{

    public static final String name = "MakeVerifyingTask";
    private MakeVerifyingTaskProperties makeVerifyingTaskProperties = null;
    /**
     * Raw list of SignatureContainer objects. getSignatureContainerList exposes it live, so
     * changes made through it are encoded.
     */
    private ArrayList signatureContainers = new ArrayList(); 
    
    public ArrayList getSignatureContainerList(){
        return this.signatureContainers;
    }
    
    public MakeVerifyingTaskProperties getMakeVerifyingTaskProperties(){
        return this.makeVerifyingTaskProperties;
    }
    
    public void setMakeVerifyingTaskProperties(MakeVerifyingTaskProperties mvtp){
        this.makeVerifyingTaskProperties = mvtp;
    }
    
    /**
     * Each call returns a fresh typed array copy of the container list.
     */
    public SignatureContainer[] getSignatureContainers(){
        SignatureContainer[] type = new SignatureContainer[0];
        return (SignatureContainer[])signatureContainers.toArray(type);
    }
  
    public byte[] encodeXML(String tabLevel, String encoding){
        XMLCreator creator = new XMLCreator(tabLevel,encoding);
        creator.createTag(name,ENCODINGE_END_LINE);
        // The properties are used without a null check, so they must be present before encoding,
        // although decode does not enforce this.
        creator.addXML(makeVerifyingTaskProperties.encodeXML(tabLevel+"", encoding));
        SignatureContainer[] data = getSignatureContainers();
        for (int i=0; i<data.length; i++) {
            creator.addXML(data[i].encodeXML(tabLevel+"", encoding));
        }
        creator.closeCreatedTag(name);
        return creator.toXMLString();
    }
    
    public static MakeVerifyingTask decode(Node node) throws Exception{
        MakeVerifyingTask n = new MakeVerifyingTask();
        n.setNode(node);
        NodeList list = node.getChildNodes();
        for(int i=0;i<list.getLength();i++){
            // Non-element children have a null local name and are skipped. Unrecognised names are
            // ignored, and a second properties element replaces the first.
            if(list.item(i).getLocalName()==null) continue;
            if(list.item(i).getLocalName().equals(MakeVerifyingTaskProperties.name)){
                MakeVerifyingTaskProperties mstp = MakeVerifyingTaskProperties.decode(list.item(i));
                n.setMakeVerifyingTaskProperties(mstp);
            } else if(list.item(i).getLocalName().equals("SignatureContainer")){
                SignatureContainer data = SignatureContainer.decode(list.item(i));
                n.signatureContainers.add(data);
            }
        }
        // This only triggers on an element with no child nodes. A whitespace-only body has length
        // 1 and yields a task whose properties are null and whose container list is empty.
        if(list.getLength()==0) throw new Exception("XML Decoding Error =>No "+MakeVerifyingTask.name+" node");
        return n;
    }
}
