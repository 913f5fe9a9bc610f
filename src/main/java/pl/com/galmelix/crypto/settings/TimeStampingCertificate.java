/*
 * Decodes the allowed time-stamping certificate from its child elements into ApprovedCertificate's
 * type code. It writes that code back under the TimeStampingCertificate name through the parent's
 * toXML.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TimeStampingCertificate extends ApprovedCertificate {
	public static final String name ="TimeStampingCertificate";

	public byte[] toXML(String encoding)throws Exception{
		return toXML(name,encoding);
	}
	
	public static TimeStampingCertificate decode(Node nodeElement)throws Exception{
		TimeStampingCertificate sc=new TimeStampingCertificate();

		// type: 0 any, 1 any qualified, 2 any non-qualified, 3 one certificate, -1 not set
		NodeList nodes= nodeElement.getChildNodes();
		// Only the first recognised child counts, because the loop breaks on it; OneCertificate
		// also decodes the chosen certificate.
		for(int i=0;i<nodes.getLength();i++){
			if(nodes.item(i).getLocalName()==null)continue;
			if(nodes.item(i).getLocalName().equals("AnyCertificate")){
				sc.setType(0);
				break;
			}
			else if(nodes.item(i).getLocalName().equals("AnyQualifiedCertificate")){
				sc.setType(1);
				break;
			}

			else if(nodes.item(i).getLocalName().equals("AnyNonQualifiedCertificate")){
				sc.setType(2);
				break;
			}

			else if(nodes.item(i).getLocalName().equals("OneCertificate")){
				sc.setType(3);
				sc.setOneCertificate(OneCertificate.decode(nodes.item(i)));
				break;
			}

		}
		// No recognised child leaves the type unset, so the element is rejected.
		if(sc.getType()==-1)
			throw new Exception("INVALID_SETTINGS_FILE");

		return sc;
	}
}
