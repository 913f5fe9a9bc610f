package pl.com.galmelix.digitalsignature.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Węzeł drzewa danych: nazwa (unikalna wśród dzieci jednego rodzica), dowolny obiekt danych i
 * uporządkowana lista dzieci.
 */
public class TreeNode {

    private String name = null;
    private Object nodeObject = null;
    private List<TreeNode> children = new ArrayList<TreeNode>();
    private Map<String, TreeNode> childrenByName = new HashMap<String, TreeNode>();

    public TreeNode(String name) {
        this(name, null);
    }

    public TreeNode(String name, Object nodeObject) {
        this.name = name;
        this.nodeObject = nodeObject;
    }

    /**
     * Dzieci zachowują kolejność dodawania; dziecko o tej samej nazwie zastępuje poprzednie w
     * wyszukiwaniu po nazwie.
     */
    public void addChild(TreeNode child) {
        children.add(child);
        childrenByName.put(child.getName(), child);
    }

    /**
     * Zwraca dziecko o podanej nazwie albo null.
     */
    public TreeNode getChild(String name) {
        return childrenByName.get(name);
    }

    public TreeNode getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public String getName() {
        return name;
    }

    public Object getNodeObject() {
        return nodeObject;
    }

    @Override
    public String toString() {
        return name;
    }
}
