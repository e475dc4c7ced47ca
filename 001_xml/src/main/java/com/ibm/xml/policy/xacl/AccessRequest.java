package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.net.URL;
import java.util.Vector;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents an access request in the policy.
 * Equivalent to an access_req element.
 * Only XACL Engine internal classes can access a constructor.
 */
public class AccessRequest {

    private URL m_Url;
    private String m_Type;
    private String m_Object;
    /**
     * m_ObjectElement also provides the namespace declarations used to resolve prefixes in the
     * href XPath.
     */
    private Element m_ObjectElement, m_ThisElement;
    private Subject m_Subject;
    private Action  m_Action;
    private Node m_TargetNode;

    /**
     * constructs an AccessRequest element.
     */
    AccessRequest(Element root) throws XaclException {

        m_ThisElement = root;
        Import(root);
    }

    /**
     * imports elements for an access request.
     */
    private void Import(Element root) throws XaclException {

        if (root == null)
            throw new XaclException(XaclException.ACCESSREQ_IS_NULL, "during importing the access requset");

        // DOM returns "" for a missing attribute, so a missing type fails the check below with
        // 105. Only "query" and "execute" are accepted.
        m_Type = root.getAttribute("type");
        if (m_Type == null)
            throw new XaclException(XaclException.MISSING_ACCESS_REQ_TYPE, "during importing the access requset");
        if (m_Type.equals("query") || m_Type.equals("execute"))
            ;
        else
            throw new XaclException(XaclException.MISSING_ACCESS_REQ_TYPE, "during importing the access requset");

        // HREF(x-pointer) of an object element
        Vector v = Util.getChildElementsByTagNameNS(root, "http://www.trl.ibm.com/projects/xml/xacl", "object");
        // Only the first object, subject and action child is used. Without an object, m_Object
        // stays null.
        if (v.size() > 0) {
            m_ObjectElement = (Element)v.elementAt(0);
            m_Object = m_ObjectElement.getAttribute("href");
        }
        // subject element
        v = Util.getChildElementsByTagNameNS(root, "http://www.trl.ibm.com/projects/xml/xacl", "subject");
        if (v.size() > 0) {
            // The subject and action of a request belong to no ACL, so their parent is null.
            m_Subject = new Subject((Element)v.elementAt(0), null);
        }
        // action element
        v = Util.getChildElementsByTagNameNS(root, "http://www.trl.ibm.com/projects/xml/xacl", "action");
        if (v.size() > 0) {
            m_Action = new Action((Element)v.elementAt(0), null);
        }
    }

    /**
     * resolves an object XPath and gets a target node for authorization.
     */

    void setTargetDocumentHandler(DOMHandler doc) throws XaclException {

        NodeList nodeList = null;
        try {
            // The XPath is evaluated with the document element as context, and prefixes are
            // resolved against the object element. Any failure during evaluation is reported as
            // 201.
            nodeList = XPathAPI.selectNodeList(doc.getDocument().getDocumentElement(), m_Object, m_ObjectElement);
        } catch (Exception ex) {
            throw new XaclException(XaclException.NODE_NOT_FOUND, "while importing the access request (" + m_Object + ")");
        }

        if (nodeList == null)
            throw new XaclException(XaclException.REQUESTED_OBJECT_IS_NULL,
                                    "(" + m_Object + ")");
        // The object must select exactly one node: none raises 204, several raise 205.
        if (nodeList.getLength() == 0)
            throw new XaclException(XaclException.REQUESTED_OBJECT_IS_NULL,
                                    "(" + m_Object + ")");
        else if (nodeList.getLength() != 1)
            throw new XaclException(XaclException.REQUESTED_OBJECT_IS_NOT_UNIQUE, 
                                    "(" + m_Object + ")");
        m_TargetNode = nodeList.item(0);
        // Only element and attribute targets are accepted. Anything else raises 207.
        if (m_TargetNode.getNodeType() != Node.ELEMENT_NODE
            && m_TargetNode.getNodeType() != Node.ATTRIBUTE_NODE)
            throw new XaclException(XaclException.REQUESTED_OBJECT_IS_UNSUPPORTED, 
                                    "("+m_Object+")");

        // XPath to a namespace node is not allowed.
        // These are excluded, since namespace nodes are internally attribute nodes.
        if (m_TargetNode.getNodeType() == Node.ATTRIBUTE_NODE
            && (((Attr)m_TargetNode).getName().equals("xmlns")
                || ((Attr)m_TargetNode).getName().startsWith("xmlns:")))
            throw new XaclException(XaclException.REQUESTED_OBJECT_IS_XMLNS, 
                                    "("+m_Object+")");
    }

    public String getType() {
        return m_Type;
    }

    public String getObject() {
        return m_Object;
    }


    /**
     * Gets an XPath for the target node, which is the object XPath
     * of the access request.
     */
    public String getTargetNodeXPath() {
        // This returns the href as written, not a path rebuilt from the target node.
        return m_Object;
    }

    /**
     * gets the subject element.
     */
    public Subject getSubject() {
        return m_Subject;
    }

    public Node getTargetNode() {
        return m_TargetNode;
    }

    /**
     * Gets the action element of the access request.
     */
    public Action getAction() {
        return m_Action;
    }

    /**
     * get the original DOM element.
     */
    public Element getElement() {
        return m_ThisElement;
    }

	//------------------------------------------------------------
	// Conversion Methods
	//------------------------------------------------------------

    /**
     * Creates an equivalent DOM element using the document passed
     * as the parameter.
     */
    Element createElement(Document doc) {

        // Only "xmlns:"-prefixed declarations are copied, so prefixes used in href still resolve
        // in the copy. A default xmlns declaration is not copied.
        Element object = doc.createElementNS("http://www.trl.ibm.com/projects/xml/xacl" ,"object");
        object.setAttribute("href", m_Object);
        // namespace attributes should be copied if exists
        NamedNodeMap attrs = m_ObjectElement.getAttributes();
        Attr attr;
        for (int i = 0; i  < attrs.getLength(); i++) {
            attr = (Attr) attrs.item(i);
            if (attr.getName().startsWith("xmlns:"))
                object.setAttribute(attr.getName(), attr.getNodeValue());
        }
        // The object element is appended first, so it is always the first child, followed by
        // subject and action when present.
        Element elem = doc.createElementNS("http://www.trl.ibm.com/projects/xml/xacl", "access_req");

        elem.setAttribute("type", m_Type);
        elem.appendChild(object);

        if (m_Subject != null)
            elem.appendChild(m_Subject.createElement(doc));
        if (m_Action != null)
            elem.appendChild(m_Action.createElement(doc));
        // namespace attributes should be copied if exists
        attrs = m_ThisElement.getAttributes();
        for (int i = 0; i  < attrs.getLength(); i++) {
            attr = (Attr) attrs.item(i);
            if (attr.getName().startsWith("xmlns:"))
                elem.setAttribute(attr.getName(), attr.getNodeValue());
        }

        return elem;
    }
}
