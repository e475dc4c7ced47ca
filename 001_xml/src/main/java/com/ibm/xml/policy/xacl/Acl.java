package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents <acl> elements in the policy.
 * An instance is available as one that contains 
 * information about subjects, actions and a condition.
 * 
 * An ACL is a part of a rule which contains subject and
 * action information.
 */
class Acl {

    private Rule m_Rule;
    private Subject m_Subject[];
    private int m_Precedence;
    private Action m_Action[];
    private Condition m_Condition;
    private String m_Id;

    /**
     * constructs an ACL.
     */
    Acl(Element root, Rule parent) throws XaclException {
        // The rule must be set before Import, because Import reads the rule's precedence and
        // registers actions with the rule.
        m_Rule = parent;
        Import(root);
    }

    /**
     * gets the rule whith this ACL belongs to.
     */
    Rule getRule() {
        return m_Rule;
    }

    /**
     * gets the precedence level of the ACL.
     */
    int getPrecedenceValue() {
        return m_Precedence;
    }

    Subject[] getSubjects() {
        return m_Subject;
    }

    Action[] getActions() {
        return m_Action;
    }

    /**
     * imports an acl element.
     */
    private void Import(Element root) throws XaclException {

        // The id is "" when absent. Only a non-empty id is recorded as the originating ACL of a
        // decision.
        m_Id = root.getAttribute("id");

        // precedence set within the ACL element   
        if (root.getAttribute("precedence") != null && !(root.getAttribute("precedence")).equals(""))
            m_Precedence = new Integer(root.getAttribute("precedence")).intValue();
        // precedence inherited from the parent rule element
        else
            m_Precedence = m_Rule.getPrecedenceValue();

        // Subjects
        Vector v = Util.getChildElementsByTagNameNS(root, "http://www.trl.ibm.com/projects/xml/xacl", "subject");
        int l = v.size();
        // m_Subject stays null when there are no subjects, and standard_query treats null as
        // matching any requester. m_Action is always an array, possibly empty.
        if (l > 0)
            m_Subject = new Subject[l];
        for (int i = 0; i < l; i++)
            m_Subject[i] = new Subject((Element)v.elementAt(i), this);

        // Actions
        v = Util.getChildElementsByTagNameNS(root, "http://www.trl.ibm.com/projects/xml/xacl", "action");
        l = v.size();
        m_Action = new Action[l];
        // Action names must be unique within an ACL. A duplicate raises 212 before any action is
        // registered with the rule.
        for (int i=0; i < l; i++)
            m_Action[i] = new Action((Element)v.elementAt(i), this);

        // checks duplication of actions
        for (int i=0; i < l; i++)
            for (int j=i+1; j < l; j++)
                if ((m_Action[i].getName()).equals(m_Action[j].getName()))
                    throw new XaclException(XaclException.ACTION_REPEATED, null);

        // generates an action-acl table in the parent rule
        for (int i=0; i < l; i++)
            m_Rule.putAcl(m_Action[i].getName(), this);

        // condition (optional)
        v = Util.getChildElementsByTagNameNS(root, "http://www.trl.ibm.com/projects/xml/xacl", "condition");
        // Only the first condition child is used.
        if (v.size() > 0)
            m_Condition = new Condition((Element)v.elementAt(0));
    }

    /**
     * performs an authorization for a standard access request.
     */
    void standard_query(AccessRequest req, Node node, DecisionList dlist,
                        DOMHandler docHandler, Element policy,
                        Hierarchy roles,
                        Hierarchy groups)
    throws XaclException {

        boolean result = false;
        boolean subj_result = false;
        boolean cond_result = false;

        //only subject element part evaluated at first
        if (m_Subject != null) {
            // Subjects are ORed: the first match is enough.
            for (int i=0; i < m_Subject.length; i++) {
                if (m_Subject[i].evaluate(req, roles, groups)) {
                    subj_result = true;
                    break;
                }
            }
        } else
            subj_result = true;

        //evaluates the condition element part
        if (subj_result) {

            if (m_Condition != null) {
                if (m_Condition.evaluate(req, node, docHandler, policy)) {
                    cond_result = true;
                }
            }

            // The result is true only when the subject check passed (or there are no subjects) and
            // the condition held (or there is none).
            if (m_Subject != null && m_Condition != null) {
                if (cond_result && subj_result)
                    result = true;
            } else if (m_Subject != null && m_Condition == null) {
                if (subj_result)
                    result = true;
            } else if (m_Subject == null && m_Condition != null) {
                if (cond_result)
                    result = true;
            } else {
                result = true;
            }
        } else {
            result = false;
        }

        if (result) {
            for (int i=0; i < m_Action.length; i++) {
                // Action names are unique, so each call adds at most one decision per ACL. The
                // request must carry an action.
                if ((m_Action[i].getName()).equals(req.getAction().getName())) {
                    // creates a decision instance
                    Decision dec = new Decision();
                    dec.setTargetNode(node);
                    // This is the ACL's own precedence, or the rule's if the ACL sets none.
                    dec.setPrecedenceValue(getPrecedenceValue());
                    dec.setPermission(m_Action[i].getPermission());
                    dec.setProvisionalActions(m_Action[i].getProvisionalActions());
                    // originating acl
                    if (m_Id != null && !m_Id.equals(""))
                        dec.setOriginatingAcl(m_Id);
                    dlist.addElement(dec);
                }
            }
        }
    }
}
