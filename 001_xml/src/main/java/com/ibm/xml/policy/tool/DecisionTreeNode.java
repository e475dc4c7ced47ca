package com.ibm.xml.policy.tool;

import com.ibm.xml.policy.xacl.Decision;

/**
 * The user object of a tree node that an evaluation has decided on: it keeps the node's label
 * and the decision, whose permission ("grant" or "deny") TargetDocTreeCellRenderer colours.
 */
public class DecisionTreeNode
{

// attributes

   String permission;

   private String label;
   private Decision decision;

// Constructor

   public DecisionTreeNode(String label, Decision decision)
   {
      this.label = label;
      this.decision = decision;
      permission = decision.getPermission();
   }

// get

   public Decision getDecision()
   {
      return decision;
   }

   public String toString()
   {
      return label;
   }
}
