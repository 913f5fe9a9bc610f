/*
 * Holds the settings of a signing task: a SignatureFormat, with DataEmbedding and
 * SignatureDirectory as options. decode fills the fields from child elements matched by literal
 * local names. encodeXML always writes them in the fixed order format, embedding, directory,
 * whatever their source order, and leaves out the options that are null.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public class MakeSigningTaskProperties extends XMLComplexElement{
    public static final String name = "MakeSigningTaskProperties";
    private SignatureFormat signatureFormat = null;
    private DataEmbedding dataEmbedding = null;
    private SignatureDirectory signatureDirectory = null;
    
    public DataEmbedding getDataEmbedding(){
        return dataEmbedding;
    }
    
    public void setDataEmbedding(DataEmbedding dataEmbedding){
        this.dataEmbedding = dataEmbedding;
    }
    
    public SignatureDirectory getSignatureDirectory(){
        return signatureDirectory;
    }
    
    public void setSignatureDirectory(SignatureDirectory signatureDirectory){
        this.signatureDirectory = signatureDirectory;
    }
    
    public SignatureFormat getSignatureFormat(){
        return this.signatureFormat;
    }
    
    public void setSignatureFormat(SignatureFormat signatureFormat){
        this.signatureFormat = signatureFormat;
    }
    
    public byte[] encodeXML(String tabLevel, String encoding){
        XMLCreator creator = new XMLCreator(tabLevel,encoding);
        creator.createTag(name,ENCODINGE_END_LINE);
        // signatureFormat is written without a null check, so it must be set before encoding,
        // although decode never requires it.
        creator.addXML(signatureFormat.encodeXML(tabLevel+"",encoding));
        if (dataEmbedding != null) {
            creator.addXML(dataEmbedding.encodeXML(tabLevel+"",encoding));
        }
        if (signatureDirectory != null) {
            creator.addXML(signatureDirectory.encodeXML(tabLevel+"",encoding));
        }
        creator.closeCreatedTag(name);
        return creator.toXMLString();
    }
    
    public static MakeSigningTaskProperties decode(Node node) throws Exception {
        MakeSigningTaskProperties n = new MakeSigningTaskProperties();
        n.setNode(node);
        NodeList list = node.getChildNodes();
        for(int i=0;i<list.getLength();i++){
            // Children with a null local name, meaning non-elements, are skipped. Unknown names
            // are ignored, and a repeated child overwrites the value read earlier.
            if (list.item(i).getLocalName() == null) continue;
            if (list.item(i).getLocalName().equals("SignatureFormat")){
                SignatureFormat sf = SignatureFormat.decode(list.item(i));
                n.setSignatureFormat(sf);
            } else if (list.item(i).getLocalName().equals("DataEmbedding")){
                DataEmbedding de = DataEmbedding.decode(list.item(i));
                n.setDataEmbedding(de);
            } else if (list.item(i).getLocalName().equals("SignatureDirectory")){
                SignatureDirectory sd = SignatureDirectory.decode(list.item(i));
                n.setSignatureDirectory(sd);
            }
        }
        // This is raised only for an element with no child nodes. For example,
        // <MakeSigningTaskProperties/> fails, but an element holding only whitespace returns an
        // object with all three fields null.
        if (list.getLength() == 0){
            throw new Exception("XML Decoding Error =>No "+MakeSigningTaskProperties.name+" node");
        }
        return n;
    }
    
}
