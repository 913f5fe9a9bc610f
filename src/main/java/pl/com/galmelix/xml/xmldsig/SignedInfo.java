/*
 * Maps the SignedInfo element of an XML signature to an object and back. decode walks the node's
 * children and, by local name, hands each CanonicalizationMethod, SignatureMethod and Reference
 * child to that class's decode, keeping References in the order found. encodeXML writes the
 * elements in a fixed order, all under the namespace prefix from Namespace: canonicalization
 * method, then signature method, then each reference. The node given to decode is kept through
 * setNode.
 */
package pl.com.galmelix.xml.xmldsig;

import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * <!ELEMENT SignedInfo (CanonicalizationMethod, SignatureMethod, Reference+)>
 * <!ATTLIST SignedInfo  Id ID  #IMPLIED >
 * 
 */
public class SignedInfo extends XMLComplexElement {
    public static final String name = "SignedInfo";

    /**
     * id attribute.<br/>
     * Zmienna przechowuje wartosc atrybutu ID znacznika SignedInfo.
     */
    private String id = null;


    /**
     * CanonicalizationMethod element <br/>
     * <p/>
     * Element jest wymagany.<br/>
     * Zmienna przechowuje zawartosc elmentu CanonicalizationMethod
     */
    private CanonicalizationMethod canonicalizationMethod = null;

    /**
     * SignatureMethod element <br/>
     * <p/>
     * Element jest wymagany.<br/>
     * Zmienna przechowuje zawartosc elementu SignatureMethod.
     */
    private SignatureMethod signatureMethod = null;

    /**
     * Reference element <br>
     * Minimum jedno wystapienie! <br>
     */
    private java.util.ArrayList references = new java.util.ArrayList();

    //***************************************************************************************************************
    //**** GETTERS AND SETTERS    ***********************************************************************************
    //***************************************************************************************************************
    public CanonicalizationMethod getCanonicalizationMethod() {
        return canonicalizationMethod;
    }

    public void setCanonicalizationMethod(CanonicalizationMethod canonicalizationMethod) {
        this.canonicalizationMethod = canonicalizationMethod;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public java.util.ArrayList getReferences() {
        return references;
    }

    /**
     * Copies the list into a typed array sized to the current count; an empty list gives an empty
     * array, and later additions to the list do not reach the returned array.
     */
    public Reference[] getReferenceList() {
        Reference[] rs = new Reference[references.size()];
        rs = (Reference[]) references.toArray(rs);
        return rs;
    }

    public void setReferences(java.util.ArrayList references) {
        this.references = references;
    }

    public SignatureMethod getSignatureMethod() {
        return signatureMethod;
    }

    public void setSignatureMethod(SignatureMethod signatureMethod) {
        this.signatureMethod = signatureMethod;
    }


    //***************************************************************************************************************
    //**** METHODS    ************************************************************************************************
    //***************************************************************************************************************
    public byte[] encodeXML(String start, String encoding) {
        // canonicalizationMethod and signatureMethod are both encoded without a null check, so
        // both must be set before this is called.
        XMLCreator creator = new XMLCreator(start, encoding);
        creator.openTag(Namespace.getNamespace() + "SignedInfo");
        if (id != null)
            creator.addAttribute("Id", id);
        creator.closeTag(ENCODINGE_END_LINE);
        // The order canonicalization method, signature method, then references follows the
        // element's content model declared above; reordering these calls would give output that no
        // longer matches it.
        creator.addXML(canonicalizationMethod.encodeXML(start + "", encoding));
        creator.addXML(signatureMethod.encodeXML(start + "", encoding));
        for (int i = 0; i < references.size(); i++)
            creator.addXML(((Reference) references.get(i)).encodeXML(start + "", encoding));
        creator.closeCreatedTag(Namespace.getNamespace() + "SignedInfo");
        return creator.toXMLString();
    }


    public static SignedInfo decode(Node node)
            throws XMLDecoderException, DOMException, URISyntaxException {
        SignedInfo si = new SignedInfo();
        si.setNode(node);
        NamedNodeMap nnm = node.getAttributes();
        NodeList nl;
        CanonicalizationMethod cm;
        SignatureMethod sm;
        Reference r;

        if (nnm.getNamedItem("Id") != null)
            si.setId(nnm.getNamedItem("Id").getNodeValue());

        nl = node.getChildNodes();
        // Children are matched by local name only, in any namespace; every Reference is appended,
        // while a repeated CanonicalizationMethod or SignatureMethod replaces the one found before
        // it, so the last one wins.
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getLocalName() != null) {
                if (nl.item(i).getLocalName().equals("Reference")) {
                    r = null;
                    r = Reference.decode(nl.item(i));
                    si.references.add(r);
                }
                if (nl.item(i).getLocalName().equals("CanonicalizationMethod")) {
                    cm = null;
                    cm = CanonicalizationMethod.decode(nl.item(i));
                    si.setCanonicalizationMethod(cm);
                }

                if (nl.item(i).getLocalName().equals("SignatureMethod")) {
                    sm = null;
                    sm = SignatureMethod.decode(nl.item(i));
                    si.setSignatureMethod(sm);
                }
            }
        }

        // Throws only when the node has no child nodes of any kind, whitespace text included.
        if (nl.getLength() == 0)
            throw new XMLDecoderException("XML Decoding Error =>No SignedInfo node");

        return si;
    }

}
