/*
 * Base for time-stamp elements that list HashDataInfo entries followed by one time stamp.
 * Subclasses supply the tag to encodeXML, which writes the entries in list order and then either
 * the inherited encapsulated time stamp or, when that is null, the XML time stamp.
 */
package pl.com.galmelix.xml.xades;

import java.util.ArrayList;

import pl.com.galmelix.xml.XMLCreator;

public abstract class TimeStampAbstractType extends EncapsulatedTimeStampAbstractType
{
	private ArrayList hashDataInfos=null;
	private XMLTimeStamp xMLTimeStamp=null;

    public ArrayList getHashDataInfos() {
        return hashDataInfos;
    }

    /**
     * An ArrayList is kept as it is; another List is copied.
     */
    public void setHashDataInfos(java.util.List hashDataInfos) {
        // A null argument is not an ArrayList, so it reaches the copy constructor, which throws
        // NullPointerException.
        this.hashDataInfos=hashDataInfos instanceof ArrayList ? (ArrayList) hashDataInfos : new ArrayList(hashDataInfos);
    }

	public XMLTimeStamp getXMLTimeStamp() {
		return xMLTimeStamp;
	}

	public void setXMLTimeStamp(XMLTimeStamp timeStamp) {
		xMLTimeStamp=timeStamp;
	}

	public byte[] encodeXML(String prefix, String tag, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		xmlc.createTag(prefix+tag,ENCODINGE_END_LINE);
		for(int x=0; x<hashDataInfos.size(); x++) {
			xmlc.addXML(((HashDataInfo)hashDataInfos.get(x)).encodeXML(prefix,space+"",end));
		}
		if(encapsulatedTimeStamp!=null) {
			xmlc.addXML(encapsulatedTimeStamp.encodeXML(prefix,space+"",end));
		} else {
			xmlc.addXML(xMLTimeStamp.encodeXML(prefix,space+"",end));
		}
		xmlc.closeCreatedTag(prefix+tag);

		return xmlc.toXMLString();
	}
}
