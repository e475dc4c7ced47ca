/*
 * Extends Spring's ContextLoaderListener so that, once the root context is up, shared lookup data
 * is put into servlet context attributes. Each common code list entry is stored under its own key,
 * followed by the "S2Roles" code group and ApplicationConfig under "applicationConfig", which
 * CaseCountReportView reads. Any failure stops startup with an IllegalStateException.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.ApplicationConfig;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.AdminService;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.CommonCodeListService;

import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;

public class ErvctServletContextListener extends ContextLoaderListener {
	private Logger log = Logger.getLogger(this.getClass());

	public ErvctServletContextListener() {
		super();
	}

	public void contextInitialized(ServletContextEvent event) {
		// Must run first: the services below are taken from the context this call creates.
		super.contextInitialized(event);
		try {

			WebApplicationContext applicationContext = ContextLoader
					.getCurrentWebApplicationContext();

			CommonCodeListService commonCodeListService = (CommonCodeListService) applicationContext
					.getBean("commonCodeListService");

			ServletContext servletContext = event.getServletContext();
			// Each key's value is fetched by a second getCommonCodeList call inside the loop.
			Iterator it = commonCodeListService.getCommonCodeList().keySet()
					.iterator();
			String phinLookup = null;

			while (it.hasNext()) {

				phinLookup = (String) it.next();

				servletContext.setAttribute(phinLookup, commonCodeListService
						.getCommonCodeList().get(phinLookup));

			}
			// Set after the loop, so it replaces any code list entry that is also keyed "S2Roles".
			List s2Roles = commonCodeListService.getPhinCodeGroup("S2Roles");
			servletContext.setAttribute("S2Roles", s2Roles);

			// set application config
			AdminService adminService = (AdminService) applicationContext
					.getBean("adminService");
			ApplicationConfig applicationConfig = adminService
					.getApplicationConfig();
			servletContext.setAttribute("applicationConfig",
					applicationConfig);

		} 
		catch (Exception e) {
			e.printStackTrace();
			log
					.fatal("*** UNDETERMINED SYSTEM ERROR OCCURED DURING APPLICATION INITIALIZATION PLEASE ADDRESS IT IMMEDIATELY ****");
			// Throwing from contextInitialized makes the container fail the deployment instead of
			// running without these attributes.
			throw new IllegalStateException("The application could not load its code lists and configuration", e);

		}
	}

}
