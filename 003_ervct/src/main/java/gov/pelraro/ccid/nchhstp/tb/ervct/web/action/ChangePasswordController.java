/*
 * Lets the signed-in user change their own password: the form binds onto the UserProfile kept in
 * the session, and a Save submit persists the profile and appends a password-history row.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Password;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.AdminService;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.validation.BindException;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ChangePasswordController extends SimpleFormController {

	private AdminService adminService;

	private static final Logger log = Logger.getLogger(ChangePasswordController.class);

	protected Object formBackingObject(HttpServletRequest request) throws Exception {

		// The session's own UserProfile object is returned, so the bound password fields are
		// written into that object, not into a copy.
		UserProfile userProfile = (UserProfile) request.getSession().getAttribute("userProfile");
		log.info("Change Password formBackingObject: user Id" + userProfile.getUserId());
		return userProfile;
	}

	protected void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) throws Exception {
		// the form changes the password alone, not the rest of the profile
		binder.setAllowedFields(new String[] { "password", "confirmPassword" });
	}

	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {

		UserProfile userProfile = (UserProfile) command;

		// Only a submit whose Save parameter equals "Save" is persisted; any other submit still
		// logs completion and returns the success view.
		if ("Save".equals(request.getParameter("Save"))) {

			userProfile.setLastPwdChanged(new Date());
			// The null test must come first, since comparing a null Boolean with true unboxes it
			// and throws. Both null and true become false, so a required change is cleared once
			// the user saves.
			if (userProfile.getPwdChangeReq() == null || userProfile.getPwdChangeReq() == true)
				userProfile.setPwdChangeReq(false);
			
			adminService.saveUserProfile(userProfile);
			// The history row is written after the profile save and records the new password with
			// the user's id and the time of creation.
			Password pwd = new Password();
			pwd.setS2UserId(userProfile.getS2UserId());
			pwd.setPassword(userProfile.getPassword());
			pwd.setCreateDate(new Date());
			pwd.setCreateUser(userProfile.getUserId());
			adminService.savePwdHistory(pwd);

		}

		log.info("Change Password Completed, user Id= " + userProfile.getUserId());

		return new ModelAndView(getSuccessView());
	}

	public AdminService getAdminService() {
		return adminService;
	}

	public void setAdminService(AdminService adminService) {
		this.adminService = adminService;
	}

}
