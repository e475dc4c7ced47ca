package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
   This class executes decisions action operation. After the decisions are
   returned, the executor should be invoked.
*/

class Executor {

  /**
     default constructor
  */
  Executor() {
  }

  /**
     executes the decisions based on the decisionList returned from the 
     previous process.
     @param targetDocHandler DOMHandler which handles the target document
     @param status the status of the application
     @param decisionList the DecisionList object
     @exception XaclException when an error occurs
  */
  void execute(DOMHandler targetDocHandler,
	       Element status,
	       DecisionList decisionList) throws XaclException {

    // A missing list or handler leaves the document unchanged.
    if(decisionList == null || targetDocHandler == null) {
      return;
    }

    // Query requests have nothing to execute. Only execute requests modify the document or run
    // provisional actions.
    if(decisionList.getAccessRequest().getType().equals("execute")){
      executeDecisions(decisionList, targetDocHandler, status);
    }
  }

  /**
     executes decisions
     @param decisionList the DecisionList object
     @param targetDocHandler DOMHandler which handles the target document
     @param status the status of the application
     @exception XaclException when an error occurs
  */
  private void executeDecisions(DecisionList decisionList,  DOMHandler targetDocHandler,
				Element status) throws XaclException {

    int decisionListSize = decisionList.size();
    Decision decision;
    int pactionSize;
    int check = 0;
    String actionName = decisionList.getAccessRequest().getAction().getName();
   
    // "before" actions run for every decision except on a read. All of them run even after one
    // fails.
    if(!actionName.equals("read")) {
      for(int i = 0; i < decisionListSize; i++) {
	decision = decisionList.elementAt(i);
	if(decision.getProvisionalActions() != null) {
	  pactionSize = decision.getProvisionalActions().length;
	} else {
	  pactionSize = 0;
	}
	for(int j = 0; j < pactionSize; j++) {
	  ProvisionalAction pa = decision.getProvisionalActions()[j];
	  Parameter[] pactionParam = decision.getProvisionalActions()[j].getParameters();
	  if(pa.getTiming().equals("before")) {
	    boolean result = pa.execute(decisionList.getAccessRequest(), decision, pactionParam, 
					targetDocHandler, status);
	    if(!result) {
	      check++;
	    }
	  }
	}
      }
    }

    // A single failed "before" action cancels the main action and all "after" actions.
    if(check > 0) {
      return;
    }
    
    if(actionName.equals("read")) {
      createView(decisionList, targetDocHandler);
    } else {
      // Index 0 holds the decision for the request's target node, so only that decision decides
      // the main action.
      decision = decisionList.getDecision(0);
      Parameter[] actionParam = decisionList.getAccessRequest().getAction().getParameters();
      String actionPermission = decision.getPermission();
      if(actionName.equals("write") && actionPermission.equals("grant")) {
	// Write takes its value from the first action parameter, and without one it throws 703.
	if(actionParam == null || actionParam.length < 1) {
	  throw new XaclException(XaclException.WRITE_PARAMETER_IS_NULL, "while executing decisions");
	}
	targetDocHandler.write(decision.getTargetNode(), actionParam[0].getValue());
      } else if(actionName.equals("delete") && actionPermission.equals("grant")) {
	targetDocHandler.delete(decision.getTargetNode());
      } else if(actionName.equals("create") && actionPermission.equals("grant")) {
	if(actionParam == null || actionParam.length < 1) {
          throw new XaclException(XaclException.CREATE_PARAMETER_IS_NULL, "while executing decisions");
        }
	// The parameter element's children are copied into an array, so the content handed to create
	// is fixed before the document changes.
	Element paramE = actionParam[0].getElement();
	NodeList nl = paramE.getChildNodes();
	Node param[] = new Node[nl.getLength()];
	for(int j = 0; j < nl.getLength(); j++) {
	  param[j] = nl.item(j);
	}
	targetDocHandler.create(decision.getTargetNode(), param);
      }
    }

    // "after" actions run even when the main action was denied or did nothing. Their results are
    // ignored.
    for(int i = 0; i < decisionListSize; i++) {
      decision = decisionList.elementAt(i);
      if(decision.getProvisionalActions() != null) {
	pactionSize = decision.getProvisionalActions().length;
      } else {
	pactionSize = 0;
      }
      for(int j = 0; j < pactionSize; j++) {
	ProvisionalAction pa = decision.getProvisionalActions()[j];
	Parameter[] pactionParam = decision.getProvisionalActions()[j].getParameters();
	if(pa.getTiming().equals("after")) {
	  pa.execute(decisionList.getAccessRequest(), decision, pactionParam, 
		     targetDocHandler, status);
	}
      }
    }

  }

  /**
     creates view for read operation
     @param decisionList the DecisionList object
     @param targetDocHandler the DocHandler object
     @exception XaclException when an error occurs
  */
  private void createView(DecisionList decisionList, DOMHandler targetDocHandler) throws XaclException {
    
    // The view is built over the whole document, not only the target subtree.
    Element elem_root = targetDocHandler.getDocument().getDocumentElement();

    // remove not-allowed-to-read parts.
    removeNotAllowedToReadNodes(elem_root, decisionList, targetDocHandler);

    // remove empty
    removeElements(decisionList, elem_root);
  }

  /**
     removes not-allowed-to-read parts.
     @param elem the element whose subtree is processed
     @param decisionList the DecisionList object
     @param targetDocHandler DOMHandler which handles the target document
     @exception XaclException when an error occurs
  */
  private void removeNotAllowedToReadNodes(Element elem,
					   DecisionList decisionList,
					   DOMHandler targetDocHandler) throws XaclException {

    boolean permission_e = false;
    try {
      permission_e = decisionList.getPermission(elem);
    } catch(XaclException ex) {
      // Code 104 means the node has no decision, and it is treated as not readable.
      if(ex.getCode() == XaclException.DECISION_NOT_FOUND) {
	// not included in the decisionList
	permission_e = false;
      } else {
	throw ex;
      }
    }
  
    // process of child nodes 
    NodeList nl = elem.getChildNodes();
    int size = nl.getLength();

  
    // The NodeList is live, so each removal shifts the later nodes down and both i and size step
    // back.
    for(int i = 0; i < size; i++) {
      if(nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
	// this is recursive method.
	removeNotAllowedToReadNodes((Element)nl.item(i), decisionList, targetDocHandler);
      } else {
	// other node
	// we use similar algorithm for #text, CDSetion, Comment, and ProcessingInstruction too.
	if(permission_e == false) {
	  // Text, CDATA, comment and processing-instruction children follow their parent element's
	  // read permission.
	  elem.removeChild(nl.item(i));
	  i--;
	  size--;
	}
      }
    }
  
    // process of attributes
    NamedNodeMap map = elem.getAttributes();
    size = map.getLength();

    boolean permission_a = false;
    for(int i = 0; i < size; i++) {
      Attr attr = (Attr)map.item(i);
      try {
	permission_a = decisionList.getPermission(attr);
      } catch(XaclException ex) {
	if(ex.getCode() == XaclException.DECISION_NOT_FOUND) {
	  // not included in the decisionList
	  permission_a = false;
	} else {
	  throw ex;
	}
      }

      // Namespace declarations are always kept, whatever permission was looked up for them.
      if(!attr.getName().startsWith("xmlns:") && !attr.getName().equals("xmlns")) {
	if(permission_a == false) {
	  Attr attr2 = Util.removeAttributeNode(elem, attr);
	  if(attr2 == null) {
	    throw new XaclException(XaclException.FAILED_TO_REMOVE_ATTRIBUTE, "when creating the view");
	  }
	  i--;
	  size--;
	}
      }
    }
  }

  /**
     removes empty element
     @return true if elem has been removed from its parent
  */
  private boolean removeElements(DecisionList decisionList, Element elem) throws XaclException {
 
    boolean permission;
    try {
      permission = decisionList.getPermission(elem);
    } catch(XaclException ex) {
      if(ex.getCode() == XaclException.DECISION_NOT_FOUND) {
	// not included in the decisionList
	permission = false;
      } else {
	throw ex;
      }
    }
    
    
    int i, count = 0;
    int NumOfChildElements = 0;
    Node n;
  
    NodeList nl = elem.getChildNodes();
    int size = nl.getLength();

    for(i = 0; i < size; i++) {
      n = nl.item(i);
      if(n.getNodeType() == Node.ELEMENT_NODE) {
	NumOfChildElements++;
      }
    }
    
    // check attribute
    NamedNodeMap map = elem.getAttributes();
    int NumOfAttributes = map.getLength();

    // A leaf with no child elements and no attributes is kept only when it is readable. The
    // document element is never removed.
    if((NumOfChildElements == 0) && (NumOfAttributes == 0)) {
      if(permission == true) {
	return false;
      } else {
	// the root element is always kept.
        if(elem.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
	  // remove this element
	  elem.getParentNode().removeChild(elem);
	  return true;
	} else {
	  return false;
	}
      }
    }

    
    // A true result means the child left the live NodeList, so the index steps back.
    for(i = 0; i < size; i++) {
      // check recursivly
      if(nl.item(i).getNodeType() == Node.ELEMENT_NODE) { 
	boolean b = removeElements(decisionList, (Element)nl.item(i));
	if(b) {
	  i--;
	  size--;
	} else {
	  // the child element remains
	  count++;
	}
      }
    }
    if(count == 0) {
      // check the attribute information. If there is at least one attribute, don't remove this element
      for(i = 0; i < NumOfAttributes; i++) {
	Attr attr = (Attr)map.item(i);
	if(!attr.getName().equals("xmlns") && !attr.getName().startsWith("xmlns:")) {
	  count++;
	  break;
	}
      }
    }
    
    // With no surviving child elements and no attributes other than xmlns ones, the element is
    // removed even if it is itself readable. The document element is always kept.
    if(count == 0) {
      if(elem.getParentNode().getNodeType() != Node.DOCUMENT_NODE){
	// remove this element
	elem.getParentNode().removeChild(elem);
	return true;
      } else {
	return false;
      }
    } else {
      return false;
    } 
  }
}
