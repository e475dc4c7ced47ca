package com.ibm.xml.xkms.impl;

import com.ibm.xml.xkms.XkmsValidateResult;

import org.w3c.dom.Element;

/**
 * Implementation of ValidateResult for DOM parser.
 *
 */
class ValidateResult extends LocateResult implements XkmsValidateResult {

	// serializing
	//
	static Element toDOM(XkmsValidateResult result) {
		return toDOM(result, "ValidateResult", false);
	}
}
