/*
 * Shared string constants for XACL processing: the namespace URI, package names, element and
 * attribute names, permission values, and keywords for propagation, direction and conflict
 * resolution. Code that reads or writes policies, access requests and decision lists can compare
 * against one spelling instead of repeating literals.
 */
package com.ibm.xml.policy.util;

public class IDSet {
    /**
     * A namespace name that is compared as a string and need not be fetched.
     */
    public static final String XACL_NS_URI  = "http://www.trl.ibm.com/projects/xml/xacl";
    public static final String XACL_PACK    = "com.ibm.xml.policy.xacl";
    /**
     * Concatenation yields "com.ibm.xml.policy.xacl.builtIn".
     */
    public static final String BUILT_IN     = XACL_PACK+".builtIn";
    /**
     * Not built from XACL_PACK, so its value, "com.ibm.xml.policy.removeDocType", lies outside the
     * xacl package prefix.
     */
    public static final String REMOVE_DOC_TYPE = "com.ibm.xml.policy.removeDocType";

    /* XACL ids */
    public static final String ACCESS_REQ   = "access_req";
    public static final String POLICY   = "policy";
    public static final String XACL     = "xacl";
    public static final String OBJECT   = "object";
    public static final String TARGET   = "target";
    public static final String RULE     = "rule";
    public static final String ACL      = "acl";
    public static final String SUBJECT  = "subject";
    public static final String UID      = "uid";
    public static final String ROLE     = "role";
    public static final String GROUP    = "group";
    public static final String OPERATION    = "operation";
    public static final String ACTION   = "action";
    /**
     * The value "provisional_action" differs from the short field name.
     */
    public static final String PACTION  = "provisional_action";
    public static final String CONDITION    = "condition";
    public static final String PROPERTY = "property";
    public static final String ACTION_DEFINITION    = "action_definition";
    public static final String POLICY_DEFINITION    = "policy_definition";
    public static final String PROPAGATION_AOH  = "propagation_along_oh";
    public static final String PROPAGATION_ARH  = "propagation_along_rh";
    public static final String PROPAGATION_AGH  = "propagation_along_gh";
    public static final String CONFLICT_RESOLUTION  = "conflict_resolution";
    public static final String DEFAULT  = "default";
    public static final String STATUS   = "status";
    public static final String LOG      = "log";
    public static final String PARAMETER    = "parameter";

    public static final String PREDICATE    = "predicate";
    public static final String FUNCTION     = "function";
    public static final String AND      = "and";
    public static final String OR       = "or";
    public static final String NOT      = "not";
    public static final String EQ       = "eq";
    public static final String NEQ      = "neq";
    public static final String LT       = "lt";
    public static final String LEQ      = "leq";
    public static final String GT       = "gt";
    public static final String GEQ      = "geq";
    
    public static final String DECISION_LIST= "decision_list";
    public static final String DECISION     = "decision";

    /**
     * ID, QUERY and EXECUTE match the Query and Execute choice in the tool's request panel only by
     * meaning; their values are lowercase.
     */
    public static final String ID       = "id";
    public static final String QUERY    = "query";
    public static final String EXECUTE  = "execute";
    
    public static final String HREF     = "href";
    public static final String TYPE     = "type";
    public static final String NAME     = "name";
    public static final String PERMISSION   = "permission";
    public static final String TIME     = "time";
    public static final String TIMING   = "timing";
    public static final String BEFORE   = "before";
    public static final String AFTER    = "after";
    public static final String VALUE    = "value";

    /**
     * Same value as PN_PR, "precedence", so an equality check alone cannot tell the attribute name
     * from the propagation keyword.
     */
    public static final String PRECEDENCE   = "precedence";
    public static final String DIRECTION    = "direction";
    

    public static final String AN_READ      = "read";
    public static final String AN_WRITE     = "write";
    public static final String AN_CREATE    = "create";
    public static final String AN_DELETE    = "delete";

    /**
     * PLUS and MINUS are "grant" and "deny", the same permission strings that
     * TargetDocTreeCellRenderer checks, to colour a node green or red.
     */
    public static final String PLUS     = "grant";
    public static final String MINUS    = "deny";

    /* Propagation-Normalization */

    public static final String PN_NO        = "no";
    /**
     * Here OR stands for "override", not the logical "or" of the OR predicate.
     */
    public static final String PN_OR        = "override";
    public static final String PN_NOR       = "no_override";
    public static final String PN_PR        = "precedence";

    /* Propagation Direction */

    public static final String PD_UPWARD    = "upward";
    public static final String PD_DOWNWARD  = "downward";

    /* Conflict resolution */

    public static final String CR_DTP       = "dtp";
    public static final String CR_GTP       = "gtp";
    public static final String CR_NTP       = "ntp";
    /**
     * Unlike the three-letter codes above, this value is the whole word "error".
     */
    public static final String CR_ERR       = "error";

}
