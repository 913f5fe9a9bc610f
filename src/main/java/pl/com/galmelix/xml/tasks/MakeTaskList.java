/*
 * Represents the root task document: one list of MakeSigningTask and one of MakeVerifyingTask.
 * decode walks the root's children, hands each recognised element to its class's decode, and
 * rejects a document that produces no task. encodeXML emits an XML declaration, then every signing
 * task, then every verifying task, so an interleaved source order is not kept.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public class MakeTaskList extends XMLComplexElement {
    
    public final static String name = "MakeTaskList";
    
    /**
     * Raw lists handed out live by the get...List methods. The get...Tasks methods return new
     * array copies instead.
     */
    private ArrayList makeSigningTasks = new ArrayList();
    private ArrayList makeVerifyingTasks = new ArrayList();
    
    public ArrayList getMakeSigningTaskList(){
        return this.makeSigningTasks;
    }
    public ArrayList getMakeVerifyingTaskList(){
        return this.makeVerifyingTasks;
    }
    
    public MakeSigningTask[] getMakeSigningTasks(){
        MakeSigningTask[] type = new MakeSigningTask[0];
        return (MakeSigningTask[])makeSigningTasks.toArray(type);
    }
    
    public MakeVerifyingTask[] getMakeVerifyingTasks(){
        MakeVerifyingTask[] type = new MakeVerifyingTask[0];
        return (MakeVerifyingTask[])makeVerifyingTasks.toArray(type);
    }
    
    public byte[] encodeXML(String tabLevel, String encoding){
        XMLCreator creator = new XMLCreator(tabLevel,encoding);
        // The declaration comes from a template whose ENCODING_FORMAT placeholder is replaced with
        // the encoding argument, so "UTF-8" gives encoding="UTF-8".
        creator.addXMLString(StringUtil.replace("<?xml version=\"1.0\" encoding=\"ENCODING_FORMAT\"?>","ENCODING_FORMAT",encoding),true);     
        creator.createTag(name,ENCODINGE_END_LINE);
        MakeSigningTask[] mst = getMakeSigningTasks();
        for (int i=0; i<mst.length; i++) {
            creator.addXML(mst[i].encodeXML(tabLevel+"",encoding));
        }
        MakeVerifyingTask mvt[] = getMakeVerifyingTasks();
        for (int j=0; j<mvt.length; j++) {
            creator.addXML(mvt[j].encodeXML(tabLevel+"", encoding));
        }
        creator.closeCreatedTag(name);
        return creator.toXMLString();
    }
    
    public static MakeTaskList decode(Node node) throws Exception{
        MakeTaskList n = new MakeTaskList();
        n.setNode(node);
        NodeList list = node.getChildNodes();
        for(int i=0;i<list.getLength();i++){
            // Non-element children have a null local name and are skipped. Elements with other
            // names are ignored.
            if(list.item(i).getLocalName()==null) continue;
            if(list.item(i).getLocalName().equals(MakeSigningTask.name)){
                MakeSigningTask mst = MakeSigningTask.decode(list.item(i));
                n.makeSigningTasks.add(mst);
            } else if(list.item(i).getLocalName().equals(MakeVerifyingTask.name)){
                MakeVerifyingTask mvt = MakeVerifyingTask.decode(list.item(i));
                n.makeVerifyingTasks.add(mvt);
            }
        }
        if(list.getLength()==0) throw new Exception("XML Decoding Error =>No "+MakeTaskList.name+" node");
        // A root holding only whitespace passes the length check above but reaches this point with
        // both arrays empty and fails. At least one task of either kind is required.
        if ( (n.getMakeVerifyingTasks().length == 0) && (n.getMakeSigningTasks().length == 0) ) {
            throw new Exception("XML Decoding Error =>Brak elementów definiujących zadania: MakeVerifyingTasks oraz MakeSigningTasks");
        }
        return n;
    }
}
