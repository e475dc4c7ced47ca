/*
 * Marks the case held in the session as pending notification by setting record status "4" and
 * saving its messaging status. For users whose role is SysAdmin or Admin, it then gathers the case
 * with its test result, risk profile and both follow-ups into an Hl7MessageModel and passes it to
 * the message manager. The view always gets "fromnotify" set to "yes", whether or not a message
 * was built or sent.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.messaging.Hl7MessageManager;
import gov.pelraro.ccid.nchhstp.tb.ervct.messaging.Hl7MessageModel;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class NotificationController implements Controller {
	private static final Logger log = Logger
			.getLogger(NotificationController.class);
	private ErvctService ervctService;
	private Hl7MessageManager hl7MessageManager;
	private String successView;

	public ErvctService getErvctService() {
		return ervctService;
	}

	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}

	public String getSuccessView() {
		return successView;
	}

	public void setSuccessView(String successView) {
		this.successView = successView;
	}

	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The case id comes from the session, where the page 1 controller stores it when a case is
		// opened or saved.
		Long caseId = (Long) request.getSession().getAttribute("caseId");
		TBCase tbCase = getErvctService().getTBCase(caseId);
		// The status is set before updateMessagingStatus, so "4" is saved for every user,
		// including those whose role sends no message.
		tbCase.setRecordStatus("4");

		getErvctService().updateMessagingStatus(tbCase);
		log.debug(new StringBuilder("pending notification, caseId: ")
				.append(caseId).toString());
		UserProfile user = (UserProfile) request.getSession().getAttribute(
				"userProfile");
		// send the HL7 message if the user is a sysadmin or admin
		if (UserProfile.SysAdmin.equals(user.getRoleId())
				|| UserProfile.Admin.equals(user.getRoleId())) {
			// The model is filled from four separate service lookups on the same case id.
			Hl7MessageModel hl7Message = new Hl7MessageModel();
			hl7Message.setTbCase(tbCase);
			hl7Message.setTestResult(getErvctService().getTestResult(
					tbCase.getCaseId()));
			hl7Message.setRiskProfile(getErvctService().getRiskProfile(
					tbCase.getCaseId()));
			hl7Message.setFollowup1(getErvctService().getFollowup1(
					tbCase.getCaseId()));
			hl7Message.setFollowup2(getErvctService().getFollowup2(
					tbCase.getCaseId()));

			// A failed send is caught and dropped, so the case stays at status "4" and the user
			// sees the same view as after a successful send.
			try {
				getHl7MessageManager().sendMessage(hl7Message);
			} catch (Exception ex) {
				// sending failures are ignored
			}
		}
		Map<String, String> model = new HashMap<String, String>();
		model.put("fromnotify", "yes");
		return new ModelAndView(getSuccessView(), model);
	}

	public Hl7MessageManager getHl7MessageManager() {
		return hl7MessageManager;
	}

	public void setHl7MessageManager(Hl7MessageManager hl7MessageManager) {
		this.hl7MessageManager = hl7MessageManager;
	}

}
