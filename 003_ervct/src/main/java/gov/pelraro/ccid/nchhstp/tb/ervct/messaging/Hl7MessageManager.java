/*
 * Turns a TB case and its related records into one HL7 message through a Velocity template, sends
 * it over a PHINMS client node, and then updates the case. sendBatchMessage fetches the cases due
 * for messaging and attaches each case's test result, risk profile and both follow-ups. It passes
 * each case to sendMessage, which composes the text with composeMessage and sends it as bytes. A
 * non-null message id triggers updateRecordStatus. The client node is the one piece of shared
 * state: getClientNode builds it through refreshClientNode on first use, and a failed refresh sets
 * it back to null so the next send rebuilds it.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.messaging;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.ApplicationConfig;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.CommonCodeListService;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.mustang.platform.CNBuilder;
import gov.pelraro.mustang.platform.ClientNode;
import gov.pelraro.mustang.platform.SDNCredentials;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.springframework.ui.velocity.VelocityEngineUtils;

public class Hl7MessageManager {
	private VelocityEngine velocityEngine;
	private CommonCodeListService commonCodeListService;
	private ErvctService ervctService;
	private String profileName;

	private static final Logger log = Logger.getLogger(Hl7MessageManager.class);

	/**
	 * Starts null and is built lazily by getClientNode; refreshClientNode replaces it on each call
	 * and resets it to null on failure.
	 */
	private ClientNode clientNode;
	

	/**
	 * Returns the template output with every "\n" removed, or null if the merge produced nothing;
	 * a VelocityException is printed and rethrown unchanged.
	 */
	public String composeMessage(Hl7MessageModel hl7Message) {

		// Runs before getModel so the model read next holds the page data as converted with the
		// code list service.
		hl7Message.convertPagesToMap(getCommonCodeListService());
		Map model = hl7Message.getModel();
		String result = null;
		try {
			result = VelocityEngineUtils.mergeTemplateIntoString(velocityEngine,
					"hl7MessageTemplate.vm", model);

		} catch (VelocityException e) {
			e.printStackTrace();
			throw e;
			
		}

		// Only "\n" characters are removed, so "\r" separators survive; for example
		// "MSH|a\r\nPID|b" becomes "MSH|a\rPID|b".
		if (result != null) {

			// strip all line feeds from the composed message
			Pattern p = Pattern.compile("\n");
			Matcher m = p.matcher(result);

			result = m.replaceAll("");

		}
		
		return result;

	}

	/**
	 * A composition failure escapes unwrapped because it happens before the try. Failures inside
	 * the try are rethrown wrapped as "Failed to Send Messages." with the original as cause. A
	 * null message id returns normally and leaves the case untouched.
	 */
	public void sendMessage(Hl7MessageModel hl7Message) throws Exception {
		String composedMessage = composeMessage(hl7Message);
		log.debug(" composeMessage "+ composedMessage);
		ClientNode c = null;
		try {
			c = getClientNode();
			// getBytes uses the platform default charset, so the bytes sent depend on the JVM's
			// encoding setting.
			String msgid = c.send(composedMessage.getBytes());
			log.info(" Returned Message Id from CDC "+msgid);
			
			// Only a non-null id from the node counts as delivery, and only then is the case's
			// record status changed.
			if(msgid != null){
				log.info("Tb Case has been successfully Notified: caseId= " + hl7Message.getTbCase().getCaseId());
				
				updateRecordStatus(hl7Message.getTbCase());	
						
			}

		} catch (Exception e) {
			log.debug("Problem in Sending Messages " + hl7Message.getTbCase().getCaseId());
			
			// c is still null only when getClientNode itself threw, meaning the node could not be
			// built.
			if(c == null){
				log.fatal("ClientNode is null!");
				
			}
			
			e.printStackTrace();
			log.debug("The Case is info: case Id = "+ hl7Message.getTbCase().getCaseId());
			log.debug("The Case is info: state case number= "+ hl7Message.getTbCase().getStateCaseNo());
			throw new Exception("Failed to Send Messages.", e);
		}

	}

	/**
	 * Find list of qualified cases and send messages
	 * 
	 * @return String
	 */
	public String sendBatchMessage() {
		// Cases are sent one at a time, and each failure is caught and logged so the loop
		// continues with the next case; the method always returns an empty string.
		log.info("sendBatchMessage() start");

		TBCase tbCase = null; 
		List tbCaseList = getErvctService().getTBCaseListForMessaging();
		// Each case costs four extra service lookups keyed by its caseId before the send.
		for (int i = 0; i < tbCaseList.size(); i++) {
			tbCase = (TBCase) tbCaseList.get(i);
			Hl7MessageModel hl7Message = new Hl7MessageModel();
			hl7Message.setTbCase(tbCase);
			hl7Message.setTestResult(getErvctService().getTestResult(tbCase.getCaseId()));
			hl7Message.setRiskProfile(getErvctService().getRiskProfile(tbCase.getCaseId()));
			hl7Message.setFollowup1(getErvctService().getFollowup1(tbCase.getCaseId()));
			hl7Message.setFollowup2(getErvctService().getFollowup2(tbCase.getCaseId()));
			
			try{
				sendMessage(hl7Message);
			}catch(Exception e){
				e.printStackTrace();
				log.debug("Batch messaging is failing.");
				log.debug("The Case is info: case Id = "+ tbCase.getCaseId());
				log.debug("The Case is info: state case number= "+ tbCase.getStateCaseNo());
			}
			
		}
		
		// The count is the size of the fetched list, so it includes cases whose send failed.
		log.info("Number of Cases sent:" + tbCaseList.size());

		log.info("sendBatchMessage() end");
		return "";

	}
	
	/**
	 * Record status "3" removes the case through deleteTBCase. Any other value, including null, is
	 * set to "2" and saved through updateMessagingStatus, which writes the case without touching
	 * its update date or recomputing vercrit.
	 */
	private void updateRecordStatus(TBCase tbCase){
		
		log.debug("starting updateRecordStatus");
		if("3".equals(tbCase.getRecordStatus())){ 
			
			getErvctService().deleteTBCase(tbCase);
			log.debug("Tb Case Date Deleted, caseId: " + tbCase.getCaseId());

		} else {
			tbCase.setRecordStatus("2");
			getErvctService().updateMessagingStatus(tbCase);

		}
		// These logs read the in-memory object, so they still run after the case was deleted.
		log.debug("Tb Case Date Notified, caseId: " + tbCase.getCaseId());
		log.debug("Tb Case Date Notified, recordStatus: " + tbCase.getRecordStatus());			
		log.debug("end updateRecordStatus");


	}


	
	/**
	 * Synchronized so two concurrent refreshes cannot interleave their writes to clientNode.
	 */
	public synchronized void refreshClientNode() throws Exception {
		// The config is read outside the try, so a failure here propagates as is and leaves
		// clientNode unchanged.
		ApplicationConfig appconfig = getCommonCodeListService()
				.getApplicationConfig();

		try {
			log.info("==== refreshClientNode start ====");
			log.info("     seding facility state=: "+ appconfig.getFacility().getStateCode());
			log.info("     sending facility oid=:  "+ appconfig.getFacility().getCodeSystemOid());
			log.info("     sending facility party Id=:  "+appconfig.getFacility().getPartyId());
			
			// Mode "P" selects the production URL and party id; any other mode, including null,
			// selects the staging pair.
			String receiverUrl = "P".equals(appconfig.getMode()) ? appconfig.getReceiverUrl() : appconfig.getReceiverUrlStg();
			String receiverPartyId = "P".equals(appconfig.getMode()) ? appconfig.getReceiverPartyId(): appconfig.getReceiverPartyIdStg();
			log.info("     receiver url=:   "+ receiverUrl);
			log.info("     receiver party Id=:   "+ receiverPartyId);

			// The CPA id joins receiver and sender party ids with a dot; receiver "R1" and
			// facility "F9" give "R1.F9".
			String cpaId = receiverPartyId + "." + appconfig.getFacility().getPartyId();
			
			clientNode = new CNBuilder().setOrganizationId(appconfig.getFacility().getCodeSystemOid())
				.setEbxmlService(appconfig.getReceiverService(), 
						appconfig.getReceiverAction(), 
						cpaId, 
						receiverPartyId,
						receiverUrl, 
						"").build();

			// Credentials are built from the stored certificate bytes, its password and the
			// challenge phrase and are attached after the node is built.
			byte[] data = appconfig.getCertificate();
			SDNCredentials cr = new SDNCredentials(appconfig.getSdnChallengePhrase(), appconfig.getCertificatePwd(), data);
			clientNode.setCredentials(cr);
			
			

			log.info("====refreshClientNode Completed ====");

		} catch (Exception e) {
			log.debug("Not able to create ClientNode!");
			// Resetting to null makes the next getClientNode call retry the whole build. The new
			// exception carries no cause, so the details are only in the printed stack trace.
			clientNode = null;		
			e.printStackTrace();
			log.debug("Phinms Transport or App Config Error. Make sure Phinms Receiver is up or may need to re-upload certificate.");
			
			throw new Exception("Problem Contacting Phinmn Server.");
			

		}

	}

	/**
	 * Builds the node only when none exists; otherwise the node from the last successful refresh
	 * is reused.
	 */
	private ClientNode getClientNode() throws Exception {

		// No client node is yet created; creat one to make sure phinms is on
		// and running.
		if (clientNode == null) {
			
			refreshClientNode();

		}

		return clientNode;

	}

	public void setVelocityEngine(VelocityEngine velocityEngine) {
		this.velocityEngine = velocityEngine;
	}

	public CommonCodeListService getCommonCodeListService() {
		return commonCodeListService;
	}

	public void setCommonCodeListService(
			CommonCodeListService commonCodeListService) {
		this.commonCodeListService = commonCodeListService;
	}

	public ErvctService getErvctService() {
		return ervctService;
	}

	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

}
