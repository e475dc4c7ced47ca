/*
 * Search page for TB cases that keeps one paging list object in the session under
 * tbCaseListSearched. handleRequest runs on every request: it builds that list from a query with
 * null criteria on the first visit or on a clear action, and exposes it as request attribute
 * tbCaseList before the normal form workflow. On submit, find or clear reruns the query with the
 * bound criteria and swaps the list's source, and every submit then hands the current request to
 * the list. Dates bind as MM/dd/yyyy, with empty fields becoming null.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.SearchCriteria;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.AdminService;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.TBCaseListingPageSupport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.validation.BindException;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * searches TB cases and keeps the searched list in the session
 */
public class SearchInvestigationsController extends SimpleFormController {

	private AdminService adminService;
	private ErvctService ervctService;
	private static final Logger log = Logger.getLogger(SearchInvestigationsController.class);

	@Override
	protected void initBinder(HttpServletRequest request,
			ServletRequestDataBinder binder) throws Exception {
		log.info("=====initBinder======");
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		CustomDateEditor editor = new CustomDateEditor(df, true);
		binder.registerCustomEditor(Date.class, editor);
	}

	
	@Override
	protected Map referenceData(HttpServletRequest request) throws Exception {
		log.info("=====referenceData======");
		// The CaseWorkers session list is read only to log its size and adds nothing to the model;
		// it must already be in the session, since size() is called on it directly.
		List caseWorkers = (List)request.getSession().getAttribute("CaseWorkers");
		log.info("CaseWorker: size= "  + caseWorkers.size());
		return super.referenceData(request);
	}

	@Override
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.info("=====handleRequest======");		
		TBCaseListingPageSupport tbCaseList = (TBCaseListingPageSupport) request.getSession().getAttribute("tbCaseListSearched");
		// The list is built once and reused across requests so its state survives; a clear action
		// rebuilds it by querying with null criteria.
		if (tbCaseList == null || "clear".equals(request.getParameter("pageaction"))) {
			tbCaseList = new TBCaseListingPageSupport(getErvctService().getTBCaseList(null));
			request.getSession().setAttribute("tbCaseListSearched", tbCaseList);
		}
		request.setAttribute("tbCaseList", tbCaseList);
		// Delegating afterwards lets the superclass choose between showing the form and calling
		// onSubmit, with tbCaseList already set on the request.
		return super.handleRequest(request, response);
	}
	
	@Override
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {
		String pageaction = request.getParameter("pageaction");
		SearchCriteria cri = (SearchCriteria)command;
		
		log.info("=====onSubmit pageaction======" + request.getParameter("pageaction"));
		// clear empties the bound criteria first, so the query below runs with the reset criteria.
		if ("clear".equals(request.getParameter("pageaction"))) {
			cri.clear();
		}
		// This relies on handleRequest having already put the list in the session during this same
		// request.
		TBCaseListingPageSupport tbCaseList = (TBCaseListingPageSupport) request.getSession().getAttribute("tbCaseListSearched");
		if ("find".equals(pageaction) || "clear".equals(request.getParameter("pageaction"))) {
			// setSource replaces the results inside the existing list object rather than creating
			// a new one.
			tbCaseList.setSource(getErvctService().getTBCaseList(cri));
			request.getSession().setAttribute("tbCaseListSearched", tbCaseList);
			log.info("=====onSubmit getBeginDate======" + cri.getBeginDate());
			log.info("=====onSubmit getDateType======" + cri.getDateType());
			
			log.info("=====onSubmit tbCaseList size======" + tbCaseList.getSource().size());
		}
		// The current request is passed to the list whatever the action, including actions other
		// than find and clear that skip the query.
		tbCaseList.setRequest(request);
		request.setAttribute("tbCaseList", tbCaseList);
		return super.onSubmit(request, response, command, errors);
	}
	
	
	/** gets: returns beans **/
	public AdminService getAdminService() {
		return adminService;
	}

	public ErvctService getErvctService() {
		return ervctService;
	}

	/** set: sets beans **/
	public void setAdminService(AdminService adminService) {
		this.adminService = adminService;
	}

	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}
}
