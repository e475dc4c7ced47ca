/*
 * Interceptor that checks the requested servlet path against the UserSecurity stored in the
 * session. When isRoleBreached reports the user's role may not perform that path, it logs the user
 * id, role and path and renders the configured home view instead of the handler. A path that
 * CommonUtils.isNullOrEmpty reports empty passes without a check.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class RoleSecurityInterceptor extends HandlerInterceptorAdapter {
	private Logger log = Logger.getLogger(this.getClass());
	private String homeView;

	public boolean preHandle(HttpServletRequest request,
	                         HttpServletResponse response, Object handler) throws Exception {
		// Read before the path check; for any non-empty path the session must hold a userSecurity.
		UserSecurity user = (UserSecurity)request.getSession().getAttribute("userSecurity");
		String action = request.getServletPath();

		if (CommonUtils.isNullOrEmpty(action)) {
			return true;
		}

		boolean roleBreach = user.isRoleBreached(action );

		if (roleBreach) {
			log.info(" Role Security Breached: user Id:= " + user.getUserProfile().getUserId());
			log.info("                          user role:= " + user.getUserProfile().getRoleName());
			log.info("                          attempted action:= " + action );
			ModelAndView modelAndView = new ModelAndView(homeView);
			// The dispatcher renders homeView, and the requested handler is never called.
			throw new ModelAndViewDefiningException(modelAndView);
		}
		return true;
	}

	public void setHomeView(String homeView) {
		this.homeView = homeView;
	}
}
