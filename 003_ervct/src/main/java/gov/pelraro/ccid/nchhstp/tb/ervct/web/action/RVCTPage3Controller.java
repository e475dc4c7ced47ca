/*
 * Third tab of the case form; it edits the risk profile of the case whose id is in the session.
 * formBackingObject loads the stored profile or starts an empty one tied to that id, and also
 * places it in the request. onSubmit fills in the case id, create and update fields and saves, but
 * only when pageaction is "Save" and a case id exists. It then routes to a redirect, the previous
 * or next tab, or the success view.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.validation.BindException;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class RVCTPage3Controller extends SimpleFormController {
	private static final Logger log = Logger
			.getLogger(RVCTPage3Controller.class);
	private ErvctService ervctService;

	private String previousView;

	private String nextView;

	public ErvctService getErvctService() {
		return ervctService;
	}

	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}

	/*
	 * @see
	 * org.springframework.web.servlet.mvc.AbstractFormController#formBackingObject
	 * (javax.servlet.http.HttpServletRequest)
	 */
	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		request.getSession().setAttribute("selectedtab", "tab3");
		RiskProfile riskProfile = null;
		Long caseId = (Long) request.getSession().getAttribute("caseId");
		// A null case id skips the lookup and yields an empty profile whose case id stays null.
		if (caseId != null) {
			riskProfile = ervctService.getRiskProfile(caseId);
		}
		if (riskProfile == null) {
			riskProfile = new RiskProfile();
			riskProfile.setCaseId(caseId);
		}

		// The profile is also set as the request attribute "riskProfile", in addition to being
		// returned as the form object.
		request.setAttribute("riskProfile", riskProfile);
		return riskProfile;
	}

	/*
	 * @see
	 * org.springframework.web.servlet.mvc.SimpleFormController#onSubmit(javax
	 * .servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
	 * java.lang.Object, org.springframework.validation.BindException)
	 */
	@Override
	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {
		RiskProfile riskProfile = (RiskProfile) command;
		Long caseId = (Long) request.getSession().getAttribute("caseId");
		log.info(new StringBuilder("onSubmit caseId= ").append(caseId)
				.toString());
		// All stamping happens inside this check, so a submit that only moves between tabs changes
		// nothing and stores nothing.
		if ("Save".equals(request
				.getParameter("pageaction"))
				&& caseId != null) {
			UserProfile user = (UserProfile) request.getSession().getAttribute(
					"userProfile");
			// The session case id is used only when the bound profile has none, so an id already
			// on the object is kept.
			if (riskProfile.getCaseId() == null) {
				riskProfile.setCaseId(caseId);
			}
			// Create fields are filled only when blank, so a profile that already carries them
			// keeps its first creator and date.
			if (riskProfile.getCreateDate() == null) {
				riskProfile.setCreateDate(new Date());
			}
			if (riskProfile.getCreateUser() == null) {
				riskProfile.setCreateUser(user.getUserId());
			}
			riskProfile.setUpdateUser(user.getUserId());
			riskProfile.setUpdateDate(new Date());
			ervctService.saveRiskProfile(riskProfile);
		}
		// targetaction takes priority over view, and its value follows "redirect:/" as given.
		if (request.getParameter("targetaction") != null) {

			return new ModelAndView(new StringBuilder("redirect:/").append(
					request.getParameter("targetaction")).toString());

		}

		else {
			String view = request.getParameter("view");
			// view is compared ignoring case; any value other than previous or next, or none,
			// returns the success view.
			if ("previous".equalsIgnoreCase(view)) {
				return new ModelAndView(previousView);
			} else if ("next".equalsIgnoreCase(view)) {
				return new ModelAndView(nextView);
			} else {
				return new ModelAndView(getSuccessView());
			}

		}
	}

	/*
	 * @see
	 * org.springframework.web.servlet.mvc.BaseCommandController#initBinder(javax
	 * .servlet.http.HttpServletRequest,
	 * org.springframework.web.bind.ServletRequestDataBinder)
	 */
	@Override
	protected void initBinder(HttpServletRequest request,
			ServletRequestDataBinder binder) throws Exception {
		// Dates bind strictly as MM/dd/yyyy, rejecting out-of-range values such as day 32, and the
		// editor binds empty input as null.
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		df.setLenient(false);
		CustomDateEditor editor = new CustomDateEditor(df, true);
		binder.registerCustomEditor(Date.class, editor);
	}

	public void setPreviousView(String previousView) {
		this.previousView = previousView;
	}

	public void setNextView(String nextView) {
		this.nextView = nextView;
	}

}
