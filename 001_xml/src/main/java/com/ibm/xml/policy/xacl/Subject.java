/*
 * Represents a subject element with an optional uid, role list and group list read from its
 * descendants. evaluate decides whether a requesting subject matches this one. The uid must be
 * equal, and each role and each group listed here must be matched by one of the requestor's,
 * either exactly or, when a hierarchy is given, through an ancestor test the action's propagation
 * policy allows. createElement writes the stored values back as a subject element, or returns null
 * when none is set.
 */
package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This is a subject information class.
 * This class is used to store subject information inside 
 * the class.
 * 
 */
public class Subject{

  /**
   * evaluate walks from this acl to its actions, and through its rule and xacl to the policy's
   * Property, for propagation settings.
   */
  private Acl m_Acl = null;
  private String m_Uid = null;
  /**
   * Null when no role elements exist; in evaluate, null means no role constraint.
   */
  private String[] m_Role = null;
  /**
   * Null when no group elements exist; null means no group constraint.
   */
  private String[] m_Group = null;

  Subject(Element elem, Acl acl) throws XaclException{

    m_Acl = acl;
    Import(elem);

  }  
  public String getUid(){
    return m_Uid;
  }
  public String[] getRoles(){
    return m_Role;
  }
  public String[] getGroups(){
    return m_Group;
  }
 
  private void Import(Element elem){

    // Only the first uid found is kept; getElementsByTagNameNS matches descendants at any depth.
    NodeList nl = elem.getElementsByTagNameNS("http://www.trl.ibm.com/projects/xml/xacl", "uid");
    int size = nl.getLength();
    if (size > 0){
      m_Uid = Util.getTextNodeValue((Element)nl.item(0));
    }
    
    nl = elem.getElementsByTagNameNS("http://www.trl.ibm.com/projects/xml/xacl", "role");
    size = nl.getLength();
    
    if (size > 0){
      m_Role = new String[size];
      for (int i=0; i < size; i++)
        m_Role[i] = Util.getTextNodeValue((Element)nl.item(i));
    }
    
    nl = elem.getElementsByTagNameNS("http://www.trl.ibm.com/projects/xml/xacl", "group");
    size = nl.getLength();
    if (size > 0){
      m_Group = new String[size];
      for (int i=0; i<size; i++)
        m_Group[i] = Util.getTextNodeValue((Element)nl.item(i));
    }
  }

  boolean evaluate(AccessRequest accessReq, Hierarchy roleHierarchy, Hierarchy groupHierarchy) throws XaclException{
    Subject requestor = accessReq.getSubject();
    Property property = m_Acl.getRule().getXacl().getPolicy().getProperty();
    String dpp;
    String upp;
    String permission = null;

    // The permission comes from the first action of the owning acl whose name equals the requested
    // action.
    for (int i = 0; i < m_Acl.getActions().length; i++){
      if (m_Acl.getActions()[i].getName().equals(accessReq.getAction().getName())){
        permission = m_Acl.getActions()[i].getPermission();
        break;
      }
    }

    // If the acl has no such action, the subject never matches.
    if (permission == null) return false;

    // The uid check runs only when this subject names a uid, and it requires an exact string
    // match.
    if(m_Uid != null){
      if(requestor == null) return false;
      if(requestor.getUid() == null) return false;
      if(!m_Uid.equals(requestor.getUid())) return false;
    }

    if (m_Role != null){
      if(requestor == null) return false;
      String[] q_role = requestor.getRoles();
      if(q_role == null){
        return false;
      }
      int check = 0;
      
      // Downward and upward propagation names are read for the requested action and the permission
      // found above.
      dpp = property.getPolicyDefinition(accessReq.getAction().getName()).getPropagationPolicyAlongRH("downward",permission);
      upp = property.getPolicyDefinition(accessReq.getAction().getName()).getPropagationPolicyAlongRH("upward",permission);

      // count the roles of this subject that some requestor role matches
      for (int j = 0; j < m_Role.length; j++){
        for (int i = 0; i < q_role.length; i++){

          if (roleHierarchy==null) {
            if (q_role[i].equals(m_Role[j]))  { 
               check++; 
               break;  
            }
          }else {
            if (q_role[i].equals(m_Role[j]))  { 
                 check++; 
                 break;  
            }
            else{
                // With downward propagation set to "precedence", the hierarchy is queried with the
                // required role first and the requestor role second. The upward branch below swaps
                // the two arguments.
                if (dpp.equals("precedence") && roleHierarchy.isAncestorOrEqual(m_Role[j],q_role[i])){
                  check++;
                  break;
                }
                else if (upp.equals("precedence") && roleHierarchy.isAncestorOrEqual(q_role[i],m_Role[j])){
                  check++;
                  break;
                }
            }
          }
        }
      }

      // Fails unless every required role found a match.
      if (check != m_Role.length) return false;
    }
    
    if (m_Group != null){
      if(requestor == null) return false;
      String[] q_group = requestor.getGroups();
      if(q_group == null){
        return false;
      }
      int check = 0;
      
      // Groups follow the same scheme, using the group hierarchy's propagation settings.
      dpp = property.getPolicyDefinition(accessReq.getAction().getName()).getPropagationPolicyAlongGH("downward",permission);
      upp = property.getPolicyDefinition(accessReq.getAction().getName()).getPropagationPolicyAlongGH("upward",permission);

      // count the groups of this subject that some requestor group matches
      for (int j = 0; j < m_Group.length; j++){
        for (int i = 0; i < q_group.length; i++){

            if (groupHierarchy==null) {
              if (q_group[i].equals(m_Group[j]))  { 
                 check++; 
                  break;  
              }
            }else{
                 if (q_group[i].equals(m_Group[j])) {
                   check++;
                   break; 
                 }
                 else{
                   if (dpp.equals("precedence") && groupHierarchy.isAncestorOrEqual(m_Group[j],q_group[i])){
                     check++;
                     break;
                   }
                   else if (upp.equals("precedence") && groupHierarchy.isAncestorOrEqual(q_group[i],m_Group[j])){
                          check++;
                          break;
                   } 
               }
           }
        }// end of for 
      }
       
      // Fails unless every required group found a match.
      if (check != m_Group.length) return false;
    }else{
      // With no group constraint, the subject matches because the uid and role checks have already
      // passed.
      return true;
    }//end of if m_Group != null
    return true;
  }
  
  Element createElement(Document doc){

    Element elem = doc.createElementNS("http://www.trl.ibm.com/projects/xml/xacl", "subject");

    // A subject with no uid, roles or groups yields null rather than an empty subject element, so
    // callers must check for null.
    if(m_Uid != null ||m_Role != null || m_Group != null){
      Element uid = null;
      Text text = null;

      if(m_Uid != null){
        uid = doc.createElementNS("http://www.trl.ibm.com/projects/xml/xacl", "uid");
        text = doc.createTextNode(m_Uid);
        uid.appendChild(text);
        if(uid != null)
          elem.appendChild(uid);
      }
    
      if(m_Role != null){
        // Each role becomes its own role element, in stored order; groups below are written the
        // same way.
        for(int i = 0; i < m_Role.length; i++){
          Element role = doc.createElementNS("http://www.trl.ibm.com/projects/xml/xacl", "role");
          text = doc.createTextNode(m_Role[i]);
          role.appendChild(text);
          if(role != null)
          elem.appendChild(role);
        }
      }

      if(m_Group != null){
        for(int i = 0; i < m_Group.length; i++){
          Element group = doc.createElementNS("http://www.trl.ibm.com/projects/xml/xacl", "group");
          text = doc.createTextNode(m_Group[i]);
          group.appendChild(text);
          if(group != null)
          elem.appendChild(group);
        }
      }
      return elem;
    }
    else{
      return null;
    }

  }
 
}// end of Subject class
