/*
 * Models one signing task as a MakeSigningTaskProperties plus any number of DataToSign entries.
 * decode dispatches each child element by local name to that class's decode. encodeXML writes the
 * properties first and then the data entries in list order.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public class MakeSigningTask extends XMLComplexElement{
    
    public static final String name = "MakeSigningTask";
    private MakeSigningTaskProperties makeSigningTaskProperties = null;
    /**
     * Raw list of DataToSign objects. getDataToSignList hands it out live, so additions made
     * through it appear in the next encodeXML.
     */
    private ArrayList dataToSigns = new ArrayList(); 
    
    public ArrayList getDataToSignList(){
        return this.dataToSigns;
    }
    
    public MakeSigningTaskProperties getMakeSigningTaskProperties(){
        return this.makeSigningTaskProperties;
    }
    
    public void setMakeSigningTaskProperties(MakeSigningTaskProperties mstp){
        this.makeSigningTaskProperties = mstp;
    }
    
    /**
     * Each call copies the list into a new typed array, so changing the array leaves the task
     * unchanged.
     */
    public DataToSign[] getDataToSigns(){
        DataToSign[] type = new DataToSign[0];
        return (DataToSign[])dataToSigns.toArray(type);
    }
    
    public byte[] encodeXML(String tabLevel, String encoding) {
        XMLCreator creator = new XMLCreator(tabLevel, encoding);
        creator.createTag(name, ENCODINGE_END_LINE);
        // The properties are dereferenced without a check, so they must be set before encoding.
        // Appending "" passes tabLevel to the children unchanged.
        creator.addXML(makeSigningTaskProperties.encodeXML(tabLevel+"", encoding));
        DataToSign[] data = getDataToSigns();
        for (int i=0; i<data.length; i++) {
            creator.addXML(data[i].encodeXML(tabLevel+"", encoding));
        }
        creator.closeCreatedTag(name);
        return creator.toXMLString();
    }
    
    public static MakeSigningTask decode(Node node) throws Exception{
        MakeSigningTask n = new MakeSigningTask();
        n.setNode(node);
        NodeList list = node.getChildNodes();
        for(int i=0;i<list.getLength();i++){
            // Non-element children such as text or comments have a null local name and are
            // skipped. Unrecognised element names are ignored.
            if(list.item(i).getLocalName()==null) continue;
            if(list.item(i).getLocalName().equals(MakeSigningTaskProperties.name)){
                MakeSigningTaskProperties mstp = MakeSigningTaskProperties.decode(list.item(i));
                // A repeated properties element overwrites the earlier one, so the last one wins.
                n.setMakeSigningTaskProperties(mstp);
            } else if(list.item(i).getLocalName().equals("DataToSign")){
                DataToSign data = DataToSign.decode(list.item(i));
                n.dataToSigns.add(data);
            }
        }
        // This fires only when there are no child nodes at all. A whitespace-only body has length
        // 1 and returns a task whose properties are null.
        if(list.getLength()==0) throw new Exception("XML Decoding Error =>No "+MakeSigningTask.name+" node");
        return n;
    }
}
