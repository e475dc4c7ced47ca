/*
 * Returns the value of one attribute looked up on the query node, wrapped as a single new text
 * node in the target document. One parameter gives a local name matched with getAttributeNode. Two
 * parameters give a namespace URI and then a local name, matched with getAttributeNodeNS. When the
 * query is itself an attribute, the lookup runs on its owner element. A missing attribute raises
 * NODE_NOT_FOUND instead of returning an empty array.
 */
package com.ibm.xml.policy.xacl.builtIn.function;

import com.ibm.xml.policy.util.Util;
import com.ibm.xml.policy.xacl.AccessRequest;
import com.ibm.xml.policy.xacl.DOMHandler;
import com.ibm.xml.policy.xacl.FunctionInterface;
import com.ibm.xml.policy.xacl.Parameter;
import com.ibm.xml.policy.xacl.XaclException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class getAttribute implements FunctionInterface
{
  public Node[] evaluate (AccessRequest accessReq,
		          Node          query,
		          Parameter[]   param,
                          DOMHandler    targetDocHandler,
		          Element       status)
    throws XaclException
  {
    String uri   = null;
    String local = null;
    Attr   attr  = null;

    // A null or empty parameter list is reported as PARAMETER_NOT_FOUND, while three or more
    // parameters are a FUNCTION_ERROR.
    if (param == null) {
      throw new XaclException(XaclException.PARAMETER_NOT_FOUND, "during evaluating getAttribute function");
    }
    if (param.length == 0) {
      throw new XaclException(XaclException.PARAMETER_NOT_FOUND, "during evaluating getAttribute function");
    }
    if (param.length != 1 && param.length != 2) {
      throw new XaclException(XaclException.FUNCTION_ERROR, "during evaluating getAttribute function");
    }

    Node[] n;
    if (param.length == 1) {
      n = param[0].evaluate(accessReq, query, targetDocHandler, status);
      local = Util.getText(n);
      // A query node that is neither an element nor an attribute leaves attr null, which ends in
      // NODE_NOT_FOUND below.
      if (query.getNodeType() == Node.ELEMENT_NODE) {
        attr = ((Element)query).getAttributeNode(local);
      } else if (query.getNodeType() == Node.ATTRIBUTE_NODE) {
        attr = ((Attr)query).getOwnerElement().getAttributeNode(local);
      }
    }

    if (param.length == 2) {
      // Parameters are evaluated in order, the first giving the namespace URI and the second the
      // local name; for example (ns, "id") reads the id attribute in namespace ns.
      n = param[0].evaluate(accessReq, query, targetDocHandler, status);
      uri = Util.getText(n);
      n = param[1].evaluate(accessReq, query, targetDocHandler, status);
      local = Util.getText(n);
      if (query.getNodeType() == Node.ELEMENT_NODE) {
        attr = ((Element)query).getAttributeNodeNS(uri, local);
      } else if (query.getNodeType() == Node.ATTRIBUTE_NODE) {
        attr = ((Attr)query).getOwnerElement().getAttributeNodeNS(uri, local);
      }
    }

    if (attr != null) {
      Node[] node = new Node[1];
      node[0] = targetDocHandler.getDocument().createTextNode(attr.getValue());
      return node;
    } else {
      // uri is assigned only on the two-parameter path, so the message echoes the arguments in the
      // form they were given, such as getAttribute(id) versus getAttribute(ns, id).
      if (uri == null) {
        throw new XaclException(XaclException.NODE_NOT_FOUND, "getAttribute" + "(" + local + ")");
      } else {
        throw new XaclException(XaclException.NODE_NOT_FOUND, "getAttribute" + "(" + uri + ", " + local + ")");
      }
    }
  }
}
