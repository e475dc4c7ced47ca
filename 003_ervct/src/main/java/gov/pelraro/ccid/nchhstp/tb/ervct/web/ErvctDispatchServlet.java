/*
 * A Spring DispatcherServlet subclass whose init only calls the parent, so it sets up and
 * dispatches exactly as the standard dispatcher does.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.DispatcherServlet;

public class ErvctDispatchServlet extends DispatcherServlet {
	private static final long serialVersionUID = -5251577024188429430L;
	private Logger log = Logger.getLogger(this.getClass());

	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
	}
}
