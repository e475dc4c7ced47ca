package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Represents an action element in the policy.
 * Only XACL Engine internal classes can access a constructor.
 * 
 * Each name must be unique within each ACL element.
 * An action is defined as: <action name="str" permission="str">...</action>
 * The permission attribute is optional.
 */

public class Action {

    private Acl m_Acl;
    private String m_Name;
    private String m_Permission;
    private Parameter m_Parameter[];
    private ProvisionalAction m_PAction[];
    private Element m_ThisElement;

    /**
     * constructs an action element.
     */
    Action(Element root, Acl parent) throws XaclException {
        // The parent is null for actions that belong to an access request.
        m_Acl = parent;
        m_ThisElement = root;
        Import(root);
    }

    /**
     * gets the name of the action.
     */
     public String getName() {
        // This is "" when the element has no name attribute.
        return m_Name;
    }

    /**
     * gets the parameters of the action.
     */
    public Parameter[] getParameters() {
        return m_Parameter;
    }

/**
 *  the following methods are for XACL engine internal use.
 */

    void setPermission(String str) {
        m_Permission = str;
    }

    void setProvisionalActions(ProvisionalAction pa[]) {
        m_PAction = pa;
    }

    String getPermission() {
        return m_Permission;
    }

    ProvisionalAction[] getProvisionalActions() {
        return m_PAction;
    }

    /**
     * imports an action element.
     */
    private void Import(Element root) throws XaclException {

        // name attribute
        m_Name = root.getAttribute("name");
        // permission attribute (optional)
        m_Permission = root.getAttribute("permission");

        // parameters(optional)
        Vector v = Util.getChildElementsByTagNameNS(root, "http://www.trl.ibm.com/projects/xml/xacl", "parameter");
        int l = v.size();
        // Parameters and provisional actions are always arrays after import, empty when absent.
        m_Parameter = new Parameter[l];
        for (int i = 0; i < l; i++)
            m_Parameter[i] = new Parameter((Element)v.elementAt(i));

        // provisional action(optional)
        v = Util.getChildElementsByTagNameNS(root, "http://www.trl.ibm.com/projects/xml/xacl", "provisional_action");
        l = v.size();
        m_PAction = new ProvisionalAction[l];
        for (int i = 0; i < l; i++)
            m_PAction[i] = new ProvisionalAction((Element)v.elementAt(i));
    }

    /**
     * creates a DOM action element using a specified DOM document.
     * 
     */
    Element createElement(Document doc) {

        Element elem = doc.createElementNS("http://www.trl.ibm.com/projects/xml/xacl", "action");

        // name
        elem.setAttribute("name", m_Name);
        // permission
        if (m_Permission != null && !m_Permission.equals(""))
            elem.setAttribute("permission", m_Permission);
        // parameters
        if (m_Parameter != null) {
            for (int i = 0; i < m_Parameter.length; i++) {
                Element p = m_Parameter[i].getElement();
                // Nodes from another document cannot be appended directly, so parameters are
                // deep-imported into doc.
                elem.appendChild(doc.importNode(p, true));
            }
        }
        // provisional actions
        if (m_PAction != null) {
            for (int i = 0; i < m_PAction.length; i++) {
                // Provisional actions are rebuilt through their own createElement, and null
                // results are skipped.
                Element a = m_PAction[i].createElement(doc);
                if (a != null)
                    elem.appendChild(a);
            }
        }
        // namespace attributes should be copied if exists
        NamedNodeMap attrs = m_ThisElement.getAttributes();
        // Only "xmlns:"-prefixed declarations are carried over, not a default xmlns.
        for (int i = 0; i  < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if (attr.getName().startsWith("xmlns:"))
                elem.setAttribute(attr.getName(), attr.getNodeValue());
        }

        return elem;
    }
}
