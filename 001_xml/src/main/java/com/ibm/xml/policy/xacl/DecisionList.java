/*
 * Collects the decisions made for one access request in the order they were added, and keeps a
 * node-to-decision index so getDecision(Node) and getPermission find a node's decision directly.
 * initialize clears both structures and records the request, so it must run before reuse and
 * before getDocument, which writes that request first. getDocument serializes the request and
 * every listed decision into a fresh decision_list document.
 */
package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Representation for security decisions. Supports 
* getDecision(Node) to retrieve the resultant decision for a concerned node.
* @exclude
*/

public class DecisionList {
  /**
   * Hashtable rejects null keys, so each added decision needs a non-null target node. When several
   * decisions share a node, the one added last is indexed.
   */
  private Hashtable m_Node2Decision;    // node -> decision
  private AccessRequest m_AccessRequest;
  /**
   * Keeps every decision, including ones the index no longer points to.
   */
  private Vector m_DecisionList = new Vector();
  
  DecisionList() {
    m_Node2Decision = new Hashtable();
  }
  
  void initialize(AccessRequest accessReq) {
    m_DecisionList.removeAllElements();
    m_Node2Decision.clear();
    m_AccessRequest = accessReq;
  }

  void addElement(Decision decision) {
    m_DecisionList.addElement(decision);
    m_Node2Decision.put(decision.getTargetNode(), decision);
  }

  boolean removeElement(Decision decision) {
    // Vector removes the first matching occurrence; Decision does not override equals, so matching
    // is by identity.
    boolean removed = m_DecisionList.removeElement(decision);
    // The node index falls back to the latest decision left for the same node, if any.
    Node node = decision.getTargetNode();
    if (m_Node2Decision.get(node) == decision) {
      m_Node2Decision.remove(node);
      // Nodes are compared by reference here. If no decision for the node remains, the node drops
      // out of the index and getDecision then throws.
      for (int i = 0; i < size(); i++)
        if (elementAt(i).getTargetNode() == node)
          m_Node2Decision.put(node, elementAt(i));
    }
    return removed;
  }
  
  public int size() { return m_DecisionList.size(); }
  
  public Decision getDecision(int i) { return elementAt(i); }
  
  public Decision getDecision(Node node) throws XaclException {
    Decision d = (Decision) m_Node2Decision.get(node);
    if (d == null)
      throw new XaclException(XaclException.DECISION_NOT_FOUND, "(" + Util.makeXPath(node)+")");
    return d;
  }
  
  Decision elementAt(int i) { return (Decision) m_DecisionList.elementAt(i); }
  
  void removeAllElements() { m_DecisionList.removeAllElements(); m_Node2Decision.clear(); }
  
  public AccessRequest getAccessRequest() { return m_AccessRequest;}
  
  public boolean getPermission(Node node) throws XaclException {
    Decision d = (Decision) m_Node2Decision.get(node);
    if ((d == null) || (d.getPermission()==null))
      throw new XaclException(XaclException.DECISION_NOT_FOUND, "during checking the decision list on "+
                                                   Util.makeXPath(node));
    // Only the exact string grant yields true and any other value yields false, while a missing
    // decision or a null permission throws.
    if (d.getPermission().equals("grant"))
      return true;
    else 
      return false;
  }


    public Document getDocument()  throws ParserConfigurationException {

	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	DocumentBuilder builder = factory.newDocumentBuilder();
	Document document =builder.newDocument();
	    Element root = document.createElementNS("http://www.trl.ibm.com/projects/xml/xacl","decision_list");
	    // Declares the default namespace as an ordinary attribute so it appears on the root
	    // element when the document is written out.
	    root.setAttribute("xmlns","http://www.trl.ibm.com/projects/xml/xacl");
	    document.appendChild(root);
	

	    // Needs the AccessRequest supplied by initialize. The request element comes first,
	    // followed by one decision element per list entry in insertion order.
	    root.appendChild(m_AccessRequest.createElement(document));
	    

	    Decision d;
	    for(int i=0; i< m_DecisionList.size(); i++){
		d = (Decision) m_DecisionList.elementAt(i);
		
		root.appendChild(d.createElement(document));
	    }
	    
	    return document;
    }

  
  String debug() {
    String s = "";
    for (int i = 0; i < size(); i++) {
      // Each decision contributes one newline-terminated line, so an empty list gives an empty
      // string.
      s += elementAt(i).debug();
      s += "\n";
    }
    return s;
  }
}
