/*
 * Holds a Register request (its prototype binding, pass phrase and Respond strings) and reads them
 * from a Register element; as Properties it also carries the service's settings copied into it.
 */
package com.ibm.xml.xkms.impl;

import com.ibm.dom.util.DOMUtil;
import com.ibm.xml.xkms.KeyBinding;
import com.ibm.xml.xkms.XkmsRegisterParam;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Implementation of RegisterParam for DOM parser; it holds the service's settings.
 *
 */
class RegisterParam extends Properties implements XkmsRegisterParam {
	KeyBinding prototype = null;
	String passPhrase = null;
	/**
	 * Respond strings in document order, duplicates kept.
	 */
	Vector respond = new Vector();

	public void setPrototype(KeyBinding prototype) {
		this.prototype = prototype;
	}

	public KeyBinding getPrototype() {
		return prototype;
	}

	public void setPassPhrase(String passPhrase) {
		this.passPhrase = passPhrase;
	}

	public String getPassPhrase() {
		return passPhrase;
	}

	public void addRespond(String respond) {
		this.respond.addElement(respond);
	}

	public List getRespond() {
		return respond;
	}

	// parsing <Register><Prototype><ds:KeyInfo>..</ds:KeyInfo><PassPhrase>..</PassPhrase></Prototype>
	//         <Respond><string>Private</string></Respond></Register>
	//
	static void fromDOM(XkmsRegisterParam param, Element register) throws MessageStructureException {
		Helpers.checkElementType(register, "Register");
		Element prototype = DOMUtil.getFirstChildElementNamed(register, Helpers.XKMS_NS, "Prototype");
		// A missing Prototype makes parseKeyBinding throw before the pass phrase lookup below uses
		// it.
		param.setPrototype(Helpers.parseKeyBinding(prototype));
		// The pass phrase is kept as written, not trimmed, unlike the Respond strings.
		param.setPassPhrase(DOMUtil.getStringValue(
				DOMUtil.getFirstChildElementNamed(prototype, Helpers.XKMS_NS, "PassPhrase")));
		Element respond = DOMUtil.getFirstChildElementNamed(register, Helpers.XKMS_NS, "Respond");
		if (respond != null) {
			// Every child element of Respond counts, whatever its name; its trimmed text, such as
			// "Private", is what LocalXkmsService.register looks for.
			for (Element string = DOMUtil.getFirstChildElement(respond); string != null;
					string = DOMUtil.getNextElement(string))
				param.addRespond(DOMUtil.getStringValue(string).trim());
		}
	}
}
