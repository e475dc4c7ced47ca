/*
 * Holds one access decision for a single target node: the permission string, the node and its
 * XPath, a precedence value, any provisional actions and the ACLs that produced it. Package code
 * fills it through the setters. createElement turns it into a decision element with one child per
 * provisional action, and debug gives a one-line text form.
 */
package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Representation for an access decision.
* Note that a decision includes zero or more provisional actions.
*/

public class Decision {
  /**
   * Starts at 0. It is set by package code and shown by debug, but cloneDecision does not carry it
   * over.
   */
  private int m_Precedence = 0;
  private Node m_TargetNode = null;
  private String m_TargetNodeXPath = null;
  private String m_Permission = null;
  /**
   * Null when the decision carries no provisional actions; createElement then writes no child
   * elements.
   */
  private ProvisionalAction[] m_PAction = null;
  private boolean m_IsDefaultPolicyApplied;
  private String m_OriginalAclMadeThisDecision;
  /**
   * Holds ACL identifiers as Strings, since getOriginatingAcls casts each element to String.
   */
  private Vector m_AclsMadeThisDecision;
  
  Decision() {
    m_TargetNode = null;
    m_Permission = null;
    m_PAction = null;
    m_IsDefaultPolicyApplied = false;
    m_OriginalAclMadeThisDecision = null;
    m_AclsMadeThisDecision = new Vector();
  }
  
  /**
   * The clone shares the target node and the provisional action array with this decision. Its
   * precedence is 0, its XPath is null and its ACL list is the fresh empty Vector from the
   * constructor.
   */
  Decision cloneDecision() {
    Decision new_decision = new Decision();
    new_decision.setTargetNode(m_TargetNode);
    new_decision.setPermission(getPermission());
    new_decision.setProvisionalActions(getProvisionalActions());
    new_decision.m_IsDefaultPolicyApplied = m_IsDefaultPolicyApplied;
    new_decision.m_OriginalAclMadeThisDecision = m_OriginalAclMadeThisDecision;
    return new_decision;
  }
  
  public String getPermission() { return m_Permission; }
  void setPermission(String permission) { m_Permission = permission; }
  
  public ProvisionalAction[] getProvisionalActions() { return m_PAction; }
  void setProvisionalActions(ProvisionalAction[] pa) { m_PAction = pa; }
  
  public Node getTargetNode() { return m_TargetNode; }
  void setTargetNode(Node targetNode) { m_TargetNode = targetNode; }
  public String getTargetNodeXPath() { return m_TargetNodeXPath; }
  void setTargetNodeXPath(String xpath) { m_TargetNodeXPath = xpath; }
  
  int getPrecedenceValue() { return m_Precedence; }
  void setPrecedenceValue(int precedence) { m_Precedence = precedence; }
  
  /**
  * Return <CODE>true</CODE> if the decision was made by the default policy
  * of the resource.
  */
  public boolean isDefaultPolicyApplied() { return m_IsDefaultPolicyApplied; }
  void setIsDefaultPolicyApplied(boolean applied) { m_IsDefaultPolicyApplied = applied; }
  
  /**
  * Return the identifier of the ACL that made this decision in its original form.
  */
  String getOriginatingAcl() { return m_OriginalAclMadeThisDecision; }
  void setOriginatingAcl(String id) { m_OriginalAclMadeThisDecision = id; }
  /**
  * @exclude
  */
  public String[] getOriginatingAcls() {
    // An empty list yields null rather than a zero-length array; with two ACL ids the result is a
    // two-element array in list order.
    if (m_AclsMadeThisDecision.size() > 0) {
      String[] acls = new String[m_AclsMadeThisDecision.size()];
      for (int i = 0; i < m_AclsMadeThisDecision.size(); i++) {
        acls[i] = (String)m_AclsMadeThisDecision.elementAt(i);
      }
      return acls;
    }
    return null;
  }
  void setOriginatingAcls(Vector vec) { m_AclsMadeThisDecision = vec; }
  
  String debug() {
    // The XPath here is computed from the node itself, so a decision granting a node at precedence
    // 2 prints as (that node's XPath,grant,2).
    return "(" + Util.makeXPath(m_TargetNode) + "," + m_Permission + "," + m_Precedence + ")";
  }
  
  Element createElement(Document doc) {
    // The href attribute takes the XPath given to setTargetNodeXPath, not one derived from the
    // node. Provisional actions follow as children in array order.
    Element elem = doc.createElementNS("http://www.trl.ibm.com/projects/xml/xacl", "decision");
    elem.setAttribute("permission", getPermission());
    elem.setAttribute("href", getTargetNodeXPath());
    ProvisionalAction[] pa = getProvisionalActions();
    if (pa != null) {
      for (int i = 0; i < pa.length; i++)
        elem.appendChild(pa[i].createElement(doc));
    }
    return elem;
  }
}
