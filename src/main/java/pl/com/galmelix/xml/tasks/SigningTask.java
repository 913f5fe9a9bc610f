/*
 * Models the SigningTask element. It holds the shared settings Format, DataEmbedding and optional
 * EncodeToBase64, plus four lists of items: plain SigningTaskItem entries, PKCS7 parallel items,
 * XAdES counter-signing items and PAdES serial items. decode fills the settings and lists from the
 * children of a DOM node in document order, and callers can add more items through the add methods
 * or the list getters. encodeXML writes the settings first and then each list, in a fixed order
 * that does not depend on the order in which items were decoded.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.tasks.padesserialsignature.PAdESSerialSigningItem;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7ParallelSigningItem;
import pl.com.galmelix.xml.tasks.xadescountersignature.XAdESCounterSigningItem;

/**
 * 
 * Klasa SigningTask.
 * Klasa SigningTask dziedziczy po XMLComplexElement. Zawiera elementy Format, DataEmbedding
 * i EncodeToBase64 oraz listy SigningTaskItem, PKCS7ParallelSigningItem,
 * XAdESCounterSigningItem i PAdESSerialSigningItem.
 */

public class SigningTask extends XMLComplexElement{

	/**
	 * A fixed serialization id keeps serialized instances readable across recompilations that
	 * leave the fields compatible.
	 */
	private static final long serialVersionUID = 193494415964076914L;
	public final static String name = "SigningTask";
	
	private Format format = null;
	private DataEmbedding dataEmbedding = null;
	private EncodeToBase64 encodeToBase64 = null;
	/**
	 * The four item lists are raw ArrayLists that start empty, not null. Each must hold only its
	 * own item type, because the array getters copy into a typed array and toArray throws
	 * ArrayStoreException on any other element.
	 */
	private ArrayList signingTaskItems = new ArrayList();
	private ArrayList pKCS7ParallelSigningItems = new ArrayList();
	private ArrayList xAdESCounterSigningItems = new ArrayList();
	private ArrayList pAdESSerialSigningItems = new ArrayList();


	public SigningTask(){}
    
    public DataEmbedding getDataEmbedding() {
		return dataEmbedding;
	   }

	public void setDataEmbedding(DataEmbedding dataEmbedding) {
		this.dataEmbedding = dataEmbedding;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	/**
	 * Returns a new array sized to the current list, so changing the array does not affect the
	 * task, unlike the list returned by getSigningTaskItemList.
	 */
	public SigningTaskItem[] getSigningTaskItems() {
		SigningTaskItem stis[] = new SigningTaskItem[signingTaskItems.size()];
		return (SigningTaskItem[])signingTaskItems.toArray( stis );
	}
	
	/**
	 * Returns the internal list itself, so items added to it are included by encodeXML.
	 */
	public ArrayList getSigningTaskItemList() {
		return signingTaskItems;
	}
	public PKCS7ParallelSigningItem[] getPKCS7ParallelSigningItems() {
		PKCS7ParallelSigningItem stis[] = new PKCS7ParallelSigningItem[pKCS7ParallelSigningItems.size()];
		return (PKCS7ParallelSigningItem[])pKCS7ParallelSigningItems.toArray( stis );
	}
	
	/**
	 * Returns the internal list, not a copy; encodeXML checks its size to decide whether to emit
	 * PKCS7 parallel items.
	 */
	public ArrayList getPKCS7ParallelSigningItemList() {
		return pKCS7ParallelSigningItems;
	}
	
	public XAdESCounterSigningItem[] getXAdESCounterSigningItems() {
		XAdESCounterSigningItem stis[] = new XAdESCounterSigningItem[xAdESCounterSigningItems.size()];
		return (XAdESCounterSigningItem[])xAdESCounterSigningItems.toArray( stis );
	}
	
    public PAdESSerialSigningItem[] getPAdESSerialSigningItems() {
        PAdESSerialSigningItem stis[] = new PAdESSerialSigningItem[pAdESSerialSigningItems.size()];
        return (PAdESSerialSigningItem[])pAdESSerialSigningItems.toArray(stis);
    }
	

	public ArrayList getXAdESCounterSigningItemList() {
		return xAdESCounterSigningItems;
	}
	
    /**
     * Appending to the returned list adds PAdES serial items that encodeXML will emit.
     */
    public ArrayList getPAdESSerialSigningItemList() {
        return pAdESSerialSigningItems;
    }
    

    
    


	public EncodeToBase64 getEncodeToBase64() {
		return encodeToBase64;
	}

	public void setEncodeToBase64(EncodeToBase64 encodeToBase64) {
		this.encodeToBase64 = encodeToBase64;
	}

	/**
	 * Requires format and dataEmbedding to be set, since both are dereferenced without a null
	 * check; encodeToBase64 is optional. The output order is fixed: Format, DataEmbedding and
	 * EncodeToBase64, then every SigningTaskItem, then PKCS7 parallel, XAdES counter-signing and
	 * PAdES serial items, each list in insertion order. For example, a task decoded from a PAdES
	 * item followed by a SigningTaskItem is re-encoded with the SigningTaskItem first.
	 */
	public byte[] encodeXML( String spaces, String tag )
    {
        int i;

        XMLCreator xml = new XMLCreator(spaces, tag);
        xml.createTag(name,ENCODINGE_END_LINE);
        xml.addXML(format.encodeXML(spaces, tag));
        xml.addXML(dataEmbedding.encodeXML(spaces, tag));
        if (encodeToBase64 != null) xml.addXML(encodeToBase64.encodeXML(spaces, tag));
        
        // An empty list contributes nothing to the output.
        if (getSigningTaskItemList().size() > 0)
        {
            SigningTaskItem signingTaskItems[] = getSigningTaskItems();
            for(i=0 ; i < signingTaskItems.length ; i++)
                xml.addXML(signingTaskItems[i].encodeXML(spaces, tag));            
        }
        if (getPKCS7ParallelSigningItemList().size() > 0)
        {
        	PKCS7ParallelSigningItem pkcs7ParallelSigningItems[] = getPKCS7ParallelSigningItems();
            for(i=0 ; i < pkcs7ParallelSigningItems.length ; i++)
                xml.addXML(pkcs7ParallelSigningItems[i].encodeXML(spaces, tag));
        }
        if (getXAdESCounterSigningItemList().size() > 0)
        {
            XAdESCounterSigningItem xAdESCounterSigningItems[] = getXAdESCounterSigningItems();
            for(i=0 ; i < xAdESCounterSigningItems.length ; i++)
                xml.addXML(xAdESCounterSigningItems[i].encodeXML(spaces, tag));
        }
        if (getPAdESSerialSigningItemList().size() > 0)
        {
            PAdESSerialSigningItem signingItems[] = getPAdESSerialSigningItems();
            for(i=0 ; i < signingItems.length ; i++)
                xml.addXML(signingItems[i].encodeXML(spaces, tag));
        }
        // Closes the element opened by createTag, so all item elements nest inside it.
        xml.closeCreatedTag(name);
        return xml.toXMLString();
    }
    
    /**
     * Children are dispatched by local name; text nodes are skipped and unrecognised elements are
     * ignored. Item elements are appended to their list in document order, so repeats accumulate,
     * whereas a repeated Format, DataEmbedding or EncodeToBase64 replaces the earlier value. A
     * missing Format or DataEmbedding is not detected here and only surfaces when encodeXML
     * dereferences it.
     */
    public static SigningTask decode(Node node) throws Exception
    {
        SigningTask signingTask = new SigningTask();
        signingTask.setNode(node);

        NodeList nodes = node.getChildNodes();

        for (int i=0;i<nodes.getLength();i++)
        {
            if (nodes.item(i).getLocalName() != null)
            {
                if (nodes.item(i).getLocalName().equals(SigningTaskItem.name))
                {
                    SigningTaskItem signingTaskItem = null;
                    signingTaskItem = SigningTaskItem.decode(nodes.item(i));
                    signingTask.signingTaskItems.add(signingTaskItem);
                }
                else if (nodes.item(i).getLocalName().equals("Format"))
                {
                    Format format = null;
                    format = Format.decode(nodes.item(i));
                    signingTask.setFormat(format);
                }
                else if (nodes.item(i).getLocalName().equals("DataEmbedding"))
                {
                	DataEmbedding dataEmbedding = null;
                	dataEmbedding = DataEmbedding.decode(nodes.item(i));
                    signingTask.setDataEmbedding(dataEmbedding);
                }

                else if (nodes.item(i).getLocalName().equals("EncodeToBase64"))
                {
                	EncodeToBase64 encodeToBase64 = null;
                	encodeToBase64 = EncodeToBase64.decode(nodes.item(i));
                    signingTask.setEncodeToBase64(encodeToBase64);
                }
                else if (nodes.item(i).getLocalName().equals(SigningTaskItem.name))
                {
                    SigningTaskItem signingTaskItem = null;
                    signingTaskItem = SigningTaskItem.decode(nodes.item(i));
                    signingTask.signingTaskItems.add(signingTaskItem);
                }
                else if (nodes.item(i).getLocalName().equals("PKCS7ParallelSigningItem"))
                {
                	PKCS7ParallelSigningItem parallelSigningItem = null;
                	parallelSigningItem = PKCS7ParallelSigningItem.decode(nodes.item(i));
                	signingTask.pKCS7ParallelSigningItems.add(parallelSigningItem);
                }
                else if (nodes.item(i).getLocalName().equals("XAdESCounterSigningItem"))
                {
                	XAdESCounterSigningItem counterSigningItem = null;
                	counterSigningItem = XAdESCounterSigningItem.decode(nodes.item(i));
                	signingTask.xAdESCounterSigningItems.add(counterSigningItem);
                }
                else if (nodes.item(i).getLocalName().equals("PAdESSerialSigningItem"))
                {
                    PAdESSerialSigningItem padesSignItem = null;
                    padesSignItem = PAdESSerialSigningItem.decode(nodes.item(i));
                    signingTask.pAdESSerialSigningItems.add(padesSignItem);
                }
            }
        }

        if ( (signingTask.signingTaskItems == null) && (signingTask.pKCS7ParallelSigningItems == null) && (signingTask.pAdESSerialSigningItems == null) )
        {
            throw new Exception("XML Decoding Error =>No signingTaskItems or pKCS7ParallelSigningItems inside");
        }
        
        // Rejects only an element with no child nodes at all.
        if (nodes.getLength() == 0)
            throw new Exception("XML Decoding Error =>No " + name + " node");
        
        return signingTask;
    }
    
    /**
     * Appends to the end of the list, so the new item is encoded after those already present.
     */
    public void addSigningTaskItem(SigningTaskItem signingTaskItem) {
    	signingTaskItems.add(signingTaskItem);
    }
    
    public void addPKCS7ParallelSigningItem(PKCS7ParallelSigningItem pkcs7ParallelSigningItem) {
    	pKCS7ParallelSigningItems.add(pkcs7ParallelSigningItem);
    }
    
    public void addXAdESCounterSigningItem(XAdESCounterSigningItem xAdESCounterSigningItem) {
    	xAdESCounterSigningItems.add(xAdESCounterSigningItem);
    }

}

/* EOF */
