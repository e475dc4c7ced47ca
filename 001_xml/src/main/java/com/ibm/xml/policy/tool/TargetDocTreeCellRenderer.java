package com.ibm.xml.policy.tool;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

// only difference to base class is that decision tree nodes are highlighted
// and have a tool tip

public class TargetDocTreeCellRenderer
      extends DefaultTreeCellRenderer
{

   // remember old values

   private Color orgSelectionBackground = getBackgroundSelectionColor();


   /**
    * The renderer returns itself for every cell, so settings made for one node carry over to the
    * next. Because of that, each branch below sets both the selection background and the tooltip.
    */
   public Component getTreeCellRendererComponent(
      JTree tree,
      Object value,
      boolean sel,
      boolean expanded,
      boolean leaf,
      int row,
      boolean hasFocus)
   {

      // This call must come first. It resets text, icon and foreground, so the overrides below
      // take effect only when applied after it.
      super.getTreeCellRendererComponent(
         tree, value, sel, expanded, leaf, row, hasFocus);

      // does node have DecisionTreeNode as user object ?

      if (isDecisionTreeNode(value))
      {
         // permission must be non-null. A value other than "grant" or "deny" keeps the foreground
         // chosen by the base class.
         DecisionTreeNode dtn = 
            (DecisionTreeNode)((MyMutableTreeNode)value).getUserObject();
         // change font colour according to decision 
         if (dtn.permission.equals("grant"))
         {
            setForeground(Color.green.darker());
         }
         else if (dtn.permission.equals("deny"))
         {
            setForeground(Color.red);
         }
         // change node's background and set a tool tip
         setBackgroundSelectionColor(Color.lightGray);
         setToolTipText( Strings.DECISION_NODE_TIP );
      }

      // normal node, restore value
      else
      {
         // This is the selection colour captured when the renderer was constructed.
         setBackgroundSelectionColor(orgSelectionBackground);
         setToolTipText( null );
      }

      return this;
   }

   /**
    * Every tree value must be a MyMutableTreeNode, or the cast throws ClassCastException.
    */
   protected boolean isDecisionTreeNode(Object o)
   {
      MyMutableTreeNode node = (MyMutableTreeNode)o;

      if (node.getUserObject() instanceof DecisionTreeNode)
      {
         return true;
      }
      return false;
   }

   /**
    * The user object must be a non-null String. Anything else throws here.
    */
   protected boolean userObjectIs(Object o, String value)
   {
      MyMutableTreeNode node = (MyMutableTreeNode)o;
      String label = (String)node.getUserObject();
     
      if (label.equals(value))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

}
