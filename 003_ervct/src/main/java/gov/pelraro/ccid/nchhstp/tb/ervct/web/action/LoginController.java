/*
 * Handles the login form: it checks the user id and password through the admin service and counts
 * failed attempts per user id in a map stored in the servlet context. Once that count passes four,
 * it locks the account if one exists for that id. On a match it clears the user's count, starts a
 * fresh session holding the profile, a UserSecurity built from it and the case worker list. It
 * then picks a view from the password's age: an expiry alert, a forced password change redirect,
 * or the success view.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.AdminService;
import gov.pelraro.ccid.nchhstp.tb.ervct.web.UserSecurity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class LoginController extends SimpleFormController {
	private AdminService adminService;
	private String loginView;
	protected final Logger logger = Logger.getLogger(LoginController.class);

	@Override
	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {

		LoginForm loginForm = (LoginForm) command;
		logger.info(new StringBuilder("User Id : ").append(
				loginForm.getUserId()).toString());

		// A null profile means the id and password did not match; a matching profile is still
		// checked for lockout status further down.
		UserProfile userProfile = adminService.getUserProfile(loginForm
				.getUserId(), loginForm.getPassword());
		if (userProfile == null) {

			Integer attempts = null;
			// counted for the whole application, so that a new session does not reset them
			Map attemptByUserId = (Map) request.getSession().getServletContext().getAttribute(
					"attemptByUserId");
			// The first failure anywhere in the application creates the shared map with a count of
			// 1 for this id; the map is synchronized because every request thread reaches it
			// through the same context attribute.
			if (attemptByUserId == null) {
				attemptByUserId = Collections.synchronizedMap(new HashMap());
				attemptByUserId.put(loginForm.getUserId(), new Integer(1));
				request.getSession().getServletContext().setAttribute("attemptByUserId",
						attemptByUserId);
			} else {
				attempts = (Integer) attemptByUserId.get(loginForm.getUserId());
				if (attempts == null) {
					attempts = new Integer(1);
				} else {
					// Each further failure for the same id adds one: 1, 2, 3 and so on; an id not
					// yet in the map starts at 1.
					attempts = attempts.intValue() + 1;
				}
				attemptByUserId.put(loginForm.getUserId(), attempts);

			}

			attempts = (Integer) attemptByUserId.get(loginForm.getUserId());
			// The fifth straight failure (count 5) is the first to exceed 4, so it and every later
			// failure lock the account, but only when getUsers returns a profile for the id;
			// unknown ids just get the invalid message.
			if (attempts > 4) {
				List users = adminService.getUsers(loginForm.getUserId());
				if (users != null && users.size() > 0) {
					userProfile = (UserProfile) users.get(0);
					adminService.lockUser(userProfile);
					request.setAttribute("loginmessage",
							"The User Id has been locked!");
				} else {
					request.setAttribute("loginmessage",
							"User Id or Password is invalid!");
				}
			} else {
				request.setAttribute("loginmessage",
						"User Id or Password is invalid!");
			}
			return new ModelAndView(loginView);
		}
		// A successful match drops this id's failure count, so later failures start again from 1.
		Map attemptByUserId = (Map) request.getSession().getServletContext().getAttribute("attemptByUserId");
		if (attemptByUserId != null)
			attemptByUserId.remove(loginForm.getUserId());

		if (userProfile.getLastPwdChanged() == null) {
			adminService.updateUserLastPwdChanged(userProfile);
		}

		request.getSession().removeAttribute("attempts");

		// This check runs after the password matched, so a locked account with the right password
		// returns to the login view and no session data is built.
		if ("Lockout".equals(userProfile.getStatus())) {
			request.setAttribute("loginmessage", "Your account has been locked!");
			return new ModelAndView(loginView);
		}
		logger.info(new StringBuilder("User was found: FirstName= ").append(
				userProfile.getFirstName()).toString());
		// a new session at login, so that a session id given out before it is not signed in
		request.getSession().invalidate();
		request.getSession().removeAttribute("attempts");
		// After invalidate, getSession() creates a new session, so these attributes land in the
		// fresh one.
		request.getSession().setAttribute("userProfile", userProfile);
		request.getSession().setAttribute("userSecurity",
				new UserSecurity(userProfile));
		request.getSession().setAttribute("CaseWorkers",
				adminService.getCaseWorkers());

		if (userProfile.getLastPwdChanged() != null) {
			// Example: with 90 expiration days and a password changed 85 days and some hours ago,
			// integer division gives 85 whole days, so 90 - 85 = 5 days remain.
			long days2Expired = getAdminService().getExpirationDays()
					- (System.currentTimeMillis() - userProfile
							.getLastPwdChanged().getTime())
					/ (24 * 60 * 60 * 1000);
			// With 7 alert days, 5 falls in 1..7, so the success view gets expAlert "5"; 0 or less
			// falls to the forced change branch, and more than 7 gives the plain success view.
			if (days2Expired <= getAdminService().getExpirationAlertDays()
					&& days2Expired > 0) {
				Map<String, String> expAlert = new HashMap<String, String>();
				expAlert.put("expAlert", String.valueOf(days2Expired));
				return new ModelAndView(getSuccessView(), expAlert);
			}
			// if the password has expired, force a password change
			else if (days2Expired <= 0) {
				adminService.forcePwdChange(userProfile);
				return new ModelAndView("redirect:/changePassword.action?expired=Yes");
			}
		}
		
		return new ModelAndView(getSuccessView());
	}

	/**
	 * @return Returns the adminService.
	 */
	public AdminService getAdminService() {
		return adminService;
	}

	/**
	 * @param adminService
	 *            The adminService to set.
	 */
	public void setAdminService(AdminService adminService) {
		this.adminService = adminService;
	}

	/**
	 * @return Returns the loginView.
	 */
	public String getLoginView() {
		return loginView;
	}

	/**
	 * @param loginView
	 *            The loginView to set.
	 */
	public void setLoginView(String loginView) {
		this.loginView = loginView;
	}

}
