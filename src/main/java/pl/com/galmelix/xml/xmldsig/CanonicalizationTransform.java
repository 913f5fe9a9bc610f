/*
 * Represents a Transform that applies an XML canonicalization algorithm. It serializes itself as a
 * Transform element and canonicalizes a DOM subtree, either returning the canonical bytes or
 * streaming them straight into a message digest. The algorithm string, held by the Transform base,
 * picks the canonicalizer through SupportedCanonAlgorithm and XMLUtils.
 */
package pl.com.galmelix.xml.xmldsig;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.MessageDigestUpdaterOutputStream;
import pl.com.galmelix.crypto.library.SupportedCanonAlgorithm;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLUtils;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;

/*
 * Implementazione dell'elemento Transform
 */
public class CanonicalizationTransform extends Transform{

	public byte[] encodeXML(String codifica,String indent){
		XMLCreator objXMLCreator=new XMLCreator(codifica,indent);
		objXMLCreator.openTag(Namespace.getNamespace()+"Transform");
		if(algorithm!=null){
			objXMLCreator.addAttribute("Algorithm", algorithm);
		}
		// Unlike the namespace-taking overload, this emits separate opening and closing Transform
		// tags rather than a self-closing one; the Algorithm attribute is skipped when null.
		objXMLCreator.closeTag(CanonicalizationTransform.ENCODING_END_LINE);
		objXMLCreator.closeCreatedTag(Namespace.getNamespace()+"Transform");
		return objXMLCreator.toXMLString();
	}

	public byte[] encodeXML(String nameSpace,String codifica,String indent){
		XMLCreator objXMLCreator=new XMLCreator(codifica,indent);
		objXMLCreator.openTag(nameSpace+"Transform");
		if(algorithm!=null){
			objXMLCreator.addAttribute("Algorithm", algorithm);
		}
		objXMLCreator.closeOpenTag();
		return objXMLCreator.toXMLString();
	}

	public byte[] processTransformAndDigest(Node nodePadreReference,SupportedDigestAlgorithm digestalgorithm)throws NoSuchAlgorithmException, CanonicalizationException{
		// The digest algorithm name comes from the enum's toString; a name the JDK does not know
		// makes getInstance throw NoSuchAlgorithmException.
		MessageDigest digest=MessageDigest.getInstance(digestalgorithm.toString());
		MessageDigestUpdaterOutputStream ctx=new MessageDigestUpdaterOutputStream(digest );
		CanonicalizerBase canonicalizer=XMLUtils.getCanonicalizer(SupportedCanonAlgorithm.getFromString(getAlgorithm()));
		// If no canonicalizer is found or the node is null, nothing is written and the hash is
		// read from the untouched stream.
		if((canonicalizer!=null)&& (nodePadreReference!=null)){
			canonicalizer.setWriter(ctx);
			canonicalizer.engineCanonicalizeSubTree(nodePadreReference);
			ctx.flush();
			ctx.close();
		}
		return ctx.getHash();
	}

	public byte[] processTransform(Node nodePadreReference)throws NoSuchAlgorithmException, CanonicalizationException{

		// A null node yields null, while a missing canonicalizer yields an empty array, so callers
		// can tell the two cases apart.
		if(nodePadreReference==null){
			return null;
		}else{
			ByteArrayOutputStream ctx=new ByteArrayOutputStream();
			CanonicalizerBase canonicalizer=XMLUtils.getCanonicalizer(SupportedCanonAlgorithm.getFromString(getAlgorithm()));
			if(canonicalizer!=null){
				canonicalizer.setWriter(ctx);
				canonicalizer.engineCanonicalizeSubTree(nodePadreReference);
			}
			return ctx.toByteArray();
		}

	}
}
