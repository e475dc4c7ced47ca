package com.ibm.xml.policy.xacl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementations are created with Class.newInstance, so they need a public no-argument
 * constructor.
 */
public interface FunctionInterface{

	// Called by the access control engine when it evaluates the function.
	// accessReq: An access control request that we are interested in.
	// parameters: Any constants (given by 'parameter' sub element) are passed in this array.
	// targetDocHandler: Handler of the target document.
        Node[] evaluate(AccessRequest accessReq, Node query, Parameter[] parameters, 
		DOMHandler targetDocHandler, Element status) throws XaclException;

}
