package com.ibm.xml.xkms.impl;

import java.util.Vector;

import org.apache.soap.Body;
import org.apache.soap.Envelope;
import org.w3c.dom.Element;

/**
 * The SOAP side of the XKMS service: the request is the first entry of the Body,
 * the reply is an envelope of one entry.
 */
class SoapXkmsService {

	static Element getFirstElement(Envelope env) {
		return (Element)env.getBody().getBodyEntries().firstElement();
	}

	static Envelope createOneElementEnvelope(Element element) {
		Vector entries = new Vector();
		entries.addElement(element);
		Body body = new Body();
		body.setBodyEntries(entries);
		Envelope env = new Envelope();
		env.setBody(body);
		return env;
	}
}
