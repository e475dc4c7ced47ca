/*
 * Carries a numeric error code and a human-readable message for every failure in the xacl policy
 * code. The constructor picks a fixed English phrase for the code and appends the caller's extra
 * text, which is usually the offending href or value. Callers tell errors apart by comparing
 * getCode with the public constants, and getMessage returns the built text. The hundreds digit
 * groups related codes: requests and setup, policy and requested objects, conditions, functions
 * and predicates, provisional actions, conflict resolution and request contents, and action
 * parameters.
 */
package com.ibm.xml.policy.xacl;

public class XaclException extends Exception {
    /**
     * Codes 101 to 110 cover a malformed or incomplete request or setup, including null inputs, a
     * missing type, a bad date and an unresolvable XPath.
     */
    public final static int ACCESSREQ_IS_NULL = 101;
    public final static int TARGET_DOC_IS_NULL = 102;
    public final static int DECISION_LIST_IS_NULL = 103;
    public final static int DECISION_NOT_FOUND = 104;
    public final static int MISSING_ACCESS_REQ_TYPE = 105;
    public final static int DATE_FORMAT_ERROR = 106;
    public final static int FAILED_TO_RESOLVE_XPATH = 107;
    public final static int MISSING_POLICY = 108;
    public final static int UNSUPPORTED_ACTION = 109;
    public final static int UNSUPPORTED_PERMISSION = 110;
    /**
     * Codes 201 to 212 cover nodes and objects, both in the request and in the policy; Xacl raises
     * NODE_NOT_FOUND, OBJECT_IS_UNSUPPORTED and OBJECT_IS_XMLNS while resolving its hrefs.
     */
    public final static int NODE_NOT_FOUND = 201;
    public final static int NODE_IS_NOT_UNIQUE = 202;
    public final static int STATUS_LOG_INVALID = 203;
    public final static int REQUESTED_OBJECT_IS_NULL = 204;
    public final static int REQUESTED_OBJECT_IS_NOT_UNIQUE = 205;
    public final static int REQUESTED_OBJECT_IS_NOT_ELEMENT = 206;
    public final static int REQUESTED_OBJECT_IS_UNSUPPORTED = 207;
    public final static int REQUESTED_OBJECT_IS_XMLNS = 208;
    public final static int OBJECT_IS_NOT_ELEMENT = 209;
    public final static int OBJECT_IS_UNSUPPORTED = 210;
    public final static int OBJECT_IS_XMLNS = 211;
    public final static int ACTION_REPEATED = 212;
    /**
     * The single 3xx code is for a logically wrong condition.
     */
    public final static int CONDITION_LOGIC_ERROR = 301;
    /**
     * Codes 401 to 406 cover functions, predicates, operations and their parameters.
     */
    public final static int FUNCTION_ERROR = 401;
    public final static int PREDICATE_ERROR = 402;
    public final static int UNSUPPORTED_FUNCTION = 403;
    public final static int UNSUPPORTED_PREDICATE = 404;
    public final static int UNSUPPORTED_OPERATION = 405;
    public final static int PARAMETER_NOT_FOUND = 406;
    /**
     * Codes 501 and 502 cover provisional actions.
     */
    public final static int PROVISIONAL_ACTION_ERROR = 501;
    public final static int UNSUPPORTED_PROVISIONAL_ACTION = 502;
    /**
     * Codes 601 to 607 cover propagation and conflict-resolution policies and missing object or
     * action in a request.
     */
    public final static int UNSUPPORTED_PROPAGATION_POLICY = 601;
    public final static int UNSUPPORTED_CR_POLICY = 602;
    public final static int OBJECT_NOT_SPECIFIED = 603;
    public final static int ACTION_NOT_SPECIFIED = 604;
    public final static int FAILED_TO_MAKE_XPATH = 605;
    public final static int MULTIPLE_DECISIONS_FOUND = 606;
    public final static int CR_ERROR = 607;
    /**
     * Codes 701 to 705 cover parameters of delete, create and write actions and attribute removal.
     */
    public final static int DELETE_PARAMETER_IS_NULL = 701;
    public final static int CREATE_PARAMETER_IS_NULL = 702;
    public final static int WRITE_PARAMETER_IS_NULL = 703;
    public final static int CREATE_PARAMETER_IS_NOT_WELLFORMED = 704;
    public final static int FAILED_TO_REMOVE_ATTRIBUTE = 705;

    /**
     * Kept unchanged so callers can switch on it, whatever message was built.
     */
    private int m_Code;
    private String m_AdditionalInfo;
    /**
     * Stays null when the code matches no case below.
     */
    private String m_Info;

    /**
     * The message is the phrase plus a space plus info, so NODE_NOT_FOUND with "(/a/b)" gives
     * "Node not found (/a/b)"; a null info is appended as the text "null".
     */
    public XaclException(int code, String info) {
        m_Code = code;
        m_AdditionalInfo = info;

        switch (code) {
        case ACCESSREQ_IS_NULL:
            m_Info = "The access request is null " + m_AdditionalInfo;
            break;
        case TARGET_DOC_IS_NULL:
            m_Info = "The target XML document is null " + m_AdditionalInfo;
            break;
        case DECISION_LIST_IS_NULL:
            m_Info = "The decision list is null " + m_AdditionalInfo;
            break;
        case DECISION_NOT_FOUND:
            m_Info = "Decision not found " + m_AdditionalInfo;
            break;
        case MISSING_ACCESS_REQ_TYPE:
            m_Info = "The access request has no type attribute " + m_AdditionalInfo;
            break;
        case DATE_FORMAT_ERROR:
            m_Info = "The date format is WRONG " + m_AdditionalInfo;
            break;
        case FAILED_TO_RESOLVE_XPATH:
            m_Info = "Failed to resolve an XPath expression " + m_AdditionalInfo;
            break;
        case MISSING_POLICY:
            m_Info = "No policy is specified " + m_AdditionalInfo;
            break;
        case UNSUPPORTED_ACTION:
            m_Info = "The specified action is not supported " + m_AdditionalInfo;
            break;
        case UNSUPPORTED_PERMISSION:
            m_Info = "The specified permission is not supported " + m_AdditionalInfo;
            break;
        case NODE_NOT_FOUND:
            m_Info = "Node not found " + m_AdditionalInfo;
            break;
        case NODE_IS_NOT_UNIQUE:
            m_Info = "Node is not unique " + m_AdditionalInfo;
            break;
        case STATUS_LOG_INVALID:
            m_Info = "The status (logs) is INVALID " + m_AdditionalInfo;
            break;
        case REQUESTED_OBJECT_IS_NULL:
            m_Info = "The requested object is null " + m_AdditionalInfo;
            break;
        case REQUESTED_OBJECT_IS_NOT_UNIQUE:
            m_Info = "The requested object is not unique " + m_AdditionalInfo;
            break;
        case REQUESTED_OBJECT_IS_NOT_ELEMENT:
            m_Info = "The requested object must be an element " + m_AdditionalInfo;
            break;
        case REQUESTED_OBJECT_IS_UNSUPPORTED:
            m_Info = "The requested object must be either an element or an attribute node " 
                     + m_AdditionalInfo;
            break;
        case REQUESTED_OBJECT_IS_XMLNS:
            m_Info = "The requested object must not be an \"xmlns\" attribute " 
                     + m_AdditionalInfo;
            break;
        case OBJECT_IS_NOT_ELEMENT:
            m_Info = "Object in xacl must be an element " + m_AdditionalInfo;
            break;
        case OBJECT_IS_UNSUPPORTED:
            m_Info = "Object in xacl must be either an element or an attribute node " 
                     + m_AdditionalInfo;
            break;
        case OBJECT_IS_XMLNS:
            m_Info = "Object in xacl must not be an \"xmlns\" attribute " 
                     + m_AdditionalInfo;
            break;
        // This phrase and the CR_ERROR one ignore info, which is still stored in m_AdditionalInfo
        // though no method returns it.
        case ACTION_REPEATED:
            m_Info = "The same action name appeared twice in an acl.";
            break;
        case CONDITION_LOGIC_ERROR:
            m_Info = "The condition is logically wrong " + m_AdditionalInfo;
            break;
        case FUNCTION_ERROR:
            m_Info = "A function error is found " + m_AdditionalInfo;
            break;
        case PREDICATE_ERROR:
            m_Info = "A predicate error is found " + m_AdditionalInfo;
            break;
        case UNSUPPORTED_FUNCTION:
            m_Info = "An unsupported function is found " + m_AdditionalInfo;
            break;
        case UNSUPPORTED_PREDICATE:
            m_Info = "An unsupported predicate is found " + m_AdditionalInfo;
            break;
        case UNSUPPORTED_OPERATION:
            m_Info = "An unsupported operation is found " + m_AdditionalInfo;
            break;
        case PARAMETER_NOT_FOUND:
            m_Info = "Parameter not found " + m_AdditionalInfo;
            break;
        case PROVISIONAL_ACTION_ERROR:
            m_Info = "A provisional action error is found " + m_AdditionalInfo;
            break;
        case UNSUPPORTED_PROVISIONAL_ACTION:
            m_Info = "An unsupported provisional action is found " + m_AdditionalInfo;
            break;
        case UNSUPPORTED_PROPAGATION_POLICY:
            m_Info = "The propagation type is not valid " + m_AdditionalInfo;
            break;
        case UNSUPPORTED_CR_POLICY:
            m_Info = "The conflict resolution policy is not valid " + m_AdditionalInfo;
            break;
        case OBJECT_NOT_SPECIFIED:
            m_Info = "Object is not specified in the access request " + m_AdditionalInfo;
            break;
        case ACTION_NOT_SPECIFIED:
            m_Info = "Action is not specified in the access request " + m_AdditionalInfo;
            break;
        case FAILED_TO_MAKE_XPATH:
            m_Info = "Failed to make an XPath expression " + m_AdditionalInfo;
            break;
        case MULTIPLE_DECISIONS_FOUND:
            m_Info = "The decision list contains multiple decisions " + m_AdditionalInfo;
            break;
        case CR_ERROR:
            m_Info = "The conflict resolution policy is \"error\"";
            break;
        case DELETE_PARAMETER_IS_NULL:
            m_Info = "The parameter of the delete action is null " + m_AdditionalInfo;
            break;
        case CREATE_PARAMETER_IS_NULL:
            m_Info = "The parameter of the create action is null " + m_AdditionalInfo;
            break;
        case WRITE_PARAMETER_IS_NULL:
            m_Info = "The parameter of the write action is null " + m_AdditionalInfo;
            break;
        case CREATE_PARAMETER_IS_NOT_WELLFORMED:
            m_Info = "The parameter of the create action is *NOT* well-formed " + m_AdditionalInfo;
            break;
        case FAILED_TO_REMOVE_ATTRIBUTE:
            m_Info = "Failed to remove an attribute " + m_AdditionalInfo;
            break;
        // An unknown code leaves m_Info null, so getMessage returns null and Throwable's toString
        // shows only the class name.
        default:
        }
    }

    public int getCode() {
        return m_Code;
    }

    /**
     * Overrides Throwable's message, since no message is passed to the superclass constructor;
     * getLocalizedMessage and toString go through this method.
     */
    public String getMessage() {
        return m_Info;
    }
}
