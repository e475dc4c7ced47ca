/*
 * Holds one policy element: its property (the first property child, or Property(null) when there
 * is none) and its xacl children, each built with a reference back to this Policy. A table maps
 * target-document nodes to the Xacl objects attached to them through putXacl;
 * setTargetDocumentHandler empties it before passing the handler to each Xacl. standard_query
 * gathers decisions for the query node, then optionally from its ancestors and descendants, as set
 * by the action's propagation policy along OH.
 */
package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Policy{
	
	private Property m_Property;
	private Xacl[] m_Xacl = new Xacl[0];
	
	/**
	 * Keys are target-document nodes and values are Vectors of Xacl; a node's Vector is made on
	 * its first putXacl.
	 */
	private Hashtable m_Node2Xacl;


	Policy(Element policy) throws XaclException{
		Import(policy);	
	}
	
	Xacl[] getXacl(){
		return m_Xacl;
	}

	Property getProperty(){
		return m_Property;
	}

	/**
	 * Returns null when no xacl is attached to the node.
	 */
	Vector findXacl(Node node){
		return (Vector)m_Node2Xacl.get(node);
	}

	void putXacl(Node node, Xacl xacl){
		Object obj = m_Node2Xacl.get(node);
		if(obj == null){
			Vector vec = new Vector(m_Xacl.length);
			vec.addElement(xacl);
			m_Node2Xacl.put(node, vec);		
		}
		else{
			((Vector)obj).addElement(xacl);
		}
	}


        private void Import(Element elem) throws XaclException{

                Vector vec = Util.getChildElementsByTagNameNS(elem, "http://www.trl.ibm.com/projects/xml/xacl", "property");
                if(vec.size() > 0)
                	m_Property = new Property((Element)vec.elementAt(0));
                else
                	m_Property = new Property(null);

                // When there is no xacl element, m_Xacl stays empty.
                vec = Util.getChildElementsByTagNameNS(elem, "http://www.trl.ibm.com/projects/xml/xacl", "xacl");
              	int size = vec.size();
		m_Node2Xacl = new Hashtable(size);

                if(size > 0){
			m_Xacl = new Xacl[size];
                        for( int i = 0 ; i < size; i++){
				m_Xacl[i] = new Xacl((Element)vec.elementAt(i), this);  
                        }
                }
        }
	
	void setTargetDocumentHandler(DOMHandler targetDocHandler) throws XaclException{
		m_Node2Xacl.clear();
		for( int i = 0 ; i < m_Xacl.length ; i++){
			m_Xacl[i].setTargetDocumentHandler(targetDocHandler);	
		}	
	}

	void standard_query(AccessRequest accessReq, Node query, DecisionList decisionList, 
		DOMHandler targetDocHandler, Element status, Hierarchy roleHierarchy, Hierarchy groupHierarchy) throws XaclException{

		// Decisions from xacls attached to the query node itself go straight into decisionList,
		// with no filtering.
		Vector xaclVector = findXacl(query);

		Decision decision;
		Xacl xacl;

		int i;

		if(xaclVector != null){
			for( i = 0 ; i < xaclVector.size() ; i++){
				xacl = (Xacl)xaclVector.elementAt(i);
				xacl.standard_query(accessReq, query, decisionList, targetDocHandler, status, roleHierarchy, groupHierarchy);
			}
		}

		DecisionList temp_decision_list;
		// Propagated decisions are gathered apart so they can be filtered before being merged into
		// decisionList.
		temp_decision_list = new DecisionList();
		temp_decision_list.initialize(accessReq);

		// Only "precedence" starts a scan and only "no" removes decisions. For example, dgp
		// "precedence" and ddp "no" scans ancestors, drops their deny decisions and keeps their
		// grants; "no_override" on both skips the scan.
		String dgp = getProperty().getPolicyDefinition(accessReq.getAction().getName()).getPropagationPolicyAlongOH("downward", "grant");
		String ddp = getProperty().getPolicyDefinition(accessReq.getAction().getName()).getPropagationPolicyAlongOH("downward", "deny");

		// Propagate decisions made on ancestors of the query node downward.
		if(dgp.equals("precedence") || ddp.equals("precedence")){
		// Hashtable enumeration order is unspecified, so propagated decisions arrive in no fixed
		// order.
		Enumeration e = m_Node2Xacl.keys();
		Node node;
		while(e.hasMoreElements()){
			node = (Node)e.nextElement();
			if(Util.isAncestor(node, query)){
				xaclVector = findXacl(node);
				if(xaclVector != null){
					for( i = 0 ; i < xaclVector.size() ; i++){
						xacl = (Xacl)xaclVector.elementAt(i);
						// Each ancestor's xacls are evaluated against the ancestor node, not the
						// query.
						xacl.standard_query(accessReq, node, temp_decision_list, targetDocHandler, status, roleHierarchy, groupHierarchy);
					}
				}
			}
		}

		for( i = 0 ; i < temp_decision_list.size(); i++){ 
			decision = temp_decision_list.elementAt(i);
			if(decision.getPermission().equals("grant") && dgp.equals("no")){
				temp_decision_list.removeElement(decision);
				// Removal shifts later elements down, so stepping back keeps the next decision
				// from being skipped.
				i--;
			}
			else if(decision.getPermission().equals("deny") && ddp.equals("no")){
				temp_decision_list.removeElement(decision);
				i--;
			}
		}

		for( i = 0 ; i < temp_decision_list.size(); i++){ 
			decision = temp_decision_list.elementAt(i);
			decision.cloneDecision();
			// Though evaluated on an ancestor, the decision is reported against the query node.
			decision.setTargetNode(query);
			decisionList.addElement(decision);
		}

		}

		// The list is reused for the upward pass, so the downward decisions already merged are
		// dropped first.
		temp_decision_list.removeAllElements();
		String ugp = getProperty().getPolicyDefinition(accessReq.getAction().getName()).getPropagationPolicyAlongOH("upward", "grant");
		String udp = getProperty().getPolicyDefinition(accessReq.getAction().getName()).getPropagationPolicyAlongOH("upward", "deny");

		// Propagate decisions made on descendants of the query node upward.
		if(ugp.equals("precedence") || udp.equals("precedence")){
		Enumeration e = m_Node2Xacl.keys();
		Node node;
		while(e.hasMoreElements()){
			node = (Node)e.nextElement();
			// Arguments are reversed from the downward pass, so this selects nodes under the
			// query.
			if(Util.isAncestor(query,node)){
				xaclVector = findXacl(node);
				if(xaclVector != null){
					for( i = 0 ; i < xaclVector.size() ; i++){
						xacl = (Xacl)xaclVector.elementAt(i);
						xacl.standard_query(accessReq, node, temp_decision_list, targetDocHandler, status, roleHierarchy, groupHierarchy);
					}
				}
			}
		}

		for( i = 0 ; i < temp_decision_list.size(); i++){ 
			decision = temp_decision_list.elementAt(i);
			if(decision.getPermission().equals("grant") && ugp.equals("no")){
				temp_decision_list.removeElement(decision);
				i--;
			}
			else if(decision.getPermission().equals("deny") && udp.equals("no")){
				temp_decision_list.removeElement(decision);
				i--;
			}
		}

		for( i = 0 ; i < temp_decision_list.size(); i++){ 
			decision = temp_decision_list.elementAt(i);
			decision.cloneDecision();
			// Decisions from descendants are likewise reported against the query node.
			decision.setTargetNode(query);
			decisionList.addElement(decision);
		}

		}


	}	

}
