package com.ibm.xml.policy.xacl.builtIn.predicate;

import com.ibm.xml.policy.util.Util;
import com.ibm.xml.policy.xacl.AccessRequest;
import com.ibm.xml.policy.xacl.DOMHandler;
import com.ibm.xml.policy.xacl.Parameter;
import com.ibm.xml.policy.xacl.PredicateInterface;
import com.ibm.xml.policy.xacl.XaclException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This predicate function compares two integers.
 */
public class compareInt implements PredicateInterface
{
  /**
   * Takes three parameters: an operator, then two integers. A wrong count returns false rather
   * than throwing.
   */
  public boolean evaluate (AccessRequest accessReq,
		           Node          query,
		           Parameter[]   param,
                           DOMHandler    targetDocHandler,
		           Element       status)
    throws XaclException
  {
    if (param == null) {
      return false;
    }
    if (param.length != 3) {
      return false;
    }

    String op = Util.getText(param[0].evaluate(accessReq, query, targetDocHandler, status));
    String str1 = Util.getText(param[1].evaluate(accessReq, query, targetDocHandler, status));
    String str2 = Util.getText(param[2].evaluate(accessReq, query, targetDocHandler, status));
    // A missing (empty) value is null. Other text that is not a decimal int, such as "12a", " 5" or
    // a value beyond the int range, makes the constructor throw NumberFormatException. That
    // exception leaves this method as it is, not as an XaclException.
    Integer a = str1.equals("") ? null : new Integer(str1);
    Integer b = str2.equals("") ? null : new Integer(str2);
    if (a == null && b == null) {
      return false;
    } 
    if ((a == null && b != null) || a != null && b == null) {
      if (op.equals("neq")) {
        return true;
      } else {
        return false;
      }
    }
    int int1 = a.intValue();
    int int2 = b.intValue();

    // Accepted operators are eq, neq, lt, leq, gt and geq. The operator is checked only after both
    // numbers parse.
    if      (op.equals("eq")) {
      return (int1 == int2);
    } else if (op.equals("neq")) {
      return (int1 != int2);
    } else if (op.equals("lt")) {
      return (int1 < int2);
    } else if (op.equals("leq")) {
      return (int1 <= int2);
    } else if (op.equals("gt")) {
      return (int1 > int2);
    } else if (op.equals("geq")) { 
      return (int1 >= int2);
    } else {
      throw new XaclException(XaclException.UNSUPPORTED_OPERATION, "during evaluating the compareInt function (" + op + ")");
    }
  }
}
