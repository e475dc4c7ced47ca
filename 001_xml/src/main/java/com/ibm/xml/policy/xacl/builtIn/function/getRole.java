/*
 * Exposes the roles of the requesting subject as XACL role elements, one per role, each created in
 * the target document and holding the role name as text. A request with no subject yields an empty
 * array rather than an error. Only the DOM form is supported, and the string form always throws
 * UNSUPPORTED_FUNCTION.
 */
package com.ibm.xml.policy.xacl.builtIn.function;

import com.ibm.xml.policy.xacl.AccessRequest;
import com.ibm.xml.policy.xacl.DOMHandler;
import com.ibm.xml.policy.xacl.FunctionInterface;
import com.ibm.xml.policy.xacl.Parameter;
import com.ibm.xml.policy.xacl.XaclException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;

public class getRole implements FunctionInterface
{
  public Node[] evaluate (AccessRequest accessReq,
		          Node          query,
		          Parameter[]   param,
                          DOMHandler    targetDocHandler,
		          Element       status)
    throws XaclException
  {
    String[] role;
    if (accessReq.getSubject() != null) {
      role = accessReq.getSubject().getRoles();
    } else {
      role = new String[0];
    }
    // Elements are built in role order, so roles {admin, user} give two role elements with the
    // texts admin and user. They are created but never attached to the document tree.
    Element[] elem = new Element[role.length];
    for (int i=0;i<role.length;i++) {
      elem[i] = targetDocHandler.getDocument().createElementNS("http://www.trl.ibm.com/projects/xml/xacl", "role");
      elem[i].appendChild(targetDocHandler.getDocument().createTextNode(role[i]));
    }
    return elem;
  }

  public String evaluate (AccessRequest accessReq,
		          String        query,
		          Parameter[]   param,
	                  String        uri,
		          String        local,
		          String        qname,
		          Attributes    atts)
    throws XaclException
  {
    throw new XaclException(XaclException.UNSUPPORTED_FUNCTION, "getRole");
  }

}
