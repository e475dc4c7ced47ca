package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.Util;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
* Actual accessor for manipulating XML documents. Methods <CODE>create()</CODE> 
* <CODE>write()</CODE> and <CODE>delete()</CODE> are provided 
* to carry out the corresponding creation/write/delete action.
*/
public class DOMHandler {
  /**
   * Stays null until setDocument is called, and write() on an element and create() both need it
   * set first.
   */
  private Document m_Document;
  
  void setDocument(Document doc) { m_Document = doc; }
  
  public Document getDocument() { return m_Document; }
  
  public DOMHandler() {}

  /**
  * Invoked to rewrite the content string of the selected Element/Attribute node.
  * @param node the selected Element/Attribute node
  * @param value the new content string to write
  */
  public void write(Node node, String value) {
    // A null value leaves both attributes and elements unchanged.
    if (value == null)
      return;
    
    // Nodes that are neither attributes nor elements are ignored without error.
    switch(node.getNodeType()) {
    case Node.ATTRIBUTE_NODE:
      Attr attr = (Attr)node;
      attr.setNodeValue(value);
      break;
    case Node.ELEMENT_NODE:
      // delete all children of type TEXT; iterate backwards since the list is live
      NodeList list = node.getChildNodes();
      for (int i = list.getLength() - 1; i >= 0; i--) {
        if (list.item(i).getNodeType() == Node.TEXT_NODE)
          node.removeChild(list.item(i));
      }
      // create a text node to be inserted
      if (value != null) {
        // The text node must come from the document that owns the target node, or DOM rejects the
        // append.
        Text text = m_Document.createTextNode(value);
        // The new text goes after any remaining non-text children, so it always ends up last.
        node.appendChild(text);
      }
      break;
    }
  }
  
  /**
  * Invoked to delete the selected Element/Attribute node from its designated 
  * parent or owner.
  * @param node the selected Element/Attribute node
  */
  public void delete(Node node) throws XaclException {
    switch(node.getNodeType()) {
    case Node.ATTRIBUTE_NODE:
      Attr attr = (Attr)node;
      Element owner = attr.getOwnerElement();
      Attr result = Util.removeAttributeNode(owner, attr);
      // A null result from the removal is reported as error 705.
      if (result == null)
        throw new XaclException(XaclException.FAILED_TO_REMOVE_ATTRIBUTE, "when performing the \"delete\" action");
      break;
    case Node.ELEMENT_NODE:
      Node parent = node.getParentNode();
      // An element with no parent is left as it is, without error.
      if (parent != null)
        parent.removeChild(node);
      break;
    }
  }
  
  /**
  * Invoked to create XML nodes specified by <CODE>newXML</CODE> 
  * as children of the selected Element node.
  * @param node the selected Element node
  * @param newXML XML fragment to create
  */
  public void create(Node node, Node[] newXML) {
    if (newXML == null)
      return;

    for (int i = 0; i < newXML.length; i++) {
      // A deep import copies the fragment into this document, so source nodes from another
      // document stay untouched and can be reused.
      Node newChild = m_Document.importNode(newXML[i], true);
      node.appendChild(newChild);
    }
  }
  
} // DOMHandler
