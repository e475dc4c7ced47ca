/*
 * Runs the XACL processor end to end on the shipped samples. One path goes through Processor.main,
 * which writes its decision list, result target and result status into the working directory. The
 * other goes through Processor.process on parsed samples, inspecting the returned DecisionList and
 * the target it changed in place. Helpers parse samples, point a request's object elsewhere and
 * read the written decisions back as an href-to-permission map; removeOutputs deletes the three
 * files after every test.
 */
package com.ibm.xml.policy.xacl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.xml.policy.util.DOMSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.xpath.XPathAPI;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The processor's jobs, run through Processor.main and Processor.process on the sample files
 * that ship in 001_xml/samples.
 */
public class ProcessorTest {

    /**
     * The names main writes in the working directory; they are deleted after each test, so a later
     * test never reads a stale file.
     */
    private static final String[] OUTPUTS = {"decision_list.xml", "target_result.xml", "status_result.xml"};

    @After
    public void removeOutputs() {
        for (int i = 0; i < OUTPUTS.length; i++)
            new File(OUTPUTS[i]).delete();
    }

    static Document parse(String fileName) throws Exception {
        return new DOMSource().parseByFileName(fileName, false);
    }

    private static Element sample(String name) throws Exception {
        return parse("samples/" + name + ".xml").getDocumentElement();
    }

    /**
     * main takes the request, target, policy and status file names, in that order.
     */
    private static void runMain(String request) {
        Processor.main(new String[] {"samples/" + request + ".xml", "samples/target.xml",
                                     "samples/policy.xml", "samples/status.xml"});
    }

    /** href to permission, read back from the decision_list.xml that main wrote */
    private static Map<String, String> writtenDecisions() throws Exception {
        // Decisions are found by namespace and local name; a repeated href would keep only its
        // last permission.
        NodeList nl = parse("decision_list.xml").getElementsByTagNameNS(
            "http://www.trl.ibm.com/projects/xml/xacl", "decision");
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < nl.getLength(); i++) {
            Element d = (Element)nl.item(i);
            m.put(d.getAttribute("href"), d.getAttribute("permission"));
        }
        return m;
    }

    private static String text(Document doc, String xpath) throws Exception {
        Node n = XPathAPI.selectSingleNode(doc, xpath);
        // null when the XPath selects nothing, which is how tests see a removed node.
        return n == null ? null : n.getTextContent();
    }

    private static DecisionList process(Element request, Document target, Hierarchy roles) throws Exception {
        // roles goes fifth, and the group hierarchy, sixth, is left null.
        return new Processor().process(request, target, sample("policy"), sample("status"), roles, null);
    }

    private static DecisionList process(String request, Document target, Hierarchy roles) throws Exception {
        return process(sample(request), target, roles);
    }

    /** the sample request with its object pointed at href */
    private static DecisionList process(String request, String href, Document target) throws Exception {
        Element req = sample(request);
        ((Element)req.getElementsByTagNameNS("*", "object").item(0)).setAttribute("href", href);
        return process(req, target, null);
    }

    /** the sample request, pointed at href, is denied and leaves the text at href as it was */
    private static void assertRefused(String request, String href, String text) throws Exception {
        // A fresh target per call, so the check sees only what this request did.
        Document target = parse("samples/target.xml");
        assertEquals("deny", process(request, href, target).getDecision(0).getPermission());
        assertEquals(text, text(target, href));
    }

    @Test
    public void queryListsEveryNodeOfTheTargetWithItsPermission() throws Exception {
        runMain("query");
        Map<String, String> d = writtenDecisions();
        // every element and attribute of target.xml, numbered among its siblings
        assertEquals(26, d.size());
        // the base grant has precedence 1000
        assertEquals("grant", d.get("/personnel_info"));
        assertEquals("grant", d.get("/personnel_info/employee[1]/name"));
        assertEquals("grant", d.get("/personnel_info/employee[1]/team/employee/salary"));
        assertEquals("grant", d.get("/personnel_info/employee[1]/team/employee/salary/@currency"));
        assertEquals("deny", d.get("/personnel_info/employee[1]/salary"));
        assertEquals("deny", d.get("/personnel_info/employee[2]/salary/@currency"));
        assertEquals("grant", d.get("/personnel_info/employee[2]/review/@due"));
        // each written href selects the node it was made for
        Document target = parse("samples/target.xml");
        // Each of the 26 hrefs selects exactly one node, so the positional paths are unambiguous.
        for (String href : d.keySet())
            assertEquals(href, 1, XPathAPI.selectNodeList(target, href).getLength());
    }

    @Test
    public void queryOnANestedObjectNamesItAmongItsSiblings() throws Exception {
        // Given by a name test, the object is reported by its position, employee[2]; this query
        // yields eight decisions against 26 for the whole document.
        DecisionList dl = process("query", "//employee[name='Poe']", parse("samples/target.xml"));
        assertEquals("/personnel_info/employee[2]", dl.getDecision(0).getTargetNodeXPath());
        assertEquals(8, dl.size());
    }

    @Test
    public void executeReadRemovesWhatTheRequesterMayNotRead() throws Exception {
        // execute read writes the target with denied nodes removed: Roe keeps his own salary, the
        // others lose theirs, and Poe's review stays.
        runMain("read");
        Document result = parse("target_result.xml");
        assertEquals("90000", text(result, "//employee[name='Roe']/salary"));
        assertEquals(null, text(result, "//employee[name='Doe']/salary"));
        assertEquals(null, text(result, "//employee[name='Poe']/salary"));
        assertEquals("Due for a raise.", text(result, "//employee[name='Poe']/review"));
        // main also writes the status after the run.
        assertTrue(new File("status_result.xml").exists());
    }

    @Test
    public void executeWriteChangesTheTargetWhenGrantedOnly() throws Exception {
        runMain("write");
        assertEquals("grant", writtenDecisions().get("/personnel_info/employee/team/employee/review"));
        assertEquals("Exceeds the targets.", text(parse("target_result.xml"), "//employee[name='Roe']/review"));

        // Poe's review was due in 2002: compareDate(before, getDate, due) is false
        assertRefused("write", "//employee[name='Poe']/review", "Due for a raise.");
    }

    @Test
    public void executeCreateAddsToTheTargetWhenGrantedOnly() throws Exception {
        Document target = parse("samples/target.xml");
        // getPermission is true for a grant, and the create adds Zoe as a second employee in the
        // team.
        assertTrue(process("create", target, null).getPermission(XPathAPI.selectSingleNode(target, "//team")));
        assertEquals("Zoe", text(target, "//team/employee[2]/name"));

        // Roe is no manager
        target = parse("samples/target.xml");
        // The same request sent as Roe the employee leaves the team holding one employee.
        Element req = sample("create");
        ((Element)req.getElementsByTagNameNS("*", "uid").item(0)).setTextContent("Roe");
        ((Element)req.getElementsByTagNameNS("*", "role").item(0)).setTextContent("employee");
        process(req, target, null);
        assertEquals(1, XPathAPI.selectNodeList(target, "//team/employee").getLength());
    }

    @Test
    public void executeDeleteRemovesFromTheTargetWhenGrantedOnly() throws Exception {
        Document target = parse("samples/target.xml");
        // The sample delete is granted and removes Roe's phone.
        process("delete", target, null);
        assertEquals(null, text(target, "//employee[name='Roe']/phone"));

        // Roe may not remove Doe's phone
        assertRefused("delete", "//employee[name='Doe']/phone", "555-0101");
    }

    @Test
    public void aSeniorRoleInheritsTheGrantsOfItsJuniorsUnderTheRoleHierarchy() throws Exception {
        Document target = parse("samples/target.xml");
        Node root = target.getDocumentElement();
        Node doeSalary = XPathAPI.selectSingleNode(target, "//employee[name='Doe']/salary");
        Node poeSalary = XPathAPI.selectSingleNode(target, "//employee[name='Poe']/salary");
        Hierarchy roles = new HierarchyImpl(parse("samples/roles.xml"));

        // without the hierarchy a manager gets only the managers' grant: salaries below level 4
        DecisionList dl = process("query_manager", target, null);
        assertFalse(dl.getPermission(root));
        assertFalse(dl.getPermission(doeSalary));
        assertTrue(dl.getPermission(poeSalary));

        dl = process("query_manager", target, roles);
        assertTrue(dl.getPermission(root));
        assertTrue(dl.getPermission(doeSalary));
        assertTrue(dl.getPermission(poeSalary));

        // a requester holding both roles gets no less than one holding either
        Element req = sample("query_manager");
        Element role = (Element)req.getElementsByTagNameNS("*", "role").item(0);
        // A clone of the manager role, retitled employee, gives the requester both roles.
        role.getParentNode().appendChild(role.cloneNode(true)).setTextContent("employee");
        dl = process(req, target, roles);
        assertTrue(dl.getPermission(root));
        assertTrue(dl.getPermission(doeSalary));

        // an employee meets the managers' acl: the hierarchy answers no, up to its wrapper root
        dl = process("query", target, roles);
        assertTrue(dl.getPermission(root));
        assertFalse(dl.getPermission(poeSalary));
    }

    @Test
    public void anObjectMissingFromTheTargetIsRefusedWith204() throws Exception {
        // The missing sample names an object absent from the target, and process throws instead of
        // returning decisions.
        try {
            process("missing", parse("samples/target.xml"), null);
            fail();
        } catch (XaclException e) {
            assertEquals(XaclException.REQUESTED_OBJECT_IS_NULL, e.getCode());
        }
    }

    @Test
    public void theTargetKeepsItsDoctypeBeforeItsRootElement() throws Exception {
        // A DOCTYPE comes before the root. The three decisions are for personnel_info, employee
        // and name, and processing leaves the doctype first and the root element last.
        Document target = new DOMSource().parse("<?xml version=\"1.0\"?><!DOCTYPE personnel_info ["
            + "<!ELEMENT personnel_info ANY>]><personnel_info><employee><name>Roe</name></employee></personnel_info>", false);
        DecisionList dl = process("query", target, null);
        assertEquals(3, dl.size());
        assertEquals(Node.DOCUMENT_TYPE_NODE, target.getFirstChild().getNodeType());
        assertEquals(target.getDocumentElement(), target.getLastChild());
    }
}
