/*
 * Runs the Followup1 form for the case whose id the session holds as "caseId". formBackingObject
 * loads the saved record or starts a blank one for that id. referenceData supplies anatomic site
 * codes narrowed by the case's birth sex. onSubmit saves on "Save" and then routes to a redirect,
 * the previous or next tab, or the success view. The framework calls formBackingObject again on
 * each submit, so the posted fields bind onto the record freshly loaded from the service.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.beans.propertyeditors.StringTrimmerEditor;
import org.springframework.validation.BindException;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class Followup1Controller extends SimpleFormController {

	private static final Logger log = Logger.getLogger(Followup1Controller.class);
	
	private ErvctService ervctService;
	
	private String previousView;
	private String nextView;


	public ErvctService getErvctService() {
		return ervctService;
	}

	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {

		// Every load of this form records "tab4" as the session's selected tab, replacing any
		// value another form set.
		request.getSession().setAttribute("selectedtab", "tab4");
		Followup1 followup1 = null;
		Long caseId = (Long) request.getSession().getAttribute("caseId");
		if (caseId != null) {
			followup1 = ervctService.getFollowup1(caseId);
		}
		// With no case id or no saved record, a new object is returned. Its caseId is null if the
		// session holds none.
		if (followup1 == null) {
			followup1 = new Followup1();
			followup1.setCaseId(caseId);
		}
		return followup1;
	}

	@Override
	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {

		Followup1 followup1 = (Followup1) command;
		Long caseId = (Long) request.getSession().getAttribute("caseId");
		if ("Save".equals(request.getParameter("pageaction")) && caseId != null) {
			UserProfile user = (UserProfile) request.getSession().getAttribute(
					"userProfile");

			log.info("onSubmit caseId= " + caseId);
			// The session's case id replaces any caseId bound from the form, so a save always goes
			// to the case that is currently open.
			followup1.setCaseId(caseId);

			followup1.setUpdateUser(user.getUserId());
			followup1.setUpdateDate(new Date());

			if (followup1.getCaseId() == null) {
				followup1.setCaseId(caseId);
			}
			// Create date and user come with a loaded record and are only filled on the first
			// save. The update user and date change on every save.
			if (followup1.getCreateDate() == null) {
				followup1.setCreateDate(new Date());
			}
			if (followup1.getCreateUser() == null) {
				followup1.setCreateUser(user.getUserId());
			}

			ervctService.saveFollowup1(followup1);
		}

		// A "targetaction" parameter takes priority over "view". Its value is appended after
		// "redirect:/", so targetaction=summary redirects to "/summary". A save, if requested, has
		// already happened.
		if (request.getParameter("targetaction") != null) {
			return new ModelAndView("redirect:/"
					+ request.getParameter("targetaction"));
		}
		
		// "view" is compared ignoring case, and any other value, or none, leads to the success
		// view.
		String view = request.getParameter("view");
		if ("previous".equalsIgnoreCase(view)) {
			return new ModelAndView(this.previousView);
		} else if ("next".equalsIgnoreCase(view)) {
			return new ModelAndView(this.nextView);
		} else {
			return new ModelAndView(getSuccessView());
		}
	}

	protected void initBinder(HttpServletRequest request,
			ServletRequestDataBinder binder) throws Exception {

		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		// Strict parsing turns "13/01/2020" into a binding error instead of January of the next
		// year. Passing true lets a blank date bind as null.
		df.setLenient(false);
		CustomDateEditor editor = new CustomDateEditor(df, true);
		binder.registerCustomEditor(Date.class, editor);
		// blank input binds as null, so a blank code matches no code list
		binder.registerCustomEditor(String.class, new StringTrimmerEditor(true));
	}

	protected Map referenceData(HttpServletRequest request) throws Exception {

		Long caseId = (Long) request.getSession().getAttribute("caseId");
		Map map = new HashMap();

		// The full code list comes from the servlet context. CommonUtils narrows it for birth sex
		// "M" or "F", and any other value, including null, keeps every code.
		TBCase tbCase = ervctService.getTBCase(caseId);
		List anatomicCodes = (List) request.getSession().getServletContext()
				.getAttribute("MicroscopicExamCultureSiteGroup");
		if ("M".equals(tbCase.getBirthSex())) {
			anatomicCodes = CommonUtils.getMaleAnatomicCodes(anatomicCodes);
		} else if ("F".equals(tbCase.getBirthSex())) {
			anatomicCodes = CommonUtils.getFemaleAnatomicCodes(anatomicCodes);
		}
		map.put("microscopicExamCultureSiteGroup", anatomicCodes);

		return map;
	}

	public void setPreviousView(String previousView) {
		this.previousView = previousView;
	}

	public void setNextView(String nextView) {
		this.nextView = nextView;
	}

}
