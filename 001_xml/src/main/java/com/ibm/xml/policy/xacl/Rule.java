/*
 * Holds one rule of an xacl: its id, its precedence, its acl list and a table from action name to
 * the acls registered for that action. The acls are built during Import with this rule as their
 * owner, while the action table starts empty and is filled only through putAcl. standard_query
 * fetches the acls listed under the request's action name and runs each one's standard_query
 * against the same decision list.
 */
package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is a rule information class.
 * This class is used to store rule information inside 
 * the class.
 * 
 */
class Rule{

  private Xacl m_Xacl;
  private Acl[] m_Acl;
  /**
   * Each value is a Vector of Acl objects in the order they were registered.
   */
  private Hashtable m_ActionName2Acl;
  private String m_Id;
  private int m_Precedence;

  Rule(Element elem, Xacl xacl) throws XaclException{
      m_Xacl = xacl;
      Import(elem);
  }  
  Acl[] getAcls(){
    return m_Acl;
  }
  Xacl getXacl(){
    return m_Xacl;
  }
  int getPrecedenceValue(){
    return m_Precedence;
  }

  /**
   * Returns null, not an empty Vector, for an action with no registered acl.
   */
  Vector findAcl(String ActionName){
    return (Vector)m_ActionName2Acl.get(ActionName);

  }

  void putAcl(String ActionName, Acl acl){
    Object obj = m_ActionName2Acl.get(ActionName);
    if(obj == null){
      // The acl count is only the initial capacity, so a rule with no acls still gets a growable
      // Vector.
      Vector vec = new Vector(m_Acl.length);
      vec.addElement(acl);
      m_ActionName2Acl.put(ActionName, vec);
    }else{
      ((Vector)obj).addElement(acl);
    }
  }
  private void Import(Element elem) throws XaclException{
    
    m_Id = elem.getAttribute("id");
    // fall back to the precedence of the enclosing xacl
    if(elem.getAttribute("precedence") != null   &&  !elem.getAttribute("precedence").equals("")) {
      m_Precedence = new Integer(elem.getAttribute("precedence")).intValue();
    }else{
      // This reads m_Xacl, which is why the constructor assigns it before calling Import.
      m_Precedence = m_Xacl.getPrecedenceValue();
    }
    
    // import <acl> elements
    Vector vec = Util.getChildElementsByTagNameNS(elem, "http://www.trl.ibm.com/projects/xml/xacl", "acl");
    int size = vec.size();
    // With no acl children, both the array and the table are empty rather than null.
    m_Acl = new Acl[size];
    m_ActionName2Acl = new Hashtable(size);
    for(int i = 0; i < size; i++){
      m_Acl[i] = new Acl((Element)vec.elementAt(i), this);
    }
  }

  void standard_query(AccessRequest accessReq,Node query,DecisionList decisionList,DOMHandler targetDocHandler,Element status,Hierarchy roleHierarchy,Hierarchy groupHierarchy) throws XaclException{
      // The action name comes from the decision list's access request, not from the accessReq
      // argument.
      Vector vec = findAcl(decisionList.getAccessRequest().getAction().getName());

      if (vec == null) {
        return;
      }//vec.size has the number of applicable acl
      for (int i = 0; i < vec.size(); i++){
        Acl acl = (Acl)vec.elementAt(i);
        acl.standard_query(accessReq,query,decisionList,targetDocHandler,status,roleHierarchy, groupHierarchy);
      }
  }

}// end of Rule class
