/*
 * Builds and reads the XKMS parts that the message classes share. It tests that a DOM node is a
 * given XKMS element, maps result codes between their names and int values, and offers pass phrase
 * normalizing and HMAC-SHA1. It also turns a KeyBinding into Status and ds:KeyInfo children and
 * back. parseKeyBinding and constructKeyBindingTreeOn mirror each other, so a binding written by
 * one is read back by the other with the same key name, RSA key, issuer and serial number.
 */
package com.ibm.xml.xkms.impl;

import com.ibm.dom.util.DOMUtil;
import com.ibm.xml.xkms.KeyBinding;
import com.ibm.xml.xkms.XkmsResult;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.xerces.impl.dv.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XKMS message helpers: element checks, result codes, key bindings to and from DOM,
 * and the pass phrase functions.
 *
 */
class Helpers {
	/**
	 * Namespace of every XKMS element checked or created here; isElement rejects an element of any
	 * other namespace.
	 */
	static final String XKMS_NS = "http://www.xkms.org/schema/xkms-2001-01-20";
	static final String DS_NS = "http://www.w3.org/2000/09/xmldsig#";
	/**
	 * The reserved namespace for xmlns attributes, needed when declaring the ds prefix and the
	 * default XKMS namespace.
	 */
	static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

	// result codes, in the order of their values
	private static final String[] RESULT_CODES = {
		"Success", "NoMatch", "NotFound", "Incomplete", "Failure", "Refused", "Pending" };

	/**
	 * Pass phrases are compared without white space and case.
	 */
	static String processPassPhrase(String passPhrase) {
		// Every white space character is removed before lowercasing, so "Open Sesame" and " open
		// sesame" both become "opensesame"; null passes through unchanged.
		return passPhrase == null ? null : passPhrase.replaceAll("\\s", "").toLowerCase();
	}

	static byte[] hmacSha1(byte[] data, int key) throws GeneralSecurityException {
		// The cast keeps only the low eight bits, so the key is a single byte; keys 1 and 257 give
		// the same MAC.
		return hmacSha1(data, new byte[] { (byte)key });
	}

	static byte[] hmacSha1(byte[] data, byte[] key) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(data);
	}

	/**
	 * True only for an element node in the XKMS namespace with that local name; a ds element or a
	 * text node fails, and null gives false rather than an exception.
	 */
	static boolean isElement(Node node, String localName) {
		return node != null && node.getNodeType() == Node.ELEMENT_NODE &&
			XKMS_NS.equals(node.getNamespaceURI()) && localName.equals(node.getLocalName());
	}

	static void checkElementType(Element element, String localName) throws MessageStructureException {
		if (!isElement(element, localName))
			throw new MessageStructureException("not an XKMS " + localName);
	}

	static int parseResultCode(Element element) throws MessageStructureException {
		String code = DOMUtil.getStringValue(element).trim();
		// The index of the matching name is the code, so "NoMatch" gives 1, the value of
		// XkmsService.NO_MATCH; the text is trimmed first, but case must match.
		for (int i = 0; i < RESULT_CODES.length; i++) {
			if (RESULT_CODES[i].equals(code))
				return i;
		}
		throw new MessageStructureException("unknown result " + code);
	}

	static String getResultCodeString(XkmsResult result) {
		// Reverse of parseResultCode; the result must lie from 0 to 6, the indexes of
		// RESULT_CODES.
		return RESULT_CODES[result.getResult()];
	}

	// parsing <Status/>? <ds:KeyInfo> <ds:KeyName/>? <ds:KeyValue><ds:RSAKeyValue/></ds:KeyValue>?
	//         <ds:X509Data><ds:X509IssuerSerial/></ds:X509Data>? </ds:KeyInfo>
	//
	static KeyBinding parseKeyBinding(Element element) throws MessageStructureException {
		if (element == null)
			throw new MessageStructureException("no key binding");
		KeyBinding binding = new KeyBinding();
		binding.setStatus(getText(element, XKMS_NS, "Status"));
		Element keyInfo = DOMUtil.getFirstChildElementNamed(element, DS_NS, "KeyInfo");
		// A binding without ds:KeyInfo comes back with only its status set, and its key name and
		// key left null.
		if (keyInfo == null)
			return binding;
		binding.setKeyName(getText(keyInfo, DS_NS, "KeyName"));
		Element keyValue = DOMUtil.getFirstChildElementNamed(keyInfo, DS_NS, "KeyValue");
		Element rsaKeyValue = keyValue == null ? null :
			DOMUtil.getFirstChildElementNamed(keyValue, DS_NS, "RSAKeyValue");
		if (rsaKeyValue != null) {
			try {
				// Modulus and exponent are read as unsigned, so a leading zero byte written by
				// constructKeyBindingTreeOn does not change the key.
				binding.setKeyValue(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
						getCryptoBinary(rsaKeyValue, "Modulus"), getCryptoBinary(rsaKeyValue, "Exponent"))));
			} catch (GeneralSecurityException gse) {
				throw new MessageStructureException("bad RSAKeyValue: " + gse.getMessage());
			}
		}
		Element x509Data = DOMUtil.getFirstChildElementNamed(keyInfo, DS_NS, "X509Data");
		Element issuerSerial = x509Data == null ? null :
			DOMUtil.getFirstChildElementNamed(x509Data, DS_NS, "X509IssuerSerial");
		if (issuerSerial != null) {
			binding.setIssuerName(getText(issuerSerial, DS_NS, "X509IssuerName"));
			binding.setSerialNumber(new BigInteger(getText(issuerSerial, DS_NS, "X509SerialNumber")));
		}
		return binding;
	}

	private static String getText(Element parent, String ns, String localName) {
		Element child = DOMUtil.getFirstChildElementNamed(parent, ns, localName);
		return child == null ? null : DOMUtil.getStringValue(child).trim();
	}

	private static BigInteger getCryptoBinary(Element parent, String localName)
			throws MessageStructureException {
		String text = getText(parent, DS_NS, localName);
		// A missing element and text that the decoder answers with null both end in the same
		// MessageStructureException.
		byte[] bytes = text == null ? null : Base64.decode(text);
		if (bytes == null)
			throw new MessageStructureException("bad " + localName);
		// Sign 1 makes the bytes a positive number even when the first byte has its high bit set,
		// so a single byte 0x80 gives 128, not -128.
		return new BigInteger(1, bytes);
	}

	// serializing, the reverse of parseKeyBinding
	//
	static void constructKeyBindingTreeOn(KeyBinding binding, Element parent) {
		Document doc = parent.getOwnerDocument();
		if (binding.getStatus() != null)
			parent.appendChild(DOMUtil.createTextElementNS(doc, XKMS_NS, "Status", binding.getStatus()));
		Element keyInfo = doc.createElementNS(DS_NS, "ds:KeyInfo");
		// The ds prefix is declared on KeyInfo itself, so the subtree keeps its prefix when moved
		// on its own, as LocateResult does when it answers KeyInfo alone.
		keyInfo.setAttributeNS(XMLNS_NS, "xmlns:ds", DS_NS);
		if (binding.getKeyName() != null)
			keyInfo.appendChild(DOMUtil.createTextElementNS(doc, DS_NS, "ds:KeyName", binding.getKeyName()));
		// Only an RSA public key is written; another key type, or none, leaves ds:KeyValue out.
		if (binding.getKeyValue() instanceof RSAPublicKey) {
			RSAPublicKey key = (RSAPublicKey)binding.getKeyValue();
			Element rsaKeyValue = doc.createElementNS(DS_NS, "ds:RSAKeyValue");
			rsaKeyValue.appendChild(DOMUtil.createTextElementNS(doc, DS_NS, "ds:Modulus",
					Base64.encode(key.getModulus().toByteArray())));
			rsaKeyValue.appendChild(DOMUtil.createTextElementNS(doc, DS_NS, "ds:Exponent",
					Base64.encode(key.getPublicExponent().toByteArray())));
			keyInfo.appendChild(doc.createElementNS(DS_NS, "ds:KeyValue")).appendChild(rsaKeyValue);
		}
		// The serial number alone decides whether ds:X509Data is written; the issuer name goes
		// along with it but never triggers it.
		if (binding.getSerialNumber() != null) {
			Element issuerSerial = doc.createElementNS(DS_NS, "ds:X509IssuerSerial");
			issuerSerial.appendChild(DOMUtil.createTextElementNS(doc, DS_NS, "ds:X509IssuerName",
					binding.getIssuerName()));
			issuerSerial.appendChild(DOMUtil.createTextElementNS(doc, DS_NS, "ds:X509SerialNumber",
					binding.getSerialNumber().toString()));
			keyInfo.appendChild(doc.createElementNS(DS_NS, "ds:X509Data")).appendChild(issuerSerial);
		}
		// KeyInfo is appended in every case, even when empty, so the ds:KeyInfo child that
		// LocateResult looks for is always there.
		parent.appendChild(keyInfo);
	}
}
