/*
 * Gives a parameter element its value as DOM nodes, with evaluate choosing in a fixed order: a
 * value attribute wins, then the first function child, then the element's own child nodes. A
 * missing name or value attribute is stored as null rather than the empty string getAttribute
 * would return, which is how evaluate tells an absent value from an empty one.
 */
package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Parameter {
	
	private Element m_ThisElement;
	private String m_Name;
	private String m_Value;
	private Function  m_Function;

	Parameter(Element elem) throws XaclException{
		Import(elem);
	}

	public String getName(){
		return m_Name;
	}

	public String getValue(){
		return m_Value;
	}

        private void Import(Element elem) throws XaclException{
		m_ThisElement = elem;

		if(elem.hasAttribute("name"))
        		m_Name = elem.getAttribute("name");
		else
			m_Name = null;

		if(elem.hasAttribute("value"))
        		m_Value = elem.getAttribute("value");
		else
			m_Value = null;

		Vector vec = Util.getChildElementsByTagNameNS(elem, "http://www.trl.ibm.com/projects/xml/xacl", "function");
		// Only the first function child is used; any later ones are ignored.
		if(vec.size() > 0){
			m_Function = new Function((Element)vec.elementAt(0));
		}
	}

	public Element getElement(){
		return m_ThisElement;
	}

        public Node[] evaluate(AccessRequest accessReq, Node query, DOMHandler targetDocHandler, Element status) 
		throws XaclException{
		if(m_Value != null){
			Node[] node = new Node[1];
			// The text node belongs to the policy document that owns this element, not to the
			// target document.
			node[0] = m_ThisElement.getOwnerDocument().createTextNode(m_Value);
			return node;
		}
		if(m_Function != null){
			return m_Function.evaluate(accessReq, query, targetDocHandler, status);
		}

		NodeList nl = m_ThisElement.getChildNodes();
		int size = nl.getLength();
		Node[] node = new Node[size];
                for( int i = 0 ; i < size; i++){
                        node[i] = nl.item(i);
                }	
		// An element with no children still yields one empty text node, so callers get at least
		// one node.
		if(node.length > 0) return node;
		node = new Node[1];
		node[0] = m_ThisElement.getOwnerDocument().createTextNode("");
		return node;
	}

}
