/*
 * Gives the SignatureTimeStamp element its tag name and decoder, and reuses the encoding and field
 * handling inherited from TimeStampAbstractType. encodeXML only passes the element name to the
 * inherited encoder.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;

public class SignatureTimeStamp extends TimeStampAbstractType {
	public final static String name="SignatureTimeStamp";

	public byte[] encodeXML(String tagprefix,String neamspace,String codepage){
		return encodeXML(tagprefix,"SignatureTimeStamp",neamspace,codepage);
	}
	public static SignatureTimeStamp decode(Node root, int dataversion) throws XMLDecoderException, DOMException, URISyntaxException{
		SignatureTimeStamp dtt=new SignatureTimeStamp();
		dtt.setNode(root);
		dtt.setVersion(dataversion);
		NodeList list = root.getChildNodes();
		// Stays null until the first HashDataInfo child, so setHashDataInfos is called only when
		// at least one was found. For EncapsulatedTimeStamp and XMLTimeStamp, the last occurrence
		// wins.
		ArrayList DataObjectsHashInfoTimeStamp=null;
		for(int i = 0; i < list.getLength(); i++){
			if(list.item(i).getLocalName()!=null){
				if(list.item(i).getLocalName().equals("HashDataInfo")){
					HashDataInfo hashDataInfo=null;
					hashDataInfo=HashDataInfo.decode(list.item(i),dataversion);
					if (DataObjectsHashInfoTimeStamp==null)
						DataObjectsHashInfoTimeStamp=new ArrayList();
					DataObjectsHashInfoTimeStamp.add(hashDataInfo);
				}
				if(list.item(i).getLocalName().equals("EncapsulatedTimeStamp")){
					EncapsulatedTimeStamp t=null;
					t=EncapsulatedTimeStamp.decode(list.item(i),dataversion);
					dtt.setEncapsulatedTimeStamp(t);
				}
				if(list.item(i).getLocalName().equals("XMLTimeStamp")){
					XMLTimeStamp t=null;
					t=XMLTimeStamp.decode(list.item(i),dataversion);
					dtt.setXMLTimeStamp(t);
				}								
			}
		}
		if(DataObjectsHashInfoTimeStamp!=null)
			dtt.setHashDataInfos(DataObjectsHashInfoTimeStamp);
		// The check counts all child nodes, text included, so an element holding only whitespace
		// passes and yields an object with nothing set.
		if(list.getLength()==0){
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		}
		
		return dtt;
	}

}
