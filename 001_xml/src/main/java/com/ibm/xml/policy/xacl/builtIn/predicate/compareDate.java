package com.ibm.xml.policy.xacl.builtIn.predicate;

import com.ibm.xml.policy.util.Util;
import com.ibm.xml.policy.xacl.AccessRequest;
import com.ibm.xml.policy.xacl.DOMHandler;
import com.ibm.xml.policy.xacl.Parameter;
import com.ibm.xml.policy.xacl.PredicateInterface;
import com.ibm.xml.policy.xacl.XaclDateFormat;
import com.ibm.xml.policy.xacl.XaclException;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This function compares two date values.
 */
public class compareDate implements PredicateInterface
{
  /**
   * Takes three parameters: an operator, then two dates. A wrong count returns false rather than
   * throwing.
   */
  public boolean evaluate (AccessRequest accessReq,
		           Node          query,
		           Parameter[]   param,
	                   DOMHandler    targetDocHandler,
		           Element       status)
    throws XaclException
  {
    if (param == null || param.length != 3) {
      return false;
    }

    String op = Util.getText(param[0].evaluate(accessReq, query, targetDocHandler, status));
    String time1 = Util.getText(param[1].evaluate(accessReq, query, targetDocHandler, status));
    String time2 = Util.getText(param[2].evaluate(accessReq, query, targetDocHandler, status));
    // A missing date makes the predicate false before the operator is checked. An unknown operator
    // with a missing date is therefore false, not an error.
    if (time1 == null || time2 == null) {
      return false;
    }

    // Only "before" and "after" are accepted here. The eq, neq and inclusive helpers are not
    // reachable from this predicate.
    if (op.equals("before")) {
      return before(time1, time2);
    } else if (op.equals("after")) {
      return after(time1, time2);
    } 
    // The message lists the two dates, not the operator.
    throw new XaclException(XaclException.UNSUPPORTED_OPERATION, "during evaluating the compareDate function (" + time1 + " and " + time2 +  ")");
  }

  /**
   * This method checkes two date values to see if they are equal or not.
   *
   * @param strDate1 one of two dates
   * @param strDate2 the other
   * @return
   * <UL>
   *   <LI><CODE>true</CODE> if two dates are equal</LI>
   *   <LI><CODE>false</CODE> otherwise</LI>
   * </UL>
   */
  static boolean time_eq(String strDate1, String strDate2){
    return beforeafter(0, strDate1, strDate2);
  }

  /**
   * This method checkes two dates to see if they are not equal.
   *
   * @param strDate1 one of two dates
   * @param strDate2 the other
   * @return
   * <UL>
   *   <LI><CODE>true</CODE> if two dates are not equal</LI>
   *   <LI><CODE>false</CODE> otherwise</LI>
   * </UL>
   */
  public static boolean time_neq(String strDate1, String strDate2){
    // Also true when either date fails to parse, because beforeafter returns false for such input.
    return !(beforeafter(0, strDate1, strDate2));
  }

  /**
   * This method checkes whether one date is before the other.
   *
   * @param strDate1 one of two dates
   * @param strDate2 the other
   * @return
   * <UL>
   *   <LI><CODE>true</CODE> if <I>strDate1</I> is before <I>strDate2</I></LI>
   *   <LI><CODE>false</CODE> otherwise</LI>
   * </UL>
   */
  public static boolean before(String strDate1, String strDate2){
    return beforeafter(1, strDate1, strDate2);
  }

  /**
   * This method checkes whether one date is before or equal to the other.
   *
   * @param strDate1 one of two dates
   * @param strDate2 the other
   * @return
   * <UL>
   *   <LI><CODE>true</CODE> if <I>strDate1</I> is before or equal to <I>strDate2</I></LI>
   *   <LI><CODE>false</CODE> otherwise</LI>
   * </UL>
   */
  public static boolean before_eq(String strDate1, String strDate2){
    boolean b1, b2;
    // Both strings are parsed twice. Unparseable input gives false from both calls, and so false
    // overall.
    b1 = beforeafter(0, strDate1, strDate2);
    b2 = beforeafter(1, strDate1, strDate2);
    if(b1 || b2){
      return true;
    } else {
      return false;
    }
  }

  /**
   * This method checkes whether one date is after the other.
   *
   * @param strDate1 one of two dates
   * @param strDate2 the other
   * @return
   * <UL>
   *   <LI><CODE>true</CODE> if <I>strDate1</I> is after <I>strDate2</I></LI>
   *   <LI><CODE>false</CODE> otherwise</LI>
   * </UL>
   */
  public static boolean after(String strDate1, String strDate2){
    return beforeafter(2, strDate1, strDate2);
  }

  /**
   * This method checkes whether one date is after or equal to the other.
   *
   * @param strDate1 one of two dates
   * @param strDate2 the other
   * @return
   * <UL>
   *   <LI><CODE>true</CODE> if <I>strDate1</I> is after or equal to <I>strDate2</I></LI>
   *   <LI><CODE>false</CODE> otherwise</LI>
   * </UL>
   */
  public static boolean after_eq(String strDate1, String strDate2){
    boolean b1, b2;
    b1 = beforeafter(0, strDate1, strDate2);
    b2 = beforeafter(2, strDate1, strDate2);
    if(b1 || b2){
      return true;
    } else {
      return false;
    }
  }

  /**
   * This is the core method that compares two dates.
   *
   * @param operationMode comparison operation
   * <UL>
   *   <LI><CODE>0</CODE> checks if two dates are equal</LI>
   *   <LI><CODE>1</CODE> checks if one date is before the other</LI>
   *   <LI><CODE>2</CODE> checks if one date is after the other</LI>
   * </UL>
   * @param strDate1 one of two dates
   * @param strDate2 the other
   * @return
   * <UL>
   *   <LI><CODE>true</CODE> if <I>strDate1</I> operation <I>strDate2</I> is true</LI>
   *   <LI><CODE>false</CODE> otherwise</LI>
   * </UL>
   */
  private static boolean beforeafter(int operationMode, String strDate1, String strDate2)
  {
    // Only the case where both are null is caught here. A single null goes to String2Date, and any
    // exception it throws becomes false for every mode.
    if(strDate1 == null && strDate2 == null)return false;

    Date date1, date2;
    try{
      date1 = XaclDateFormat.String2Date(strDate1);
      date2 = XaclDateFormat.String2Date(strDate2);
    } catch(Exception e){
      return false;
    }
      
    if(operationMode == 0){
      // Date.equals holds only when both dates have the same millisecond value.
      return date1.equals(date2);
    }
    else if(operationMode == 1){
      return date1.before(date2);
    }
    else if(operationMode == 2){
      return date1.after(date2);
    } 
    // Any mode other than 0, 1 or 2 returns false.
    return false;
  }

}
