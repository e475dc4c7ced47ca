/*
 * First tab of the case form; it binds and saves a TBCase. formBackingObject takes the case from a
 * caseId parameter if one is given; otherwise it reopens the case whose id is in the session
 * unless newCase is sent, or starts a new TBCase. It stores the case id and case in the session,
 * where the other tab controllers read the id. On submit with pageaction "Save" it updates or
 * inserts the case, then routes to a redirect target, the next view or the success view.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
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

public class RVCTPage1Controller extends SimpleFormController {

	private ErvctService ervctService;

	private String nextView;

	public ErvctService getErvctService() {
		return ervctService;
	}

	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}

	private static final Logger log = Logger
			.getLogger(RVCTPage1Controller.class);

	protected void initBinder(HttpServletRequest request,
			ServletRequestDataBinder binder) throws Exception {
		// Dates bind strictly as MM/dd/yyyy: non-lenient parsing rejects a month of 13 instead of
		// rolling it into the next year, and the editor binds empty input as null.
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		df.setLenient(false);
		CustomDateEditor editor = new CustomDateEditor(df, true);
		binder.registerCustomEditor(Date.class, editor);
	}

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		log.info("formBackingObject");
		request.getSession().setAttribute("selectedtab", "tab1");
		// obtain caseId from the request, if there is one, retrieve the case
		// information
		// and return it
		// by default, return a new TBCase object
		TBCase tbcase = null;
		String caseId = request.getParameter("caseId");
		if ((caseId != null) && (caseId.length() != 0)) {
			// A non-numeric caseId parameter makes parseLong throw NumberFormatException.
			tbcase = ervctService.getTBCase(new Long(Long.parseLong(caseId)));
			request.getSession().setAttribute("viewMode", "edit");
			request.getSession().setAttribute("caseId", tbcase.getCaseId());
		} else {
			Long caseIdLong = (Long) request.getSession().getAttribute("caseId");
			String newCase=request.getParameter("newCase");
			// Sending newCase with any value, even empty, starts a blank case instead of reopening
			// the case in the session.
			if (caseIdLong != null&& newCase==null) {
				tbcase = ervctService.getTBCase(caseIdLong);
				request.getSession().setAttribute("caseId", tbcase.getCaseId());
			}
		}
		if (tbcase == null) {
			tbcase = new TBCase();
			// Clearing the session caseId means the later tabs have no case to load or save
			// against until this tab saves.
			request.getSession().setAttribute("caseId", null);
			request.getSession().setAttribute("viewMode", "edit");
		}
		request.getSession().setAttribute("tbCase", tbcase);
		return tbcase;
	}

	@Override
	protected ModelAndView processFormSubmission(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {
		log.info("processFormSubmission");
	 // Only logs, then defers to the parent, which decides between showing the form again and
	 // calling onSubmit.
	 return super.processFormSubmission(request, response,
			 command, errors);
	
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
		log.info(new StringBuilder("onSubmit Save= ").append(
				request.getParameter("Save")).toString());
		log.info(new StringBuilder("onSubmit targetaction= ").append(
				request.getParameter("targetaction")).toString());
		
		TBCase tbCase = (TBCase) command;
		
		if ("Save".equals(request
				.getParameter("pageaction"))) {
			UserProfile user = (UserProfile) request.getSession().getAttribute(
					"userProfile");
			tbCase.setUpdateUser(user.getUserId());
			// A case without an id has not been stored yet, so it is inserted with this user as
			// creator; the id read after the insert goes into the session for the other tabs.
			if (tbCase.getCaseId() != null) {
				ervctService.updateTBCase(tbCase);
			} else {
				tbCase.setCreateUser(user.getUserId());
				ervctService.insertTBCase(tbCase);
				request.getSession().setAttribute("caseId", tbCase.getCaseId());
				request.getSession().setAttribute("tbCase", tbCase);
			}
			
			request.getSession().setAttribute("tbCase", tbCase);

		}
		// targetaction takes priority over view; its value follows "redirect:/", so "a.action"
		// becomes "redirect:/a.action".
		if (request.getParameter("targetaction") != null) {
			log.info(request.getParameter("targetaction"));
			return new ModelAndView(new StringBuilder("redirect:/").append(
					request.getParameter("targetaction")).toString());

		} else {
			String view = request.getParameter("view");
			// Any other view value, or none, returns the success view.
			if ("next".equalsIgnoreCase(view))
				return new ModelAndView(nextView);
			else {
				return new ModelAndView(getSuccessView());
			}

		}

	}

	

	public void setNextView(String nextView) {
		this.nextView = nextView;
	}
}
