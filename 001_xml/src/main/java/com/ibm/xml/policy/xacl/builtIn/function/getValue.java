/*
 * Evaluates its first parameter to an XPath expression, selects nodes with it relative to the
 * query node, and returns the value of the single match. More than one match raises
 * NODE_IS_NOT_UNIQUE. No match raises NODE_NOT_FOUND, and so does any exception from the XPath
 * evaluation. An element match yields its direct text-node children, while any other match is
 * returned itself. Only the DOM form is supported.
 */
package com.ibm.xml.policy.xacl.builtIn.function;

import com.ibm.xml.policy.util.Util;
import com.ibm.xml.policy.xacl.AccessRequest;
import com.ibm.xml.policy.xacl.DOMHandler;
import com.ibm.xml.policy.xacl.FunctionInterface;
import com.ibm.xml.policy.xacl.Parameter;
import com.ibm.xml.policy.xacl.XaclException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;

public class getValue implements FunctionInterface
{
  public Node[] evaluate (AccessRequest accessReq,
		          Node          query,
		          Parameter[]   param,
                          DOMHandler    targetDocHandler,
		          Element       status)
    throws XaclException
  {
    Node[] n;
    String xpath;
    int size;

    if (param == null) {
      throw new XaclException(XaclException.PARAMETER_NOT_FOUND, "during evaluating getValue function");
    }
    if (param.length == 0) {
      throw new XaclException(XaclException.PARAMETER_NOT_FOUND, "during evaluating getValue function");
    }

    n = param[0].evaluate(accessReq, query, targetDocHandler, status);
    xpath = Util.getText(n);

    NodeList nl;
    try {
      // The first parameter's element is passed as the namespace node, so prefixes in the
      // expression resolve against the declarations in scope at that element.
      nl = XPathAPI.selectNodeList(query, xpath, param[0].getElement());
    } catch (Exception e) {
      throw new XaclException(XaclException.NODE_NOT_FOUND, "while evaluating getValue function (" + xpath + ")");
    } 
    if (nl.getLength() == 0) {
      throw new XaclException(XaclException.NODE_NOT_FOUND, "during evaluating geValue function (" + xpath + ")");
    }
    if (nl.getLength() != 1) {
      throw new XaclException(XaclException.NODE_IS_NOT_UNIQUE, "during evaluating getValue function (" + xpath + ")");
    }

    Node[] node;
    // Two passes are needed: the first counts text children to size the array and the second fills
    // it. For example, <a>x<b/>y</a> returns the text nodes x and y, and an element with no text
    // children returns an empty array. The returned nodes are the document's own children.
    if (nl.item(0).getNodeType() == Node.ELEMENT_NODE) {
      size = 0;
      nl = nl.item(0).getChildNodes();
      for (int i=0;i<nl.getLength();i++) {
        if (nl.item(i).getNodeType() == Node.TEXT_NODE) {
          size++;
        }
      }
      node = new Node[size];
      int j = 0;
      for (int i=0;i<nl.getLength();i++) {
        if (nl.item(i).getNodeType() == Node.TEXT_NODE) {
          node[j] = nl.item(i);
          j++;
        }
      }
      return node;
    } else {
      node = new Node[1];
      node[0] = nl.item(0);
      // For a non-element match, such as an attribute, the node's value is overwritten in place
      // with the text Util.getText produces from it before the node is returned.
      String str = Util.getText(node);
      node[0].setNodeValue(str);
      return node;
    }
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
    throw new XaclException(XaclException.UNSUPPORTED_FUNCTION, "getValue");
  }
}
