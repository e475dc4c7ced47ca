/*
 * Fixed user-interface text and sizes for the XACL visual tool: window and menu labels, tooltips,
 * dialog messages, console markers and the XPath term lists behind a popup menu. Every member is a
 * package-private static field, and none is final. Tooltips are built by wrapping text in HTML_PRE
 * and HTML_POST; a "</tr><tr>" inside the text starts a new table row, so Swing shows the text
 * after it on a second line.
 */
package com.ibm.xml.policy.tool;

import java.awt.Dimension;

//! fixed labels

public final class Strings
{
  
   static String PROG_NAME = "XACL Visual Tool";
   /**
    * Together with HTML_POST this makes a one-row HTML table. Swing renders a label or tooltip
    * string that starts with "<html>" as HTML, which is why row breaks work inside these tips.
    */
   static String HTML_PRE   = "<html><body><table><tr>";
   static String HTML_POST  = "</tr></table></body></html>";
   static String HELP_PAGE = "tthelp.html";

   static String WAIT_LABEL = "wait";
   static String OK_LABEL = " OK ";

   static String AR_LOADLIST  = "access_request.his";
   static String DOC_LOADLIST = "target_document.his";
  
   // main menu file
   
   static String MENU_MAIN_FILE  = "File";
   
   static String MENU_LOAD_ACCESS_REQ = "Load Access Request";
   static String MENU_SAVE_ACCESS_REQ = "Save Access Request AS...";
   
   static String MENU_OPEN_TARGET_DOC = "Open Target XML Document";
   static String MENU_CLOSE_ALL_DOCS = "Close All Documents";
   
   static String MENU_FILE_EXIT = "Exit";
   
   static String MENU_FILE_RECENT = "Recent";
   static int LIST_LIMIT = 10;
   
   // main menu tool
   
   static String MENU_MAIN_TOOLS = "Tools";
   
   static String MENU_TOOLS_POLICY_VIEWER = "Policy Viewer";
   static String MENU_TOOLS_STATUS_VIEWER = "Status Viewer";
   static String MENU_TOOLS_ACCESS_REQ_VIEWER = "Access Request Viewer";
   static String MENU_TOOLS_DECISION_LIST_VIEWER = "Decision List Viewer";
   static String MENU_TOOLS_DOCUMENT_VIEWER = "Document Viewer";
   static String MENU_TOOLS_CLEAR_CONSOLE = "Clear Console";
   static String MENU_TOOLS_CLEAR_REQUEST = "Clear Access Request";
   
   // main menu help
   
   static String MENU_MAIN_HELP = "Help";
   
   static String MENU_HELP_ABOUT = "About";
   static String MENU_HELP_VERSION = "Version";
   
   // popup
   
   static int POPUP_LINE_LENGTH = 50;
   
   // general
  
   static Dimension BUTTON_SIZE = new Dimension(80,22);

   // applet 
   
   static int   TREE_CELL_HEIGHT = 24; 
   /**
    * The value is in milliseconds when given to ToolTipManager-style delay setters; 100 gives a
    * near-immediate tip.
    */
   static int   APPLET_INITDELAY =  100;
   /**
    * Written as 6 * 1000, which is 6000, a six-second dismiss delay.
    */
   static int   APPLET_DISMISSDELAY =  6 * 1000;
     
   // decision node
   
   static int   TREE_INITDELAY =  10;
   /**
    * 20 * 1000 is 20000, so tree tips stay up more than three times as long as the 6000 set above.
    */
   static int   TREE_DISMISSDELAY =  20 * 1000;
   
   /**
    * TargetDocTreeCellRenderer sets this tip on decision nodes and clears it on every other node.
    * It shows "right-click for" and "details" on two rows.
    */
   static String DECISION_NODE_TIP = HTML_PRE+"right-click for</tr><tr>details"+HTML_POST;
  
   // xpath
  
   static String XP_AXIS      = "axis terms";
   /**
    * Thirteen entries, the full set of XPath 1.0 axis names in alphabetical order. Adding or
    * removing an entry changes the submenu directly.
    */
   static String[] XP_AXIS_TERMS = new String[] {  // used for a popup menu 
                              "ancestor",          // to insert terms and to
                              "ancestor-or-self",  // form a submenu
                              "attribute", 
                              "child", 
                              "descendant",
                              "descendant-or-self",
                              "following",
                              "following-sibling",
                              "namespace",  
                              "parent",
                              "preceding",
                              "preceding-sibling",
                              "self"
                           };
   static String XP_FUNCTION  = "function names";
   /**
    * Twenty-seven entries, the XPath 1.0 core function names without parentheses. They are grouped
    * as node-set, string, boolean and number functions rather than sorted.
    */
   static String[] XP_FUNCTION_TERMS = new String[] { 
                              "last", "position", "count", 
                              "id", "local-name", "namespace-uri", 
                              "name", "string", "concat", "starts-with", 
                              "contains", "substring-before", 
                              "substring-after", "substring", 
                              "string-length", "normalize-space", 
                              "translate", 
                              "boolean", "not", "true", "false", "lang", 
                              "number", "sum", "floor", "ceiling", "round"
                           };
   static String XP_REMOVE    = "remove term";   
   static String XP_LABEL     = "XP";
   static String XP_TOOLTIP   = HTML_PRE+"right-click for</tr><tr>XPath term menu"+HTML_POST;
   
   static String OBJECT_PANEL = "Object";   
   static String VARIABLE     = "variable";
   static String CONSTANT     = "constant";
   static String HREF         = "href";
   static String SET_BUTTON   = "Set";
   static String SET_GROUP    = "Set Group";
   static String CHECK_BUTTON = "Check";
   static String SUBJECT_PANEL = "Subject";
   /**
    * Holds both separators that ROLES_TIP and GROUPS_TIP promise, comma and semicolon, as one
    * string of single-character delimiters, the form StringTokenizer accepts.
    */
   static String ROLES_DELIMITER = ",;";
   static String UID_TIP = HTML_PRE+"enter a user name"+HTML_POST;
   static String ROLES_TIP = HTML_PRE+"enter roles as list,</tr><tr>seperated by , or ;"+HTML_POST;
   static String GROUPS_TIP = HTML_PRE+"enter groups as list,</tr><tr>seperated by , or ;"+HTML_POST;
   
   static String ACTION_PANEL  = "Action";     
   /**
    * "&lt;" escapes the opening bracket so the HTML renderer shows a literal tag instead of
    * parsing it; the closing ">" needs no escape.
    */
   static String PARAMETER_TIP = HTML_PRE+"enter a parameter tag like &lt;parameter value=\"TEST\"/>"+HTML_POST;
     
   // parameter inspector
     
   static String LIST_EDITOR_NAME  = "name";
   static String LIST_EDITOR_TEXTAREA = "value";
   
   static String PARA_INSPECTOR   = "Parameter Inspector";
   static String REMOVE_BUTTON    = "remove";
   static String INSERT_BUTTON    = "insert";
   static String CANCEL_BUTTON    = "Cancel";
   static String ADD_BUTTON       = "add";

   // query or execute 
   
   static String RB_QUERY = "Query";
   static String RB_EXECUTE = "Execute";
   
   /**
    * Splits into three rows at the two "</tr><tr>" markers.
    */
   static String QUERY_EXECUTE_TOOL_TIP = HTML_PRE+"Choose whether you want</tr><tr>to make a query or execute</tr><tr> request."+HTML_POST;
 
   // start
     
   static String START_BUTTON = "Start";
   /**
    * Same text as CANCEL_BUTTON, so the two buttons read alike.
    */
   static String STOP_REQUEST = "Cancel";
   
   // error and warning dialogs 
     
   static String DIALOG_FILE_NOT_FOUND = "The following file could not be found:";
   static String DIALOG_FILE_SECURITY_EXCEPTION = "This application has no access for file:";
   /**
    * The embedded "\n" puts the question on its own line wherever the dialog honours newlines, as
    * DIALOG_NO_FILE_OPENED does too.
    */
   static String DIALOG_FILE_EXISTS = "A file with this name already exists.\nDo you wish to overwrite it?";
   static String DFE_TITLE = "Overwrite file?";
   static String DIALOG_TARGET_DOC_OPEN = "Opening Target Document. Please wait!";
   static String DIALOG_EVALUATION_START = "Access Evaluation started. Please wait!";
   static String DIALOG_NO_FILE_OPENED = "Please open a target document before\nstarting an access evaluation.";
   static String DIALOG_XML_PARSE_ERROR = "Parsing the following file failed:";
   static String WARNING = "Warning";
   static String ERROR   = "Error";
   static String WAIT    = "Please wait";
   static String INPUT_MISSING = "Input missing";
      
   // console
   
   static String NO_AccessRequest = "No access request";
   static String NO_DecisionList  = "No decision list";
   
   /**
    * A row of dashes that reads as a separator line in the console text.
    */
   static String START_EVAL = "------------------------------------------------------------";
   static String EVALUATOR_INSERT = "   ";
   
   static String DONE = "done";
   
   // title
   
   static String TITLE_PREFIX = "...";
   static String NO_TITLE = "[nothing opened]";
   static int TITLE_LENGTH = 50;
   
   // close
   
   static String CLOSE = "OK";
   
}
