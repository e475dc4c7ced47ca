package com.ibm.dom.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * DOM helpers: walking children and siblings, reading and writing text, building and
 * serializing documents. Documents are namespace-aware.
 */
public class DOMUtil {

	/**
	 * Returns the first child element with that namespace and local name, or null.
	 */
	public static Element getFirstChildElementNamed(Element parent, String ns, String localName) {
		for (Element e = getFirstChildElement(parent); e != null; e = getNextElement(e)) {
			if (localName.equals(e.getLocalName()) && ns.equals(e.getNamespaceURI()))
				return e;
		}
		return null;
	}

	/**
	 * Returns the first child element with that local name, in any namespace, or null.
	 */
	public static Element getFirstChildElementNamed(Element parent, String localName) {
		for (Element e = getFirstChildElement(parent); e != null; e = getNextElement(e)) {
			if (localName.equals(e.getLocalName()))
				return e;
		}
		return null;
	}

	/**
	 * Returns the text of a node and its descendants, or null for null.
	 */
	public static String getStringValue(Node node) {
		return node == null ? null : node.getTextContent();
	}

	/**
	 * Returns the first child that is neither a comment nor a processing instruction.
	 */
	public static Node getFirstChild2(Node node) {
		return skipMarkup(node.getFirstChild());
	}

	/**
	 * Returns the next sibling that is neither a comment nor a processing instruction.
	 */
	public static Node getNextSibling2(Node node) {
		return skipMarkup(node.getNextSibling());
	}

	private static Node skipMarkup(Node node) {
		while (node != null && (node.getNodeType() == Node.COMMENT_NODE ||
				node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE))
			node = node.getNextSibling();
		return node;
	}

	/**
	 * Returns the first child element of an element or a document, or null.
	 */
	public static Element getFirstChildElement(Node parent) {
		return nextElement(parent.getFirstChild());
	}

	/**
	 * Returns the next sibling element, or null.
	 */
	public static Element getNextElement(Element element) {
		return nextElement(element.getNextSibling());
	}

	private static Element nextElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getNextSibling();
		return (Element)node;
	}

	public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	public static Document newDocument() {
		try {
			return newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException pce) {
			throw new IllegalStateException(pce.getMessage());
		}
	}

	public static void appendText(Element element, String text) {
		element.appendChild(element.getOwnerDocument().createTextNode(text));
	}

	/**
	 * Creates an element that holds only the given text.
	 */
	public static Element createTextElementNS(Document doc, String ns, String qname, String text) {
		Element element = doc.createElementNS(ns, qname);
		appendText(element, text);
		return element;
	}

	/**
	 * Serializes an element, without XML declaration, declaring the namespaces it uses.
	 */
	public static String serializeElement(Element element) {
		DOMImplementationLS ls = (DOMImplementationLS)element.getOwnerDocument().getImplementation();
		LSSerializer serializer = ls.createLSSerializer();
		serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
		return serializer.writeToString(element);
	}
}
