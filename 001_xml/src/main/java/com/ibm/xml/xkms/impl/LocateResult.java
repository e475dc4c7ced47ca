package com.ibm.xml.xkms.impl;

import com.ibm.dom.util.DOMUtil;
import com.ibm.xml.xkms.KeyBinding;
import com.ibm.xml.xkms.XkmsLocateResult;
import com.ibm.xml.xkms.XkmsResult;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of LocateResult for DOM parser.
 *
 */
class LocateResult implements XkmsLocateResult {
	/**
	 * Starts at 0, which is SUCCESS, until setResult changes it.
	 */
	int result = 0;
	Vector answers = new Vector();

	public void setResult(int newResult) {
		result = newResult;
	}

	public int getResult() {
		return result;
	}

	public void addAnswer(KeyBinding answer) {
		answers.addElement(answer);
	}

	public List getAnswers() {
		// Returns the live Vector, so a caller such as LocalXkmsService.validate changes the
		// bindings held here.
		return answers;
	}

	// serializing
	//
	static Element toDOM(XkmsLocateResult result) {
		return toDOM(result, "LocateResult", true);
	}

	/**
	 * Builds &lt;name&gt;&lt;Result/&gt;&lt;Answer/&gt;&lt;/name&gt;; the answers are the
	 * bindings' ds:KeyInfo elements when keyInfoOnly, else KeyBinding elements.
	 */
	static Element toDOM(XkmsResult result, String name, boolean keyInfoOnly) {
		Document doc = DOMUtil.newDocument();
		Element resultElement = doc.createElementNS(Helpers.XKMS_NS, name);
		resultElement.setAttributeNS(Helpers.XMLNS_NS, "xmlns", Helpers.XKMS_NS);

		// These text nodes only indent the output; they carry no data.
		DOMUtil.appendText(resultElement, "\n  ");
		resultElement.appendChild(DOMUtil.createTextElementNS(doc, Helpers.XKMS_NS,
				"Result", Helpers.getResultCodeString(result)));

		List list = result.getAnswers();
		// With no answers the Answer element is left out, so a NoMatch reply holds just its
		// Result.
		if (list.size() > 0) {
			DOMUtil.appendText(resultElement, "\n  ");
			Element answers = doc.createElementNS(Helpers.XKMS_NS, "Answer");
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Element answerElement = doc.createElementNS(Helpers.XKMS_NS, "KeyBinding");
				Helpers.constructKeyBindingTreeOn((KeyBinding)iter.next(), answerElement);
				if (keyInfoOnly)
					answerElement = DOMUtil.getFirstChildElementNamed(answerElement, Helpers.DS_NS, "KeyInfo");
				answers.appendChild(answerElement);
			}
			resultElement.appendChild(answers);
		}
		DOMUtil.appendText(resultElement, "\n");
		return resultElement;
	}
}
