/*
 * Maps action names to PolicyDefinition objects. It starts with defaults for read, write, create
 * and delete, then overrides or adds entries from the policy_definition and action_definition
 * elements found under a property element. Policy definitions are indexed by id first, so each
 * action_definition can find the element its policy attribute names and hand it to
 * PolicyDefinition.Override.
 */
package com.ibm.xml.policy.xacl;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is a property information class.
 * This class is used to store property information inside 
 * the class.
 * 
 */
class Property{
  
  /**
   * Keys are id attribute values; a later policy_definition with the same id replaces an earlier
   * one.
   */
  private Hashtable m_ID2PolicyDefinitionElement = new Hashtable();
  /**
   * Holds the four built-in actions from construction on; any other action has an entry only after
   * an action_definition or setPolicyDefinition adds it.
   */
  private Hashtable m_Action2PolicyDefinition = new Hashtable();
  
  Property(Element elem) throws XaclException{
    
    // default policy definitions for the built-in actions
    m_Action2PolicyDefinition.put("read", new PolicyDefinition("read"));
    m_Action2PolicyDefinition.put("write", new PolicyDefinition("write"));
    m_Action2PolicyDefinition.put("create", new PolicyDefinition("create"));
    m_Action2PolicyDefinition.put("delete", new PolicyDefinition("delete"));

    // A null element leaves only the four default definitions.
    if(elem != null){
      Import(elem);
    }
  }

  // import <property> element
  private  void Import(Element propertyElem) throws XaclException{     

    // import property elements
    NodeList nl = propertyElem.getElementsByTagNameNS("http://www.trl.ibm.com/projects/xml/xacl", "policy_definition");
    for(int i = 0; i < nl.getLength(); i++){
      Element elem = (Element)nl.item(i);
      m_ID2PolicyDefinitionElement.put(elem.getAttribute("id"), elem);
    }
   
    // This must run after the id table is filled, because each action_definition refers to a
    // policy id. getElementsByTagNameNS matches descendants at any depth, not only direct
    // children.
    nl = propertyElem.getElementsByTagNameNS("http://www.trl.ibm.com/projects/xml/xacl", "action_definition");
    for(int i = 0; i < nl.getLength(); i++){
      Element elem = (Element)nl.item(i);
      String action_name = elem.getAttribute("name");
      String policy_id = elem.getAttribute("policy");
      // pe is null when no policy_definition carries that id, and is passed to Override as it is.
      Element pe = (Element)m_ID2PolicyDefinitionElement.get(policy_id);
      PolicyDefinition pd = (PolicyDefinition)m_Action2PolicyDefinition.get(action_name);
      // An unknown action name gets a fresh definition; a known one is modified in place and put
      // back under the same key.
      if(pd == null){
	pd = new PolicyDefinition(action_name);
      }
      pd.Override(pe);
      m_Action2PolicyDefinition.put(action_name,pd);
    }
 }

  PolicyDefinition getPolicyDefinition(String action){
    return (PolicyDefinition)m_Action2PolicyDefinition.get(action);
  }
  
  void setPolicyDefinition(String action, PolicyDefinition pd){
    m_Action2PolicyDefinition.put(action,pd);
  }
 
 }// end of Property class
