/*
 * Holds one resource to verify, its hash and a forest of signature nodes, where each node's
 * children come from getChilds. Most queries flatten that forest depth-first through
 * getObjectSignatureList, keeping either all nodes or only selected ones. Each node passed to
 * addObjectSignature is registered with one shared inner listener; when a node reports a
 * dataForSign change, the listener copies that node's data and hash to every node in the forest
 * that has none yet. toDefinition builds a separate copy of the resource, hash and node forest.
 */
package pl.com.galmelix.digitalsignature.tasks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.com.galmelix.digitalsignature.ui.tasks.verification.VerificationTaskHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.util.ByteArrayUtil;

public class VerificationTaskObject implements Serializable {
    private ResourceIdentifier object;
    private byte[] objectHash;
    /**
     * Holds only root nodes; their descendants are reached through getChilds.
     */
    private ArrayList objectSignatureTree;

    /**
     * Parametr reprezentuje obserwatora zmian parametrow obiektu podpisu do
     * weryfikacji.
     */
    private VerificationTOSChangeListener tosChangeListener;

    /**
     * Private, so the public constructors and toDefinition share one setup of an empty forest and
     * a fresh listener.
     */
    private VerificationTaskObject() {
        this.object = null;
        this.objectHash = null;
        this.objectSignatureTree = new ArrayList();
        this.tosChangeListener = new VerificationTOSChangeListener();
    }

    /**
     * Without a hash, getObjectHash returns null.
     */
    public VerificationTaskObject(ResourceIdentifier object) {
        this();

        this.object = object;
    }

    public VerificationTaskObject(ResourceIdentifier object, byte[] objectHash) {
        this();

        this.object = object;
        this.objectHash = objectHash;
    }

    public ResourceIdentifier getObject() {
        return this.object;
    }

    public byte[] getObjectHash() {
        return this.objectHash;
    }

    public void addObjectSignature(VerificationTaskObjectSignature objectSignature) {
        // The listener is attached before the node is stored, so the node reports data changes
        // back to this object.
        objectSignature.addListener(this.tosChangeListener);
        this.objectSignatureTree.add(objectSignature);
    }

    public void addObjectSignature(VerificationTaskObjectSignature[] objectSignature) {
        // A null array is treated as empty.
        for (int i = 0; objectSignature != null && i < objectSignature.length; i++) {
            addObjectSignature(objectSignature[i]);
        }
    }

    /**
     * Depth-first pre-order: a root A with children B and C, where B has child D, yields A, B, D,
     * C. With onlySelected, an unselected parent is skipped but its selected children still
     * appear.
     */
    public VerificationTaskObjectSignature[] getObjectSignatureList(boolean onlySelected) {
        ArrayList result = new ArrayList();
        Iterator iterator = this.objectSignatureTree.iterator();
        while (iterator.hasNext()) {
            VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature) iterator.next();
            addObjectSignatures(result, objectSignature, onlySelected);
        }

        return (VerificationTaskObjectSignature[]) result.toArray(new VerificationTaskObjectSignature[result.size()]);
    }

    public List getObjectSignatureTree() {
        // Returns the live root list; nodes added through it get no listener, unlike those passed
        // to addObjectSignature.
        return this.objectSignatureTree;
    }

    private void addObjectSignatures(ArrayList list, VerificationTaskObjectSignature objectSignature, boolean onlySelected) {
        if (!onlySelected || objectSignature.isSelected())
            list.add(objectSignature);
        Iterator iterator = objectSignature.getChilds().iterator();
        while (iterator.hasNext()) {
            VerificationTaskObjectSignature child = (VerificationTaskObjectSignature) iterator.next();
            addObjectSignatures(list, child, onlySelected);
        }
    }

    public void removeAllObjectSignatures() {
        this.objectSignatureTree.clear();
    }

    public void clearStatus() {
        VerificationTaskObjectSignature[] objectSignatureList = getObjectSignatureList(false);
        for (int i = 0; i < objectSignatureList.length; i++) {
            VerificationTaskObjectSignature objectSignature = objectSignatureList[i];
            // Every node, selected or not, is reset to NONE with the description
            // VerificationTaskHelper gives for NONE.
            objectSignature.setStatus(VerificationTOSStatus.NONE, VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.NONE));
        }
    }

    public void updateStatus() {
        VerificationTaskObjectSignature[] objectSignatureList = getObjectSignatureList(false);
        for (int i = 0; i < objectSignatureList.length; i++) {
            VerificationTaskObjectSignature objectSignature = objectSignatureList[i];
            // Each status is looked up again by its code, so equal-coded instances become the
            // shared constants; the description is kept.
            objectSignature.setStatus(VerificationTOSStatus.valueOf(objectSignature.getStatus().intValue()), objectSignature.getStatusDescription());
        }
    }

    public boolean isTimeStampingProcess() {
        boolean result = false;

        VerificationTaskObjectSignature[] objectSignatureList = getObjectSignatureList(false);
        for (int i = 0; !result && i < objectSignatureList.length; i++) {
            VerificationTaskObjectSignature objectSignature = objectSignatureList[i];
            if (objectSignature.isTimeStampingProcess())
                result = true;
        }

        return result;
    }

    public boolean isCompleteData() {
        boolean result = true;

        VerificationTaskObjectSignature[] objectSignatureList = getObjectSignatureList(true);
        for (int q = 0; result && q < objectSignatureList.length; q++) {
            VerificationTaskObjectSignature objectSignature = objectSignatureList[q];
            result = objectSignature.isCompleteData();
        }

        // False when no signature is selected, even though the loop found nothing incomplete.
        return result && objectSignatureList.length > 0;
    }

    public VerificationTaskObject toDefinition() {
        VerificationTaskObject result = new VerificationTaskObject();

        // The resource is cloned only when set; the hash goes through ByteArrayUtil.clone and each
        // root through its own toDefinition. Roots are added directly rather than through
        // addObjectSignature, so the copy's listener is not attached to them here.
        if (this.object != null)
            result.object = (ResourceIdentifier) this.object.clone();
        result.objectHash = ByteArrayUtil.clone(this.objectHash);
        Iterator iterator = this.objectSignatureTree.iterator();
        while (iterator.hasNext()) {
            VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature) iterator.next();
            result.objectSignatureTree.add(objectSignature.toDefinition());
        }

        return result;
    }

    /**
     * Wewnetrzna klasa implementujaca nasluch na zmiane parametrow obiektu
     * podpisu do weryfikacji.
     */
    private class VerificationTOSChangeListener implements IVerificationTOSChangeListener, Serializable {
        /**
         * Funkcja jest wywolywana w przypadku zmiany parametrow obiektu podpisu
         * do weryfikacji.
         * 
         * @param objectSignature
         *            zmodyfikowany obiekt podpisu do weryfikacji;
         * @param name
         *            nazwa zmienionej wlasciwosci;
         */
        public void changed(VerificationTaskObjectSignature objectSignature, String name) {
            // Only the dataForSign property triggers propagation; a null or other name does
            // nothing.
            if (name != null && name.equals("dataForSign")) {
                ResourceIdentifier dataForSign = objectSignature.getDataForSign();
                byte[] dataForSignHash = objectSignature.getDataForSignHash();
                // Walks every node of the enclosing object, selected or not; nodes that already
                // have data keep it. Example: when A gets data while B and C have none, both
                // receive A's data and hash.
                VerificationTaskObjectSignature[] objectSignatureList = VerificationTaskObject.this.getObjectSignatureList(false);
                for (int i = 0; i < objectSignatureList.length; i++) {
                    VerificationTaskObjectSignature os = objectSignatureList[i];
                    if (os.getDataForSign() == null)
                        os.updateDataForSign(dataForSign, dataForSignHash);
                }
            }
        }
    }
}
