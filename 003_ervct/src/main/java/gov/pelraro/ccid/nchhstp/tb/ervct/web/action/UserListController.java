/*
 * Shows the user list and handles deleting one user, keeping the list in the session under
 * userList between requests. The list is reloaded from the admin service on the first visit, when
 * the clear parameter equals clear, and after every delete action; otherwise the cached list is
 * reused. Each request then hands the list the current request and puts it in both the session and
 * the model.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.AdminService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.TBCaseListingPageSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * lists users and deletes a user other than the logged-in one
 */
public class UserListController implements Controller {

	private AdminService adminService;
	private static final Logger log = Logger.getLogger(UserListController.class);
	private String successView;

	public ModelAndView handleRequest(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		log.info("handleRequest");
		
		TBCaseListingPageSupport userList = (TBCaseListingPageSupport) request.getSession().getAttribute("userList");
		// The clear check reads a parameter named clear, not pageaction.
		if (userList == null || "clear".equals(request.getParameter("clear"))) {
			userList = new TBCaseListingPageSupport(adminService.getUsers());
		}
		if("delete".equals(request.getParameter("pageaction"))){			
			UserProfile user = (UserProfile)request.getSession().getAttribute("userProfile");
			String s2UserId = request.getParameter("s2UserId");
			// The delete is skipped when s2UserId matches the logged-in user's id from the session
			// userProfile, so users cannot delete themselves; the list is reloaded either way.
			// userProfile must be in the session.
			if(!user.getS2UserId().toString().equals(s2UserId)){
				adminService.deleteUser(s2UserId);
			}	
			userList = new TBCaseListingPageSupport(adminService.getUsers());
		}
		request.getSession().setAttribute("userList", userList);
		// The list is given the current request on every call before it is returned in the model.
		userList.setRequest(request);
		request.setAttribute("userList", userList);

		return new ModelAndView(getSuccessView(), "userList", userList);
	}
	
	/** gets: returns beans **/
	public String getSuccessView() {
		return successView;
	}

	/** set: sets beans **/
	public void setSuccessView(String successView) {
		this.successView = successView;
	}

	public AdminService getAdminService() {
		return adminService;
	}
	
	public void setAdminService(AdminService adminService) {
		this.adminService = adminService;
	}
}
