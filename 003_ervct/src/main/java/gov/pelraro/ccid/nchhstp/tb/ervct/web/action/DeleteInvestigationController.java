/*
 * Handles a delete request for one case, found by its caseId request parameter, and returns the
 * configured success view with a fromdelete=yes flag in the model.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
* Deletes a case; a case that was already notified is only marked pending delete (RecordStatus "3")
*/



public class DeleteInvestigationController implements Controller {

	private static final Logger log = Logger.getLogger(DeleteInvestigationController.class);

	private ErvctService ervctService;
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

	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.info("handleRequest: deleting record");
		// The session's cached case list is dropped before the change, so it is not reused still
		// holding the deleted or pending case.
		request.getSession().removeAttribute("tbCaseList");
		// Long.valueOf throws NumberFormatException when caseId is missing or not a number, so the
		// request fails before any lookup.
		Long caseId = Long.valueOf(request.getParameter("caseId"));

		TBCase tbCase = getErvctService().getTBCase(caseId);
		
		// The first-notified date is the only test: a case with any such date is kept and updated,
		// and a case without one is removed through deleteTBCase.
		if(tbCase.getDateFirstNotified()!=null){
			tbCase.setRecordStatus("3");
			getErvctService().updateTBCase(tbCase);
			log.debug("pending delete: caseId" + caseId);
		}
		else{
			getErvctService().deleteTBCase(tbCase);
			log.debug("deleting: caseId" + caseId);	
		}

		Map<String, String> model = new HashMap<String, String>();
		model.put("fromdelete", "yes");
		
		return new ModelAndView(getSuccessView(), model);

	}

}
