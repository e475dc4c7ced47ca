/*
 * Drives the Visual Tool headless through its own fields and methods: each test builds a
 * VisualTool on the event dispatch thread, opens sample files, runs the evaluation and inspects
 * the tree, editor fields, console and recent-file menus. Work the tool queues for later is
 * awaited by polling through waitFor, with open and start as its two usual conditions. Dialogs are
 * captured in the static messages list by an overriding showMessage. The recent-file history paths
 * are moved into a temporary folder for each test and restored afterwards.
 */
package com.ibm.xml.policy.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.xml.policy.util.DOMSource;
import com.ibm.xml.policy.xacl.DecisionList;
import com.ibm.xml.policy.xacl.Processor;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.apache.xpath.XPathAPI;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The Visual Tool's jobs through its own classes, headless: the panel, its tree, editor, console
 * and history are built without a frame; the dialogs it would show are recorded.
 */
public class VisualToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** title: message of each dialog the tools showed */
    static final Vector<String> messages = new Vector<String>();

    private String arList, docList;

    /**
     * Set before any test creates Swing components, since AWT settles headless mode when it first
     * initialises.
     */
    @BeforeClass
    public static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * Strings.AR_LOADLIST and DOC_LOADLIST are mutable statics naming the recent-file history
     * files. Each test points them into its own temporary folder, so history reads and writes
     * never touch the working directory, and the old names are kept for restoreHistory.
     */
    @Before
    public void historyInTemp() throws Exception {
        messages.clear();
        arList = Strings.AR_LOADLIST;
        docList = Strings.DOC_LOADLIST;
        Strings.AR_LOADLIST = new File(tmp.getRoot(), arList).getPath();
        Strings.DOC_LOADLIST = new File(tmp.getRoot(), docList).getPath();
    }

    @After
    public void restoreHistory() {
        Strings.AR_LOADLIST = arList;
        Strings.DOC_LOADLIST = docList;
    }

    /**
     * Builds the tool on the event dispatch thread with invokeAndWait, so it is fully constructed
     * on return; the one-element array carries it out of the lambda. The subclass records each
     * dialog as "title: message" instead of showing it.
     */
    static VisualTool tool() throws Exception {
        final VisualTool[] vt = new VisualTool[1];
        onEdt(() -> vt[0] = new VisualTool("samples/policy.xml", "samples/status.xml") {
            protected void showMessage(String message, String title, int type) {
                messages.add(title + ": " + message);
            }
        });
        return vt[0];
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Polls up to 200 times, 50 ms apart, so a condition gets about ten seconds. Each round first
     * runs an empty task on the event thread, which returns only after the events queued before
     * it, so the check sees their effects.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            onEdt(() -> {});
            if (done.call()) {
                onEdt(() -> {}); // the console lines queued meanwhile
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Returns once the document is loaded or any dialog was recorded, so a failing load ends the
     * wait at once rather than timing out.
     */
    static void open(VisualTool vt, String target) throws Exception {
        onEdt(() -> vt.openTargetDocument(target));
        waitFor(() -> vt.targetDoc != null || !messages.isEmpty());
    }

    /**
     * Waits until the start button shows its start label again, which marks the end of the run; if
     * the label never changed, the first check already passes.
     */
    static void start(VisualTool vt) throws Exception {
        onEdt(() -> vt.start());
        waitFor(() -> vt.startButton.getText().equals(Strings.START_BUTTON));
    }

    /** the tree node of the target node that the XPath names */
    static MyMutableTreeNode treeNode(VisualTool vt, String xpath) throws Exception {
        // Matching is by node identity, so the XPath must run on vt.targetDoc, the document the
        // tree was built from; the walk goes depth first from the root and stops at the first
        // match.
        Node n = XPathAPI.selectSingleNode(vt.targetDoc, xpath);
        MyMutableTreeNode root = (MyMutableTreeNode)vt.tree.getModel().getRoot();
        for (java.util.Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            MyMutableTreeNode node = (MyMutableTreeNode)e.nextElement();
            if (node.getNode() == n)
                return node;
        }
        return null;
    }

    /**
     * Null when the tree node carries no decision, as for text nodes.
     */
    static String permission(VisualTool vt, String xpath) throws Exception {
        Object o = treeNode(vt, xpath).getUserObject();
        return o instanceof DecisionTreeNode ? ((DecisionTreeNode)o).permission : null;
    }

    @Test
    public void startsWithThePolicyAndStatusOfTheCommandLine() throws Exception {
        VisualTool vt = tool();
        assertEquals("policy", vt.policy.getDocumentElement().getLocalName());
        assertEquals("status", vt.status.getDocumentElement().getLocalName());
        assertTrue(messages.isEmpty());
        assertEquals(3, vt.menuBar.getMenuCount());
    }

    @Test
    public void targetDocumentShowsAsTree() throws Exception {
        VisualTool vt = tool();
        open(vt, "samples/target.xml");
        MyMutableTreeNode root = (MyMutableTreeNode)vt.tree.getModel().getRoot();
        assertEquals("personnel_info", root.toString());
        assertEquals(vt.targetDoc.getDocumentElement(), root.getNode());
        MyMutableTreeNode doe = (MyMutableTreeNode)root.getChildAt(0);
        assertEquals("employee", doe.toString());
        // Here the attribute is the first child, shown as @name="value", ahead of the element
        // children, and a text node shows as its text.
        assertEquals("@level=\"4\"", doe.getChildAt(0).toString());
        assertEquals("Doe", doe.getChildAt(1).getChildAt(0).toString());
        assertEquals(2, root.getChildCount());
        // expanded: one row a node
        int nodes = 0;
        // The enumeration includes the root, so every node, root included, must have its own row.
        for (java.util.Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements(); e.nextElement())
            nodes++;
        assertEquals(nodes, vt.tree.getRowCount());
    }

    @Test
    public void loadedRequestStartedShowsDecisionsInTreeAndConsole() throws Exception {
        VisualTool vt = tool();
        open(vt, "samples/target.xml");
        onEdt(() -> vt.loadAccessRequest("samples/query.xml"));
        // Loading the request copies its object href into the editor.
        assertEquals("/personnel_info", vt.hrefField.getText());
        start(vt);
        // Roe, an employee, reads all but the salary of others
        assertEquals("grant", permission(vt, "/personnel_info"));
        assertEquals("grant", permission(vt, "//employee[name='Roe']/salary"));
        assertEquals("deny", permission(vt, "//employee[name='Doe']/salary"));
        assertEquals("deny", permission(vt, "//employee[name='Doe']/salary/@currency"));
        assertNull(permission(vt, "//employee[name='Doe']/name/text()"));
        String console = vt.console.getText();
        // The console opens with START_EVAL and then echoes the request as type, action and href.
        assertTrue(console, console.startsWith(Strings.START_EVAL + "\nquery read /personnel_info\n"));
        assertTrue(console, console.contains("The processing time was "));
        assertTrue(console, console.contains(Strings.EVALUATOR_INSERT + "deny /personnel_info/employee[1]/salary\n"));
        assertTrue(console, console.endsWith(Strings.DONE + "\n"));
        // Poe is the second employee, so the decision's href is positional; decisionDetails puts
        // the href at index 1 and the acl at index 3.
        DecisionTreeNode dtn = (DecisionTreeNode)treeNode(vt, "//employee[name='Poe']/salary").getUserObject();
        String[] details = VisualTool.decisionDetails(dtn.getDecision());
        assertEquals("href: /personnel_info/employee[2]/salary", details[1]);
        assertEquals("acl: others_salary", details[3]);
    }

    @Test
    public void requestBuiltInEditorIsExecutedAndTreeRebuilt() throws Exception {
        VisualTool vt = tool();
        open(vt, "samples/target.xml");
        // All editor steps run in one event-thread task. Selecting the review node and firing
        // SET_BUTTON copies its path into the href field; then the requester, action and parameter
        // are filled in, and execute is chosen instead of query.
        onEdt(() -> {
            try {
                vt.tree.setSelectionPath(new javax.swing.tree.TreePath(
                    treeNode(vt, "//employee[name='Roe']/review").getPath()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            vt.actionPerformed(new java.awt.event.ActionEvent(this, 0, Strings.SET_BUTTON));
            vt.uidField.setText("Doe");
            // This text yields two role elements, as asserted below; the spaces and the trailing
            // comma add none.
            vt.rolesField.setText(" employee ;manager,");
            vt.actionBox.setSelectedItem("write");
            vt.parameterArea.setText("<parameter value=\"Exceeds &amp; more\"/>");
            vt.executeButton.setSelected(true);
        });
        // An index appears only where siblings share a name: Doe is employee[1], and his team
        // holds one employee.
        assertEquals("/personnel_info/employee[1]/team/employee/review", vt.hrefField.getText());
        // The request is built from the editor fields without running it, so it can be checked
        // before start.
        Document request = vt.buildAccessRequest();
        assertEquals(2, request.getElementsByTagNameNS("*", "role").getLength());
        start(vt);
        assertEquals("grant", permission(vt, "//employee[name='Roe']/review"));
        // After the write, the tree is rebuilt from the changed target, and the new text shows the
        // parameter value with the entity resolved.
        assertEquals("Exceeds & more", treeNode(vt, "//employee[name='Roe']/review/text()").toString());
    }

    @Test
    public void savedRequestLoadsBack() throws Exception {
        VisualTool vt = tool();
        String saved = new File(tmp.getRoot(), "saved.xml").getPath();
        // The create sample carries an employee element as its parameter; that markup is kept to
        // compare after the round trip.
        onEdt(() -> vt.loadAccessRequest("samples/create.xml"));
        String params = vt.parameterArea.getText();
        assertTrue(params, params.contains("<name>Zoe</name>"));
        // Saving and clearing run in one task, and clearing empties the editor, so the values read
        // later can only come from the saved file.
        onEdt(() -> {
            vt.saveAccessRequest(saved);
            vt.clearAccessRequest();
        });
        assertEquals("", vt.hrefField.getText());
        onEdt(() -> vt.loadAccessRequest(saved));
        assertTrue(vt.executeButton.isSelected());
        assertEquals("/personnel_info/employee[name='Doe']/team", vt.hrefField.getText());
        assertEquals("Doe", vt.uidField.getText());
        assertEquals("manager", vt.rolesField.getText());
        assertEquals("create", vt.actionBox.getSelectedItem());
        assertEquals(params, vt.parameterArea.getText());
        // the request still creates Zoe in Doe's team
        open(vt, "samples/target.xml");
        start(vt);
        assertEquals("Zoe", XPathAPI.selectSingleNode(vt.targetDoc, "//team/employee[2]/name").getTextContent());
        assertNotNull(treeNode(vt, "//team/employee[2]/name"));
    }

    @Test
    public void viewersShowTheirDocuments() throws Exception {
        VisualTool vt = tool();
        // With no run yet, there is no decision list or built request to view. Each call logs a
        // line to the console, which is checked at the end.
        assertNull(vt.viewerDocument(Strings.MENU_TOOLS_DECISION_LIST_VIEWER));
        assertNull(vt.viewerDocument(Strings.MENU_TOOLS_ACCESS_REQ_VIEWER));
        open(vt, "samples/target.xml");
        onEdt(() -> vt.loadAccessRequest("samples/query.xml"));
        start(vt);
        String[][] viewers = {
            {Strings.MENU_TOOLS_POLICY_VIEWER, "policy"}, {Strings.MENU_TOOLS_STATUS_VIEWER, "status"},
            {Strings.MENU_TOOLS_ACCESS_REQ_VIEWER, "access_req"},
            {Strings.MENU_TOOLS_DECISION_LIST_VIEWER, "decision_list"},
            {Strings.MENU_TOOLS_DOCUMENT_VIEWER, "personnel_info"}};
        // Each viewer's document has the expected root, and documentText renders it as markup that
        // opens that element.
        for (int i = 0; i < viewers.length; i++) {
            Document doc = vt.viewerDocument(viewers[i][0]);
            assertEquals(viewers[i][0], viewers[i][1], doc.getDocumentElement().getLocalName());
            assertTrue(VisualTool.documentText(doc).contains("<" + viewers[i][1]));
        }
        assertEquals(vt.decisionList.size(), vt.viewerDocument(Strings.MENU_TOOLS_DECISION_LIST_VIEWER)
                     .getElementsByTagNameNS("*", "decision").getLength());
        // Flushes the console lines the viewer calls queued on the event thread.
        onEdt(() -> {});
        assertTrue(vt.console.getText().startsWith(Strings.NO_DecisionList + "\n" + Strings.NO_AccessRequest + "\n"));
    }

    @Test
    public void recentListsSurviveRestart() throws Exception {
        // History is written to the redirected files as requests and targets load, so a second
        // tool, built afresh, starts with the same recent menus.
        VisualTool vt = tool();
        open(vt, "samples/target.xml");
        // read, query, read: the repeat moves read to the top instead of adding a third entry,
        // which leaves read, then query, as absolute paths.
        onEdt(() -> {
            vt.loadAccessRequest("samples/read.xml");
            vt.loadAccessRequest("samples/query.xml");
            vt.loadAccessRequest("samples/read.xml");
        });
        VisualTool again = tool();
        assertEquals(2, again.arRecentMenu.getItemCount());
        assertEquals(new File("samples/read.xml").getAbsolutePath(), again.arRecentMenu.getItem(0).getText());
        assertEquals(new File("samples/query.xml").getAbsolutePath(), again.arRecentMenu.getItem(1).getText());
        assertEquals(1, again.docRecentMenu.getItemCount());
        // Clicking a recent entry reloads it. The target load is awaited like open, and the
        // request sets the query button and moves query to the top.
        onEdt(() -> again.docRecentMenu.getItem(0).doClick());
        waitFor(() -> again.targetDoc != null);
        onEdt(() -> again.arRecentMenu.getItem(1).doClick());
        assertTrue(again.queryButton.isSelected());
        assertEquals(new File("samples/query.xml").getAbsolutePath(), again.arRecentMenu.getItem(0).getText());
    }

    @Test
    public void startWithoutTargetAsksForOne() throws Exception {
        // Starting without a target document records the dialog and makes no processor, leaving
        // the button label as it was.
        VisualTool vt = tool();
        onEdt(() -> {
            vt.loadAccessRequest("samples/query.xml");
            vt.start();
        });
        assertEquals(Strings.INPUT_MISSING + ": " + Strings.DIALOG_NO_FILE_OPENED, messages.get(0));
        assertNull(vt.processor);
        assertEquals(Strings.START_BUTTON, vt.startButton.getText());
    }

    @Test
    public void unreadableFilesShowTheirDialogs() throws Exception {
        // The employee element is never closed, so parsing fails. The dialog names the file on its
        // second line, the target stays unset, and the file is not added to the recent list.
        File broken = tmp.newFile("broken.xml");
        FileWriter w = new FileWriter(broken);
        w.write("<personnel_info><employee></personnel_info>");
        w.close();
        VisualTool vt = tool();
        open(vt, broken.getPath());
        waitFor(() -> !messages.isEmpty());
        assertTrue(messages.get(0), messages.get(0).startsWith(
            Strings.ERROR + ": " + Strings.DIALOG_XML_PARSE_ERROR + "\n" + broken.getPath() + "\n"));
        assertNull(vt.targetDoc);
        assertEquals(0, vt.docRecentMenu.getItemCount());
        // A missing request file gives a warning, not an error, naming the path as given.
        onEdt(() -> vt.loadAccessRequest("samples/none.xml"));
        assertEquals(Strings.WARNING + ": " + Strings.DIALOG_FILE_NOT_FOUND + "\nsamples/none.xml", messages.get(1));
    }

    @Test
    public void rendererColoursNodesByDecision() throws Exception {
        // The decision list is computed straight from the samples without the tool, with the last
        // two process arguments null.
        Document target = new DOMSource().parseByFileName("samples/target.xml", false);
        DecisionList dl = new Processor().process(
            new DOMSource().parseByFileName("samples/query.xml", false).getDocumentElement(), target,
            new DOMSource().parseByFileName("samples/policy.xml", false).getDocumentElement(),
            new DOMSource().parseByFileName("samples/status.xml", false).getDocumentElement(), null, null);
        TargetDocTreeCellRenderer renderer = new TargetDocTreeCellRenderer();
        JTree tree = new JTree();
        // The foreground of a node without a decision, taken as the baseline.
        Color plain = renderer.getTreeCellRendererComponent(
            tree, new MyMutableTreeNode("name", null), false, false, true, 0, false).getForeground();
        for (int i = 0; i < dl.size(); i++) {
            MyMutableTreeNode node = new MyMutableTreeNode(new DecisionTreeNode("x", dl.getDecision(i)), null);
            renderer.getTreeCellRendererComponent(tree, node, false, false, true, 0, false);
            // grant renders in a darker green and any other permission in red, each with the
            // decision tooltip.
            assertEquals(dl.getDecision(i).getPermission().equals("grant") ? Color.green.darker() : Color.red,
                         renderer.getForeground());
            assertEquals(Strings.DECISION_NODE_TIP, renderer.getToolTipText());
        }
        // The renderer is reused for every cell, so a plain node drawn after decision nodes must
        // get back the baseline colour and no tooltip.
        renderer.getTreeCellRendererComponent(tree, new MyMutableTreeNode("name", null), false, false, true, 0, false);
        assertEquals(plain, renderer.getForeground());
        assertNull(renderer.getToolTipText());
    }
}
