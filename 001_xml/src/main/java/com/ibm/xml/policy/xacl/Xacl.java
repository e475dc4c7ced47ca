/*
 * Holds one access-control entry parsed from a policy element: its id, a numeric precedence, the
 * href XPath expressions of its object children and the rules built from its rule children.
 * Construction only reads the policy element, and setTargetDocumentHandler must run later to
 * resolve every href against a target document. That call also registers this entry with the
 * owning Policy for each selected node. standard_query then passes a request to each rule in
 * document order, so all of them may add to the shared DecisionList.
 */
package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Vector;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Xacl {
    private Policy m_Policy;
    /**
     * Built once in Import, one Rule per rule child, each holding a back-reference to this entry.
     */
    private Rule[] m_Rule;
    /**
     * Parallel to m_ObjectVector: entry i is the href of object element i, or "" when that element
     * has no href.
     */
    private String[] m_ObjectHref;
    /**
     * Flattened nodes selected by all hrefs, filled by setTargetDocumentHandler; m_TargetNodeSize
     * always equals its length.
     */
    private Node[] m_TargetNode;
    private int m_TargetNodeSize;
    private Vector m_ObjectVector;

    private String m_Id;
    /**
     * Read from the precedence attribute, defaulting to 0; exposed through getPrecedenceValue.
     */
    private int m_Precedence;

    Xacl(Element elem, Policy policy)
        throws XaclException {
        m_Policy = policy;

        Import(elem);
    }

    Policy getPolicy() {
        return m_Policy;
    }

    Rule[] getRules() {
        return m_Rule;
    }
    
    int getPrecedenceValue(){
        return m_Precedence;
    }

    private void Import(Element elem)
        throws XaclException {
        m_Id = elem.getAttribute("id");

        // A missing or empty precedence attribute gives 0, and any other text must parse as a
        // decimal int, so precedence="3" gives 3 while precedence="high" throws
        // NumberFormatException out of the constructor.
        if (elem.getAttribute("precedence") == null
            || elem.getAttribute("precedence").equals(""))
            m_Precedence = 0;
        else
            m_Precedence = (new Integer(elem.getAttribute("precedence")))
                               .intValue();

        // Only direct children in the xacl namespace are taken, and the Vector is kept because
        // setTargetDocumentHandler later uses each object element as the namespace context of its
        // own href.
        m_ObjectVector =
            Util.getChildElementsByTagNameNS(
                elem,
                "http://www.trl.ibm.com/projects/xml/xacl",
                "object");

        int objNum = m_ObjectVector.size();
        m_ObjectHref = new String[objNum];
        int i;

        for (i = 0; i < objNum; ++i) {
            m_ObjectHref[i] =
                ((Element) m_ObjectVector.elementAt(i)).getAttribute(
                    "href");
        }

        Vector vec =
            Util.getChildElementsByTagNameNS(
                elem,
                "http://www.trl.ibm.com/projects/xml/xacl",
                "rule");
        int xaclRuleNum = vec.size();
        m_Rule = new Rule[xaclRuleNum];

        for (i = 0; i < xaclRuleNum; ++i) {
            // Rules are built after the hrefs are read, each given this entry so it can reach back
            // into it.
            m_Rule[i] = new Rule((Element) vec.elementAt(i), this);
        }
    }

    /**
     * Replaces any earlier target nodes rather than adding to them, but the nodes are registered
     * with the Policy again through putXacl on every call.
     */
    void setTargetDocumentHandler(DOMHandler targetDocHandler)
        throws XaclException {
        int nodeNum = 0;
        int count = 0;
        NodeList[] targetNodeList = new NodeList[m_ObjectHref.length];

        for (int i = 0; i < m_ObjectHref.length; ++i) {
            try {
                // The object element is the namespace node, so prefixes in the href resolve
                // against the declarations in scope at that object element in the policy document;
                // any evaluation failure is rethrown as NODE_NOT_FOUND naming the href.
                targetNodeList[i] =
                    XPathAPI.selectNodeList(
                        targetDocHandler.getDocument(),
                        m_ObjectHref[i],
                        (Element) m_ObjectVector.elementAt(i));
            } catch (Exception e) {
                throw new XaclException(
                    XaclException.NODE_NOT_FOUND,
                    "while importing the policy (" + m_ObjectHref[i] + ")");
            }

            // Every selected node must be an element or an attribute; text, comment or other nodes
            // abort the whole call with OBJECT_IS_UNSUPPORTED.
            for (int j = 0; j < targetNodeList[i].getLength(); ++j) {
                if ((targetNodeList[i].item(j).getNodeType() != Node.ELEMENT_NODE)
                    && (targetNodeList[i].item(j).getNodeType() != Node.ATTRIBUTE_NODE)) {
                    throw new XaclException(
                        XaclException.OBJECT_IS_UNSUPPORTED,
                        "(" + m_ObjectHref[i] + ")");
                } else if (targetNodeList[i].item(j).getNodeType() == Node.ATTRIBUTE_NODE) {
                    Attr attr = (Attr) targetNodeList[i].item(j);

                    // Namespace declarations such as xmlns or xmlns:p are refused even though they
                    // are attribute nodes.
                    if ((attr.getName().equals("xmlns"))
                        || (attr.getName().startsWith("xmlns:"))) {
                        throw new XaclException(
                            XaclException.OBJECT_IS_XMLNS,
                            "(" + m_ObjectHref[i] + ")");
                    }
                }
            }

            if (targetNodeList[i] == null) {
                throw new XaclException(
                    XaclException.NODE_NOT_FOUND,
                    "while importing the policy (" + m_ObjectHref[i] + ")");
            }

            nodeNum += targetNodeList[i].getLength();
        }

        // Sized from the summed lengths, so for two hrefs selecting 2 and 3 nodes nodeNum is 5,
        // and count puts the second list at indices 2 to 4.
        m_TargetNode = new Node[nodeNum];

        for (int i = 0; i < m_ObjectHref.length; ++i) {
            if (targetNodeList[i] != null) {
                for (int j = 0; j < targetNodeList[i].getLength(); ++j) {
                    m_TargetNode[count + j] = targetNodeList[i].item(j);
                }

                count += targetNodeList[i].getLength();
            }
        }

        m_TargetNodeSize = nodeNum;

        // A node selected by two hrefs appears twice here and is passed to putXacl twice.
        for (int i = 0; i < m_TargetNodeSize; ++i) {
            m_Policy.putXacl(m_TargetNode[i], this);
        }
    }

    /**
     * Adds nothing of its own and returns nothing; the rules' contributions reach the caller only
     * through decisionList and status.
     */
    void standard_query(
        AccessRequest accessReq,
        Node query,
        DecisionList decisionList,
        DOMHandler targetDocHandler,
        Element status,
        Hierarchy roleHierarchy,
        Hierarchy groupHierarchy)
        throws XaclException {
        for (int i = 0; i < m_Rule.length; ++i) {
            m_Rule[i].standard_query(
                accessReq,
                query,
                decisionList,
                targetDocHandler,
                status,
                roleHierarchy,
                groupHierarchy);
        }
    }
}
