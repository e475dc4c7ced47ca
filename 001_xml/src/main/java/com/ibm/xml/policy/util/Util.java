package com.ibm.xml.policy.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides utilities used by other XACL Engine applications.
 */
public class Util {

    /**
     * Make a string which represents entries of an array.
     * Format of the string is like as follows.
     *     element1, element2, element3, ...
     */
    public static String makeList(String[] list) {

        // Null and empty arrays both give "". For {"a", "b", "c"} the result is "a, b, c".
        if (list == null)
            return "";

        if (list.length == 0)
            return "";

        String str = "";
        for (int i = 0; i < list.length; i++) {
            str = str + list[i];
            // The separator goes only between entries, so the last entry has no trailing ", ".
            if (i != list.length -1 )
                str = str + ", ";
        }
        return str;
    }

    /**
     * removes the namespace prefix from XML names.
     *
	 * @param  qname  a qualified name which is sometimes with namespace prefix.
	 * @return string string without namespace prefix
     */
    public static String removePrefix(String qname) {

        // Only the first colon counts, so "x:rule" gives "rule". A name without a colon comes back
        // unchanged. A null qname throws NullPointerException.
        int index = qname.indexOf(":");
        if (index == -1)
            return qname;
        return qname.substring(index+1, qname.length());
    }

    /**
     * Makes a simplified XPath for a specified node.
     * Element and attribute nodes are supported.
     *
	 * @param  node  node whose XPath to be created.
	 * @return XPath for the node, or null if the node is neither
	 *         an element nor an attribute.
     */
    public static String makeXPath(Node node) {

        String xpath = "";

        if (node.getNodeType() == Node.ELEMENT_NODE) {

            Element child = (Element)node;
            String qname = child.getTagName();
            String tag = Util.removePrefix(qname);
            String auri = child.getNamespaceURI();
            Node parent = child.getParentNode();

            // An element directly under the document becomes the absolute first step. Namespaced
            // names are matched by local-name() and namespace-uri(), so the path needs no prefix
            // bindings when it is evaluated.
            if (parent.getNodeType() == Node.DOCUMENT_NODE) {
                if (auri != null && !auri.equals(""))
                    xpath = "/*" + "[local-name()=\"" + tag + "\"]" + "[namespace-uri()=\"" + auri + "\"]";
                else
                    xpath = "/" + tag;

            } else {

                Vector siblings;
                Element pchild = (Element)parent;

                if (auri != null && !auri.equals(""))
                    siblings = getChildElementsByTagNameNS(pchild, auri, tag);
                else
                    siblings = getChildElementsByTagName(pchild, tag);

                int size = siblings.size();
                // XPath positions start at 1. The index ends as one plus the number of matching
                // siblings listed before child, so the third match gives [3].
                int index = 1;

                for (int i=0; i < size; i++) {
                    if (siblings.elementAt(i) == child)
                        break;
                    else
                        index++;
                }
                if (auri != null && !auri.equals(""))
                    xpath = makeXPath(pchild) + "/*[local-name()=\"" + tag + "\"]" 
                        + "[namespace-uri()=\"" + auri + "\"]";
                else
                    xpath = makeXPath(pchild) + '/' + tag;

                // A position predicate is added only when more than one sibling matched, so a
                // unique name never gets "[1]".
                if (size > 1)
                    xpath = xpath + '[' + index + ']';
            }

        } else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {

            Attr attrnode = (Attr)node;
            Element pchild = attrnode.getOwnerElement();

            // Namespace declarations go on the namespace axis and other attributes on the
            // attribute axis, for example "/a/@id" or "/a/namespace::p" for "xmlns:p".
            if (attrnode.getName().startsWith("xmlns:")
                || attrnode.getName().equals("xmlns"))
                xpath = makeXPath(pchild) + '/' + "namespace::" + removePrefix(attrnode.getName());
            else
                xpath = makeXPath(pchild) + '/' + '@' + attrnode.getName();

        } else {

            // Callers must be ready for null here, because any other node type only prints a
            // warning.
            System.out.println("Warning: You tried to make XPath for a node which is neither an element nor an attribute.");
            return null;
        }
        return xpath;
    }

    /**
	 * replaces some character with the specified string.
	 *
	 * @param target   a string which contains a character.
	 * @param c        a character which is to be replaced.
	 * @param replace  the string replacing the character.
	 * @return the result string.
	 */
    public static String replace(String target, char c, String replace) {

        String result = "";
        // When c does not occur, the same target instance is returned. For example replace("a\nb",
        // '\n', "") gives "ab".
        int i = target.indexOf(c);

        if (i < 0)
            return target;

        for (i = 0; i < target.length(); i++) {
            char curChar = target.charAt(i);
            if (curChar == c)
                result = result + replace;
            else
                result = result + curChar;
        }
        return result;
    }

    /**
     * extracts a text value which is contained in an element node.
	 * Immediate children, which means not decendents, are checked.
	 *
	 * @param e  an element.
	 * @return a text string. if multiple text nodes are found,
	 *         all text are concatenated and returned.
     */
    public static String getTextNodeValue(Element e) {

        NodeList list = e.getChildNodes();

        String value = "";
        for (int i = 0; i < list.getLength(); i++) {
            // Only direct TEXT_NODE children are read, so CDATA sections and text inside child
            // elements are not included. Newlines are dropped before trimming, so "\n a\nb \n"
            // becomes "a" followed by "b", with no space between.
            if (list.item(i).getNodeType() == Node.TEXT_NODE) {
                value = value + list.item(i).getNodeValue();
            }
        }
        // removes newlines
        value = replace(value, '\n', "");
        //removes blanks on the both edges
        value = value.trim();
        return value;
    }

	/**
	 * gets a string concatenated within the nodes listed in
	 * the array passed as the parameter.
	 *
	 * @param  nodes
	 * @return a concatenated string. the edges are trimmed.
	 */
    public static String getText(Node[] nodes) {
        String value = "";
        // An empty array gives "".
        for (int i = 0; i < nodes.length; i++) {
            value = value + nodes[i].getNodeValue();
        }
        // removes newlines
        value = replace(value, '\n', "");
        // removes blanks on the both edges
        value = value.trim();
        return value;
    }

    /**
     * converts a subtree DOM tree to a byte array.
	 * DocType information is also added.
	 *
	 * @param  root          a root element of the tree.
	 * @param  doctype       public id of the DOCTYPE declaration.
	 * @param  dtdurl        system id of the DOCTYPE declaration.
	 * @param  charenc       encoding of the document. (e.g. UTF-8)
     * @param  xmldec        whether XML decration is inserted
     * @param  show_doctype  whether DOCTYPE decration is inserted
     * @param  preserve      whether spaces are preserved
     * @see #Document2ByteArray
     */
    public static byte[] Element2ByteArray(Element root,
                                           String doctype,
                                           String dtdurl,
                                           String charenc,
                                           boolean xmldec,
                                           boolean show_doctype,
                                           boolean preserve)
    throws IOException {
		// if encoding is not specified, it is defaulted to "UTF-8"
		if (charenc == null || charenc.equals(""))
			charenc = "UTF-8";

		// converts the MIME encoding to Java's encoding
		String jencode = com.ibm.xml.policy.util.MIME2Java.convert(charenc);

		// prepare for serializing
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		// The writer uses the Java name of the encoding, while the format gets the MIME name for
		// the declaration. Both come from the same charenc, so the bytes match the declared
		// encoding.
		OutputStreamWriter  out = new OutputStreamWriter(byteout, jencode);
		OutputFormat    format = new OutputFormat();
		format.setDoctype(doctype, dtdurl);
		format.setEncoding(charenc);
		// if XML declaration should be added, set the "omit" flag as false
		format.setOmitXMLDeclaration(!xmldec);
		// if DOCTYPE declaration should be added, set the "omit" flag as false
		format.setOmitDocumentType(!show_doctype);
		// if spaces should be preserved, set the flag true
		format.setPreserveSpace(preserve);
		XMLSerializer serializer = new XMLSerializer(out, format);

		// serializing the DOM tree
		serializer.serialize(root);
		// The writer buffers, so it must be flushed before the bytes are read. toByteArray still
		// works after a ByteArrayOutputStream is closed.
		out.flush();
		byteout.flush();
		out.close();
		byteout.close();
		return byteout.toByteArray();
	}

	/**
	 * Converts a DOM document object into byte array.
	 *
	 * @param doc           a DOM document object.
	 * @param doctype       public id of the DOCTYPE declaration.
	 * @param dtdurl        system id of the DOCTYPE declaration.
	 * @param charenc       character encoding of the document. (e.g. UTF-8).
     * @param  xmldec        whether XML decration is inserted
     * @param  show_doctype  whether DOCTYPE decration is inserted
     * @param  preserve      whether spaces are preserved
	 * @returns byte array.
	 */

	public static byte[] Document2ByteArray(Document doc,
                                            String doctype,
                                            String dtdurl,
                                            String charenc,
                                            boolean xmldec,
                                            boolean show_doctype,
                                            boolean preserve)
    throws IOException {
		// if encoding is not specified, it is defaulted to "UTF-8"
		if (charenc == null || charenc.equals(""))
			charenc = "UTF-8";

		// converts the MIME encoding to Java's encoding
		String jencode = com.ibm.xml.policy.util.MIME2Java.convert(charenc);

		// prepare for serializing
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		OutputStreamWriter  out = new OutputStreamWriter(byteout, jencode);
		OutputFormat    format = new OutputFormat();
		format.setDoctype(doctype, dtdurl);
		format.setEncoding(charenc);
		// if XML declaration should be added, set the "omit" flag as false
		format.setOmitXMLDeclaration(!xmldec);
		// if DOCTYPE declaration should be added, set the "omit" flag as false
		format.setOmitDocumentType(!show_doctype);
		// if spaces should be preserved, set the flag true
		format.setPreserveSpace(preserve);
		XMLSerializer serializer = new XMLSerializer(out, format);

		// serializing the DOM tree
		serializer.serialize(doc);
		// Passing the Document serializes the whole document rather than one subtree. The steps
		// after this mirror Element2ByteArray.
		out.flush();
		byteout.flush();
		out.close();
		byteout.close();
		return byteout.toByteArray();
	}

    /**
     * Converts a subtree DOM tree to a string.
	 * DocType information is also attached.
	 *
	 * @param  root          a root element of the tree.
	 * @param  doctype       public id of the DOCTYPE declaration.
	 * @param  dtdurl        system id of the DOCTYPE declaration.
	 * @param  charenc       a character encoding.
     * @param  xmldec        whether XML decration is inserted
     * @param  show_doctype  whether DOCTYPE decration is inserted
     * @param  preserve      whether spaces are preserved
     */
    public static String Element2String(Element root,
                                        String doctype, 
                                        String dtdurl,
                                        String charenc,
                                        boolean xmldec,
                                        boolean show_doctype,
                                        boolean preserve) throws IOException {
        // The bytes are decoded below with the same default and the same MIME-to-Java conversion
        // used to encode them. These must stay in step with Element2ByteArray.
        byte[] b = Element2ByteArray(root, doctype, dtdurl, charenc, xmldec, show_doctype, preserve);

		// if encoding was not specified, it is defaulted to "UTF-8"
		if (charenc == null || charenc.equals(""))
			charenc = "UTF-8";

		// converts the MIME encoding to Java's one
        String jencode = MIME2Java.convert(charenc);
        return new String(b, jencode);
    }

    /**
	 * gets child elements which have specified namespace 
	 * and the local name.
	 *
	 * @param  elem  the parent element.
	 */
    public static Vector getChildElementsByTagNameNS(Element elem, String uri, String name) {

        NodeList nl = elem.getElementsByTagNameNS(uri, name);
        int nllen = nl.getLength();
        Vector v = new Vector(nllen);
        for (int i = 0; i < nllen; i++) {
            // getElementsByTagNameNS searches the whole subtree, and this parent check keeps only
            // direct children. The capacity is sized to all matches, so it may exceed the final
            // size.
            if (nl.item(i).getParentNode() == elem)
                v.addElement(nl.item(i));
        }
        return v;
    }

	/**
	 * gets child elements which have the specified tag name
	 * without namespace handling.
	 *
	 * @param  elem  the parent element.
	 */
    public static Vector getChildElementsByTagName(Element elem, String name) {

        NodeList nl = elem.getElementsByTagName(name);
        int nllen = nl.getLength();
        Vector v = new Vector(nllen);
        for (int i = 0; i < nllen; i++) {
            // The parent check keeps only direct children of elem, as in the namespace-aware
            // variant.
            if (nl.item(i).getParentNode() == elem)
                v.addElement(nl.item(i));
        }
        return v;
    }

    /**
	 * removes an attribute from the specified element.
	 *
	 * @param  owner  an element which owns the attribute.
	 * @param  attr   an attribute.
	 */
    public static Attr removeAttributeNode(Element owner, Attr attr) {

        // Null is returned unless exactly one attribute disappeared. Under DOM rules, a removed
        // attribute that has a default value is replaced at once, which leaves the count
        // unchanged.
        int size1 = owner.getAttributes().getLength();
        Attr attr2 = owner.removeAttributeNode(attr);
        int size2 = owner.getAttributes().getLength();
        if ((size1 - size2) != 1)
            return null;
        return attr2;
    }

	/**
	 * judges whether ancestor is an ancestor of node.
	 *
	 * @param  ancestor  an ancestor.
	 * @param  node      a node for checking.
	 */
    public static boolean isAncestor(Node ancestor, Node node) {

        // The node must sit in a document tree. The first step moves upward before any comparison,
        // so a node is never its own ancestor, and the Document itself is never reported.
        while (true) {
            // attribute shoud be regarded as the same node
            // as its owner element.
            if (node.getNodeType() == Node.ATTRIBUTE_NODE)
                node = ((Attr)node).getOwnerElement();
            else
                node = node.getParentNode();

            // reached the root
            if (node.getNodeType() == Node.DOCUMENT_NODE)
                return false;

            // Identity comparison, not structural equality.
            if (ancestor == node)
                return true;
        }
    }
}
