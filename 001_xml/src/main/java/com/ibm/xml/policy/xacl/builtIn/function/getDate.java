/*
 * Supplies the current time, as formatted by XaclDateFormat.getCurrentTime, to policy expressions,
 * and ignores every argument.
 */
package com.ibm.xml.policy.xacl.builtIn.function;

import com.ibm.xml.policy.xacl.AccessRequest;
import com.ibm.xml.policy.xacl.DOMHandler;
import com.ibm.xml.policy.xacl.FunctionInterface;
import com.ibm.xml.policy.xacl.Parameter;
import com.ibm.xml.policy.xacl.XaclDateFormat;
import com.ibm.xml.policy.xacl.XaclException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;

public class getDate implements FunctionInterface
{
  public Node[] evaluate (AccessRequest accessReq,
		          Node          query,
		          Parameter[]   param,
                          DOMHandler    targetDocHandler,
		          Element       status)
    throws XaclException
  {
    // The DOM form wraps the time string in a new text node of the target document, so callers
    // receive a one-element node array.
    String time = XaclDateFormat.getCurrentTime() ;
    Node[] node = new Node[1];
    node[0] = targetDocHandler.getDocument().createTextNode(time);
    return node;
  }

  /**
   * This string-based variant takes SAX-style arguments, ignores all of them and returns the same
   * time text directly.
   */
  public String evaluate (AccessRequest accessReq,
		          String        query,
		          Parameter[]   param,
	                  String        uri,
		          String        local,
		          String        qname,
		          Attributes    atts)
    throws XaclException
  {
    return XaclDateFormat.getCurrentTime() ;
  }

}
