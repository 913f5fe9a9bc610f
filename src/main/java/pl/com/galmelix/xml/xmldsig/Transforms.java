/*
 * Holds the ordered Transform children of a Transforms element. decode hands each child named
 * Transform to Transform.decode, which picks a Transform subclass from that child's Algorithm
 * attribute, and keeps the results in document order. The two encodeXML forms write the same list:
 * one uses the namespace prefix from Namespace, the other a prefix the caller passes. Each
 * Transform is encoded with the matching form.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * <!ELEMENT Transforms (Transform+) >
 * <p/>
 * Przekazuje obiekt i zestaw zawierajacy jeden lub 
 * wiecej Transform elementow.
 * <p/>
 * Wartosc obiektu jest przetwarzana przez kazdy Transform element.
 * Output z poprzedniego transform elementu stanowi odpowiedni
 * element Transforms.
 */
public class Transforms extends XMLComplexElement {
    public final static String name = "Transforms";

    /**
     * Raw list of Transform objects in document order; encodeXML and getTransformList cast every
     * entry to Transform.
     */
    private java.util.ArrayList transforms = new java.util.ArrayList();

    //***************************************************************************************************************
    //**** GETTERS AND SETTERS    ***********************************************************************************
    //***************************************************************************************************************
    public java.util.ArrayList getTransforms() {
        return transforms;
    }

    /**
     * Typed copy sized to the current count; an empty list gives an empty array.
     */
    public Transform[] getTransformList() {
        Transform[] ts = new Transform[transforms.size()];
        ts = (Transform[]) transforms.toArray(ts);
        return ts;
    }

    public void setTransforms(java.util.ArrayList transforms) {
        this.transforms = transforms;
    }

    public void addTransform(Transform transform) {
        transforms.add(transform);
    }

    //***************************************************************************************************************
    //**** METHODS    ************************************************************************************************
    //***************************************************************************************************************	
    public byte[] encodeXML(String start, String encoding) {
        XMLCreator creator = new XMLCreator(start, encoding);
        // The element is opened with ENCODINGE_END_LINE, each transform's own bytes are added in
        // list order, and the same prefixed name closes it.
        creator.createTag(Namespace.getNamespace() + "Transforms", ENCODINGE_END_LINE);
        for (int i = 0; i < transforms.size(); i++)
            creator.addXML(((Transform) transforms.get(i)).encodeXML(start + "", encoding));

        creator.closeCreatedTag(Namespace.getNamespace() + "Transforms");

        return creator.toXMLString();
    }

    /**
     * Same as the other form, except that namespace replaces Namespace.getNamespace() on this
     * element and is passed on to each Transform's three-argument encodeXML.
     */
    public byte[] encodeXML(String namespace, String start, String encoding) {
        XMLCreator creator = new XMLCreator(start, encoding);
        creator.createTag(namespace + "Transforms", ENCODINGE_END_LINE);
        for (int i = 0; i < transforms.size(); i++)
            creator.addXML(((Transform) transforms.get(i)).encodeXML(namespace, start + "", encoding));

        creator.closeCreatedTag(namespace + "Transforms");

        return creator.toXMLString();
    }

    /**
     * Metoda decoduje Transforms na podstawie parametru.
     *
     * @param node
     * @return Transforms
     * @throws XMLDecoderException
     */
    public static Transforms decode(Node node) throws XMLDecoderException {
        Transforms tfs = new Transforms();
        tfs.setNode(node);
        NodeList nl = node.getChildNodes();
        Transform t;
        for (int i = 0; i < nl.getLength(); i++) {
            // Text and comment children have a null local name and are skipped; a child whose
            // local name equals Transform.name is accepted in any namespace.
            if (nl.item(i).getLocalName() != null) {
                if (nl.item(i).getLocalName().equals(Transform.name)) {
                    t = null;
                    t = Transform.decode(nl.item(i));
                    tfs.transforms.add(t);
                }
            }
        }

        // At least one Transform child is required.
        if (tfs.transforms.size() == 0)
            throw new XMLDecoderException("XML Decoding Error =>No Transforms node");
        return tfs;
    }

}
