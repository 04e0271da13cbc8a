package torriza.io.xml;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLNode {
	
	private Element element;
	
	public XMLNode(Element element) {
		this.element = element;
	}
	
	public String getName() {
		return element.getTagName();
	}
	
	/**
	 * @return the attribute's value, or "" when the element does not have it
	 */
	public String getAttribute(String name) {
		// DOM returns "" for a missing attribute.
		return element.getAttribute(name);
	}
	
	/**
	 * @return the attribute as an int, 0 when the element does not have it
	 */
	public int getInt(String name) {
		String value = getAttribute(name);
		if (value.isEmpty())
			return 0;
		// Surrounding spaces are allowed. Other non-numeric text throws NumberFormatException.
		return Integer.parseInt(value.trim());
	}
	
	public boolean getBoolean(String name) {
		// Anything but "true" in any case, including a missing attribute, gives false.
		return Boolean.parseBoolean(getAttribute(name).trim());
	}
	
	/**
	 * @return the child elements with the name, in the order of the file
	 */
	public ArrayList<XMLNode> getChildren(String name) {
		ArrayList<XMLNode> children = new ArrayList<XMLNode>();
		// Only direct children are searched, not deeper descendants.
		NodeList list = element.getChildNodes();
		for (int i=0; i<list.getLength(); i++) {
			Node node = list.item(i);
			if (node instanceof Element && ((Element) node).getTagName().equals(name))
				children.add(new XMLNode((Element) node));
		}
		return children;
	}
	
	/**
	 * @return the first child element with the name, or null
	 */
	public XMLNode getChild(String name) {
		ArrayList<XMLNode> children = getChildren(name);
		if (children.isEmpty())
			return null;
		return children.get(0);
	}
}
