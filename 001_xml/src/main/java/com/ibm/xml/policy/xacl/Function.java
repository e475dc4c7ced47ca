/*
 * Wraps one function element of a policy: Import resolves its name attribute to a
 * FunctionInterface plug-in by reflection and turns its parameter children into Parameter objects,
 * and evaluate hands those parameters to that plug-in. An unknown name does not stop construction;
 * it prints a message and leaves the plug-in null, and the failure only shows when evaluate is
 * called.
 */
package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Function {
	
	private String m_Name;
	private Parameter[] m_Parameter;
	private FunctionInterface  m_Function;

	Function(Element elem) throws XaclException{
		Import(elem);	
	}

	private void Import(Element elem) throws XaclException{
                m_Name = elem.getAttribute("name");

		// Try the name as a fully qualified class first, then as a built-in function.
		try{
			Class c = Class.forName(m_Name);
			// A class that loads but does not implement FunctionInterface throws
			// ClassCastException here, which is caught like a missing class.
			m_Function = (FunctionInterface)c.newInstance();
		}
        	catch(Exception e){
	    		try{
	        		String name = "com.ibm.xml.policy.xacl.builtIn.function." + m_Name;
	        		Class c = Class.forName(name);
			   	m_Function = (FunctionInterface)c.newInstance();
            		}
	    		catch(Exception ee){
                		System.out.println("Function PlugIn NOT Found:" + m_Name);
		    		System.out.println(ee.getMessage());
				m_Function = null;
	    		}
        	}

                Vector vec = Util.getChildElementsByTagNameNS(elem, "http://www.trl.ibm.com/projects/xml/xacl", "parameter");
                int size = vec.size();
                // Zero parameter children give an empty array, never null.
                m_Parameter = new Parameter[size];
                for( int i = 0 ; i < size; i++){
                        m_Parameter[i] = new Parameter((Element)vec.elementAt(i));
                }

	}

	Node[] evaluate(AccessRequest accessReq, Node query, DOMHandler targetDocHandler, Element status) throws XaclException{
		if (m_Function == null)
			throw new XaclException(XaclException.UNSUPPORTED_FUNCTION, "Function " + m_Name);
		return m_Function.evaluate(accessReq, query, m_Parameter, targetDocHandler, status);	
	}

}
