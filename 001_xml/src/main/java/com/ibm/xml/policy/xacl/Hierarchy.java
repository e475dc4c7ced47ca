package com.ibm.xml.policy.xacl;

/**
 * Nodes are identified only by their name strings.
 */
public interface Hierarchy{

	// return true if and only if ancestor_node is ancestor of node or equal.
        public boolean isAncestorOrEqual(String ancestor_node, String node);

}
