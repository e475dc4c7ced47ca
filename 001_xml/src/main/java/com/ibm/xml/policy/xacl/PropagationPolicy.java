package com.ibm.xml.policy.xacl;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is a propagation policy class.
 * This class is used to store propagation policy information.
 * 
 */

class PropagationPolicy {

  /**
   * name of downward grant propagation policy
   */
  String m_DownwardGrant;
  /**
   * name of downward deny propagation policy
   */
  String m_DownwardDeny;
  /**
   * name of upward grant propagation policy
   */
  String m_UpwardGrant;
  /**
   * name of upward deny propagation policy
   */
  String m_UpwardDeny;

  /**
   * All four names stay null.
   */
  PropagationPolicy(){
  }
  
  PropagationPolicy(NodeList nl) throws XaclException{
    Import(nl);
  }
  
  /**
   * Each element fills one of four slots chosen by its direction and permission. A later element
   * with the same pair overwrites an earlier one, and other values are ignored. Every item is cast
   * to Element.
   */
  void Import(NodeList nl) throws XaclException{
    for(int i = 0; i < nl.getLength(); i++){
      Element elem = (Element)nl.item(i);
      String direction = elem.getAttribute("direction");
      String permission = elem.getAttribute("permission");
      
      if (direction.equals("downward") && permission.equals("grant")) {
	m_DownwardGrant = elem.getAttribute("name");
      }
      else if (direction.equals("downward") && permission.equals("deny")) {
	m_DownwardDeny = elem.getAttribute("name");
      }
      else if (direction.equals("upward") && permission.equals("grant")) {
	m_UpwardGrant = elem.getAttribute("name");
      }
      else if (direction.equals("upward") && permission.equals("deny")) {
	m_UpwardDeny = elem.getAttribute("name");
      }
    }
  }
  
  /**
   * This returns null for any other pair, or for a slot no element set.
   */
  String getPropagationPolicy(String direction, String permission) {
    if (direction.equals("downward") && permission.equals("grant")) {
      return m_DownwardGrant;
    }
    else if (direction.equals("downward") && permission.equals("deny")) {
      return m_DownwardDeny;
    }
    else if (direction.equals("upward") && permission.equals("grant")) {
      return m_UpwardGrant;	
    }
    else if (direction.equals("upward") && permission.equals("deny")) {
      return m_UpwardDeny;
    }
    return null;
  }
 
}// end of PropagationPolicy class
