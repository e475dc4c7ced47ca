/*
 * Holds a Locate query and reads it from a Locate element; extending Properties supplies the
 * setProperty and getProperty that XkmsParam asks for, so the service's settings live in the same
 * object.
 */
package com.ibm.xml.xkms.impl;

import com.ibm.dom.util.DOMUtil;
import com.ibm.xml.xkms.KeyBinding;
import com.ibm.xml.xkms.XkmsLocateParam;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Implementation of LocateParam for DOM parser; it holds the service's settings.
 *
 */
class LocateParam extends Properties implements XkmsLocateParam {
	KeyBinding query = null;

	public void setQuery(KeyBinding query) {
		this.query = query;
	}

	public KeyBinding getQuery() {
		return query;
	}

	// parsing <Locate><Query><ds:KeyInfo>..</ds:KeyInfo></Query></Locate>
	//
	static void fromDOM(XkmsLocateParam param, Element locate) throws MessageStructureException {
		Helpers.checkElementType(locate, "Locate");
		// A Locate without a Query child ends in the "no key binding" exception from
		// parseKeyBinding.
		param.setQuery(Helpers.parseKeyBinding(
				DOMUtil.getFirstChildElementNamed(locate, Helpers.XKMS_NS, "Query")));
	}
}
