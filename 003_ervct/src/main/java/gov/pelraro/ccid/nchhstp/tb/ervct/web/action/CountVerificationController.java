/*
 * Form controller for the count-verification tab of a TB case. formBackingObject loads the case
 * whose id is in the session, or a blank TBCase for a new one, fills in its test result, risk
 * profile and second follow-up when they are missing, and flags when the user may choose the
 * verification criterion. onSubmit saves on a Save page action, inserting or updating the case,
 * then picks the next view.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;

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

public class CountVerificationController extends SimpleFormController {

	private static final Logger log = Logger.getLogger(CountVerificationController.class);

	private ErvctService ervctService;

	private String previousView;

	protected Map referenceData(HttpServletRequest request) throws Exception {
		log.info("=====referenceData======");
		// The CaseVerificationGroup list is read from the servlet context only to log its size, so
		// it must be present there; size() on a missing list would throw.
		List caseVerificationGroup = (List) getServletContext().getAttribute("CaseVerificationGroup");
		log.info("CaseVerificationGroup: size= " + caseVerificationGroup.size());
		return super.referenceData(request);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		log.info("=====formBackingObject======");
		request.getSession().setAttribute("selectedtab", "tab6");

		TBCase tbcase = new TBCase();

		Long caseId = (Long) request.getSession().getAttribute("caseId");

		if (caseId != null) {
			tbcase = ervctService.getTBCase(caseId);
			
						
			// Parts that came back null with the case are fetched separately by the same case id
			// before the form is shown.
			if (tbcase.getTestResult() == null) 
				tbcase.setTestResult(ervctService.getTestResult(caseId));
			
			if(tbcase.getRiskProfile()==null)
				tbcase.setRiskProfile(ervctService.getRiskProfile(caseId));
				
			if(tbcase.getFollowup2()==null) 
				tbcase.setFollowup2(ervctService.getFollowup2(caseId));

			log.info("=====formBackingObject======getCalculatedVercrit:  " + tbcase.getCalculatedVercrit());
			// The request flag is set only when the calculated criterion equals the code
			// 415684004; for any other value, including null, it stays unset.
			if ( "415684004".equals(tbcase.getCalculatedVercrit()) )
				request.setAttribute("letUserPickVercrit", "yes");

		}

		return tbcase;
	}

	protected void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) throws Exception {
		// Strict MM/dd/yyyy parsing: a month of 13 is rejected instead of rolling into the next
		// year, and the true flag lets a blank field bind as null.
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		df.setLenient(false);
		CustomDateEditor editor = new CustomDateEditor(df, true);
		binder.registerCustomEditor(Date.class, editor);
	}

	@Override
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {
		TBCase tbCase = (TBCase) command;
		log.info("onSubmit " + request.getParameter("Save"));
		log.info("onSubmit CaseId= " + tbCase.getCaseId());

		if ("Save".equals(request.getParameter("pageaction"))) {
			UserProfile user = (UserProfile) request.getSession().getAttribute("userProfile");
			tbCase.setUpdateUser(user.getUserId());
			tbCase.setUpdateDate(new Date());
			// The MMWR week and year are recalculated on every save unless an override value is
			// set.
			if (tbCase.getMmwrOverride() == null)
				tbCase.calculateMmwrWkYr();
			
			// A case without an id is new: it is inserted with creator fields, and its id and
			// object are stored in the session so later pages load this case instead of creating
			// another.
			if (tbCase.getCaseId() != null)
				ervctService.updateTBCase(tbCase);
			else {
				tbCase.setCreateUser(user.getUserId());
				tbCase.setCreateDate(new Date());
				ervctService.insertTBCase(tbCase);
				request.getSession().setAttribute("caseId", tbCase.getCaseId());
				request.getSession().setAttribute("tbCase", tbCase);
			}

		}

		// Navigation order: a targetaction parameter redirects there first, then view=previous in
		// any letter case picks the configured previous view, and otherwise the success view is
		// used. This happens whether or not the case was saved.
		if (request.getParameter("targetaction") != null)
			return new ModelAndView("redirect:/" + request.getParameter("targetaction"));

		String view = request.getParameter("view");
		if ("previous".equalsIgnoreCase(view))
			return new ModelAndView(previousView);

		return new ModelAndView(getSuccessView());

	}

	public ErvctService getErvctService() {
		return ervctService;
	}

	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}

	public void setPreviousView(String previousView) {
		this.previousView = previousView;
	}

}
