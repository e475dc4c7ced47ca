package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents a condition element in the policy.
 * Each condition can contain other conditions and predicates.
 *
 * Condition tags are nested like as follows.
 *
 *   <condition operation = "[and | or | not]">
 *   <condition operation = "[and | or | not]">
 *   <condition operation = "[and | or | not]">
 *   ...
 */
class Condition {

    private Condition m_Condition[];
    private Predicate m_Predicate[];

    /**
     * Any other or missing operation value maps to c_OP_NONE. Import accepts it, but evaluate
     * rejects it with 301.
     */
    final static int c_OP_AND = 0;
    final static int c_OP_OR  = 1;
    final static int c_OP_NOT = 2;
    final static int c_OP_NONE = 3;

    private int m_operation;

    /**
     * construnts a condition element.
     */
    Condition(Element element) throws XaclException {
        Import(element);
    }

    /**
     * imports a condition element.
     */
    private void Import(Element elem) throws XaclException {

        int size;

        // operation
        String operation = elem.getAttribute("operation");
        if (operation.equals("and"))
            m_operation = c_OP_AND;
        else if (operation.equals("or"))
            m_operation = c_OP_OR;
        else if (operation.equals("not"))
            m_operation = c_OP_NOT;
        else
            m_operation = c_OP_NONE;

        // sub conditions
        Vector v = Util.getChildElementsByTagNameNS(elem, "http://www.trl.ibm.com/projects/xml/xacl", "condition");
        size = v.size();
        // m_Condition is always an array, possibly empty. m_Predicate stays null when there are no
        // predicates.
        m_Condition = new Condition[size];
        for (int i=0; i < size; i++) {
            m_Condition[i] = new Condition((Element)v.elementAt(i));
        }

        // predicates
        v = Util.getChildElementsByTagNameNS(elem, "http://www.trl.ibm.com/projects/xml/xacl", "predicate");
        size = v.size();
        if (size > 0)
            m_Predicate = new Predicate[size];
        for (int i=0; i < size; i++) {
            m_Predicate[i] = new Predicate((Element)v.elementAt(i));
        }

        //integrity check
        if (m_Condition != null && m_Predicate != null)
            size = m_Condition.length + m_Predicate.length;
        else if (m_Condition != null && m_Predicate == null)
            size = m_Condition.length;
        else if (m_Condition == null && m_Predicate != null)
            size = m_Predicate.length;
        else
            size = 0;

        // A condition needs at least one sub condition or predicate, and a NOT needs exactly one.
        if (size == 0)
            throw new XaclException(XaclException.CONDITION_LOGIC_ERROR, "during importing a condition (NULL CONDITION)");
        if (m_operation == c_OP_NOT && size != 1)
            throw new XaclException(XaclException.CONDITION_LOGIC_ERROR, "during importing a NOT condition");
    }

    /**
     * performs an evaluation of this conditional element
     * using the semantics of the specified logical operation.
     */
    boolean evaluate(AccessRequest req,
                     Node node,
                     DOMHandler docHandler,
                     Element policy)
    throws XaclException {

        int i;

        // AND
        if (m_operation == c_OP_AND) {
            // recursively evaluates its sub conditions
            if (m_Condition != null) {
                // AND stops at the first false. Sub conditions are evaluated before predicates.
                for (i=0; i < m_Condition.length; i++)
                    if (!m_Condition[i].evaluate(req, node, docHandler, policy))
                        return false;
            }
            // evaluates the predicates if exist
            if (m_Predicate != null) {
                for (i=0; i < m_Predicate.length; i++)
                    if (!m_Predicate[i].evaluate(req, node, docHandler, policy))
                        return false;
                return true;
            } else
                return true;
        }

        // OR
        if (m_operation == c_OP_OR) {
            // evaluates a predicate if exist
            if (m_Predicate != null) {
                // OR tries predicates before sub conditions, and the first true one wins.
                for (i=0; i < m_Predicate.length; i++) {
                    if (m_Predicate[i].evaluate(req, node, docHandler, policy)) {
                        return true;
                    }
                }
            }
            // recursively evaluates its sub condition (if exists)
            if (m_Condition != null) {
                for (i=0; i < m_Condition.length; i++)
                    if (m_Condition[i].evaluate(req, node, docHandler, policy))
                        return true;
                return false;
            } else
                return false;
        }

        // NOT
        if (m_operation == c_OP_NOT) {
            // Import guarantees a NOT has exactly one child, so index 0 is that child.
            if (m_Predicate != null) {
                return !m_Predicate[0].evaluate(req, node, docHandler, policy);
            } else if (m_Condition != null) {
                return !m_Condition[0].evaluate(req, node, docHandler, policy);
            } else 
                return false;
        }

        // The message carries the numeric code, 3.
        if (m_operation == c_OP_NONE)
            throw new XaclException(XaclException.CONDITION_LOGIC_ERROR, "("+m_operation+")");

        return false;
    }
}
