/*
 * Runs one XACL access evaluation on a background thread and reports back to the VisualTool. start
 * stores the four documents, clears the previous result and launches a thread, unless there is no
 * access request. run waits 500 ms, processes only if not cancelled, then calls vt.queryFinish and
 * clears the thread reference. processorThread is the shared flag: non-null means a run is live.
 * stopProcessor and stop clear it, stopped reads it, and the caller reads getDecisionList after
 * queryFinish.
 */
package com.ibm.xml.policy.tool;

import com.ibm.xml.policy.xacl.DecisionList;
import com.ibm.xml.policy.xacl.Hierarchy;
import com.ibm.xml.policy.xacl.HierarchyImpl;
import com.ibm.xml.policy.xacl.Processor;
import com.ibm.xml.policy.xacl.XaclException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ThreadedXACLProcessor
      implements Runnable
{

// attributes

   private VisualTool vt;

   /**
    * Written by start on the caller's thread and read by startProcessor on the worker thread.
    */
   private Document access_req = null;
   private Document target_doc = null;
   private Document policy = null;
   private Document status = null;
   /**
    * Reset by every start, so a cancelled, failed or skipped run leaves null rather than the
    * previous run's list.
    */
   private DecisionList decision_list = null;
   public  Thread processorThread = null;

   private Processor xaclProcessor = null;

// Constructor

   public ThreadedXACLProcessor(VisualTool t)
   {
      vt = t;
   }

// get

   public DecisionList getDecisionList()
   {
      return decision_list;
   }

// implementation of Runnable

   public void run()
   {
   // take a little break before processing
      sleep(500);
      if (!stopped())
      {
         startProcessor();
      }
      // Called even after a cancel, so the tool is always told the run ended. The argument is then
      // null, because stopProcessor has already cleared it.
      vt.queryFinish(processorThread);
      stop();
   }

   /**
    * The nap happens only while a thread is registered. An interruption ends it early and is
    * swallowed; the caller checks stopped() itself.
    */
   public void sleep(long nap)
   {
      if (processorThread != null)
      {
         try
         {
            // If stopProcessor interrupts during this wait, the exception ends it early. run then
            // sees stopped() true and skips processing.
            Thread.sleep(nap);
         }
         catch (InterruptedException exc)
         {
         }
      }
   }

   public void start(
      Document access_req,
      Document target_doc,
      Document policy,
      Document status)
   {

      // The list is cleared before the null check. A null access request therefore returns with a
      // null list, starts no thread and never reaches queryFinish.
      decision_list = null;
      this.access_req = access_req;
      this.target_doc = target_doc;
      this.policy = policy;
      this.status = status;

      if (access_req == null)
      {
         return;
      }
      processorThread = new Thread(this, "XACLProcessor");
      processorThread.start();
   }

   public void startProcessor()
   {
      try
      {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // External general and parameter entities are turned off, and entity references are left
         // unexpanded, for the hierarchy files parsed below.
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setExpandEntityReferences(false);
         DocumentBuilder builder = factory.newDocumentBuilder();

         xaclProcessor = new Processor();

         Hierarchy rh = null;
         Hierarchy gh = null;

         // Each hierarchy file is optional. When its system property is unset, null is passed to
         // process for that hierarchy.
         String fileName = System.getProperty("com.ibm.xml.policy.xacl.rh");
         if (fileName != null)
         {
            rh = new HierarchyImpl(builder.parse(fileName));
         }
         fileName = System.getProperty("com.ibm.xml.policy.xacl.gh");
         if (fileName != null)
         {
            gh = new HierarchyImpl(builder.parse(fileName));
         }

         // Without a target document no processing happens, and decision_list stays null.
         if (target_doc != null)
         {
            long start = System.currentTimeMillis();

            decision_list = xaclProcessor.process(
                           access_req.getDocumentElement(),
                           target_doc,
                           policy.getDocumentElement(),
                           status.getDocumentElement(),
                           rh,
                           gh);

            long end = System.currentTimeMillis();
            // Wall-clock elapsed time; for example, a start of 1000 and an end of 1250 print "250
            // ms".
            long time = end - start;
            vt.println("The processing time was "+time+" ms.");
         }
      }
      catch (XaclException e)
      {
         vt.error("An XACL Processor Exception is thrown.");
         vt.println(" ");
         vt.println("XACL Processor Exception:");
         vt.println(e.getMessage());
      }
      catch (ThreadDeath death)
      {
         // ThreadDeath is the error a Thread.stop call raises in this thread; it is reported as an
         // abort instead of propagating.
         vt.println("\n\nQuery aborted ");
      }
      catch (Throwable e)
      {
         vt.println(" ");
         vt.println("Uncaught exception in XACLProcessor: ");
         vt.println(e.getMessage());
         e.printStackTrace(System.out);
      }
   }

   public synchronized void stop()
   {
      processorThread = null;
   }

   public synchronized boolean stopped()
   {
      if (processorThread == null)
      {
         return true;
      }
      return false;
   }

   public synchronized void stopProcessor()
   {
      if (processorThread != null)
      {
         // The interrupt only cuts short the sleep in run. Clearing the reference is what makes
         // stopped() true afterwards.
         processorThread.interrupt();
         processorThread = null;
      }
   }
}
