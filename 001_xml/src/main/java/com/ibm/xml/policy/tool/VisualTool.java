/*
 * A Swing panel that edits an XACL access request (object href, subject uid, roles and groups,
 * action name and parameters), builds it as XML text, parses it and hands it, with the target
 * document, the policy and the status, to a ThreadedXACLProcessor running on its own thread. When
 * the run ends, queryFinish returns the decision list on the event thread, and showTree rebuilds
 * the document tree and marks each decided node with a DecisionTreeNode. The shared map
 * node2TreeNode links DOM nodes to tree nodes: treeNode fills it, showTree and checkObject look
 * nodes up in it, and it must be rebuilt whenever targetDoc changes. Work done off the event
 * thread (document reading, evaluation) reaches the UI only through showMessage, println and
 * invokeLater. The recently used request and document files are kept newest first in list files
 * and shown in two Recent menus.
 */
package com.ibm.xml.policy.tool;

import com.ibm.xml.policy.util.DOMSource;
import com.ibm.xml.policy.util.ErrorHandlerImpl;
import com.ibm.xml.policy.util.IDSet;
import com.ibm.xml.policy.util.Util;
import com.ibm.xml.policy.xacl.Decision;
import com.ibm.xml.policy.xacl.DecisionList;
import com.ibm.xml.policy.xacl.Processor;
import com.ibm.xml.policy.xacl.ProvisionalAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XACL Visual Tool: evaluates access requests, loaded or built in its editor, on a target
 * document under the policy and status named on the command line, and shows the decisions in the
 * document's tree. main puts the panel into a frame; without one, dialogs that need a window
 * (viewers, wait, help) are not shown.
 */
public class VisualTool
      extends JPanel
      implements ActionListener
{

// attributes

   private JFrame frame = null;
   /**
    * The constructor fills this bar, but only main puts it on a frame, so the menus appear only in
    * a window made by main.
    */
   JMenuBar menuBar = new JMenuBar();
   /**
    * The two Recent menus are rebuilt by updateRecentMenu, and remember tells them apart by
    * identity with docRecentMenu to decide whether an entry opens a document or loads a request.
    */
   JMenu arRecentMenu = new JMenu(Strings.MENU_FILE_RECENT);
   JMenu docRecentMenu = new JMenu(Strings.MENU_FILE_RECENT);
   /**
    * Both lists are ordered newest first, hold at most Strings.LIST_LIMIT entries, and are written
    * back to their list files on every change.
    */
   private Vector arHistory;
   private Vector docHistory;

   /**
    * The policy and status are read once in the constructor and stay null if they do not parse;
    * main exits in that case, so a shown window always has both.
    */
   Document policy = null;
   Document status = null;
   /**
    * Null until a document is opened and again after Close all; start, checkObject and the
    * document viewer check this before use.
    */
   Document targetDoc = null;
   String targetFileName = null;
   /**
    * Set only by queryFinish and reset to null whenever the target document changes, because
    * showTree matches decisions to tree nodes by DOM node identity.
    */
   DecisionList decisionList = null;
   /**
    * Holds the current or last evaluation; the STOP_REQUEST command calls stopProcessor on it, and
    * queryFinish reads its decision list.
    */
   ThreadedXACLProcessor processor = null;
   /**
    * True when the last started request was of the execute type; queryFinish then rebuilds the
    * tree even when there is no decision list.
    */
   private boolean executed = false;

   /**
    * The tree starts with no model and shows nothing until showTree gives it one.
    */
   JTree tree = new JTree((TreeModel)null);
   /**
    * Maps each element, each non-namespace attribute and each non-blank text node of the target
    * document to its tree node; namespace declarations, comments and whitespace-only text have no
    * entry.
    */
   private Hashtable node2TreeNode = new Hashtable();
   /**
    * Written only on the event thread; println posts every line there.
    */
   JTextArea console = new JTextArea(8, 80);

   JTextField hrefField = new JTextField(30);
   JTextField uidField = new JTextField(30);
   JTextField rolesField = new JTextField(30);
   JTextField groupsField = new JTextField(30);
   /**
    * The box is made editable in the constructor, so an action name outside these four can also be
    * typed.
    */
   JComboBox actionBox = new JComboBox(new String[] {
      IDSet.AN_READ, IDSet.AN_WRITE, IDSet.AN_CREATE, IDSet.AN_DELETE });
   JTextArea parameterArea = new JTextArea(3, 30);
   /**
    * Exactly one of the two is selected, and it decides the TYPE attribute that buildAccessRequest
    * writes.
    */
   JRadioButton queryButton = new JRadioButton(Strings.RB_QUERY, true);
   JRadioButton executeButton = new JRadioButton(Strings.RB_EXECUTE);
   /**
    * The text of this button is also its action command, so switching it to STOP_REQUEST in start
    * makes the same button stop the run until queryFinish restores it.
    */
   JButton startButton = new JButton(Strings.START_BUTTON);
   private JLabel waitLabel = new JLabel(" ");
   /**
    * Non-null only while a wait dialog is shown, and a dialog is made only when a frame exists.
    */
   private JDialog waitDialog = null;
   private JPopupMenu xpathMenu = new JPopupMenu();

// Constructor

   /**
    * Reads the policy and the status; when one does not parse, the parse-error dialog tells so
    * and the field stays null.
    */
   public VisualTool(String policyFile, String statusFile)
   {
      super(new BorderLayout());
      // Each of these can open an error dialog; main relies on them being read before the window
      // is built.
      policy = readDocument(policyFile);
      status = readDocument(statusFile);

      // ToolTipManager is shared by the whole application, so these delays hold everywhere; the
      // tree's listener swaps in its own delays on entry and restores these on exit.
      ToolTipManager.sharedInstance().setInitialDelay(Strings.APPLET_INITDELAY);
      ToolTipManager.sharedInstance().setDismissDelay(Strings.APPLET_DISMISSDELAY);

      // File, Tools and Help menus
      JMenu menu = new JMenu(Strings.MENU_MAIN_FILE);
      addMenuItem(menu, Strings.MENU_LOAD_ACCESS_REQ);
      menu.add(arRecentMenu);
      addMenuItem(menu, Strings.MENU_SAVE_ACCESS_REQ);
      menu.addSeparator();
      addMenuItem(menu, Strings.MENU_OPEN_TARGET_DOC);
      menu.add(docRecentMenu);
      addMenuItem(menu, Strings.MENU_CLOSE_ALL_DOCS);
      menu.addSeparator();
      addMenuItem(menu, Strings.MENU_FILE_EXIT);
      menuBar.add(menu);
      menu = new JMenu(Strings.MENU_MAIN_TOOLS);
      addMenuItem(menu, Strings.MENU_TOOLS_POLICY_VIEWER);
      addMenuItem(menu, Strings.MENU_TOOLS_STATUS_VIEWER);
      addMenuItem(menu, Strings.MENU_TOOLS_ACCESS_REQ_VIEWER);
      addMenuItem(menu, Strings.MENU_TOOLS_DECISION_LIST_VIEWER);
      addMenuItem(menu, Strings.MENU_TOOLS_DOCUMENT_VIEWER);
      menu.addSeparator();
      addMenuItem(menu, Strings.MENU_TOOLS_CLEAR_CONSOLE);
      addMenuItem(menu, Strings.MENU_TOOLS_CLEAR_REQUEST);
      menuBar.add(menu);
      menu = new JMenu(Strings.MENU_MAIN_HELP);
      addMenuItem(menu, Strings.MENU_HELP_ABOUT);
      addMenuItem(menu, Strings.MENU_HELP_VERSION);
      menuBar.add(menu);

      // The histories are read before the menus are filled; updateRecentMenu disables a Recent
      // menu whose list is empty.
      arHistory = readHistory(Strings.AR_LOADLIST);
      docHistory = readHistory(Strings.DOC_LOADLIST);
      updateRecentMenu(arRecentMenu, arHistory, false);
      updateRecentMenu(docRecentMenu, docHistory, true);

      // the target document tree, its tooltips with their own delays, details on right-click
      tree.setCellRenderer(new TargetDocTreeCellRenderer());
      tree.setRowHeight(Strings.TREE_CELL_HEIGHT);
      ToolTipManager.sharedInstance().registerComponent(tree);
      // The popup trigger comes on the press on some platforms and on the release on others, so
      // both events call showDecisionDetails, which checks isPopupTrigger itself.
      tree.addMouseListener(new MouseAdapter()
      {
         public void mouseEntered(MouseEvent e)
         {
            ToolTipManager.sharedInstance().setInitialDelay(Strings.TREE_INITDELAY);
            ToolTipManager.sharedInstance().setDismissDelay(Strings.TREE_DISMISSDELAY);
         }
         public void mouseExited(MouseEvent e)
         {
            ToolTipManager.sharedInstance().setInitialDelay(Strings.APPLET_INITDELAY);
            ToolTipManager.sharedInstance().setDismissDelay(Strings.APPLET_DISMISSDELAY);
         }
         public void mousePressed(MouseEvent e)
         {
            showDecisionDetails(e);
         }
         public void mouseReleased(MouseEvent e)
         {
            showDecisionDetails(e);
         }
      });

      // Object panel: href with the XPath term menu, Set from and Check against the tree
      JPanel objectPanel = titledPanel(Strings.OBJECT_PANEL);
      JLabel xpLabel = new JLabel(Strings.XP_LABEL);
      xpLabel.setToolTipText(Strings.XP_TOOLTIP);
      // A press anywhere on the XPath label opens the term menu at the point clicked.
      xpLabel.addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent e)
         {
            xpathMenu.show(e.getComponent(), e.getX(), e.getY());
         }
      });
      // The suffixes "::" and "()" are the ones removeTerm recognises when it deletes a term.
      xpathMenu.add(termMenu(Strings.XP_AXIS, Strings.XP_AXIS_TERMS, "::"));
      xpathMenu.add(termMenu(Strings.XP_FUNCTION, Strings.XP_FUNCTION_TERMS, "()"));
      xpathMenu.addSeparator();
      JMenuItem remove = new JMenuItem(Strings.XP_REMOVE);
      // The command of this item is its label Strings.XP_REMOVE, which actionPerformed sends to
      // removeTerm.
      remove.addActionListener(this);
      xpathMenu.add(remove);
      // The label cell takes the attribute name IDSet.HREF, and the XPath label sits in the third
      // column next to the field.
      addRow(objectPanel, 0, IDSet.HREF, hrefField, xpLabel);
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
      buttons.add(button(Strings.SET_BUTTON));
      buttons.add(button(Strings.CHECK_BUTTON));
      addRow(objectPanel, 1, "", buttons, null);

      JPanel subjectPanel = titledPanel(Strings.SUBJECT_PANEL);
      uidField.setToolTipText(Strings.UID_TIP);
      rolesField.setToolTipText(Strings.ROLES_TIP);
      groupsField.setToolTipText(Strings.GROUPS_TIP);
      addRow(subjectPanel, 0, IDSet.UID, uidField, null);
      addRow(subjectPanel, 1, IDSet.ROLE, rolesField, null);
      addRow(subjectPanel, 2, IDSet.GROUP, groupsField, null);

      JPanel actionPanel = titledPanel(Strings.ACTION_PANEL);
      // An editable box lets getSelectedItem return typed text, which buildAccessRequest trims and
      // escapes.
      actionBox.setEditable(true);
      parameterArea.setToolTipText(Strings.PARAMETER_TIP);
      JButton inspector = new JButton(Strings.PARA_INSPECTOR);
      inspector.addActionListener(this);
      buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
      buttons.add(inspector);
      addRow(actionPanel, 0, IDSet.NAME, actionBox, null);
      addRow(actionPanel, 1, IDSet.PARAMETER, new JScrollPane(parameterArea), null);
      addRow(actionPanel, 2, "", buttons, null);

      JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      ButtonGroup group = new ButtonGroup();
      group.add(queryButton);
      group.add(executeButton);
      queryButton.setToolTipText(Strings.QUERY_EXECUTE_TOOL_TIP);
      executeButton.setToolTipText(Strings.QUERY_EXECUTE_TOOL_TIP);
      startButton.setPreferredSize(Strings.BUTTON_SIZE);
      startButton.setMargin(new Insets(0, 0, 0, 0));
      startButton.addActionListener(this);
      startPanel.add(queryButton);
      startPanel.add(executeButton);
      startPanel.add(startButton);
      startPanel.add(waitLabel);

      JPanel editor = new JPanel();
      editor.setLayout(new BoxLayout(editor, BoxLayout.Y_AXIS));
      editor.add(objectPanel);
      editor.add(subjectPanel);
      editor.add(actionPanel);
      editor.add(startPanel);
      JPanel editorTop = new JPanel(new BorderLayout());
      editorTop.add(editor, BorderLayout.NORTH);

      console.setEditable(false);
      console.setFont(new Font("Monospaced", Font.PLAIN, 12));
      // The tree is on the left and the request editor on the right; the divider positions are in
      // pixels.
      JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), editorTop);
      top.setDividerLocation(380);
      JSplitPane all = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, new JScrollPane(console));
      all.setDividerLocation(480);
      add(all, BorderLayout.CENTER);
   }

   public static void main(String[] argv)
   {
      // Exactly two arguments are needed, the policy file and the status file; otherwise the usage
      // goes to standard error and the program exits with status 1.
      if (argv.length != 2)
      {
         System.err.println("");
         System.err.println("Usage: java -Dcom.ibm.xml.policy.xacl.gh=<group_hierarchy> -Dcom.ibm.xml.policy.xacl.rh=<role_hierarchy> com.ibm.xml.policy.tool.VisualTool <policy_file> <status_file>");
         System.exit(1);
      }
      final String[] args = argv;
      // The panel is built on the event dispatch thread, so readDocument's error dialogs open
      // directly and modally there.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            VisualTool vt = new VisualTool(args[0], args[1]);
            // The failure dialogs were already shown and closed by the user during construction,
            // so the exit happens after the reason was seen.
            if (vt.policy == null || vt.status == null)
            {
               System.exit(1);
            }
            // The frame is assigned only after construction, so dialogs shown by the constructor
            // have no parent; updateTitle is called after this because it does nothing without a
            // frame.
            vt.frame = new JFrame();
            vt.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            vt.frame.setJMenuBar(vt.menuBar);
            vt.frame.setContentPane(vt);
            vt.frame.setSize(1000, 720);
            vt.updateTitle();
            vt.frame.setVisible(true);
         }
      });
   }

// building the window

   private void addMenuItem(JMenu menu, String label)
   {
      JMenuItem item = new JMenuItem(label);
      item.addActionListener(this);
      menu.add(item);
   }

   private JButton button(String label)
   {
      JButton b = new JButton(label);
      b.setPreferredSize(Strings.BUTTON_SIZE);
      b.addActionListener(this);
      return b;
   }

   private JPanel titledPanel(String title)
   {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setBorder(BorderFactory.createTitledBorder(title));
      return panel;
   }

   /**
    * Three columns per row: the label at its natural size, the field stretching horizontally with
    * weightx 1, and an optional extra component at its natural size.
    */
   private void addRow(JPanel panel, int row, String label, JComponent field, JComponent extra)
   {
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = row;
      c.insets = new Insets(2, 4, 2, 4);
      c.anchor = GridBagConstraints.WEST;
      panel.add(new JLabel(label), c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1;
      panel.add(field, c);
      if (extra != null)
      {
         c.fill = GridBagConstraints.NONE;
         c.weightx = 0;
         panel.add(extra, c);
      }
   }

   // a submenu of the XPath term menu; each entry inserts its term at the caret of the href
   private JMenu termMenu(String title, String[] terms, final String suffix)
   {
      JMenu menu = new JMenu(title);
      for (int i = 0; i < terms.length; i++)
      {
         // For example, an axis term "child" becomes "child::", and replaceSelection either
         // replaces the selected text of the href or inserts at the caret.
         final String term = terms[i] + suffix;
         JMenuItem item = new JMenuItem(terms[i]);
         item.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               hrefField.replaceSelection(term);
            }
         });
         menu.add(item);
      }
      return menu;
   }

   void updateTitle()
   {
      String title = Strings.NO_TITLE;
      if (targetFileName != null)
      {
         title = targetFileName;
         // A long path keeps its end after the prefix: with a limit of 20 and a three-character
         // prefix, a 50-character path keeps its characters 33 to 49, so the title part is 20
         // characters long.
         if (title.length() > Strings.TITLE_LENGTH)
         {
            title = Strings.TITLE_PREFIX + title.substring(
               title.length() - Strings.TITLE_LENGTH + Strings.TITLE_PREFIX.length());
         }
      }
      if (frame != null)
      {
         frame.setTitle(Strings.PROG_NAME + " - " + title);
      }
   }

// menus and buttons

   public void actionPerformed(ActionEvent e)
   {
      // Commands are the labels of the items and buttons that registered this listener, so equal
      // labels would take the same branch and the order of the tests matters.
      String cmd = e.getActionCommand();
      if (cmd.equals(Strings.MENU_LOAD_ACCESS_REQ))
      {
         File file = chooseFile(false);
         if (file != null)
         {
            loadAccessRequest(file.getPath());
         }
      }
      else if (cmd.equals(Strings.MENU_SAVE_ACCESS_REQ))
      {
         File file = chooseFile(true);
         // An existing file is overwritten only after the user answers Yes.
         if (file != null && (!file.exists() || JOptionPane.showConfirmDialog(frame,
                Strings.DIALOG_FILE_EXISTS, Strings.DFE_TITLE, JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION))
         {
            saveAccessRequest(file.getPath());
         }
      }
      else if (cmd.equals(Strings.MENU_OPEN_TARGET_DOC))
      {
         File file = chooseFile(false);
         if (file != null)
         {
            openTargetDocument(file.getPath());
         }
      }
      else if (cmd.equals(Strings.MENU_CLOSE_ALL_DOCS))
      {
         // The node map and the tree model are cleared together so that no tree node refers to the
         // closed document.
         targetDoc = null;
         targetFileName = null;
         decisionList = null;
         node2TreeNode.clear();
         tree.setModel(null);
         updateTitle();
      }
      else if (cmd.equals(Strings.MENU_FILE_EXIT))
      {
         System.exit(0);
      }
      else if (cmd.endsWith("Viewer"))
      {
         // Every command ending in "Viewer" goes here; viewerDocument falls back to the decision
         // list for any viewer it does not name.
         showViewer(cmd, viewerDocument(cmd));
      }
      else if (cmd.equals(Strings.MENU_TOOLS_CLEAR_CONSOLE))
      {
         console.setText("");
      }
      else if (cmd.equals(Strings.MENU_TOOLS_CLEAR_REQUEST))
      {
         clearAccessRequest();
      }
      else if (cmd.equals(Strings.MENU_HELP_ABOUT))
      {
         showHelp();
      }
      else if (cmd.equals(Strings.MENU_HELP_VERSION))
      {
         showMessage(Strings.PROG_NAME + "\n" + Processor.getVersion(),
                     Strings.MENU_HELP_VERSION, JOptionPane.INFORMATION_MESSAGE);
      }
      else if (cmd.equals(Strings.XP_REMOVE))
      {
         removeTerm();
      }
      else if (cmd.equals(Strings.SET_BUTTON))
      {
         setObjectFromTree();
      }
      else if (cmd.equals(Strings.CHECK_BUTTON))
      {
         checkObject();
      }
      else if (cmd.equals(Strings.PARA_INSPECTOR))
      {
         showParameterInspector();
      }
      else if (cmd.equals(Strings.START_BUTTON))
      {
         start();
      }
      else if (cmd.equals(Strings.STOP_REQUEST))
      {
         // The processor is set here, because this command is the start button's text only between
         // start, which creates the processor, and queryFinish.
         processor.stopProcessor();
      }
   }

   private File chooseFile(boolean save)
   {
      // The chooser opens in the working directory each time and keeps no memory of the last
      // folder.
      JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
      int answer = save ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame);
      return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
   }

// dialogs and console

   /**
    * Shows a message dialog on the event thread, whichever thread asks.
    */
   protected void showMessage(final String message, final String title, final int type)
   {
      // Off the event thread, the call reposts itself and returns at once, so the reader and
      // processor threads do not wait for the dialog to close.
      if (!SwingUtilities.isEventDispatchThread())
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               showMessage(message, title, type);
            }
         });
         return;
      }
      JOptionPane.showMessageDialog(frame, message, title, type);
   }

   // called by ThreadedXACLProcessor from its own thread
   public void error(String message)
   {
      showMessage(message, Strings.ERROR, JOptionPane.ERROR_MESSAGE);
   }

   // called by ThreadedXACLProcessor from its own thread
   public void println(final String line)
   {
      // Every line is posted, even from the event thread, so lines appear in the order println was
      // called; moving the caret to the end keeps the last line in view.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            console.append(line + "\n");
            console.setCaretPosition(console.getDocument().getLength());
         }
      });
   }

   private void showWait(String message)
   {
      waitLabel.setText(Strings.WAIT_LABEL);
      if (frame != null)
      {
         // The dialog is non-modal, so the event thread keeps running and the Stop press on the
         // start button still reaches actionPerformed.
         waitDialog = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE,
            JOptionPane.DEFAULT_OPTION, null, new Object[] { Strings.OK_LABEL })
            .createDialog(frame, Strings.WAIT);
         waitDialog.setModal(false);
         // over the tree, so that the Cancel button stays free
         waitDialog.setLocationRelativeTo(tree.getParent());
         waitDialog.setVisible(true);
      }
   }

   /**
    * It always resets the label and disposes the dialog only if one is open, so it can follow a
    * showWait that made no dialog.
    */
   private void hideWait()
   {
      waitLabel.setText(" ");
      if (waitDialog != null)
      {
         waitDialog.dispose();
         waitDialog = null;
      }
   }

   // the document as XML text, in a window of its own with a close button
   private void showViewer(String title, Document doc)
   {
      // Without a document there is nothing to show; viewerDocument has already reported why in
      // the console or in a dialog.
      if (doc == null || frame == null)
      {
         return;
      }
      JTextArea text = new JTextArea(documentText(doc), 30, 80);
      text.setEditable(false);
      text.setFont(new Font("Monospaced", Font.PLAIN, 12));
      showWindow(title, new JScrollPane(text), Strings.CLOSE);
   }

   private void showHelp()
   {
      if (frame == null)
      {
         return;
      }
      JEditorPane page;
      try
      {
         // The help page is a resource next to this class; an IOException while loading it goes to
         // the error dialog and no window opens.
         page = new JEditorPane(VisualTool.class.getResource(Strings.HELP_PAGE));
      }
      catch (IOException e)
      {
         error(e.getMessage());
         return;
      }
      page.setEditable(false);
      JScrollPane scroll = new JScrollPane(page);
      scroll.setPreferredSize(new Dimension(600, 500));
      showWindow(Strings.MENU_HELP_ABOUT, scroll, Strings.OK_LABEL);
   }

   private void showWindow(String title, JComponent content, String closeLabel)
   {
      // The dialog is non-modal, so several viewers can stay open beside the main window.
      final JDialog dialog = new JDialog(frame, title, false);
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      JButton close = new JButton(closeLabel);
      close.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            dialog.dispose();
         }
      });
      JPanel south = new JPanel();
      south.add(close);
      dialog.getContentPane().add(content, BorderLayout.CENTER);
      dialog.getContentPane().add(south, BorderLayout.SOUTH);
      dialog.pack();
      dialog.setLocationRelativeTo(frame);
      dialog.setVisible(true);
   }

   /**
    * On a right-click on a decided node, a popup lists the decision's details.
    */
   private void showDecisionDetails(MouseEvent e)
   {
      TreePath path = tree.getPathForLocation(e.getX(), e.getY());
      // Clicks on empty tree space give a null path, and non-popup clicks are ignored.
      if (!e.isPopupTrigger() || path == null)
      {
         return;
      }
      // Every node of the model is a MyMutableTreeNode made by treeNode, so the cast holds; only
      // nodes that showTree marked carry a DecisionTreeNode.
      Object o = ((MyMutableTreeNode)path.getLastPathComponent()).getUserObject();
      if (!(o instanceof DecisionTreeNode))
      {
         return;
      }
      JPopupMenu popup = new JPopupMenu();
      String[] lines = decisionDetails(((DecisionTreeNode)o).getDecision());
      for (int i = 0; i < lines.length; i++)
      {
         // Long lines are cut into pieces of Strings.POPUP_LINE_LENGTH characters, one label per
         // piece: with a length of 40, a 95-character line gives the pieces 0-40, 40-80 and 80-95.
         for (int j = 0; j < lines[i].length(); j += Strings.POPUP_LINE_LENGTH)
         {
            popup.add(new JLabel(" " + lines[i].substring(j,
               Math.min(lines[i].length(), j + Strings.POPUP_LINE_LENGTH)) + " "));
         }
      }
      popup.show(tree, e.getX(), e.getY());
   }

   /**
    * The lines give the permission, the target XPath, whether the default policy applied and the
    * originating ACLs, followed by one line per provisional action with its timing; a null array
    * adds no lines.
    */
   static String[] decisionDetails(Decision d)
   {
      Vector lines = new Vector();
      lines.addElement(IDSet.PERMISSION + ": " + d.getPermission());
      lines.addElement(IDSet.HREF + ": " + d.getTargetNodeXPath());
      lines.addElement(IDSet.DEFAULT + ": " + d.isDefaultPolicyApplied());
      lines.addElement(IDSet.ACL + ": " + Util.makeList(d.getOriginatingAcls()));
      ProvisionalAction[] pa = d.getProvisionalActions();
      for (int i = 0; pa != null && i < pa.length; i++)
      {
         lines.addElement(IDSet.PACTION + ": " + pa[i].getName() + " (" + pa[i].getTiming() + ")");
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

// documents

   /**
    * Parses a file, namespace-aware as the processor needs it. When that fails a dialog tells
    * why, and the result is null.
    */
   Document readDocument(String fileName)
   {
      try
      {
         // Checking isFile first turns a missing file into a warning rather than a parse error; a
         // SecurityException from the check or from the parse gets its own message.
         if (!new File(fileName).isFile())
         {
            showMessage(Strings.DIALOG_FILE_NOT_FOUND + "\n" + fileName,
                        Strings.WARNING, JOptionPane.WARNING_MESSAGE);
            return null;
         }
         DOMSource source = new DOMSource();
         source.setErrorHandler(new ErrorHandlerImpl());
         return source.parseByFileName(fileName, false);
      }
      catch (SecurityException e)
      {
         showMessage(Strings.DIALOG_FILE_SECURITY_EXCEPTION + "\n" + fileName,
                     Strings.ERROR, JOptionPane.ERROR_MESSAGE);
      }
      catch (Exception e)
      {
         showMessage(Strings.DIALOG_XML_PARSE_ERROR + "\n" + fileName + "\n" + e.getMessage(),
                     Strings.ERROR, JOptionPane.ERROR_MESSAGE);
      }
      return null;
   }

   private Document parseText(String xml) throws SAXException, IOException
   {
      // The text carries no XML declaration, so the parser reads it as UTF-8, which matches the
      // bytes made here.
      return new DOMSource().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), false);
   }

   // the document as indented XML text
   static String documentText(Document doc)
   {
      StringWriter out = new StringWriter();
      try
      {
         // The output is indented UTF-8; if serializing fails, the exception message becomes the
         // viewer's text.
         new XMLSerializer(out, new OutputFormat(doc, "UTF-8", true)).serialize(doc);
      }
      catch (IOException e)
      {
         return e.getMessage();
      }
      return out.toString();
   }

   /**
    * Parses the target document on a thread of its own, under the wait dialog; the tree shows it
    * when it is read.
    */
   public void openTargetDocument(final String fileName)
   {
      showWait(Strings.DIALOG_TARGET_DOC_OPEN);
      // Parsing runs off the event thread, so the window stays live; readDocument's dialogs reach
      // the event thread through showMessage.
      new Thread("TargetDocumentReader")
      {
         public void run()
         {
            final Document doc = readDocument(fileName);
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  // All fields are changed on the event thread; if reading failed, only the wait
                  // ends and the previous document and its tree stay.
                  hideWait();
                  if (doc != null)
                  {
                     targetDoc = doc;
                     // The absolute path makes the same file reached through different relative
                     // paths a single history entry.
                     targetFileName = new File(fileName).getAbsolutePath();
                     decisionList = null;
                     showTree();
                     docHistory = remember(docRecentMenu, docHistory, targetFileName, Strings.DOC_LOADLIST);
                     updateTitle();
                  }
               }
            });
         }
      }.start();
   }

   // builds the tree anew from the target document, and marks the decided nodes
   private void showTree()
   {
      // The map is cleared before treeNode refills it, so it holds only nodes of the current
      // document.
      node2TreeNode.clear();
      tree.setModel(new DefaultTreeModel(treeNode(targetDoc.getDocumentElement())));
      if (decisionList != null)
      {
         for (int i = 0; i < decisionList.size(); i++)
         {
            Decision d = decisionList.getDecision(i);
            // Decisions whose target has no tree node, such as a namespace declaration or
            // whitespace text, stay unmarked.
            MyMutableTreeNode node = (MyMutableTreeNode)node2TreeNode.get(d.getTargetNode());
            if (node != null)
            {
               // The label passed on is the node's current text, so the renderer still shows the
               // element, attribute or text after marking.
               node.setUserObject(new DecisionTreeNode(node.toString(), d));
            }
         }
      }
      // getRowCount grows as rows expand, and new rows come after row i, so the loop reaches and
      // expands every nested element.
      for (int i = 0; i < tree.getRowCount(); i++)
      {
         tree.expandRow(i);
      }
   }

   private MyMutableTreeNode treeNode(Element elem)
   {
      MyMutableTreeNode node = new MyMutableTreeNode(elem.getTagName(), elem);
      node2TreeNode.put(elem, node);
      NamedNodeMap attrs = elem.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
      {
         Attr attr = (Attr)attrs.item(i);
         // Namespace declarations are left out of the tree and the map; other attributes appear as
         // @name="value" children placed before the element's content.
         if (!attr.getName().equals("xmlns") && !attr.getName().startsWith("xmlns:"))
         {
            MyMutableTreeNode child = new MyMutableTreeNode(
               "@" + attr.getName() + "=\"" + attr.getValue() + "\"", attr);
            node2TreeNode.put(attr, child);
            node.add(child);
         }
      }
      for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
      {
         if (n.getNodeType() == Node.ELEMENT_NODE)
         {
            node.add(treeNode((Element)n));
         }
         else if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() > 0)
         {
            node.add(new MyMutableTreeNode(n.getNodeValue().trim(), n));
         }
      }
      return node;
   }

// history

   private Vector readHistory(String listFile)
   {
      Vector list = new Vector();
      try
      {
         BufferedReader in = new BufferedReader(new FileReader(listFile));
         // Reading stops after LIST_LIMIT entries and blank lines are skipped; a missing list file
         // leaves the list empty.
         for (String line = in.readLine(); line != null && list.size() < Strings.LIST_LIMIT; line = in.readLine())
         {
            if (line.length() > 0)
            {
               list.addElement(line);
            }
         }
         in.close();
      }
      catch (IOException e)
      {
         // no history yet
      }
      return list;
   }

   // puts the file first in the list, and writes the list back to its file
   private Vector remember(JMenu menu, Vector list, String fileName, String listFile)
   {
      // A repeated file moves to the front rather than appearing twice: remembering b in [a, b, c]
      // gives [b, a, c]; past LIST_LIMIT the oldest entries are dropped.
      list.removeElement(fileName);
      list.insertElementAt(fileName, 0);
      if (list.size() > Strings.LIST_LIMIT)
      {
         list.setSize(Strings.LIST_LIMIT);
      }
      try
      {
         PrintWriter out = new PrintWriter(new FileOutputStream(listFile));
         for (int i = 0; i < list.size(); i++)
         {
            out.println(list.elementAt(i));
         }
         out.close();
      }
      catch (IOException e)
      {
         // A failed write only notes the error in the console; the menu and the in-memory list are
         // still updated.
         println(e.getMessage());
      }
      updateRecentMenu(menu, list, menu == docRecentMenu);
      return list;
   }

   private void updateRecentMenu(JMenu menu, Vector list, final boolean targetDocuments)
   {
      // The menu is rebuilt from the list each time, and each entry captures its file name and
      // whether to open it as a document or load it as a request.
      menu.removeAll();
      for (int i = 0; i < list.size(); i++)
      {
         final String fileName = (String)list.elementAt(i);
         JMenuItem item = new JMenuItem(fileName);
         item.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               if (targetDocuments)
               {
                  openTargetDocument(fileName);
               }
               else
               {
                  loadAccessRequest(fileName);
               }
            }
         });
         menu.add(item);
      }
      menu.setEnabled(list.size() > 0);
   }

// the access request editor

   public void loadAccessRequest(String fileName)
   {
      // If the file does not parse, the editor keeps its contents and the history is left
      // unchanged.
      Document doc = readDocument(fileName);
      if (doc == null)
      {
         return;
      }
      // The editor is cleared first, so any part the file lacks stays empty instead of keeping old
      // values.
      clearAccessRequest();
      Element root = doc.getDocumentElement();
      // Any TYPE other than IDSet.EXECUTE, including a missing one, selects query.
      executeButton.setSelected(root.getAttribute(IDSet.TYPE).equals(IDSet.EXECUTE));
      queryButton.setSelected(!executeButton.isSelected());
      // firstElement searches all descendants in the XACL namespace, not only children, and takes
      // the first match in document order.
      Element object = firstElement(root, IDSet.OBJECT);
      if (object != null)
      {
         hrefField.setText(object.getAttribute(IDSet.HREF));
      }
      Element subject = firstElement(root, IDSet.SUBJECT);
      if (subject != null)
      {
         Element uid = firstElement(subject, IDSet.UID);
         uidField.setText(uid == null ? "" : Util.getTextNodeValue(uid));
         rolesField.setText(textList(subject, IDSet.ROLE));
         groupsField.setText(textList(subject, IDSet.GROUP));
      }
      Element action = firstElement(root, IDSet.ACTION);
      if (action != null)
      {
         actionBox.setSelectedItem(action.getAttribute(IDSet.NAME));
         // Each parameter element is serialized again and placed on its own line in the parameter
         // area.
         parameterArea.setText(parameterText(
            Util.getChildElementsByTagNameNS(action, IDSet.XACL_NS_URI, IDSet.PARAMETER)));
      }
      arHistory = remember(arRecentMenu, arHistory, new File(fileName).getAbsolutePath(), Strings.AR_LOADLIST);
   }

   public void saveAccessRequest(String fileName)
   {
      // A null request means the console or a dialog has already said why, and no file is written.
      Document doc = buildAccessRequest();
      if (doc == null)
      {
         return;
      }
      try
      {
         FileOutputStream fos = new FileOutputStream(fileName);
         fos.write(Util.Document2ByteArray(doc, null, null, "UTF-8", true, false, true));
         fos.close();
         // The history is updated only after the write succeeded.
         arHistory = remember(arRecentMenu, arHistory, new File(fileName).getAbsolutePath(), Strings.AR_LOADLIST);
      }
      catch (SecurityException e)
      {
         showMessage(Strings.DIALOG_FILE_SECURITY_EXCEPTION + "\n" + fileName,
                     Strings.ERROR, JOptionPane.ERROR_MESSAGE);
      }
      catch (IOException e)
      {
         error(e.getMessage());
      }
   }

   void clearAccessRequest()
   {
      hrefField.setText("");
      uidField.setText("");
      rolesField.setText("");
      groupsField.setText("");
      actionBox.setSelectedItem(IDSet.AN_READ);
      parameterArea.setText("");
      queryButton.setSelected(true);
   }

   /**
    * The access request the editor holds, or null when its href is empty (the console says so)
    * or its parameters do not parse (a dialog says so).
    */
   Document buildAccessRequest()
   {
      // Only the href is required; a blank href stops both saving and evaluation.
      if (hrefField.getText().trim().length() == 0)
      {
         println(Strings.NO_AccessRequest);
         return null;
      }
      // The request is built as text in the XACL default namespace, so every unprefixed element,
      // parameters included, falls in that namespace; the href and other field values are escaped,
      // but the parameter text is inserted as it stands and must be well-formed XML content.
      String xml = "<" + IDSet.ACCESS_REQ + " xmlns=\"" + IDSet.XACL_NS_URI + "\" " + IDSet.TYPE + "=\""
         + (executeButton.isSelected() ? IDSet.EXECUTE : IDSet.QUERY) + "\">\n"
         + "  <" + IDSet.OBJECT + " " + IDSet.HREF + "=\"" + escape(hrefField.getText().trim()) + "\"/>\n";
      String subject = textElement(IDSet.UID, uidField.getText())
         + textElements(IDSet.ROLE, rolesField.getText())
         + textElements(IDSet.GROUP, groupsField.getText());
      // The subject is written only when at least one of uid, roles or groups is non-blank.
      if (subject.length() > 0)
      {
         xml += "  <" + IDSet.SUBJECT + ">" + subject + "</" + IDSet.SUBJECT + ">\n";
      }
      xml += "  <" + IDSet.ACTION + " " + IDSet.NAME + "=\"" + escape(actionBox.getSelectedItem().toString().trim())
         + "\">" + parameterArea.getText() + "</" + IDSet.ACTION + ">\n</" + IDSet.ACCESS_REQ + ">\n";
      try
      {
         // The parse also checks the raw parameter text; a failure shows that text with the
         // parser's message and yields null.
         return parseText(xml);
      }
      catch (Exception e)
      {
         showMessage(Strings.DIALOG_XML_PARSE_ERROR + "\n" + IDSet.PARAMETER + ": " + parameterArea.getText() + "\n" + e.getMessage(),
                     Strings.ERROR, JOptionPane.ERROR_MESSAGE);
         return null;
      }
   }

   private static String escape(String s)
   {
      // The ampersand is replaced first, so the entities added later are not escaped again:
      // a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
      return Util.replace(Util.replace(Util.replace(s, '&', "&amp;"), '<', "&lt;"), '"', "&quot;");
   }

   private static String textElement(String name, String text)
   {
      text = text.trim();
      // Blank text gives no element at all, not an empty one.
      return text.length() == 0 ? "" : "<" + name + ">" + escape(text) + "</" + name + ">";
   }

   // one element per entry of the list, split on ROLES_DELIMITER
   private static String textElements(String name, String list)
   {
      String result = "";
      // StringTokenizer skips empty tokens and each token is trimmed, so if the delimiter were a
      // comma, "admin, , staff" would give two elements, admin and staff.
      StringTokenizer st = new StringTokenizer(list, Strings.ROLES_DELIMITER);
      while (st.hasMoreTokens())
      {
         result += textElement(name, st.nextToken());
      }
      return result;
   }

   private static Element firstElement(Element parent, String name)
   {
      NodeList nl = parent.getElementsByTagNameNS(IDSet.XACL_NS_URI, name);
      return nl.getLength() == 0 ? null : (Element)nl.item(0);
   }

   private static String textList(Element parent, String name)
   {
      NodeList nl = parent.getElementsByTagNameNS(IDSet.XACL_NS_URI, name);
      String[] list = new String[nl.getLength()];
      for (int i = 0; i < list.length; i++)
      {
         list[i] = Util.getTextNodeValue((Element)nl.item(i));
      }
      return Util.makeList(list);
   }

   // the parameter elements as tags, one a line
   private static String parameterText(Vector parameters)
   {
      String text = "";
      for (int i = 0; i < parameters.size(); i++)
      {
         // Parameters are joined with newlines and no trailing newline, which is the layout the
         // inspector's OK button writes back.
         text += (i > 0 ? "\n" : "") + parameterTag((Element)parameters.elementAt(i));
      }
      return text;
   }

   private static String parameterTag(Element parameter)
   {
      try
      {
         // A parameter that fails to serialize becomes an empty string and so drops out of the
         // text.
         return Util.Element2String(parameter, null, null, "UTF-8", false, false, true);
      }
      catch (IOException e)
      {
         return "";
      }
   }

   // the parameter elements of the tags, read as the content of an action
   private Vector parameters(String tags) throws SAXException, IOException
   {
      // Wrapping the tags in an action in the XACL default namespace lets unprefixed parameter
      // tags match the namespace lookup; parse errors go to the caller.
      Document doc = parseText("<" + IDSet.ACTION + " xmlns=\"" + IDSet.XACL_NS_URI + "\">" + tags + "</" + IDSet.ACTION + ">");
      return Util.getChildElementsByTagNameNS(doc.getDocumentElement(), IDSet.XACL_NS_URI, IDSet.PARAMETER);
   }

   // removes the term before the caret: a name, with the "::" of an axis or the "()" of a function
   private void removeTerm()
   {
      String s = hrefField.getText();
      int end = hrefField.getCaretPosition();
      // With "child::" and the caret at 7, startsWith("::", 5) moves start to 5, and the loop then
      // steps back over "child" to 0; a negative offset just makes startsWith false, so a caret
      // near the start removes only a bare name.
      int start = s.startsWith("()", end - 2) || s.startsWith("::", end - 2) ? end - 2 : end;
      // Letters, digits, '-', '_' and '.' count as part of a name, so characters such as '/', '['
      // or '@' end the removal.
      while (start > 0 && (Character.isLetterOrDigit(s.charAt(start - 1)) || "-_.".indexOf(s.charAt(start - 1)) >= 0))
      {
         start--;
      }
      hrefField.select(start, end);
      hrefField.replaceSelection("");
   }

   // the href of the element or attribute selected in the tree
   private void setObjectFromTree()
   {
      MyMutableTreeNode node = (MyMutableTreeNode)tree.getLastSelectedPathComponent();
      if (node == null)
      {
         return;
      }
      Node n = node.getNode();
      // A text node stands for its parent element, so the href always names an element or
      // attribute; with nothing selected the field is left as it is.
      hrefField.setText(Util.makeXPath(n.getNodeType() == Node.TEXT_NODE ? n.getParentNode() : n));
   }

   // selects in the tree what the href names in the target document
   private void checkObject()
   {
      if (targetDoc == null)
      {
         showMessage(Strings.DIALOG_NO_FILE_OPENED, Strings.INPUT_MISSING, JOptionPane.WARNING_MESSAGE);
         return;
      }
      try
      {
         // The XPath is evaluated with the target document as context; the count printed includes
         // matches with no tree node, which cannot be selected.
         NodeList nl = XPathAPI.selectNodeList(targetDoc, hrefField.getText().trim());
         tree.clearSelection();
         for (int i = 0; i < nl.getLength(); i++)
         {
            MyMutableTreeNode node = (MyMutableTreeNode)node2TreeNode.get(nl.item(i));
            if (node != null)
            {
               tree.addSelectionPath(new TreePath(node.getPath()));
               tree.scrollPathToVisible(new TreePath(node.getPath()));
            }
         }
         println(hrefField.getText().trim() + ": " + nl.getLength());
      }
      catch (Exception e)
      {
         error(e.getMessage());
      }
   }

   /**
    * A list editor of the action's parameters: each is a name and a value, the value being
    * either text (the value attribute) or XML content (the parameter's children).
    */
   private void showParameterInspector()
   {
      final Vector elements;
      try
      {
         // If the parameter area does not parse, an error dialog replaces the inspector.
         elements = parameters(parameterArea.getText());
      }
      catch (Exception e)
      {
         error(e.getMessage());
         return;
      }
      final DefaultListModel model = new DefaultListModel();
      for (int i = 0; i < elements.size(); i++)
      {
         model.addElement(parameterTag((Element)elements.elementAt(i)));
      }
      final JList list = new JList(model);
      final JTextField name = new JTextField(20);
      final JTextArea value = new JTextArea(4, 20);
      // The dialog is modal, so setVisible below blocks until OK or Cancel disposes it.
      final JDialog dialog = new JDialog(frame, Strings.PARA_INSPECTOR, true);
      list.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            if (list.getSelectedValue() == null)
            {
               return;
            }
            String tag = (String)list.getSelectedValue();
            try
            {
               Element p = (Element)parameters(tag).elementAt(0);
               name.setText(p.getAttribute(IDSet.NAME));
               // A value attribute or a self-closed tag gives the attribute as the value;
               // otherwise the value is the text between the first '>' and the last "</", so a
               // parameter holding <v>1</v> shows <v>1</v>.
               value.setText(p.hasAttribute(IDSet.VALUE) || tag.endsWith("/>")
                  ? p.getAttribute(IDSet.VALUE)
                  : tag.substring(tag.indexOf('>') + 1, tag.lastIndexOf("</")));
            }
            catch (Exception ex)
            {
               error(ex.getMessage());
            }
         }
      });
      ActionListener buttons = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            String cmd = e.getActionCommand();
            // A value that starts with '<' after trimming is kept as raw content; any other value
            // is escaped into a value attribute, and a blank name leaves the name attribute out.
            String tag = "<" + IDSet.PARAMETER
               + (name.getText().trim().length() > 0 ? " " + IDSet.NAME + "=\"" + escape(name.getText().trim()) + "\"" : "")
               + (value.getText().trim().startsWith("<")
                  ? ">" + value.getText() + "</" + IDSet.PARAMETER + ">"
                  : " " + IDSet.VALUE + "=\"" + escape(value.getText()) + "\"/>");
            // Insert goes before the selected entry, or at the top when none is selected; Remove
            // needs a selection. New tags are not parsed here, so bad content shows up only when
            // the request is built or the inspector reopens.
            int selected = list.getSelectedIndex();
            if (cmd.equals(Strings.ADD_BUTTON))
            {
               model.addElement(tag);
            }
            else if (cmd.equals(Strings.INSERT_BUTTON))
            {
               model.insertElementAt(tag, Math.max(selected, 0));
            }
            else if (cmd.equals(Strings.REMOVE_BUTTON) && selected >= 0)
            {
               model.remove(selected);
            }
            else if (cmd.equals(Strings.OK_LABEL))
            {
               String text = "";
               for (int i = 0; i < model.size(); i++)
               {
                  text += (i > 0 ? "\n" : "") + model.elementAt(i);
               }
               // OK replaces the whole parameter area with the list, one tag per line; Cancel
               // discards every change made in the dialog.
               parameterArea.setText(text);
               dialog.dispose();
            }
            else if (cmd.equals(Strings.CANCEL_BUTTON))
            {
               dialog.dispose();
            }
         }
      };
      JPanel fields = new JPanel(new GridBagLayout());
      addRow(fields, 0, Strings.LIST_EDITOR_NAME, name, null);
      addRow(fields, 1, Strings.LIST_EDITOR_TEXTAREA, new JScrollPane(value), null);
      JPanel south = new JPanel(new GridLayout(1, 0, 4, 4));
      String[] labels = { Strings.ADD_BUTTON, Strings.INSERT_BUTTON, Strings.REMOVE_BUTTON,
                          Strings.CANCEL_BUTTON, Strings.OK_LABEL };
      for (int i = 0; i < labels.length; i++)
      {
         JButton b = new JButton(labels[i]);
         b.addActionListener(buttons);
         south.add(b);
      }
      JScrollPane scroll = new JScrollPane(list);
      scroll.setPreferredSize(new Dimension(420, 120));
      dialog.getContentPane().add(scroll, BorderLayout.NORTH);
      dialog.getContentPane().add(fields, BorderLayout.CENTER);
      dialog.getContentPane().add(south, BorderLayout.SOUTH);
      dialog.pack();
      dialog.setLocationRelativeTo(frame);
      dialog.setVisible(true);
   }

// evaluation

   /**
    * Start: evaluates the editor's access request on the target document in a
    * ThreadedXACLProcessor, which calls queryFinish when it is done.
    */
   public void start()
   {
      // Both a target document and a buildable request are needed, and each failure is reported
      // before returning.
      if (targetDoc == null)
      {
         showMessage(Strings.DIALOG_NO_FILE_OPENED, Strings.INPUT_MISSING, JOptionPane.WARNING_MESSAGE);
         return;
      }
      Document request = buildAccessRequest();
      if (request == null)
      {
         return;
      }
      Element root = request.getDocumentElement();
      // The type is read from the built request rather than the radio buttons, and queryFinish
      // later uses it to decide whether to rebuild the tree.
      executed = root.getAttribute(IDSet.TYPE).equals(IDSet.EXECUTE);
      println(Strings.START_EVAL);
      println(root.getAttribute(IDSet.TYPE) + " " + actionBox.getSelectedItem() + " "
              + hrefField.getText().trim());
      startButton.setText(Strings.STOP_REQUEST);
      showWait(Strings.DIALOG_EVALUATION_START);
      // A new processor is made for each run; it receives the target document itself, which an
      // execute request may change.
      processor = new ThreadedXACLProcessor(this);
      processor.start(request, targetDoc, policy, status);
   }

   /**
    * Called by the processor's thread when it is done; thread is null when the run was
    * cancelled. An execute request changes the target document, so the tree is built anew.
    */
   public void queryFinish(final Thread thread)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            // The wait always ends and the start button is always restored, even after a cancelled
            // or failed run.
            hideWait();
            startButton.setText(Strings.START_BUTTON);
            // A null thread leaves no decision list, so a cancelled run marks no nodes.
            decisionList = thread == null ? null : processor.getDecisionList();
            if (decisionList == null)
            {
               println(Strings.NO_DecisionList);
            }
            else
            {
               for (int i = 0; i < decisionList.size(); i++)
               {
                  Decision d = decisionList.getDecision(i);
                  println(Strings.EVALUATOR_INSERT + d.getPermission() + " " + d.getTargetNodeXPath());
               }
            }
            // An execute run rebuilds the tree even without decisions, since the document it shows
            // may have changed.
            if (targetDoc != null && (decisionList != null || executed))
            {
               showTree();
            }
            println(Strings.DONE);
         }
      });
   }

   /**
    * The document a viewer of the Tools menu shows, or null when there is none (the console says
    * so).
    */
   Document viewerDocument(String viewer)
   {
      if (viewer.equals(Strings.MENU_TOOLS_POLICY_VIEWER))
      {
         return policy;
      }
      if (viewer.equals(Strings.MENU_TOOLS_STATUS_VIEWER))
      {
         return status;
      }
      if (viewer.equals(Strings.MENU_TOOLS_ACCESS_REQ_VIEWER))
      {
         // The access request viewer builds a new request from the editor, so it shows unsaved
         // edits and may open the parse-error dialog.
         return buildAccessRequest();
      }
      if (viewer.equals(Strings.MENU_TOOLS_DOCUMENT_VIEWER))
      {
         if (targetDoc == null)
         {
            println(Strings.NO_TITLE);
         }
         return targetDoc;
      }
      // Every other viewer command, the decision list viewer among them, ends here and shows the
      // decision list as a document.
      if (decisionList == null)
      {
         println(Strings.NO_DecisionList);
         return null;
      }
      try
      {
         return decisionList.getDocument();
      }
      catch (Exception e)
      {
         error(e.getMessage());
         return null;
      }
   }
}
