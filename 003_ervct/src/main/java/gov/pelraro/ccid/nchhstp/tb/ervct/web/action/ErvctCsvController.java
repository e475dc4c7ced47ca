/*
 * Serves the case list stored in the session under "exportCases" to the injected ErvctCsvView as
 * its model. The export actions of ExportInvestigationsController store that list, so this request
 * relies on one of them having run earlier in the same session.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.web.ErvctCsvView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class ErvctCsvController implements Controller {

    private static final Logger log = Logger.getLogger(ErvctCsvController.class);

    private ErvctCsvView ervctCsvView;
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
        
        // If no export has run in this session, the attribute is null and the view receives null
        // for "exportCases".
        List exportCases = (List)request.getSession().getAttribute("exportCases");
        
        model.put("exportCases", exportCases);
        
        return new ModelAndView(ervctCsvView, model);
    }

	public ErvctCsvView getErvctCsvView() {
		return ervctCsvView;
	}

	public void setErvctCsvView(ErvctCsvView ervctCsvView) {
		this.ervctCsvView = ervctCsvView;
	}


}
