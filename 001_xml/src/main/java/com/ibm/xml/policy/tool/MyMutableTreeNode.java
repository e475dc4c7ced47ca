package com.ibm.xml.policy.tool;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Node;

/**
 * A node of the target document tree. Its user object is the label shown, a String, or a
 * DecisionTreeNode once an evaluation has decided on the DOM node it stands for.
 */
public class MyMutableTreeNode
      extends DefaultMutableTreeNode
{

// attributes

   private Node node;

// Constructor

   public MyMutableTreeNode(Object userObject, Node node)
   {
      super(userObject);
      this.node = node;
   }

// get

   public Node getNode()
   {
      return node;
   }
}
