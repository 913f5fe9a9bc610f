/*
 * Models the unsigned-signature-properties container of a XAdES signature. It holds counter
 * signatures, several kinds of time stamps, and certificate and revocation references and values;
 * it decodes them from a DOM element and encodes them back to bytes. Repeatable children sit in
 * lists and single ones in nullable fields, while the shared orderedList records the element names
 * in the order children should be written. decode fills the fields and orderedList as it meets
 * each child, setters and several getters append a name the first time a kind is touched, and
 * encodeXML walks orderedList first and then writes whatever it did not reach, so call order
 * shapes output order.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xades.newversion.ArchiveTimeStamp;
import pl.com.galmelix.xml.xades.newversion.RefsOnlyTimeStamp;
import pl.com.galmelix.xml.xades.newversion.SigAndRefsTimeStamp;
import pl.com.galmelix.xml.xades.newversion.TimeStampValidationData;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Each child kind is identified by its element name, and the same strings serve as keys in
 * orderedList, as tags matched in decode and as branch tests in encodeXML, so adding a kind means
 * changing all three places together.
 */
public class UnsignedSignatureProperties extends XMLComplexElement {
	/**
	 * Used as the outer start tag written by encodeXML, after the caller's prefix, and again for
	 * its closing tag.
	 */
	public final static String name = "UnsignedSignatureProperties";
	
	/**
	 * Raw list expected to hold only CounterSignature objects; encodeXML casts each element and
	 * getCounterSignatureList copies into a typed array, so another type fails there with a
	 * ClassCastException or ArrayStoreException.
	 */
	private ArrayList counterSignature                       = new ArrayList();
	/**
	 * May hold a mix of the xades SignatureTimeStamp and the newversion SignatureTimeStamp; decode
	 * picks one by version and encodeXML tells them apart with instanceof, treating anything that
	 * is not the first as the second.
	 */
	private ArrayList signatureTimeStamp                     = new ArrayList();
	/**
	 * Typed lists for the other time stamp kinds; the first two are written as a whole at their
	 * plain-name entry, while archive stamps and validation data are matched element by element
	 * through a suffixed key.
	 */
	private ArrayList<SigAndRefsTimeStamp> sigAndRefsTimeStampList = new ArrayList<SigAndRefsTimeStamp>();
	private ArrayList<RefsOnlyTimeStamp> refsOnlyTimeStampList    = new ArrayList<RefsOnlyTimeStamp>();
	private ArrayList<ArchiveTimeStamp> archiveTimeStampList      = new ArrayList<ArchiveTimeStamp>();
	private ArrayList<TimeStampValidationData> timeStampValidationDataList = new ArrayList<TimeStampValidationData>();
	
	/**
	 * The single-valued children below stay null until set or decoded; encodeXML skips a null
	 * field in both of its passes, so null means the element is omitted.
	 */
	private CompleteCertificateRefs completeCertificateRefs  = null;
	private CompleteRevocationRefs completeRevocationRefs    = null;
	private AttributeCertificateRefs attributeCertificateRefs = null;
	private AttributeRevocationRefs attributeRevocationRefs   = null;
	private RevocationValues revocationValues                 = null;
	private CertificateValues certificateValues               = null;
	private AttrAuthoritiesCertValues attributeCertValues     = null;
	private AttributeRevocationValues attributeRevocationValues = null;
	
	// Order in which child elements are written; entries may carry an id suffix
	private ArrayList<String> orderedList = new ArrayList<String>();
	
	/**
	 * Returns the live list rather than a copy, so a caller can reorder or add entries to change
	 * the output order of encodeXML; an entry naming no known kind is ignored on encode, and a
	 * repeated entry makes the first pass write that kind again.
	 */
	public ArrayList<String> getUnsignedSignaturePropertiesOrder() {
		return this.orderedList;
	}
	
	public CertificateValues getCertificateValues() {
		return this.certificateValues;
	}

    /**
     * Like the other setters, it records the kind's name only on the first call, so replacing the
     * value later keeps its original position in the output.
     */
    public void setCertificateValues(CertificateValues value) {
        this.certificateValues = value;

        if(!this.orderedList.contains("CertificateValues")) {
            this.orderedList.add("CertificateValues");
        }
    }
	
	/**
	 * Returns the live list; counter signatures added to it without an id-suffixed entry in
	 * orderedList are written in the trailing pass of encodeXML.
	 */
	public ArrayList getCounterSignature() {
		return this.counterSignature;
	}

    public void setCounterSignature(ArrayList value) {
        this.counterSignature = value;
        
        if(!this.orderedList.contains("CounterSignature")) {
            this.orderedList.add("CounterSignature");
        }
    }

	/**
	 * Builds a fresh typed array from the raw list, so changes to the array do not reach the
	 * stored list; recording the plain name here mirrors the list getters below.
	 */
	public CounterSignature[] getCounterSignatureList() {
		if(!this.orderedList.contains("CounterSignature")) {
            this.orderedList.add("CounterSignature");
        }
		
	    return (CounterSignature[]) this.counterSignature.toArray(new CounterSignature[this.counterSignature.size()]);
	}

	/**
	 * Records the name before returning the live list, so merely reading it fixes where signature
	 * time stamps will be written relative to kinds touched later, even if the list stays empty;
	 * an empty list then writes nothing.
	 */
	public ArrayList getSignatureTimeStamp() {
	    if(!this.orderedList.contains("SignatureTimeStamp")) {
	        this.orderedList.add("SignatureTimeStamp");
	    }
		
		return this.signatureTimeStamp;
	}

    /**
     * An ArrayList is kept as it is; another List is copied.
     */
    public void setSignatureTimeStamp(java.util.List value) {
        this.signatureTimeStamp = value instanceof ArrayList ? (ArrayList) value : new ArrayList(value);
        
        if(!this.orderedList.contains("SignatureTimeStamp")) {
            this.orderedList.add("SignatureTimeStamp");
        }
    }

	public CompleteCertificateRefs getCompleteCertificateRefs() {
		return this.completeCertificateRefs;
	}

    public void setCompleteCertificateRefs(CompleteCertificateRefs value) {
        this.completeCertificateRefs = value;

        if(!this.orderedList.contains("CompleteCertificateRefs")) {
            this.orderedList.add("CompleteCertificateRefs");
        }
    }

	public CompleteRevocationRefs getCompleteRevocationRefs() {
		return this.completeRevocationRefs;
	}

    /**
     * The name is recorded before the field is assigned, unlike the other setters; both steps
     * always run, so the order does not change the result.
     */
    public void setCompleteRevocationRefs(CompleteRevocationRefs value) {
        if(!this.orderedList.contains("CompleteRevocationRefs")) {
            this.orderedList.add("CompleteRevocationRefs");
        }
        
        this.completeRevocationRefs = value;
    }

	public RevocationValues getRevocationValues() {
		return this.revocationValues;
	}

    public void setRevocationValues(RevocationValues value) {
        this.revocationValues = value;

        if(!this.orderedList.contains("RevocationValues")) {
            this.orderedList.add("RevocationValues");
        }
    }

	/**
	 * Like getSignatureTimeStamp, calling this records the name on first access and hands back the
	 * live list for the caller to fill.
	 */
	public ArrayList<SigAndRefsTimeStamp> getSigAndRefsTimeStamp() {
	    if(!this.orderedList.contains("SigAndRefsTimeStamp")) {
            this.orderedList.add("SigAndRefsTimeStamp");
        }
		
		return this.sigAndRefsTimeStampList;
	}
	
	public void setSigAndRefsTimeStamp(ArrayList<SigAndRefsTimeStamp> list) {
	    this.sigAndRefsTimeStampList = list;
	    
	    if(!this.orderedList.contains("SigAndRefsTimeStamp")) {
            this.orderedList.add("SigAndRefsTimeStamp");
        }
	}
	
	public ArrayList<RefsOnlyTimeStamp> getRefsOnlyTimeStamp() {
	    if(!this.orderedList.contains("RefsOnlyTimeStamp")) {
            this.orderedList.add("RefsOnlyTimeStamp");
        }
		
		return this.refsOnlyTimeStampList;
	}
	
	public void setRefsOnlyTimeStamp(ArrayList<RefsOnlyTimeStamp> list) {
	    this.refsOnlyTimeStampList = list;
	    
	    if(!this.orderedList.contains("RefsOnlyTimeStamp")) {
            this.orderedList.add("RefsOnlyTimeStamp");
        }
	}
	
	/**
	 * Records the plain name, not the suffixed form decode uses; the first pass of encodeXML
	 * compares entries against "ArchiveTimeStamp" plus each stamp's encapsulated value, so stamps
	 * added through this list without their own suffixed entry are written in the trailing pass
	 * instead.
	 */
	public ArrayList<ArchiveTimeStamp> getArchiveTimeStamp() {
	    if(!this.orderedList.contains("ArchiveTimeStamp")) {
            this.orderedList.add("ArchiveTimeStamp");
        }
		
		return this.archiveTimeStampList;
	}
	
	public void setArchiveTimeStamp(ArrayList<ArchiveTimeStamp> list) {
	    this.archiveTimeStampList = list;
	    
	    if(!this.orderedList.contains("ArchiveTimeStamp")) {
            this.orderedList.add("ArchiveTimeStamp");
        }
	}
	
	/**
	 * Same pattern as getArchiveTimeStamp, but elements are keyed by "TimeStampValidationData"
	 * plus the id of their CertificateValues, so elements added here without such an entry are
	 * written in the trailing pass.
	 */
	public ArrayList<TimeStampValidationData> getTimeStampValidationData() {
	    if(!this.orderedList.contains("TimeStampValidationData")) {
            this.orderedList.add("TimeStampValidationData");
        }
	    
		return this.timeStampValidationDataList;
	}
	
	public void setTimeStampValidationData(ArrayList<TimeStampValidationData> list) {
	    this.timeStampValidationDataList = list;
	    
	    if(!this.orderedList.contains("TimeStampValidationData")) {
            this.orderedList.add("TimeStampValidationData");
        }
	}
	
	public AttributeCertificateRefs getAttributeCertificateRefs() {
		return this.attributeCertificateRefs;
	}

    public void setAttributeCertificateRefs(AttributeCertificateRefs value) {
        this.attributeCertificateRefs = value;

        if(!this.orderedList.contains("AttributeCertificateRefs")) {
            this.orderedList.add("AttributeCertificateRefs");
        }
    }

	public AttributeRevocationRefs getAttributeRevocationRefs() {
		return this.attributeRevocationRefs;
	}

    public void setAttributeRevocationRefs(AttributeRevocationRefs value) {
        this.attributeRevocationRefs = value;

        if(!this.orderedList.contains("AttributeRevocationRefs")) {
            this.orderedList.add("AttributeRevocationRefs");
        }
    }

	public AttrAuthoritiesCertValues getAttributeCertValues() {
	    return this.attributeCertValues;
	}
	
	/**
	 * The order key is "AttrAuthoritiesCertValues", the element name rather than the field name;
	 * encodeXML and decode test that exact string.
	 */
	public void setAttributeCertValues(AttrAuthoritiesCertValues value) {
	    this.attributeCertValues = value;

	    if(!this.orderedList.contains("AttrAuthoritiesCertValues")) {
            this.orderedList.add("AttrAuthoritiesCertValues");
        }
	}

	public AttributeRevocationValues getAttributeRevocationValues() {
		return this.attributeRevocationValues;
	}

    public void setAttributeRevocationValues(AttributeRevocationValues value) {
        this.attributeRevocationValues = value;

        if(!this.orderedList.contains("AttributeRevocationValues")) {
            this.orderedList.add("AttributeRevocationValues");
        }
    }

    /**
     * Writes the start tag, then in a first pass walks orderedList and emits each kind at the
     * position of its entry, setting a flag per kind reached; a trailing pass emits what was not
     * reached, and the closing tag ends the output. For example, an orderedList of
     * [SignatureTimeStamp, CertificateValues] with two stamps, a set CertificateValues and a set
     * RevocationValues writes both stamps, then CertificateValues, then RevocationValues from the
     * trailing pass.
     */
    public byte[] encodeXML(String prefix, String namespaceUri, String encoding) {
        XMLCreator creator = new XMLCreator(namespaceUri, encoding);

        creator.createTag(prefix + name, ENCODINGE_END_LINE);
        
        // Each flag turns 1 when the first pass meets an entry of that kind; the trailing pass
        // reads them for the single-valued kinds and the three whole-list time stamp kinds, while
        // counter signatures, archive time stamps and validation data are checked against
        // orderedList per element instead.
        int flagCounterSignature = 0,
            flagSignatureTimeStamp = 0,
            flagSigAndTimeStamp = 0,
            flagRefsOnlyTimeStamp = 0,
            flagArchiveTimeStamp = 0,
            flagTimeStampValidationData = 0,
            flagCompleteCertificateRefs = 0,
            flagCompleteRevocationRefs = 0,
            flagAttributeCertificateRefs = 0,
            flagAttributeRevocationRefs = 0,
            flagRevocationValues = 0,
            flagCertificateValues = 0,
            flagAttributeRevocation = 0,
            flagAttributeCertValues = 0;
        
        Iterator<String> iterator = this.orderedList.iterator();
        while(iterator.hasNext()) {
            // This local name shadows the static tag name only inside the loop; the closing tag
            // after the loop uses the class constant again.
            String name = iterator.next();
            
            // Matched by prefix because decode stores one entry per counter signature as
            // "CounterSignature" plus its signature id; only signatures whose suffixed name equals
            // this entry, ignoring case, are written here, so an entry "CounterSignatureS1" writes
            // just the counter signature whose signature id is "S1".
            if(name.startsWith("CounterSignature")) {
                flagCounterSignature = 1;
                
                for(int i = 0; i < this.counterSignature.size(); i++) {
                    CounterSignature counterSignature = (CounterSignature) this.counterSignature.get(i);
                    if(name.equalsIgnoreCase("CounterSignature" + counterSignature.getSignature().getId())) {
                        // A null namespaceUri reaches the child encoder as the text "null", since
                        // String.valueOf turns a null reference into that text; the same wrapping
                        // is repeated for every child below.
                        creator.addXML(((CounterSignature) this.counterSignature.get(i)).encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                    }
                }
            } else if(name.equals("SignatureTimeStamp")) {
                // Plain name match: every stored signature time stamp is written at this single
                // position, in list order.
                flagSignatureTimeStamp = 1;
                
                for(int i = 0; i < this.signatureTimeStamp.size(); i++) {
                    // Entries that are not the xades SignatureTimeStamp are cast to the newversion
                    // class, so any other object in the list throws ClassCastException here.
                    if(this.signatureTimeStamp.get(i) instanceof SignatureTimeStamp) {
                        creator.addXML(((SignatureTimeStamp) this.signatureTimeStamp.get(i)).encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                    } else {
                        creator.addXML(((pl.com.galmelix.xml.xades.newversion.SignatureTimeStamp) this.signatureTimeStamp.get(i)).encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                    }
                }
            } else if(name.equals("SigAndRefsTimeStamp")) {
                flagSigAndTimeStamp = 1;
                
                for(int i = 0; i < this.sigAndRefsTimeStampList.size(); i++) {
                    creator.addXML(this.sigAndRefsTimeStampList.get(i).encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                }
            } else if(name.equals("RefsOnlyTimeStamp")) {
                flagRefsOnlyTimeStamp = 1;
                
                for(int i = 0; i < this.refsOnlyTimeStampList.size(); i++) {
                    creator.addXML(this.refsOnlyTimeStampList.get(i).encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                }
            } else if(name.startsWith("ArchiveTimeStamp")) {
                // As with counter signatures, entries carry a suffix, here the encapsulated time
                // stamp value, and each stamp is written at the entry naming its own value; stamps
                // sharing a value are all written at that entry.
                flagArchiveTimeStamp = 1;
                
                for(int i = 0; i < this.archiveTimeStampList.size(); i++) {
                    ArchiveTimeStamp timeStamp = this.archiveTimeStampList.get(i);
                    if(name.equalsIgnoreCase("ArchiveTimeStamp" + timeStamp.getEncapsulatedTimeStamp().getValue())) {
                        creator.addXML(timeStamp.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                    }
                }
            } else if(name.startsWith("TimeStampValidationData")) {
                // Keyed by the id of each element's CertificateValues; for an entry
                // "TimeStampValidationDataC1", only elements whose CertificateValues id is "C1"
                // are written here.
                flagTimeStampValidationData = 1;
                
                for(int i = 0; i < this.timeStampValidationDataList.size(); i++) {

                    TimeStampValidationData timeStampValidationData = this.timeStampValidationDataList.get(i);
                    String id = timeStampValidationData.getCertificateValues().getId();
                    if (name.equalsIgnoreCase("TimeStampValidationData" + id)) {
                        creator.addXML(timeStampValidationData.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                    }
                }
            } else if(name.equals("CompleteCertificateRefs")) {
                // For single-valued kinds the flag is set even when the field is null, so a
                // recorded entry with no value writes nothing and the trailing pass skips it as
                // well.
                flagCompleteCertificateRefs = 1;
                
                if(this.completeCertificateRefs != null) {
                    creator.addXML(this.completeCertificateRefs.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                }
            } else if(name.equals("CompleteRevocationRefs")) {
                flagCompleteRevocationRefs = 1;
                
                if(this.completeRevocationRefs != null) {
                    creator.addXML(this.completeRevocationRefs.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                }
            } else if(name.equals("AttributeCertificateRefs")) {
                flagAttributeCertificateRefs = 1;
                
                if(this.attributeCertificateRefs != null) {
                    creator.addXML(this.attributeCertificateRefs.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                }
            } else if(name.equals("AttributeRevocationRefs")) {
                flagAttributeRevocationRefs = 1;
                
                if(this.attributeRevocationRefs != null) {
                    creator.addXML(this.attributeRevocationRefs.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                }
            } else if(name.equals("RevocationValues")) {
                flagRevocationValues = 1;
                
                if(this.revocationValues != null) {
                    creator.addXML(this.revocationValues.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                }
            } else if(name.equals("CertificateValues")) {
                flagCertificateValues = 1;
                
                if(this.certificateValues != null) {
                    creator.addXML(this.certificateValues.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                }
            } else if(name.equals("AttrAuthoritiesCertValues")) {
                flagAttributeCertValues = 1;
                
                if(this.attributeCertValues != null) {
                    creator.addXML(this.attributeCertValues.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                }
            } else if(name.equals("AttributeRevocationValues")) {
                flagAttributeRevocation = 1;
                
                if(this.attributeRevocationValues != null) {
                    creator.addXML(this.attributeRevocationValues.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                }
            }
        }
        
        // Trailing pass for counter signatures: each signature without an exact-case suffixed
        // entry in orderedList is written here, after everything from the first pass, in list
        // order.
        for(int i = 0; i < this.counterSignature.size(); i++) {
            CounterSignature counterSignature = (CounterSignature) this.counterSignature.get(i);
            if(!this.orderedList.contains("CounterSignature" + counterSignature.getSignature().getId())) {
                creator.addXML(((CounterSignature) this.counterSignature.get(i)).encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
            }
        }
        
        // Same for archive time stamps, keyed by encapsulated value; these follow the counter
        // signatures and precede the validation data.
        for(int i = 0; i < this.archiveTimeStampList.size(); i++) {
            ArchiveTimeStamp timeStamp = this.archiveTimeStampList.get(i);
            if(!this.orderedList.contains("ArchiveTimeStamp" + timeStamp.getEncapsulatedTimeStamp().getValue())) {
                creator.addXML(timeStamp.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
            }
        }
        
        // This pass keys on the id of the element's CertificateValues, as decode and the first pass do.
        for (int i = 0; i < this.timeStampValidationDataList.size(); i++) {

            TimeStampValidationData timeStampValidationData = this.timeStampValidationDataList.get(i);
            if(!this.orderedList.contains("TimeStampValidationData" + timeStampValidationData.getCertificateValues().getId())) {
                creator.addXML(timeStampValidationData.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
            }
        }
        
        // Whole lists whose plain name never appeared in orderedList are written in one block
        // after the per-element trailing passes; the remaining kinds follow in a fixed order
        // ending with AttributeRevocationValues.
        if(flagSignatureTimeStamp == 0) {
            for(int i = 0; i < this.signatureTimeStamp.size(); i++) {
                if(this.signatureTimeStamp.get(i) instanceof SignatureTimeStamp) {
                    creator.addXML(((SignatureTimeStamp) this.signatureTimeStamp.get(i)).encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                } else {
                    creator.addXML(((pl.com.galmelix.xml.xades.newversion.SignatureTimeStamp) this.signatureTimeStamp.get(i)).encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
                }
            }
        }
        
        if(flagSigAndTimeStamp == 0) {
            for(int i = 0; i < this.sigAndRefsTimeStampList.size(); i++) {
                creator.addXML(this.sigAndRefsTimeStampList.get(i).encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
            }
        }
        
        if(flagRefsOnlyTimeStamp == 0) {
            for(int i = 0; i < this.refsOnlyTimeStampList.size(); i++) {
                creator.addXML(this.refsOnlyTimeStampList.get(i).encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
            }
        }
        
        // A single-valued kind is appended only when the first pass did not reach it and its field
        // is set, so it is written once unless orderedList names it more than once.
        if(flagCompleteCertificateRefs == 0 && this.completeCertificateRefs != null) {
            creator.addXML(this.completeCertificateRefs.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
        }
        
        if(flagCompleteRevocationRefs == 0 && this.completeRevocationRefs != null) {
            creator.addXML(this.completeRevocationRefs.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
        }
        
        if(flagAttributeCertificateRefs == 0 && this.attributeCertificateRefs != null) {
            creator.addXML(this.attributeCertificateRefs.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
        }
        
        if(flagAttributeRevocationRefs == 0 && this.attributeRevocationRefs != null) {
            creator.addXML(this.attributeRevocationRefs.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
        }
        
        if(flagRevocationValues == 0 && this.revocationValues != null) {
            creator.addXML(this.revocationValues.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
        }
        
        if(flagCertificateValues == 0 && this.certificateValues != null) {
            creator.addXML(this.certificateValues.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
        }
        
        if(flagAttributeCertValues == 0 && this.attributeCertValues != null) {
            creator.addXML(this.attributeCertValues.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
        }
        
        if(flagAttributeRevocation == 0 && this.attributeRevocationValues != null) {
            creator.addXML(this.attributeRevocationValues.encodeXML(prefix, (new StringBuilder(String.valueOf(namespaceUri))).toString(), encoding));
        }

	    // Closes the element opened before the first pass; every child was added between the two
	    // tags.
	    creator.closeCreatedTag(prefix + name);

	    return creator.toXMLString();
    }
	
    /**
     * Builds an instance from a DOM element by visiting its direct children in document order,
     * decoding each known kind with the given version and recording an order entry the first time
     * a kind, or for suffixed kinds a distinct key, appears. For children [SignatureTimeStamp,
     * CertificateValues, SignatureTimeStamp], orderedList becomes [SignatureTimeStamp,
     * CertificateValues], so a later encode writes both stamps before CertificateValues. A checked
     * exception from any child decoder propagates and no instance is returned.
     */
    public static UnsignedSignatureProperties decode(org.w3c.dom.Node node, int version) throws XMLDecoderException, DOMException, URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
        UnsignedSignatureProperties unSignedSignature = new UnsignedSignatureProperties();

        // Node and version are stored on the instance before any child is read, through methods of
        // the parent class.
        unSignedSignature.setNode(node);
        unSignedSignature.setVersion(version);

        NodeList nodeList = node.getChildNodes();
        for(int i  = 0; i < nodeList.getLength(); i++) {
            // Children without a local name, such as text and comment nodes, are skipped; matching
            // uses the local name only, so the namespace prefix of a child does not matter.
            if(nodeList.item(i).getLocalName() != null) {
                if(nodeList.item(i).getLocalName().equals("CounterSignature")) {
                    CounterSignature counterSignature = null;

                    counterSignature = CounterSignature.decode(nodeList.item(i), version);
                    unSignedSignature.counterSignature.add(counterSignature);
                    // The test looks for the plain name while the entry added carries the
                    // signature id, so each decoded counter signature adds its own suffixed entry
                    // as long as no plain "CounterSignature" entry exists.
                    if(!unSignedSignature.orderedList.contains("CounterSignature")) {
                        unSignedSignature.orderedList.add("CounterSignature" + counterSignature.getSignature().getId());
                    }
                } else if(nodeList.item(i).getLocalName().equals("SignatureTimeStamp")) {
                    // Version VER_132 selects the newversion time stamp class; any other version
                    // uses the xades class, and both go into the same list.
                    if(version == QualifyingProperties.VER_132) {
                        pl.com.galmelix.xml.xades.newversion.SignatureTimeStamp timeStamp = null;
                        timeStamp = pl.com.galmelix.xml.xades.newversion.SignatureTimeStamp.decode(nodeList.item(i), version);
                        unSignedSignature.signatureTimeStamp.add(timeStamp);
                    } else {
                        SignatureTimeStamp timeStamp = null;
                        timeStamp = SignatureTimeStamp.decode(nodeList.item(i), version);
                        unSignedSignature.signatureTimeStamp.add(timeStamp);
                    }
                    if(!unSignedSignature.orderedList.contains("SignatureTimeStamp")) {
                        unSignedSignature.orderedList.add("SignatureTimeStamp");
                    }
                } else if(nodeList.item(i).getLocalName().equals("SigAndRefsTimeStamp")) {
                    SigAndRefsTimeStamp sigAndTimeStamp = SigAndRefsTimeStamp.decode(nodeList.item(i), version);
                    unSignedSignature.sigAndRefsTimeStampList.add(sigAndTimeStamp);
                    if(!unSignedSignature.orderedList.contains("SigAndRefsTimeStamp")) {
                        unSignedSignature.orderedList.add("SigAndRefsTimeStamp");
                    }
                } else if(nodeList.item(i).getLocalName().equals("RefsOnlyTimeStamp")) {
                    RefsOnlyTimeStamp refsOnlyTimeStamp = RefsOnlyTimeStamp.decode(nodeList.item(i), version);
                    unSignedSignature.refsOnlyTimeStampList.add(refsOnlyTimeStamp);
                    if(!unSignedSignature.orderedList.contains("RefsOnlyTimeStamp")) {
                        unSignedSignature.orderedList.add("RefsOnlyTimeStamp");
                    }
                } else if(nodeList.item(i).getLocalName().equals("ArchiveTimeStamp")) {
                    ArchiveTimeStamp archiveTimeStamp = ArchiveTimeStamp.decode(nodeList.item(i), version);
                    unSignedSignature.archiveTimeStampList.add(archiveTimeStamp);
                    // The entry is keyed by the encapsulated time stamp value, so stamps sharing a
                    // value share one entry and are all written at that position.
                    if(!unSignedSignature.orderedList.contains("ArchiveTimeStamp" + archiveTimeStamp.getEncapsulatedTimeStamp().getValue())) {
                        unSignedSignature.orderedList.add("ArchiveTimeStamp" + archiveTimeStamp.getEncapsulatedTimeStamp().getValue());
                    }
                } else if(nodeList.item(i).getLocalName().equals("TimeStampValidationData")) {
                    TimeStampValidationData timeStampValidationData = TimeStampValidationData.decode(nodeList.item(i), version);
                    unSignedSignature.timeStampValidationDataList.add(timeStampValidationData);
                    // The id is copied into a new String before building the key; validation data
                    // whose CertificateValues share an id share one entry.
                    String id = new String(timeStampValidationData.getCertificateValues().getId());
                    if(!unSignedSignature.orderedList.contains("TimeStampValidationData" + id)) {
                        unSignedSignature.orderedList.add("TimeStampValidationData" + id);
                    }
                } else if(nodeList.item(i).getLocalName().equals("CompleteCertificateRefs")) {
                    CompleteCertificateRefs completeCertificateRefs = null;

                    completeCertificateRefs = CompleteCertificateRefs.decode(nodeList.item(i), version);
                    // The setter already appends the name on first use, so the following contains
                    // check finds it and adds nothing; a repeated element replaces the earlier
                    // value, so only the last one is kept, and the other single-valued kinds below
                    // behave the same way.
                    unSignedSignature.setCompleteCertificateRefs(completeCertificateRefs);
                    if(!unSignedSignature.orderedList.contains("CompleteCertificateRefs")) {
                        unSignedSignature.orderedList.add("CompleteCertificateRefs");
                    }
                } else if(nodeList.item(i).getLocalName().equals("CompleteRevocationRefs")) {
                    CompleteRevocationRefs completeRevocationRefs = null;

                    completeRevocationRefs = CompleteRevocationRefs.decode(nodeList.item(i), version);
                    unSignedSignature.setCompleteRevocationRefs(completeRevocationRefs);
                    if(!unSignedSignature.orderedList.contains("CompleteRevocationRefs")) {
                        unSignedSignature.orderedList.add("CompleteRevocationRefs");
                    }
                } else if(nodeList.item(i).getLocalName().equals("AttributeCertificateRefs")) {
                    AttributeCertificateRefs attributeCertificateRefs = AttributeCertificateRefs.decode(nodeList.item(i), version);
                    unSignedSignature.setAttributeCertificateRefs(attributeCertificateRefs);
                    if(!unSignedSignature.orderedList.contains("AttributeCertificateRefs")) {
                        unSignedSignature.orderedList.add("AttributeCertificateRefs");
                    }
                } else if(nodeList.item(i).getLocalName().equals("AttributeRevocationRefs")) {
                    AttributeRevocationRefs attributeRevocationRefs = AttributeRevocationRefs.decode(nodeList.item(i), version);
                    unSignedSignature.setAttributeRevocationRefs(attributeRevocationRefs);
                    if(!unSignedSignature.orderedList.contains("AttributeRevocationRefs")) {
                        unSignedSignature.orderedList.add("AttributeRevocationRefs");
                    }
                } else if(nodeList.item(i).getLocalName().equals("RevocationValues")) {
                    RevocationValues revocationValues = null;

                    revocationValues = RevocationValues.decode(nodeList.item(i), version);
                    unSignedSignature.setRevocationValues(revocationValues);
                    if(!unSignedSignature.orderedList.contains("RevocationValues")) {
                        unSignedSignature.orderedList.add("RevocationValues");
                    }
                } else if(nodeList.item(i).getLocalName().equals("CertificateValues")) {
                    CertificateValues certificateValues = null;

                    certificateValues = CertificateValues.decode(nodeList.item(i), version);
                    unSignedSignature.setCertificateValues(certificateValues);
                    if(!unSignedSignature.orderedList.contains("CertificateValues")) {
                        unSignedSignature.orderedList.add("CertificateValues");
                    }
                } else if(nodeList.item(i).getLocalName().equals("AttrAuthoritiesCertValues")) {
                    AttrAuthoritiesCertValues attrAuthoristiesCertValues = AttrAuthoritiesCertValues.decode(nodeList.item(i), version);
                    unSignedSignature.setAttributeCertValues(attrAuthoristiesCertValues);
                    if(!unSignedSignature.orderedList.contains("AttrAuthoritiesCertValues")) {
                        unSignedSignature.orderedList.add("AttrAuthoritiesCertValues");
                    }
                } else if(nodeList.item(i).getLocalName().equals("AttributeRevocationValues")) {
                    AttributeRevocationValues attributeRevocationValues = AttributeRevocationValues.decode(nodeList.item(i), version);
                    unSignedSignature.setAttributeRevocationValues(attributeRevocationValues);
                    if(!unSignedSignature.orderedList.contains("AttributeRevocationValues")) {
                        unSignedSignature.orderedList.add("AttributeRevocationValues");
                    }
                } else {
                    // Unknown children are not stored, only their name is recorded; encodeXML has
                    // no branch for such names, so these elements are left out of the encoded
                    // output while their entry stays in orderedList.
                    if(!unSignedSignature.orderedList.contains(nodeList.item(i).getLocalName())) {
                        unSignedSignature.orderedList.add(nodeList.item(i).getLocalName());
                    }
                }

            }
        }

        return unSignedSignature;
    }
}
