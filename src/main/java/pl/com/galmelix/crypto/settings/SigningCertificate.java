/*
 * Reads which certificates may be used for signing from its child elements into the type code kept
 * by ApprovedCertificate. It writes that code back through the parent's toXML under the
 * SigningCertificate name.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.engine.texts.MessageManager;

public class SigningCertificate extends ApprovedCertificate {
	public static final String name ="SigningCertificate";

	public byte[] toXML(String encoding)throws Exception{
		return toXML(name,encoding);
	}
	
	public static SigningCertificate decode(Node nodeElement)throws Exception{
		SigningCertificate sc=new SigningCertificate();

		// type: 0 any, 1 any qualified, 2 any non-qualified, 3 one certificate, -1 not set
		NodeList nodes= nodeElement.getChildNodes();
		// The first recognised child decides the type and ends the loop, so later ones are
		// ignored; for example, AnyQualifiedCertificate followed by OneCertificate gives type 1.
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
		// With no recognised child setType was never called, so the file is rejected.
		if(sc.getType()==-1)
			throw new Exception(MessageManager.getMessage("INVALID_SETTINGS_FILE"));

		return sc;
	}
}
