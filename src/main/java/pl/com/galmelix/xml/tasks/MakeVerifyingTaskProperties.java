/*
 * Holds a verifying task's preferences: a time source, XAdES, PKCS7 and S/MIME formats, and a data
 * export option. decode fills each field from the child element whose local name matches.
 * encodeXML writes them in the fixed order time source, XAdES, PKCS7, S/MIME, export, whatever
 * order they had in the source. Only the S/MIME format and the data export may be absent when
 * encoding.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public class MakeVerifyingTaskProperties extends XMLComplexElement{
    public static final String name = "MakeVerifyingTaskProperties";
    private PreferredTimeSource preferredTimeSource = null;
    private PreferredXAdESFormat preferredXAdESFormat = null;
    private PreferredPKCS7Format preferredPKCS7Format = null;
    private PreferredSMIMEFormat preferredSMIMEFormat = null;
    private DataExport dataExport = null;
    
    public DataExport getDataExport(){
        return dataExport;
    }
    
    public void setDataExport(DataExport dataExport){
        this.dataExport = dataExport;
    }
    
    public PreferredPKCS7Format getPreferredPKCS7Format(){
        return this.preferredPKCS7Format;
    }
    
    public void setPreferredPKCS7Format(PreferredPKCS7Format preferredPKCS7Format){
        this.preferredPKCS7Format = preferredPKCS7Format;
    }
    
    public PreferredTimeSource getPreferredTimeSource(){
        return this.preferredTimeSource;
    }
    
    public void setPreferredTimeSource(PreferredTimeSource preferredTimeSource){
        this.preferredTimeSource = preferredTimeSource;
    }
    
    public PreferredXAdESFormat getPreferredXAdESFormat(){
        return this.preferredXAdESFormat;
    }
    
    public void setPreferredXAdESFormat(PreferredXAdESFormat preferredXAdESFormat){
        this.preferredXAdESFormat = preferredXAdESFormat;
    }

    public PreferredSMIMEFormat getPreferredSMIMEFormat() {
        return preferredSMIMEFormat;
    }

    public void setPreferredSMIMEFormat(PreferredSMIMEFormat preferredSMIMEFormat) {
        this.preferredSMIMEFormat = preferredSMIMEFormat;
    }
    
    public byte[] encodeXML(String tabLevel, String encoding){
        XMLCreator creator = new XMLCreator(tabLevel,encoding);
        creator.createTag(name,ENCODINGE_END_LINE);
        // These three fields are written without null checks, so each must be set before encoding.
        // decode does not ensure that.
        creator.addXML(preferredTimeSource.encodeXML(tabLevel+"",encoding));
        creator.addXML(preferredXAdESFormat.encodeXML(tabLevel+"",encoding));
        creator.addXML(preferredPKCS7Format.encodeXML(tabLevel+"",encoding));
        // The S/MIME format and data export are optional and are simply omitted when null.
        if (preferredSMIMEFormat != null) {
            creator.addXML(preferredSMIMEFormat.encodeXML(tabLevel+"",encoding));
        }
        if (dataExport != null) {
            creator.addXML(dataExport.encodeXML(tabLevel+"",encoding));
        }
        creator.closeCreatedTag(name);
        return creator.toXMLString();
    }
    
    public static MakeVerifyingTaskProperties decode(Node node) throws Exception {
        MakeVerifyingTaskProperties n = new MakeVerifyingTaskProperties();
        n.setNode(node);
        NodeList list = node.getChildNodes();
        for(int i=0;i<list.getLength();i++){
            // Children with a null local name, meaning non-element nodes, are skipped.
            if (list.item(i).getLocalName() == null) continue;
            // Some names are matched by literal strings and others by the classes' name constants.
            // In both cases the text must equal the local name exactly, and a repeated element
            // overwrites the value read earlier.
            if (list.item(i).getLocalName().equals("PreferredTimeSource")){
                PreferredTimeSource pts = PreferredTimeSource.decode(list.item(i));
                n.setPreferredTimeSource(pts);
            } else if (list.item(i).getLocalName().equals("PreferredXAdESFormat")){
                PreferredXAdESFormat pxf = PreferredXAdESFormat.decode(list.item(i));
                n.setPreferredXAdESFormat(pxf);
            } else if (list.item(i).getLocalName().equals(PreferredPKCS7Format.name)){
                PreferredPKCS7Format ppf = PreferredPKCS7Format.decode(list.item(i));
                n.setPreferredPKCS7Format(ppf);
            } else if (list.item(i).getLocalName().equals(PreferredSMIMEFormat.name)){
                PreferredSMIMEFormat smf = PreferredSMIMEFormat.decode(list.item(i));
                n.setPreferredSMIMEFormat(smf);
            } else if (list.item(i).getLocalName().equals("DataExport")){
                DataExport de = DataExport.decode(list.item(i));
                n.setDataExport(de);
            }
        }
        // Fails only for an element with no child nodes. One holding just whitespace returns an
        // object with every field null, which encodeXML cannot then write.
        if (list.getLength() == 0){
            throw new Exception("XML Decoding Error =>No "+MakeVerifyingTaskProperties.name+" node");
        }
        return n;
    }
    
}
