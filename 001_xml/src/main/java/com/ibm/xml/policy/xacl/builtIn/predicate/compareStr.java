/*
 * Predicate that compares two strings under an operator named by the first parameter: eq, neq, lt,
 * leq, gt or geq. Any other name raises UNSUPPORTED_OPERATION. A null parameter list, or one
 * without exactly three entries, yields false.
 */
package com.ibm.xml.policy.xacl.builtIn.predicate;

import com.ibm.xml.policy.util.Util;
import com.ibm.xml.policy.xacl.AccessRequest;
import com.ibm.xml.policy.xacl.DOMHandler;
import com.ibm.xml.policy.xacl.Parameter;
import com.ibm.xml.policy.xacl.PredicateInterface;
import com.ibm.xml.policy.xacl.XaclException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class compareStr implements PredicateInterface
{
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
    // When both values are null the result is false. When exactly one is null only neq holds, so a
    // missing value never counts as equal, less or greater, and an unknown operator also gives
    // false here instead of an exception.
    if (str1 == null && str2 == null) {
      return false;
    }
    if ((str1 == null && str2 != null) || (str1 != null && str2 == null)) {
      if (op.equals("neq")) {
        return true;
      } else {
        return false;
      }
    }

    if (op.equals("eq")) {
      return str1.equals(str2);
    } else if (op.equals("neq")) {
      return !str1.equals(str2);
    } else if (op.equals("lt")) {
      // Ordering uses String.compareTo on UTF-16 code units, so it is case-sensitive and not
      // numeric: "B" is less than "a", and "10" is less than "9".
      return str1.compareTo(str2) < 0;
    } else if (op.equals("leq")) {
      return str1.compareTo(str2) <= 0;
    } else if (op.equals("gt")) {
      return str1.compareTo(str2) > 0;
    } else if (op.equals("geq")) {
      return str1.compareTo(str2) >= 0;
    } 
    throw new XaclException(XaclException.UNSUPPORTED_OPERATION, "during evaluating the compareStr function (" + op + ")");
  }
}
