/*
 * Checks the rule logic behind Processor.process using policies built in code rather than read
 * from files. Small string builders assemble xacl entries, action definitions, predicate
 * conditions and function calls. run wraps them in XACL-namespace policy, request and empty status
 * documents and processes them against a freshly parsed TARGET. It keeps that target in a field,
 * so permission can look decisions up by the very nodes they were made for. subject and groups are
 * fields a test may replace before calling run.
 */
package com.ibm.xml.policy.xacl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.xml.policy.util.DOMSource;

import org.apache.xpath.XPathAPI;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The rules the processor's decisions rest on: propagation, conflict resolution, default,
 * precedence, and the built-in predicates and functions, each through Processor.process.
 */
public class PolicyRulesTest {

    private static final String NS = "http://www.trl.ibm.com/projects/xml/xacl";

    /**
     * doc, sec, its two attributes, the two items and note make seven nodes, the decision count
     * asserted for a read on /doc; text nodes get none of their own.
     */
    private static final String TARGET =
        "<doc><sec id=\"s1\" opened=\"4/16/02 10:30 AM\"><item>one</item><item> 12 </item></sec><note/></doc>";

    private Document target;
    /**
     * JUnit makes a new instance for each test, so a change to subject or groups stays within that
     * test.
     */
    private String subject = "<uid>Roe</uid><role>employee</role>";
    private Hierarchy groups;

    private static Document parse(String xml) throws Exception {
        return new DOMSource().parse(xml, false);
    }

    /** an xacl on href whose only acl holds one action and, if given, one condition */
    private static String xacl(String href, String precedence, String action, String permission, String condition) {
        // precedence goes on the xacl element, and condition is spliced inside the acl as raw
        // markup.
        return "<xacl precedence=\"" + precedence + "\"><object href=\"" + href + "\"/><rule><acl>"
            + "<action name=\"" + action + "\" permission=\"" + permission + "\"/>"
            + (condition == null ? "" : condition) + "</acl></rule></xacl>";
    }

    /**
     * Binds the action to a policy_definition with id pd, whose body carries the propagation,
     * conflict resolution or default rules.
     */
    private static String definition(String action, String body) {
        return "<property><policy_definition id=\"pd\">" + body + "</policy_definition>"
            + "<action_definition name=\"" + action + "\" policy=\"pd\"/></property>";
    }

    /**
     * target is reparsed on every run, so changes an execute makes, such as a delete, never carry
     * into the next run. Roles are passed as null and groups last.
     */
    private DecisionList run(String type, String action, String href, String policy) throws Exception {
        target = parse(TARGET);
        Element req = parse("<access_req xmlns=\"" + NS + "\" type=\"" + type + "\"><object href=\"" + href + "\"/>"
            + "<subject>" + subject + "</subject><action name=\"" + action + "\"/></access_req>").getDocumentElement();
        Element pol = parse("<policy xmlns=\"" + NS + "\">" + policy + "</policy>").getDocumentElement();
        Element status = parse("<status xmlns=\"" + NS + "\"/>").getDocumentElement();
        return new Processor().process(req, target, pol, status, null, groups);
    }

    /**
     * Decisions are looked up by node, so the XPath is evaluated on the same target the run used.
     */
    private String permission(DecisionList dl, String xpath) throws Exception {
        return dl.getDecision(XPathAPI.selectSingleNode(target, xpath)).getPermission();
    }

    private String read(String xpath, String policy) throws Exception {
        return permission(run("query", "read", "/doc", policy), xpath);
    }

    /** the read permission on /doc under one acl conditioned by a single predicate */
    private String predicate(String name, String op, String a, String b) throws Exception {
        // The operator goes in the first parameter's value attribute. The two operands are element
        // content, so each can be a literal or a function element.
        return read("/doc", xacl("/doc", "0", "read", "grant", "<condition operation=\"and\"><predicate name=\""
            + name + "\"><parameter value=\"" + op + "\"/><parameter>" + a + "</parameter><parameter>" + b
            + "</parameter></predicate></condition>"));
    }

    private static String function(String name, String param) {
        return "<function name=\"" + name + "\">"
            + (param == null ? "" : "<parameter value=\"" + param + "\"/>") + "</function>";
    }

    @Test
    public void readPassesAParentsDecisionDownToNodesWithoutTheirOwn() throws Exception {
        // /doc is granted and item[2] denied, both at precedence 0. By default the grant passes
        // down to the attributes and item[1], while item[2] keeps its own deny.
        String policy = xacl("/doc", "0", "read", "grant", null) + xacl("/doc/sec/item[2]", "0", "read", "deny", null);
        DecisionList dl = run("query", "read", "/doc", policy);
        assertEquals(7, dl.size());
        assertEquals("grant", permission(dl, "/doc/sec/@id"));
        assertEquals("grant", permission(dl, "/doc/sec/item[1]"));
        assertEquals("deny", permission(dl, "/doc/sec/item[2]"));
        // The target node's XPath carries its position among siblings.
        assertEquals("/doc/sec/item[2]", dl.getDecision(XPathAPI.selectSingleNode(target, "/doc/sec/item[2]")).getTargetNodeXPath());

        // override: the parent's decision replaces the node's own
        String override = definition("read", "<propagation_along_oh direction=\"downward\" permission=\"grant\" name=\"override\"/>");
        assertEquals("grant", read("/doc/sec/item[2]", override + policy));
        // no: nothing comes down, so nodes without a decision of their own get the default
        String no = definition("read", "<propagation_along_oh direction=\"downward\" permission=\"grant\" name=\"no\"/>"
            + "<propagation_along_oh direction=\"downward\" permission=\"deny\" name=\"no\"/>");
        assertEquals("deny", read("/doc/sec/item[1]", no + policy));
        // precedence: the ancestors' decisions are pooled with the node's own before precedence counts
        String pooled = definition("read", "<propagation_along_oh direction=\"downward\" permission=\"grant\" name=\"precedence\"/>"
            + "<propagation_along_oh direction=\"downward\" permission=\"deny\" name=\"precedence\"/>");
        // With /doc at 1 and item[2] at 5, the lower value, the inherited grant, wins; swapping
        // the values gives deny.
        assertEquals("grant", read("/doc/sec/item[2]", pooled + xacl("/doc", "1", "read", "grant", null)
            + xacl("/doc/sec/item[2]", "5", "read", "deny", null)));
        assertEquals("deny", read("/doc/sec/item[2]", pooled + xacl("/doc", "5", "read", "grant", null)
            + xacl("/doc/sec/item[2]", "1", "read", "deny", null)));
    }

    @Test
    public void deleteIsRefusedWhenAnythingInsideMayNotBeDeleted() throws Exception {
        // delete granted on sec alone is refused, since sec's items and attributes carry no delete
        // grant, and sec stays in place.
        DecisionList dl = run("execute", "delete", "/doc/sec", xacl("/doc/sec", "0", "delete", "grant", null));
        assertEquals("deny", dl.getDecision(0).getPermission());
        assertEquals(1, XPathAPI.selectNodeList(target, "/doc/sec").getLength());

        // Covering sec, its descendant elements and its attributes is enough: the text inside the
        // items needs no grant, and sec is removed.
        dl = run("execute", "delete", "/doc/sec", xacl("/doc/sec | /doc/sec//* | /doc/sec/@*", "0", "delete", "grant", null));
        assertEquals("grant", dl.getDecision(0).getPermission());
        assertEquals(0, XPathAPI.selectNodeList(target, "/doc/sec").getLength());
    }

    @Test
    public void conflictsAreResolvedAsTheActionsDefinitionSays() throws Exception {
        // Grant and deny at the same precedence: without a definition deny wins, and gtp turns it
        // to grant.
        String both = xacl("/doc", "0", "read", "grant", null) + xacl("/doc", "0", "read", "deny", null);
        assertEquals("deny", read("/doc", both));
        assertEquals("grant", read("/doc", definition("read", "<conflict_resolution name=\"gtp\"/>") + both));

        // Under ntp the decision on /doc comes from the default grant, with the default flag set.
        DecisionList dl = run("query", "read", "/doc", definition("read",
            "<conflict_resolution name=\"ntp\"/><default permission=\"grant\"/>") + both);
        assertEquals("grant", dl.getDecision(0).getPermission());
        assertTrue(dl.getDecision(0).isDefaultPolicyApplied());

        // These two resolution names make process throw, with the codes paired here.
        String[][] errors = {{"error", "607"}, {"vote", "602"}};
        for (int i = 0; i < errors.length; i++) {
            try {
                read("/doc", definition("read", "<conflict_resolution name=\"" + errors[i][0] + "\"/>") + both);
                fail(errors[i][0]);
            } catch (XaclException e) {
                assertEquals(Integer.parseInt(errors[i][1]), e.getCode());
            }
        }
    }

    @Test
    public void nodesNoAclReachesGetTheDefaultPermission() throws Exception {
        // Only sec is granted. /doc, decision 0 as the requested object, falls to the default
        // deny, while item[1] inherits sec's grant and sec's own decision is not a default.
        DecisionList dl = run("query", "read", "/doc", xacl("/doc/sec", "0", "read", "grant", null));
        assertEquals("deny", permission(dl, "/doc"));
        assertTrue(dl.getDecision(0).isDefaultPolicyApplied());
        assertEquals("grant", permission(dl, "/doc/sec/item[1]"));
        assertFalse(dl.getDecision(XPathAPI.selectSingleNode(target, "/doc/sec")).isDefaultPolicyApplied());

        // A definition's default grant reaches note, which no xacl covers, with or without other
        // xacl entries present.
        assertEquals("grant", read("/doc/note", definition("read", "<default permission=\"grant\"/>")
            + xacl("/doc/sec", "0", "read", "deny", null)));
        // a policy without any xacl
        assertEquals("grant", read("/doc/note", definition("read", "<default permission=\"grant\"/>")));
    }

    @Test
    public void theLowestPrecedenceValueDecides() throws Exception {
        // 400 against 700 gives grant, and 400 against 7 gives deny: the smaller number wins
        // whatever the permission.
        assertEquals("grant", read("/doc", xacl("/doc", "400", "read", "grant", null) + xacl("/doc", "700", "read", "deny", null)));
        assertEquals("deny", read("/doc", xacl("/doc", "400", "read", "grant", null) + xacl("/doc", "7", "read", "deny", null)));
        // an acl's own precedence comes before its xacl's
        assertEquals("grant", read("/doc", xacl("/doc", "9", "read", "deny", null)
            + "<xacl precedence=\"20\"><object href=\"/doc\"/><rule><acl precedence=\"3\">"
            + "<action name=\"read\" permission=\"grant\"/></acl></rule></xacl>"));
    }

    @Test
    public void compareStrAndCompareIntDecideByTheirValues() throws Exception {
        // getUid returns the subject's uid, Roe. Strings compare in order, so "Doe" lt "Roe" holds
        // and geq does not.
        String uid = function("getUid", null);
        assertEquals("grant", predicate("compareStr", "eq", uid, "Roe"));
        assertEquals("deny", predicate("compareStr", "neq", uid, "Roe"));
        assertEquals("grant", predicate("compareStr", "lt", "Doe", uid));
        assertEquals("deny", predicate("compareStr", "geq", "Doe", uid));

        // getValue reads the text below the query node, getAttribute its attributes
        String twelve = function("getValue", "sec/item[2]");
        assertEquals("grant", predicate("compareInt", "eq", twelve, "12"));
        assertEquals("grant", predicate("compareInt", "gt", twelve, "9"));
        assertEquals("deny", predicate("compareInt", "lt", twelve, "9"));
        // -3 leq 12: negative literals are read too.
        assertEquals("grant", predicate("compareInt", "leq", "-3", twelve));
        assertEquals("grant", predicate("compareStr", "eq", function("getValue", "sec/@id"), "s1"));
        // note has no text: a missing value differs from any number
        assertEquals("grant", predicate("compareInt", "neq", function("getValue", "note"), "12"));
        // An operator compareInt does not know makes process throw with code 405.
        try {
            predicate("compareInt", "about", twelve, "12");
            fail();
        } catch (XaclException e) {
            assertEquals(405, e.getCode());
        }
    }

    @Test
    public void aRequesterInASubjectsGroupAndItsSubgroupMeetsTheSubject() throws Exception {
        // The requester names the groups staff and lab, and the hierarchy puts lab under staff; an
        // acl whose subject is the group staff grants the read.
        subject = "<group>staff</group><group>lab</group>";
        groups = new HierarchyImpl(parse("<node-definition name=\"staff\"><sub><node-definition name=\"lab\"/></sub></node-definition>"));
        assertEquals("grant", read("/doc", "<xacl><object href=\"/doc\"/><rule><acl><subject><group>staff</group></subject>"
            + "<action name=\"read\" permission=\"grant\"/></acl></rule></xacl>"));
    }

    @Test
    public void compareDateDecidesByTheDatesItIsGiven() throws Exception {
        // opened is 4/16/02 10:30 AM, one minute before the literal compared with it, so before
        // holds and after does not.
        String opened = function("getValue", "sec/@opened");
        assertEquals("grant", predicate("compareDate", "before", opened, "4/16/02 10:31 AM"));
        assertEquals("deny", predicate("compareDate", "after", opened, "4/16/02 10:31 AM"));
        assertEquals("grant", predicate("compareDate", "after", opened, "12/31/01 11:59 PM"));
        // the current time, as getDate gives it, is after any day of 2002
        assertEquals("grant", predicate("compareDate", "after", function("getDate", null), opened));
        assertEquals("deny", predicate("compareDate", "before", function("getDate", null), opened));
        // a date it cannot read compares false
        assertEquals("deny", predicate("compareDate", "before", "2002-04-16", "4/16/02 10:31 AM"));
    }
}
