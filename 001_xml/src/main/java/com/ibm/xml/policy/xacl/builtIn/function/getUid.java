/*
 * Returns the user id of the requesting subject, either as a text node in the target document or
 * as a plain string. Both forms follow the same rule: with no subject the result is empty text
 * instead of an exception.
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

public class getUid implements FunctionInterface
{
  public Node[] evaluate (AccessRequest accessReq,
		          Node          query,
		          Parameter[]   param,
                          DOMHandler    targetDocHandler,
		          Element       status)
    throws XaclException
  {
    String uid;
    // The array always has exactly one entry, a new text node that is not inserted into the
    // document.
    Node[] node = new Node[1];
    if (accessReq.getSubject() != null) {
      uid = accessReq.getSubject().getUid();
    } else {
      uid = "";
    }
    node[0] = targetDocHandler.getDocument().createTextNode(uid);
    return node;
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
    // Follows the same rule as the DOM form, so both evaluation paths report the same uid.
    String uid;
    if (accessReq.getSubject() != null) {
      uid = accessReq.getSubject().getUid();
    } else {
      uid = "";
    }
    return uid;
  }

}
