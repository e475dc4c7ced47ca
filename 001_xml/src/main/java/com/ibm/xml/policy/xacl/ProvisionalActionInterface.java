package com.ibm.xml.policy.xacl;

import org.w3c.dom.Element;

/**
 * This is a provisional action interface.
 * Implementations of this interface perform a provisional action.
 * 
 */
public interface ProvisionalActionInterface {

  /**
   * ProvisionalAction.execute returns this result unchanged and calls it only when the class
   * loaded.
   */
  abstract boolean execute(AccessRequest accessReq, Decision decision, Parameter[] paParam, DOMHandler targetDOMHandler, Element status) throws XaclException;

}// end of ProvisionalActionInterface class
