package com.ibm.xml.policy.xacl;

import com.ibm.xml.policy.util.DOMSource;
import com.ibm.xml.policy.util.ErrorHandlerImpl;
import com.ibm.xml.policy.util.Util;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * This is the main class of the processor. 
 * This class is used to evaluate the policy.<BR>
 * A user is required to call the <code>process</code> method.
 * 
 */

public class Processor{

  /**
   * Software Version
   */
  static final String m_Version = "XACLProcessor Version 1.2 (April 16, 2002)";

  /**
   * If attribute level access control is supported or not.
   */
  static final boolean attr_wise_ac_support = true;
   
  /**
   * Return XACLProcessor version.
   * @return String XACLProcessor version
   */
  public static String getVersion(){
    return m_Version;
  }

  /**
   *
   * This method is used to process a single access request.
   * This method handles a single request at a time.
   * If two or more access requests are to be evaluated with respect to a target document matching the result,
   * use the <code>process(Element[] accessReqElem, Document targetDoc, Element policyElem,
   *                               Element statusElem, Hierarchy roleHierarchy, Hierarchy groupHierarchy)</code> method.
   *
   * @param accessReqElem 
   * An access request which provides information about the user, the resource, and the access request.
   * @param targetDoc 
   * A target document which contains a resource and associated access control element and security mark element.
   * @param policyElem
   * A policy which contains property, user attribute hierarchy, xacl, SM, SSM, and PSM.
   * @param statusElem
   * A status which indicates the current state of documents and systems associated with the policy evaluation.
   * @param roleHierarchy
   * A role hierarchy which contains the role-subrole relationship.
   * @param groupHierarchy
   * A group hierarchy which contains the group-subgroup relationship.
   * @return DecisionList
   * A decision list which contains the evaluation result and documents/systems status associated with the evaluation
   * @exception XaclException 
   * If a fatalError occurred, then this exceptions will be thrown.
   * @see DecisionList
   */

  public DecisionList process(Element accessReqElem, Document targetDoc, Element policyElem, Element statusElem,
                               Hierarchy roleHierarchy, Hierarchy groupHierarchy) throws XaclException{
    // The single request is wrapped in a one-element array so both overloads share one evaluation
    // path; element 0 of the result belongs to it.
    Element[] elem = new Element[1];

    elem[0] = accessReqElem;
        
    DecisionList[] dl = process(elem, targetDoc, policyElem, statusElem, roleHierarchy, groupHierarchy);
        return dl[0];
  }

   /**
   * This method is used to process a single or multiple access requests.
   * This method handles multiple requests at a time in order to access the same target document.
   * 
   * @param accessReqElem[] 
   * Access requests which provide information about the user, the resource, and the access request.
   * @param targetDoc 
   * A target document which contains a resource and associated access control element and security mark element.
   * @param policyElem
   * A policy which contains property, user attribute hierarchy, xacl, SM, SSM, and PSM.
   * @param statusElem
   * A status which indicates the current state of documents and systems associated with the policy evaluation.
   * @param roleHierarchy
   * A role hierarchy which contains the role-subrole relationship.
   * @param groupHierarchy
   * A group hierarchy which contains the group-subgroup relationship.
   * @return DecisionList
   * A decision list which contains the evaluation result and documents/systems status associated with the evaluation
   * @exception XaclException 
   * If a fatalError occurred, then this exceptions will be thrown.
   * @see DecisionList
   */

  public DecisionList[] process(Element[] accessReqElem, Document targetDoc, Element policyElem, Element statusElem,
                                Hierarchy roleHierarchy, Hierarchy groupHierarchy) throws XaclException{
    DecisionList[] decisionList = null;
    DocumentType docType = null;

    // The property defaults to "true" and is compared case-insensitively, so "TRUE" also detaches
    // the document type; any other value leaves it in place.
    String flag = System.getProperty("com.ibm.xml.policy.removeDocType", "true");

    // the document type is detached during evaluation and re-attached afterwards
    if(flag.toLowerCase().equals("true")) {
       // The removed node is kept so it can be put back after all requests are processed.
       docType = targetDoc.getDoctype();
       if(docType != null)
          targetDoc.removeChild(docType);
    }

    try {
    // One handler is shared by the policy and every request, so anything the executor changes
    // through it is seen by the requests that follow.
    DOMHandler targetDocHandler = new DOMHandler();
    targetDocHandler.setDocument(targetDoc);
        
    Policy policy = null;
        
    if (policyElem != null) {
      policy = new Policy(policyElem);
      policy.setTargetDocumentHandler(targetDocHandler);
    }
    else {
      // Error 108 is raised when no policy element is given.
      throw new XaclException(XaclException.MISSING_POLICY, "at the start of the \"process\" method.");
    }

    // There is one decision list per request, in the same order as the input array; an empty array
    // gives an empty result.
    decisionList = new DecisionList[accessReqElem.length];
    Evaluator eva = new Evaluator();
    Executor exe = new Executor();

    // Requests run in order, and a 603 or 604 error on any request aborts the whole call, so
    // decisions already made are not returned.
    for (int i = 0; i < accessReqElem.length; i++) {
      AccessRequest accessReq = new AccessRequest(accessReqElem[i]);
      accessReq.setTargetDocumentHandler(targetDocHandler);
      // Every request must name a target node XPath and an action before evaluation starts.
      if (accessReq.getTargetNodeXPath() == null) {
        throw new XaclException(XaclException.OBJECT_NOT_SPECIFIED, "when starting the policy evaluation.");
      }
      if (accessReq.getAction() == null) {
        throw new XaclException(XaclException.ACTION_NOT_SPECIFIED, "when starting the policy evaluation.");
      }
      decisionList[i] = new DecisionList();
      eva.evaluate(accessReq, targetDocHandler, policy, statusElem, roleHierarchy, groupHierarchy, decisionList[i]);
      // Execution reads the decision list that evaluate has just filled, so it must follow
      // evaluate for the same request.
      exe.execute(targetDocHandler, statusElem, decisionList[i]);
    }
    } finally {
    // The document type is re-attached only if it was detached above, also when a request fails;
    // it goes back before the root element.
    if(flag.toLowerCase().equals("true") && docType != null)
       targetDoc.insertBefore(docType, targetDoc.getDocumentElement());
    }

    return decisionList;
  }

  public static void main(String[] argv){

    boolean validation = false;

    // The four positional arguments are required; the hierarchy files are given only through
    // system properties.
    if (argv.length != 4) {
            System.err.println(""); 
    System.err.println("Usage: java -Dcom.ibm.xml.policy.xacl.gh=<group_hierarchy> -Dcom.ibm.xml.policy.xacl.rh=<role_hierarchy> com.ibm.xml.policy.xacl.Processor  <access_request_file> <target_file> <policy_file> <status_file>");
      System.exit(1);
    }

    try{
      Document target      = null;
      Document accessReq   = null;
      Document status      = null;
      Document policy      = null;
      
      String rName = argv[0];
      String tName = argv[1];
      String pName = argv[2];
      String sName = argv[3];


      System.out.println("loading " + rName);
         DOMSource accessSource = new DOMSource();
         accessSource.setErrorHandler(new ErrorHandlerImpl());
         try{
            accessReq = accessSource.parseByFileName(rName, true);
         } catch (Exception e){
             System.err.println(e.getMessage());
             System.exit(1);
         }
      System.out.println("loading " + tName);
      DOMSource targetSource = new DOMSource();
      targetSource.setErrorHandler(new ErrorHandlerImpl());
      try{
         target = targetSource.parseByFileName(tName, false);
      } catch (Exception e){
             System.err.println(e.getMessage());
             System.exit(1);
         }
      System.out.println("loading " + pName);
      DOMSource policySource = new DOMSource();
     policySource.setErrorHandler(new ErrorHandlerImpl());
      try{
         policy = policySource.parseByFileName(pName, true);
      } catch (Exception e){
             System.err.println(e.getMessage());
             System.exit(1);
         }
         System.out.println("loading " + sName);
      
      DOMSource statusSource = new DOMSource();
      statusSource.setErrorHandler(new ErrorHandlerImpl());
      try{
         status = statusSource.parseByFileName(sName, true);
      } catch (Exception e){
             System.err.println(e.getMessage());
             System.exit(1);
         }
         
      Hierarchy	gh 	= null;
      Hierarchy	rh 	= null;
      Document  ghd = null;
      Document  rhd = null;
      // The hierarchies are optional; an unset or empty property leaves the hierarchy null, and
      // then subjects match roles and groups by exact name only.
      String 	ghfile = System.getProperty("com.ibm.xml.policy.xacl.gh");
      if(ghfile != null && !ghfile.equals("")){
        DOMSource ghSource = new DOMSource();
           ghSource.setErrorHandler(new ErrorHandlerImpl());
        try{
           ghd = ghSource.parseByFileName(ghfile,false);
           gh = new HierarchyImpl(ghd);
         } catch( Exception e){
            System.err.println(e.getMessage());
                 System.exit(1);
         }
       }
      String rhfile = System.getProperty("com.ibm.xml.policy.xacl.rh");
      if(rhfile != null && !rhfile.equals("")){
         DOMSource rhSource = new DOMSource();
         rhSource.setErrorHandler(new ErrorHandlerImpl());
          try{
           rhd = rhSource.parseByFileName(rhfile,false);
           rh = new HierarchyImpl(rhd);
         } catch(Exception e ){
               System.err.println(e.getMessage());
           System.exit(1);
         }
       }

      Processor xp = new Processor();

      Document decision_list = null;
      // Each parse failure has already exited, so this check fails only if a parse returned null.
      if ( (accessReq != null) && (target != null) && (policy != null) && (status != null)){
        // The timing covers only the process call, not parsing or writing.
        long start = System.currentTimeMillis();
        // The role hierarchy is passed before the group hierarchy, matching the parameter order of
        // process.
        decision_list = xp.process (accessReq.getDocumentElement(), target, policy.getDocumentElement(), status.getDocumentElement(), rh, gh).getDocument();
        long end = System.currentTimeMillis();
        long time = end - start;
            System.out.println("The processing time was " + time + " ms.");
      }
      else{
            System.err.println("Policy enforcement was not completed.");
          System.exit(1);
      }
      System.out.println("Policy enforcement was completed.");
      FileOutputStream fos;

      if(decision_list != null) {
         // The file is written to the working directory, replacing any earlier output.
         fos = new FileOutputStream("decision_list.xml");
         fos.write(Util.Document2ByteArray(
                   decision_list, null, null, "UTF-8", true, true, true));
         fos.flush();
         fos.close();
      }
      else
         System.out.println("Decision list is null.");
                
      // Only an "execute" request writes the target and status back out. The target is written as
      // UTF-8 without public or system ids, while the status keeps the ids and encoding of its
      // source.
      if (accessReq.getDocumentElement().getAttribute("type").equals("execute")){
        System.out.println("See two files: target_result.xml and status_result.xml");
        fos = new FileOutputStream("target_result.xml");
        fos.write(Util.Document2ByteArray(target, null, null, "UTF-8", true,true,true));
        fos.flush();
        fos.close();
        fos = new FileOutputStream("status_result.xml");
        fos.write(Util.Document2ByteArray(status, statusSource.getPublicId(), statusSource.getSystemId(),
                                           statusSource.getEncoding(), true, true, true));
        fos.flush();
        fos.close();
      }
    }catch(XaclException e){
      e.printStackTrace();
      System.out.println("XaclException:");
      System.out.println(e.getMessage());
    } catch (IOException e) {
      e.printStackTrace();
      System.out.println("XaclException:");
      System.out.println(e.getMessage());
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
      System.out.println("ParserConfigurationException:");
      System.out.println(e.getMessage());
    }
  }// end of main
}// end of Processor class
