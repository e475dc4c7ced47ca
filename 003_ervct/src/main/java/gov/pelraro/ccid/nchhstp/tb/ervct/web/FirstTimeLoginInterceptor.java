/*
 * A Spring MVC interceptor that stops requests from users whose profile requires a password change
 * and shows the configured changePassword view instead. Throwing ModelAndViewDefiningException
 * makes the dispatcher render that view in place of the handler.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class FirstTimeLoginInterceptor extends HandlerInterceptorAdapter {
	private Logger log = Logger.getLogger(this.getClass());
	private String changePassword;

	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		// The session must hold a userProfile; there is no null check here.
		UserProfile user = (UserProfile)request.getSession().getAttribute("userProfile");
		// A null flag counts as no change required.
		if (user.getPwdChangeReq() != null && user.getPwdChangeReq()) {
			log.info("First time user, password needs to be reset");
			ModelAndView modelAndView = new ModelAndView(changePassword);
			throw new ModelAndViewDefiningException(modelAndView);
		}
		return true;
	}

	/**
	 * View name rendered for users who must change their password, set from configuration.
	 */
	public void setChangePassword(String changePassword) {
		this.changePassword = changePassword;
	}
}
