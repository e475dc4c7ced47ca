/*
 * Spring MVC interceptor that stops a request before its handler runs when the query string or any
 * parameter value matches a case-insensitive pattern of script and markup fragments. Returning
 * false from preHandle ends processing without writing a response here; the match is only logged
 * with the request URI.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class WebSecurityInterceptor extends HandlerInterceptorAdapter {

	private Logger log = Logger.getLogger(getClass());

	private String login;

	private static final String BLACK_LIST = "(?i)<meta|<script|%3cscript|<applet|%3capplet|<A|href|<embed|%3cembed|<object|%3cobject|<img|%3cimg|javascript|java *script|vbscript|src *=";

	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {

		Pattern p = Pattern.compile(BLACK_LIST);

		Matcher m;

		String url = request.getRequestURI();
		String s = request.getQueryString() == null ? "" : request.getQueryString();

		// The raw query string is scanned as sent, so percent-encoded forms such as %3cscript
		// match there, and the decoded parameter values are scanned next. A value like <a href=...
		// trips the <A and href alternatives.
		m = p.matcher(s);
		if (m.find()) {
			log.info("Possible XSS exploit (Query): " + url);
			return false;
		}

		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String val = request.getParameter(name);

			m = p.matcher(val.toLowerCase());
			if (m.find()) {
				log.info("Possible XSS exploit (Param) : " + url);
				return false;
			}

		}

		log.info("No security breach seem to have occured.");

		return true;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

}
