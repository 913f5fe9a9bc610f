package pl.com.galmelix.xml;

import java.util.ArrayList;

/**
 * Base class of the elements that are a list of child elements.
 */
public abstract class XMLBaseArrayElements extends XMLComplexElement {

	protected ArrayList elements = new ArrayList();

	public ArrayList getElements() {
		return elements;
	}

	public void setElements(ArrayList elements) {
		this.elements = elements;
	}

	public void addElement(Object element) {
		elements.add(element);
	}
}
