/*
 * Second tab of the case form; it edits the test result of the case whose id is in the session.
 * formBackingObject loads the stored result or starts an empty one tied to that id. referenceData
 * narrows the anatomic site codes held in the servlet context to those for the case's birth sex.
 * On submit it stamps the update fields and any missing create fields, saves only for pageaction
 * "Save" with a case id, then routes to a redirect, the previous or next tab, or the success view.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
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

public class RVCTPage2Controller extends SimpleFormController {
	private static final Logger log = Logger
			.getLogger(RVCTPage2Controller.class);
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
		TestResult testResult = null;

		request.getSession().setAttribute("selectedtab", "tab2");
		Long caseIdLong = (Long) request.getSession().getAttribute("caseId");
		log.info(new StringBuilder("formBackingObject caseId=").append(
				caseIdLong).toString());
		// With no case id in the session, as for a case not yet saved, the form starts empty with
		// a null case id, and onSubmit will not save it.
		if (caseIdLong != null) {
			testResult = ervctService.getTestResult(caseIdLong);
		}
		if (testResult == null) {
			testResult = new TestResult();
			testResult.setCaseId(caseIdLong);
		}
		return testResult;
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
		TestResult testResult = (TestResult) command;
		Long caseId = (Long) request.getSession().getAttribute("caseId");
		UserProfile user = (UserProfile) request.getSession().getAttribute(
				"userProfile");
		log.info(new StringBuilder("onSubmit caseId= ").append(caseId)
				.toString());
		// Any case id bound from the form is replaced by the one in the session.
		testResult.setCaseId(caseId);
		testResult.setUpdateUser(user.getUserId());
		testResult.setUpdateDate(new Date());
		if (testResult.getCaseId() == null) {
			testResult.setCaseId(caseId);
		}
		// Create fields are filled only when blank, so a result that already carries them keeps
		// its first creator and date.
		if (testResult.getCreateDate() == null)
			testResult.setCreateDate(new Date());
		if (testResult.getCreateUser() == null)
			testResult.setCreateUser(user.getUserId());

		// The fields above are stamped on every submit, but the result is stored only when both
		// conditions hold; a submit that only moves between tabs stores nothing.
		if ("Save".equals(request
				.getParameter("pageaction"))
				&& caseId != null)
			ervctService.saveTestResult(testResult);
		// targetaction takes priority over view, and its value follows "redirect:/" as given.
		if (request.getParameter("targetaction") != null) {

			return new ModelAndView(new StringBuilder("redirect:/").append(
					request.getParameter("targetaction")).toString());

		}

		else {
			String view = request.getParameter("view");
			// view is compared ignoring case, so "Next" and "NEXT" both go to the next tab; any
			// other value returns the success view.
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
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		df.setLenient(false);
		CustomDateEditor editor = new CustomDateEditor(df, true);
		binder.registerCustomEditor(Date.class, editor);
		// blank input binds as null, so a blank code matches no code list
		binder.registerCustomEditor(String.class, new StringTrimmerEditor(true));
	}

	/*
	 * @see
	 * org.springframework.web.servlet.mvc.SimpleFormController#referenceData
	 * (javax.servlet.http.HttpServletRequest)
	 */
	@Override
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Long caseId = (Long) request.getSession().getAttribute("caseId");
		Map map = new HashMap();
		// The case is read each time the form is shown, so its current birth sex decides which
		// codes appear.
		TBCase tbCase = ervctService.getTBCase(caseId);
		List anatomicCodes = (List) request.getSession().getServletContext()
				.getAttribute("MicroscopicExamCultureSiteGroup");

		// restrict the anatomic codes for male birth sex
		if ("M".equals(tbCase.getBirthSex())) {
			anatomicCodes = CommonUtils.getMaleAnatomicCodes(anatomicCodes);
		}
		// restrict the anatomic codes for female birth sex
		else if ("F".equals(tbCase.getBirthSex())) {
			anatomicCodes = CommonUtils.getFemaleAnatomicCodes(anatomicCodes);
		}

		// The view reads the list, narrowed or full, under this key.
		map.put("microscopicExamCultureSiteGroup",
				anatomicCodes);

		return map;
	}

	public void setPreviousView(String previousView) {
		this.previousView = previousView;
	}

	public void setNextView(String nextView) {
		this.nextView = nextView;
	}

}
