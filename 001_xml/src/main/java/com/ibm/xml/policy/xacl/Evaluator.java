package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
   This class executes the access evaluation processing. It executes 
   the following access evaluation process:
   <ul>
   <li>run standard_query(AccessRequest, Node)
   </ul>
*/
class Evaluator {

    //
    // Data
    //

    /**
       the pool to store Decision objects
    */
    private Hashtable m_Pool;
  
    /**
       This member keeps the mapping data of node to XPath expression. 
       The key is Node, and the value is String.
       This data is used only for read and query requests.
    */
    private Hashtable m_Node2XPathTable;

    //
    // Constructor
    //

    /**
       default constructor
    */
    Evaluator() {
	m_Pool = new Hashtable();
	m_Node2XPathTable = new Hashtable();
    }

    //
    // Methods
    //

    /**
       evaluates
       @param accessReq the access request
       @param targetDocHandler DOMHandler which handles the target document
       @param pol the Policy object
       @param status a status of the application
       @param roleHierarchy the role hierarchy
       @param groupHierarchy the group hierarchy
       @param decisionList the DecisionList object
    */
    void evaluate(AccessRequest accessReq,
		  DOMHandler targetDocHandler, 
		  Policy pol,
		  Element status,
		  Hierarchy roleHierarchy, 
		  Hierarchy groupHierarchy, 
		  DecisionList decisionList) throws XaclException {
	
	String requested_action = accessReq.getAction().getName();

	PolicyDefinition defaultPolDef;

	// Every later lookup of the action's PolicyDefinition (propagation, conflict resolution,
	// default policy) assumes one exists, so a default one is registered before any evaluation
	// runs.
	if(pol.getProperty().getPolicyDefinition(requested_action) == null) {
	    defaultPolDef = new PolicyDefinition(requested_action);
	    pol.getProperty().setPolicyDefinition(requested_action, defaultPolDef);
	}
	
	// clear the hashtable of pool
	m_Pool.clear();

	// clear the mapping data of Node to XPath
	m_Node2XPathTable.clear();

	// run standard_query(AccessRequest, Node)
	decisionList.initialize(accessReq);
	    
	// The pool caches one Decision per node for this request only. It is cleared above so that
	// results from an earlier request are never returned here.
	standard_query(accessReq, targetDocHandler, pol, status, 
		       roleHierarchy, groupHierarchy, decisionList);
  
	if(decisionList == null) {
	    throw new XaclException(XaclException.DECISION_LIST_IS_NULL, "after the policy evaluation.");
	}
  
	if(requested_action.equals("read") || 
	   accessReq.getType().equals("query")) {
      // create Node2XPath table
      Node tn = accessReq.getTargetNode();
      // Every decision's target node must appear in this table, or the request fails with 605.
      // Both this table and the subtree walk skip xmlns attributes, which keeps the two node sets
      // aligned.
      Hashtable Node2XPath = createNode2XPathTable(tn);
      
      for(int i = 0; i < decisionList.size(); i++) {
	  Decision d = decisionList.elementAt(i);
	  String xpath = (String)Node2XPath.get(d.getTargetNode());
	  if(xpath == null) {
	      throw new XaclException(XaclException.FAILED_TO_MAKE_XPATH, "when making a Node2XPath table");
	  }
	  d.setTargetNodeXPath(xpath);
      }
      
  } else { // an execute request
      // An execute request that is not a read must end with exactly one decision. The subtree is
      // skipped only for write, create and delete, so any other action on an element with child
      // elements or non-xmlns attributes reaches 606.
      if(decisionList.size() == 1) {
	  Decision d = decisionList.elementAt(0);
	  
	  d.setTargetNodeXPath(accessReq.getTargetNodeXPath());
      } else {
	  throw new XaclException(XaclException.MULTIPLE_DECISIONS_FOUND, "in the access evaluation.");
      }
    }
  }

    /**
       performs standard query processing. <p>
       This method takes a Node which represents a request element. It invokes 
       basic_evaluation_for_subtree if the request element contains descendant element.
       @param accessReq the access request
       @param targetDocHandler DOMHandler which handles the target document
       @param pol the Policy object
       @param status a status of the application
       @param roleHierarchy the role hierarchy
       @param groupHierarchy the group hierarchy
       @param decisionList the DecisionList object
       @exception XaclException when an error occurs
   */
    private void standard_query(AccessRequest accessReq,
				DOMHandler targetDocHandler, 
				Policy pol,
				Element status,
				Hierarchy roleHierarchy,
				Hierarchy groupHierarchy,
				DecisionList decisionList) throws XaclException {

	Node query = accessReq.getTargetNode();

	// The target node's own decision is always added first. Executor relies on index 0 being this
	// decision for write, delete and create.
	Decision decision = basic_evaluation(accessReq, query, targetDocHandler, pol, status,
					     roleHierarchy, groupHierarchy);
	decisionList.addElement(decision);

	// check whether the subtree of the targetNode has to be evaluated.
  
	boolean eval_subtree = false;
	if(accessReq.getType().equals("query")) {
	    eval_subtree = true;
	} else if(accessReq.getType().equals("execute")) { // an execute request
	    if(accessReq.getAction().getName().equals("write") ||
	       accessReq.getAction().getName().equals("create") ||
	       accessReq.getAction().getName().equals("delete")) {
		eval_subtree = false;
	    } else {
		eval_subtree = true;
	    }
	} else {
	    eval_subtree = false;
	}
	
	// An attribute has no subtree, and the cast to Element below would fail for it.
	if(accessReq.getTargetNode().getNodeType() == Node.ATTRIBUTE_NODE) {
	    eval_subtree = false;
	}
    
	if(eval_subtree) {
	    basic_evaluation_for_subtree(accessReq, (Element)query, decisionList, targetDocHandler, pol, status,
					 roleHierarchy, groupHierarchy);
	}
    }

    /**
       This recursive method evaluates basic_evaluation for the descendant
       elements of query node.
       @param accessReq the access request
       @param query the target node of evaluation
       @param decisionList the DecisionList object
       @param targetDocHandler DOMHandler which handles the target document
       @param pol the Policy object
       @param status a status of application
       @param roleHierarchy the role hierarchy
       @param groupHierarchy the group hierarchy
    */
    private void basic_evaluation_for_subtree(AccessRequest accessReq, 
					      Element query, 
					      DecisionList decisionList,
					      DOMHandler targetDocHandler, 
					      Policy pol,
					      Element status,
					      Hierarchy roleHierarchy, 
					      Hierarchy groupHierarchy) throws XaclException {
	// For create, only the child elements are evaluated, not the attributes.
	if(accessReq.getAction().getName().equals("create") == false) {

	    // get attributes of query node
	    NamedNodeMap map = query.getAttributes();
      
	    int attr_size = map.getLength();
      
	    for(int i = 0; i < attr_size; i++) {
		Attr attr = (Attr)map.item(i);
		// Namespace declarations are not evaluated, matching the Node2XPath table, which also
		// leaves them out.
		if(!attr.getName().startsWith("xmlns:") && !attr.getName().equals("xmlns")) {
		    Decision decision = basic_evaluation(accessReq, attr, targetDocHandler, pol, status,
							 roleHierarchy, groupHierarchy);
		    decisionList.addElement(decision);
		}
	    }
      
	}
	// get child nodes of query node
	NodeList nodeList = query.getChildNodes();
    
	int size = nodeList.getLength();
          
	// The walk is pre-order: an element's attributes come first, then each child element followed
	// by that child's own subtree.
	for(int i = 0; i < size; i++) {
	    // check whether the content is element
	    if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
		Decision decision = basic_evaluation(accessReq, (Element)nodeList.item(i), targetDocHandler, pol, status,
						     roleHierarchy, groupHierarchy);
		decisionList.addElement(decision);
		basic_evaluation_for_subtree(accessReq, (Element)nodeList.item(i), 
					     decisionList, targetDocHandler, pol, status,
					     roleHierarchy, groupHierarchy);
	    }
	}      
    }

    /**
       performs precedence resolution. <p>
       Since we must decide that which Decision objects need to be remained and 
       which Decision objects need to be removed, we can simply try to delete Decision objects
       if its precedence value is larger than the minimum precedence value.
       @param decisionList collection of Decision objects
       @exception XaclException when an error occurs
   */
    private void precedence_resolution(DecisionList decisionList) throws XaclException {

	// Only the decisions at the lowest precedence value survive. For example, values 5, 2, 2 keep
	// the two decisions at 2.
	int min = Integer.MAX_VALUE; // initial value

	for(int i = 0; i < decisionList.size(); i++) {
	    int pv = decisionList.elementAt(i).getPrecedenceValue();
	    if(pv < min) {
		min = pv;
	    }
	}
      
	for(int i = 0; i < decisionList.size(); i++) {
	    Decision decision = decisionList.elementAt(i);
	    if(decision.getPrecedenceValue() != min) {
		// Removing an element shifts the later elements left, so the index steps back to avoid
		// skipping one.
		decisionList.removeElement(decision);
		i--;
	    }
	}
    }

    /**
       performs conflict resolution. <p>
       Based on the conflict resolution policy specified in the security policy, this method 
       performs conflict resolution of the Decision objects.
       @param decisionList collection of Decision objects
       @param pol the Policy object
       @exception XaclException when an error occurs
   */
    private void conflict_resolution(DecisionList decisionList, Policy pol) throws XaclException {

	String action_name = decisionList.getAccessRequest().getAction().getName();

	boolean plus = false;
	boolean minus = false;
  
	// Only "grant" and "deny" are valid. Any other permission throws 110, even when no conflict
	// exists.
	for(int i = 0; i < decisionList.size(); i++) {
	    Decision d = decisionList.elementAt(i);
	    if(d.getPermission().equals("grant")) {
		plus = true;
	    } else if(d.getPermission().equals("deny")) {
		minus = true;
	    } else {
		throw new XaclException(XaclException.UNSUPPORTED_PERMISSION, d.getPermission());
	    }
	}
    
	if(plus == true && minus == true) {
      
	    // This block is reached only when grants and denies are mixed.
	    String crp = pol.getProperty().getPolicyDefinition(action_name).getConflictResolutionPolicy();	
	    int i;
	    int size = decisionList.size();
	    // "dtp" drops every grant, and "gtp" drops every deny. Both loops shrink size together
	    // with i because the list shortens in place.
	    if(crp.equals("dtp")) {
		for(i = 0; i < size; i++) {
		    Decision d = decisionList.elementAt(i);
		    if(d.getPermission().equals("grant")){
			decisionList.removeElement(d);
			i--;
			size--;
		    }
		}
	    } else if(crp.equals("gtp")) {
	  
		for(i = 0; i < size; i++) {
		    Decision d = decisionList.elementAt(i);
		    if(d.getPermission().equals("deny")) {
			decisionList.removeElement(d);
			i--;
			size--;
		    }
		}
	    } else if(crp.equals("ntp")) {
		// An emptied list makes basic_evaluation fall back to the action's default policy.
		decisionList.removeAllElements();
	    } else if(crp.equals("error")) {
		// we raise an exception
		throw new XaclException(XaclException.CR_ERROR, null);
	    } else {
		throw new XaclException(XaclException.UNSUPPORTED_CR_POLICY, 
					"when resolving the confliction.");
	    }
	}

    }


  /**
     performs basic_evaluation. <p>
     @param accessReq the access request
     @param query target node of the evaluation.
     @param targetDocHandler DOMHandler which handles the target document
     @param pol the Policy object
     @param status a status of application
     @param roleHierarchy the role hierarchy
     @param groupHierarchy the group hierarchy
     @return Decision the decision object which result from the evaluation.
     @exception XaclException when an error occurs
  */
    private Decision basic_evaluation(AccessRequest accessReq, 
				      Node query,
				      DOMHandler targetDocHandler, 
				      Policy pol,
				      Element status,
				      Hierarchy roleHierarchy, 
				      Hierarchy groupHierarchy) throws XaclException {

	Decision decision;
	String requestedAction = accessReq.getAction().getName();

	// This returns the memoised result. The recursion to parents and children below revisits
	// nodes, and the pool keeps each node at one shared Decision.
	decision = (Decision)m_Pool.get(query);
	// check whether there is already the Decision object
	if(decision != null) {
	    return decision;
	}
    
	DecisionList decision_list = new DecisionList();
	decision_list.initialize(accessReq);

	pol.standard_query(accessReq, query, decision_list, targetDocHandler, status,
			   roleHierarchy, groupHierarchy);

	// When several applicable ACLs exist, only the ones with the best precedence take part in
	// propagation.
	if(decision_list.size() > 0) {
	    //precedence_resolution of decision_list
	    precedence_resolution(decision_list); 
	}
  
	String ugp = pol.getProperty().getPolicyDefinition(requestedAction).getPropagationPolicyAlongOH("upward", "grant");
	String udp = pol.getProperty().getPolicyDefinition(requestedAction).getPropagationPolicyAlongOH("upward", "deny");
	String dgp = pol.getProperty().getPolicyDefinition(requestedAction).getPropagationPolicyAlongOH("downward", "grant");
	String ddp = pol.getProperty().getPolicyDefinition(requestedAction).getPropagationPolicyAlongOH("downward", "deny");
  

	if(dgp.equals("override") || dgp.equals("no_override") || ddp.equals("override") ||
	   ddp.equals("no_override")) {
      
	    // get parent Element of query Node
	    Node parent;
	    if(query.getNodeType() == Node.ATTRIBUTE_NODE) {
		parent = ((Attr)query).getOwnerElement();
	    } else {
		parent = query.getParentNode();
	    }
      
	    // The document element has no parent decision to inherit.
	    if(parent.getNodeType() != Node.DOCUMENT_NODE) {
		decision = basic_evaluation(accessReq, parent, targetDocHandler, pol, status,
					    roleHierarchy, groupHierarchy);
		String pn = null;
		if(decision.getPermission().equals("grant")) {
		    pn = dgp;
		} else if(decision.getPermission().equals("deny")) {
		    pn = ddp;
		} else {
		    throw new XaclException(XaclException.UNSUPPORTED_PERMISSION, decision.getPermission());
		}
		// With "override", the parent's decision replaces this node's own decisions. With
		// "no_override", it is used only when this node has none. With "precedence", this node
		// keeps its own.
		if(pn.equals("override")) {
		    decision_list.removeAllElements();
		    // The parent's Decision is pooled, so it is cloned before being retargeted. Otherwise
		    // the parent's cached result would change.
		    decision = decision.cloneDecision();
		    decision.setTargetNode(query);
		    decision_list.addElement(decision);
		} else if(pn.equals("no_override")) {
		    if(decision_list.size() == 0) {
			decision = decision.cloneDecision();
			decision.setTargetNode(query);
			decision_list.addElement(decision);
		    }
		} else if(pn.equals("precedence")) {
		    // nothing is propagated from the parent
		} else {
		    throw new XaclException(XaclException.UNSUPPORTED_PROPAGATION_POLICY,
					    (new StringBuffer()).append(pn).append(" is an unsupported propagation policy)").toString());
		}
	    }
	} // end of process for downward

	if(ugp.equals("override") || ugp.equals("no_override") || udp.equals("override") ||
	   udp.equals("no_override")) {

	    // we have to consider attribute, so we use DecisionList object
	    DecisionList temp_decision_list = new DecisionList();
	    temp_decision_list.initialize(accessReq);
      
	    // An attribute's children are never elements, and it has no attribute map, so for an
	    // attribute query only this node's own decisions count.
	    NodeList nodeList = query.getChildNodes();
	    int child_size = nodeList.getLength();
      
	    // get attribute of query Node
	    NamedNodeMap map = null;
	    int attr_size = 0;
	    if(query.getNodeType() == Node.ELEMENT_NODE) {
		map = query.getAttributes();
		attr_size = map.getLength();
	    }
      
	    for(int i = 0; i < child_size; i++) {
		if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
		    decision = basic_evaluation(accessReq, nodeList.item(i), 
						targetDocHandler, pol, status,
						roleHierarchy, groupHierarchy);

		    // a new Decision object is created.
		    // this Decision object is the propagated object.
		    decision = decision.cloneDecision();
		    // Child decisions are pooled, so clones are retargeted to this node before they are
		    // collected.
		    decision.setTargetNode(query);
		    temp_decision_list.addElement(decision);
		}
	    }
      
	    if(query.getNodeType() == Node.ELEMENT_NODE) {
		for(int i = 0; i < attr_size; i++) {
		    Attr attr = (Attr)map.item(i);
		    if(!attr.getName().startsWith("xmlns:") && !attr.getName().equals("xmlns")) {
			decision = basic_evaluation(accessReq, attr, targetDocHandler, pol, status,
						    roleHierarchy, groupHierarchy);
		    
			// a new Decision object is created.
			// this Decision object is the propagated object.
			decision = decision.cloneDecision();
			decision.setTargetNode(query);
			temp_decision_list.addElement(decision);
		    }
		}
	    }      
      

	    // modify temp_decision_list based on upward
	    for(int i = 0; i < temp_decision_list.size(); i++) {
		decision = temp_decision_list.elementAt(i);
		// Child decisions whose upward policy for their permission is "no" never propagate.
		if(pol.getProperty().getPolicyDefinition(requestedAction).getPropagationPolicyAlongOH("upward", decision.getPermission()).equals("no")) {
		    temp_decision_list.removeElement(decision);
		    i--;
		}
	    }
      
	    /* Variable to check details.
	       or -> override
	       nor -> no_override
	    */
	    boolean or = false;
	    boolean nor = false;
      
	    // This node has decisions of its own, so only "override" child decisions remain. If any
	    // do, they replace the node's own decisions below.
	    if(decision_list.size() != 0) {
		for(int i = 0; i < temp_decision_list.size(); i++) {
		    decision = temp_decision_list.elementAt(i);
		    if(pol.getProperty().getPolicyDefinition(requestedAction).getPropagationPolicyAlongOH("upward", decision.getPermission()).equals("no_override")) {
			temp_decision_list.removeElement(decision);
			i--;
		    }
		}
		if(temp_decision_list.size() != 0) {
		    or = true;
		}
	    } else {
		// This node has no decisions. If both kinds are present, "override" wins and the
		// "no_override" ones are discarded.
		for(int i = 0; i < temp_decision_list.size(); i++) {
		    decision = temp_decision_list.elementAt(i);
		    if(pol.getProperty().getPolicyDefinition(requestedAction).getPropagationPolicyAlongOH("upward", decision.getPermission()).equals("override")) {
			or = true;
		    }
		    if(pol.getProperty().getPolicyDefinition(requestedAction).getPropagationPolicyAlongOH("upward", decision.getPermission()).equals("no_override")) {
			nor = true;
		    }
		}
		if(or == true && nor == true) {
		    for(int i = 0; i < temp_decision_list.size(); i++) {
			decision = temp_decision_list.elementAt(i);
			if(pol.getProperty().getPolicyDefinition(requestedAction).getPropagationPolicyAlongOH("upward", decision.getPermission()).equals("no_override")) {
			    temp_decision_list.removeElement(decision);
			    i--;
			}
		    }
		    nor = false;
		}
	    }
      
      
	    if(temp_decision_list.size() != 0) {
		if(or == true) {
		    decision_list.removeAllElements();
		    for(int i = 0; i < temp_decision_list.size(); i++) {
			decision = temp_decision_list.elementAt(i);
			decision = decision.cloneDecision();
			decision.setTargetNode(query);
			decision_list.addElement(decision);
		    }
		} else {
		    // Only "no_override" child decisions are left here, and they fill in only when the
		    // node still has nothing of its own.
		    if(decision_list.size() == 0) {
			for(int i = 0; i < temp_decision_list.size(); i++) {
			    decision = temp_decision_list.elementAt(i);
			    decision = decision.cloneDecision();
			    decision.setTargetNode(query);
			    decision_list.addElement(decision);
			}
		    }
		}
	    }      
	}
      
	// apply policy for conflict resolution
	// Ignore if decisionList does not have conflict
	if(decision_list.size() > 0) {
	    // Conflict resolution runs after propagation, so inherited and own decisions are resolved
	    // together.
	    conflict_resolution(decision_list, pol);
	}
    
	// With no applicable decisions, the node receives the action's default policy, and the result
	// is marked as default.
	if(decision_list.size() == 0) {
	    // no applicable acl
	    decision = new Decision();
	    decision.setIsDefaultPolicyApplied(true);
	    decision.setTargetNode(query);
	    decision.setPermission(pol.getProperty().getPolicyDefinition(accessReq.getAction().getName()).getDefaultPolicy());
	    m_Pool.put(query, decision);

	    return decision;
      
	} else {
	    // applicable acl is existed
	    // we select the first one. It has no meaning.
	    decision = decision_list.elementAt(0);
	    // The copy carries the merged ACLs and provisional actions, so the list entry itself is
	    // left untouched.
	    decision = decision.cloneDecision();

	    /* We store the originating ACLs and the
	       ProvisionalAction objects of all decisions in the Decision object
	    */
	    Vector acl_vec = new Vector();
	    Vector pa_vec = new Vector();
	    ProvisionalAction[] pa;
	    // Null originating ACLs are skipped. Provisional actions from every surviving decision are
	    // gathered into one array, which is empty rather than null when none exist.
	    for(int i = 0; i < decision_list.size(); i++) {
		if(decision_list.elementAt(i).getOriginatingAcl() != null) {
		    // add Acl to vector
		    acl_vec.addElement(decision_list.elementAt(i).getOriginatingAcl());
		}
		pa = decision_list.elementAt(i).getProvisionalActions();
		if(pa!= null) {
		    int j;
		    for(j = 0; j < pa.length; j++) {
			// add ProvisionalAction to vector 
			pa_vec.addElement(pa[j]);
		    }
		}
	    } // end of for

	    decision.setOriginatingAcls(acl_vec);
	    pa = new ProvisionalAction[pa_vec.size()];
	    for(int i = 0; i < pa_vec.size(); i++) {
		pa[i] = (ProvisionalAction)pa_vec.elementAt(i);
	    }
	    decision.setProvisionalActions(pa);



	    // all decision objects in decision_list have the same permission.
	    m_Pool.put(query, decision);
	    return decision;
	}
    }

    /**
       creates "Node to XPath String" table for the subtree of root Node.
       @param root a root Node of a subtree
       @return Hashtable which includes "target node - xpath string" pairs
    */
    private Hashtable createNode2XPathTable(Node root) {

	// clear mapping data
	m_Node2XPathTable.clear();
	
	// root node
	String xpath = Util.makeXPath(root);
	// The returned table is the shared member, so the next call clears and refills the same
	// object.
	m_Node2XPathTable.put(root, xpath);
    
	if(root.getNodeType() == Node.ELEMENT_NODE) {
	    // trace child elements of the root node.
	    createXPathTableForSubTree((Element)root, xpath, m_Node2XPathTable);
	}
    
	return m_Node2XPathTable;
    }

    /**
       creates "Node to XPath String" table for the subtree of the elem.
       @param elem an Element node of a subtree
       @param xpath the XPath string of elem
       @param ht a table which stores the "Node to XPath String" data.
    */
    private static void createXPathTableForSubTree(Element elem, String xpath, Hashtable ht) {

	NamedNodeMap map = elem.getAttributes();
  
	int attr_size = map.getLength();

	// for attribute
	for(int i = 0; i < attr_size; i++) {
	    Attr attr = (Attr)map.item(i);
	    if(!attr.getName().startsWith("xmlns:") && !attr.getName().equals("xmlns")) {
		// For example, an element at "/a/b" with attribute "id" maps it to "/a/b/@id".
		String attr_xpath = (new StringBuffer()).append(xpath).append("/@").append(attr.getName()).toString();
		ht.put(attr, attr_xpath);
	    }
	}
    
	// for elements
	NodeList nl1 = elem.getChildNodes();
	int nl1_size = nl1.getLength();
    
	for(int i = 0; i < nl1_size; i++) { 
	    // check whether the node is element
	    if(nl1.item(i).getNodeType() == Node.ELEMENT_NODE) { 
		// check whether the same XPath exists.
		// We can not use the tag for the XPath expression in the case when the tag name is not unique.
		String tag = Util.removePrefix(((Element)nl1.item(i)).getTagName());
		String nsURI = nl1.item(i).getNamespaceURI(); // same element has same nsURI
		// The first child with a given name maps all its same-named siblings at once, and those
		// siblings are skipped when the loop reaches them.
		if(ht.get(nl1.item(i)) == null) { // not found
		    // get all target nodes
		    Vector nl2;
		    if(nsURI != null && nsURI.equals("") == false) {
			nl2 = Util.getChildElementsByTagNameNS(elem, nsURI, tag);
		    } else {
			nl2 = Util.getChildElementsByTagName(elem, tag);
		    }
		    int nl2_size = nl2.size();
		    // The XPath expression for the child elements is XPath string of the elem + "/" + the child element tag name
		    for(int j = 0; j < nl2_size; j++) {
			// check whether parent of nl2.elementAt(j) is elem
			if(((Node)nl2.elementAt(j)).getParentNode() == elem) {
			    String child_xpath;
			    // check whether nsURI is null and ""
			    if(nsURI != null && nsURI.equals("") == false) {
				// Namespaced children are matched by local name and namespace URI, so the
				// expression does not depend on any prefix.
				child_xpath = (new StringBuffer()).append(xpath).append("/*[local-name()=\"").append(tag).append("\"][namespace-uri()=\"").append(nsURI).append("\"]").toString();
			    } else {
				child_xpath = (new StringBuffer()).append(xpath).append("/").append(tag).toString();
			    }
			    // The position predicate is added only when the name occurs more than once among
			    // elem's children.
			    if(nl2_size > 1) { // there is more than one element with this name
				// set index based on index + 1
				int index = j + 1;
				child_xpath = (new StringBuffer()).append(child_xpath).append("[").append(index).append("]").toString();
			    }
			    ht.put(nl2.elementAt(j), child_xpath);			
			    // recurse into the child element
			    createXPathTableForSubTree((Element)nl2.elementAt(j), child_xpath, ht);
			}
		    }
		}
	    }
	}
    }
}
