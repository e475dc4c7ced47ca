/*
 * Validate reuses LocateParam's query and settings; only the expected element name differs, and a
 * Status inside the Query is read along with the KeyInfo.
 */
package com.ibm.xml.xkms.impl;

import com.ibm.dom.util.DOMUtil;
import com.ibm.xml.xkms.XkmsValidateParam;

import org.w3c.dom.Element;

/**
 * Implementation of ValidateParam for DOM parser.
 *
 */
class ValidateParam extends LocateParam implements XkmsValidateParam {

	// parsing <Validate><Query><Status/>?<ds:KeyInfo>..</ds:KeyInfo></Query></Validate>
	//
	static void fromDOM(XkmsValidateParam param, Element validate) throws MessageStructureException {
		Helpers.checkElementType(validate, "Validate");
		param.setQuery(Helpers.parseKeyBinding(
				DOMUtil.getFirstChildElementNamed(validate, Helpers.XKMS_NS, "Query")));
	}
}
