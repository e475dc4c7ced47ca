/*
 * Holds one provisional_action element's name, timing and parameters, and binds the name to a
 * ProvisionalActionInterface implementation loaded by reflection. execute delegates to that
 * implementation. createElement writes the stored values back as a new provisional_action element
 * in a given document.
 */
package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is a provisional action information class.
 * This class is used to store provisional action information inside 
 * the class.
 * 
 */
public class ProvisionalAction{

  private String m_Name ;
  private String m_Timing;
  private ProvisionalActionInterface m_PAI;
  /**
   * Stays null when the element has no parameter children, so getParameters returns null rather
   * than an empty array.
   */
  private Parameter[] m_Parameter;
  
  ProvisionalAction(Element elem) throws XaclException{
    Import(elem);
  }
  
  public String getName(){
    return m_Name;
  }  
  public String getTiming(){
    return m_Timing;
  }
  public Parameter[] getParameters(){
    return m_Parameter;
  }
  
  private void Import(Element elem) throws XaclException{
    m_Name = elem.getAttribute("name");
    m_Timing = elem.getAttribute("timing");

    Vector vec = Util.getChildElementsByTagNameNS(elem, "http://www.trl.ibm.com/projects/xml/xacl", "parameter");
    int size = vec.size();
    if(size > 0){
      m_Parameter = new Parameter[size];
    }
    for(int i = 0; i < size; i++){
      m_Parameter[i] = new Parameter((Element)vec.elementAt(i));
    }

    // load the implementation by its name, falling back to the built-in package
    try {
      // The name is tried first as a fully qualified class name. If loading, instantiating or
      // casting fails, it is retried as a simple class name inside the builtIn.provisional_action
      // package; for example, name "log" becomes
      // com.ibm.xml.policy.xacl.builtIn.provisional_action.log.
      m_PAI = (ProvisionalActionInterface)Class.forName(m_Name).newInstance();
    } catch (Exception e){
	try {
	  String type = "com.ibm.xml.policy.xacl.builtIn.provisional_action." + m_Name;

          m_PAI = (ProvisionalActionInterface)Class.forName(type).newInstance();
	}catch (Exception ee) {
	  // Failing to load either class is not reported here; it surfaces only when execute is
	  // called.
	  m_PAI = null;
	}
    }
  }

  /**
   * The implementation receives the paParam argument passed in, not the parameters stored in this
   * object.
   */
  boolean execute(AccessRequest accessReq, Decision decision, Parameter[] paParam, DOMHandler targetDOMHandler, Element status) throws XaclException {

    if (m_PAI == null) {
      throw new XaclException(XaclException.UNSUPPORTED_PROVISIONAL_ACTION, "during evaluating " + m_Name);
    }

    return m_PAI.execute(accessReq, decision, paParam, targetDOMHandler, status);

  }

  Element createElement(Document doc) {
      
    Element elem = doc.createElementNS("http://www.trl.ibm.com/projects/xml/xacl", "provisional_action");
    elem.setAttribute("name", m_Name);
    elem.setAttribute("timing", m_Timing);
    if(m_Parameter != null){
      for(int i = 0; i < m_Parameter.length; i++){
	// importNode makes a deep copy owned by doc, since the stored parameter elements can belong to
	// a different document.
	elem.appendChild(doc.importNode(m_Parameter[i].getElement(), true));
      }
    }
    return elem;
    
  }

}// end of ProvisionalAction class
