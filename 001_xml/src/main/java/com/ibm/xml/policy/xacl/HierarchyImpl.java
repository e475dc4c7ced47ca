package com.ibm.xml.policy.xacl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Very simple implementation of Hierarchy interface using DOM document.
 */

public class HierarchyImpl implements Hierarchy{

	Document m_Document;

        public HierarchyImpl( Document doc ){
		m_Document = doc;	
	}

        /**
         * Only the first node-definition with this name is checked; an unknown node yields false
         * unless the names are equal.
         */
        public boolean isAncestorOrEqual(String ancestor_node, String node){
		if(ancestor_node.equals(node))return true;
		NodeList nl = m_Document.getElementsByTagName("node-definition");
		for(int i = 0 ; i < nl.getLength() ; i ++){
			if(((Element)nl.item(i)).getAttribute("name").equals(node))
				return check(ancestor_node, (Element)nl.item(i));
		}	
		return false;	
	}

	// Walks up two levels at a time from one node-definition to the enclosing one.
	private boolean check(String ancestor_node, Node node){
		do{
			node = node.getParentNode();
			// Reaching the document after either step means no enclosing definition matched.
			if (node.getNodeType() == Node.DOCUMENT_NODE)
				return false;
			node = node.getParentNode();
			if (node.getNodeType() == Node.DOCUMENT_NODE)
				return false;
		}while(!((Element)node).getAttribute("name").equals(ancestor_node));
		return true;
	}

}
