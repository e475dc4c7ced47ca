/*
 * Builds the model for a PDF of a single case. It reads the current case id from the session,
 * fetches the case, its test result, risk profile and both follow-ups through ErvctService, and
 * passes them with the session's "userSecurity" to the injected ErvctPdfView. A case has to have
 * been opened earlier in the session, because "caseId" is only read here.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.web.ErvctPdfView;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class ErvctPdfViewController implements Controller {

    private static final Logger log = Logger.getLogger(ErvctPdfViewController.class);

    private ErvctPdfView ervctPdfView;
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

	public ModelAndView handleRequest(HttpServletRequest request,
                                      HttpServletResponse response) throws Exception {

        Map model = new HashMap();
        
        Long caseId = (Long)request.getSession().getAttribute("caseId");
        // A Controller that returns a null ModelAndView tells Spring the response is already
        // handled. With no case id, no view is rendered and only a fatal log entry is left.
        if (caseId == null) {
        	log.fatal("Cannot Print Case. Case Id is missing!");
        	return null;
        }
        
        log.info("handleRequest caseId= "+caseId);
        
        // Pass all assembled section info to pdf view 
        model.put("userSecurity", request.getSession().getAttribute("userSecurity"));
        // Each section is fetched separately by the same case id. Follow-up sections that were
        // never saved can come back null, and the view receives that null.
        model.put("tbCase", ervctService.getTBCase(caseId));
        model.put("testResult", ervctService.getTestResult(caseId));
        model.put("riskProfile", ervctService.getRiskProfile(caseId));
        model.put("followup1", ervctService.getFollowup1(caseId));
        model.put("followup2", ervctService.getFollowup2(caseId));
        
        
        return new ModelAndView(getErvctPdfView(), model);
    }

	public ErvctPdfView getErvctPdfView() {
		return ervctPdfView;
	}

	public void setErvctPdfView(ErvctPdfView ervctPdfView) {
		this.ervctPdfView = ervctPdfView;
	}


}
