/*
 * Runs the form for creating or editing a UserProfile, and keeps the profile being edited in the
 * session attribute "editingProfile" from one request to the next. formBackingObject fills that
 * attribute on a page load, and the framework then binds the submitted form onto it.
 * processFormSubmission lets "Cancel" leave early. onSubmit saves the profile and then resets the
 * session-cached user and case worker data.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.AdminService;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class EditUserProfileController extends SimpleFormController {

	private AdminService adminService;

	private static final Logger log = Logger.getLogger(EditUserProfileController.class);
	
    /**
     * The result is always read back from the session. On a submit whose pageaction is neither
     * "edit" nor "new", the form binds onto the profile stored by the earlier load. If nothing was
     * stored, null is returned.
     */
    protected Object formBackingObject(HttpServletRequest request)
			throws Exception {

		String pageaction = request.getParameter("pageaction");
		log.info("formBackingObject: pageaction= "+pageaction);
		String s2UserId = null;
		UserProfile userProfile = null;
		if ("edit".equals(pageaction)) {
			s2UserId = request.getParameter("s2UserId");
			if (s2UserId != null && s2UserId.trim().length() > 0) {
				userProfile = adminService.getUserProfile(new Integer(s2UserId));
				// An edit starts with confirmPassword equal to the stored password, so the two
				// fields match when the password is left alone.
				userProfile.setConfirmPassword(userProfile.getPassword());
				userProfile.setNew(false);
				request.getSession().setAttribute("editingProfile", userProfile);
			}
		} else if ("new".equals(pageaction)) {
			userProfile = new UserProfile();
			userProfile.setNew(true);
			userProfile.setPwdChangeReq(true);
			request.getSession().setAttribute("editingProfile", userProfile);
		}

		userProfile = (UserProfile)request.getSession().getAttribute("editingProfile");
		
		return userProfile;
	}

	protected ModelAndView processFormSubmission(HttpServletRequest request, HttpServletResponse response,
                                                 Object command, BindException errors) throws Exception {
		log.info("processFormSubmission");
		// "Cancel" returns the success view without calling the superclass, so onSubmit never runs
		// and nothing is saved.
		if ("Cancel".equals(request.getParameter("pageaction"))) {
			return new ModelAndView(getSuccessView());
		} else {
            return super.processFormSubmission(request, response, command, errors);
        }
	}
	
    protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {

		UserProfile userProfile = ((UserProfile)command);
		log.info("edited  userProfile.getUserId()= "+userProfile.getUserId());
		log.info("edited  userProfile.isNew()= "+userProfile.isNew());
		log.info("edited  userProfile.getRoleId()= "+userProfile.getRoleId());
		log.info("edited  pageaction= "+request.getParameter("pageaction"));
		UserProfile loginUser = (UserProfile)request.getSession().getAttribute("userProfile");
		log.info("login  loginUser.getUserId()= "+loginUser.getUserId());
		
		// Editing anyone but yourself forces a password change. A new profile counts too: its id
		// differs from the login user's, for example null versus 7.
		if (!loginUser.getUserId().equals(userProfile.getUserId())) {
			userProfile.setPwdChangeReq(true);
		}
		if ("Save".equals(request.getParameter("pageaction"))) {
		    // Every save stamps lastPwdChanged and sets status "Active", whether or not the
		    // password changed.
		    userProfile.setLastPwdChanged(new Date());
            userProfile.setStatus("Active");
			adminService.saveUserProfile(userProfile);
			//refresh some shared property
			request.getSession().removeAttribute("userList");
			request.getSession().removeAttribute("caseWorker");
			// "CaseWorkers" is reloaded from the service instead of only being removed, so later
			// pages read the list with this save included.
			request.getSession().setAttribute("CaseWorkers", adminService.getCaseWorkers());
		}

		return new ModelAndView(getSuccessView());
	}

	public AdminService getAdminService() {
		return adminService;
	}

	public void setAdminService(AdminService adminService) {
		this.adminService = adminService;
	}

}
