/*
 * Shows the signed-in user's case list through a TBCaseListingPageSupport kept in the session as
 * "tbCaseList". The list is loaded from the service, filtered on the user id as create user, only
 * on the first visit or when pageaction is "clear". Other requests reuse the stored object, so its
 * paging and sorting state carries over between requests.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.SearchCriteria;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.TBCaseListingPageSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class MyInvestigationsController implements Controller {
	private static final Logger log = Logger
			.getLogger(MyInvestigationsController.class);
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
		log.info("handleRequest");
		TBCaseListingPageSupport tbCaseList = (TBCaseListingPageSupport) request
				.getSession().getAttribute("tbCaseList");

		if ("clear"
				.equals(request.getParameter("pageaction"))
				|| tbCaseList == null) { // refresh via clear button, reset the
			// pagination and sorting criteria
			UserProfile user = (UserProfile) request.getSession()
					.getAttribute("userProfile");
			SearchCriteria cri = new SearchCriteria();
			// Only cases created by the session user are requested; this reads the userProfile
			// that login puts in the session.
			cri.setCreateUser(user.getUserId());
			tbCaseList = new TBCaseListingPageSupport(ervctService
					.getTBCaseList(cri));
			request.getSession().setAttribute("tbCaseList", tbCaseList);
		}

		// The stored list is bound to the current request every time, including when it is reused
		// from an earlier one.
		tbCaseList.setRequest(request);
		return new ModelAndView(getSuccessView(), "tbCaseList", tbCaseList);
	}

}
