/*
 * Form controller for a case count report over a date range. Spring calls initBinder so request
 * dates in MM/dd/yyyy bind onto SearchCriteria, formBackingObject supplies criteria defaulting to
 * the current calendar year, and onSubmit either builds the count report or falls back to the
 * standard success view. The report model holds the matching case list and a date range label.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.SearchCriteria;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.web.CaseCountReportView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.validation.BindException;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ReportController extends SimpleFormController {
	private static final Logger log = Logger.getLogger(ReportController.class);

	private ErvctService ervctService;
	private CaseCountReportView caseCountReportView;

	@Override
	protected void initBinder(HttpServletRequest request,ServletRequestDataBinder binder) throws Exception {
		log.info("=====initBinder======");
		// The true flag lets an empty date field bind as null instead of raising a binding error.
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		CustomDateEditor editor = new CustomDateEditor(df, true);
		binder.registerCustomEditor(Date.class, editor);
	}
	@Override
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		log.info("=====formBackingObject pageaction======" + request.getParameter("pageaction"));
        SearchCriteria cri = new SearchCriteria();
		// default range: the current calendar year
		Calendar c = Calendar.getInstance();
		// Only day and month change, so both dates keep the current year and the current time of
		// day; a request at 10:30 yields the first of January 10:30 through the thirty-first of
		// December 10:30.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		cri.setBeginDate(c.getTime());
		c.set(Calendar.DAY_OF_MONTH, 31);
		c.set(Calendar.MONTH, Calendar.DECEMBER);
		cri.setEndDate(c.getTime());

		
		return cri;
	}

	


	@Override
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {
		String pageaction = request.getParameter("pageaction");
		SearchCriteria cri = (SearchCriteria)command;

		log.info("=====onSubmit pageaction======" + pageaction);
		log.info("=====onSubmit BeginDate======" + cri.getBeginDate());
		log.info("=====onSubmit EndDate======" + cri.getEndDate());

		// Only pageaction countReport builds the report; the criteria are first narrowed to the
		// dateCounted date type and the PHC657 count status before querying.
		if ("countReport".equals(request.getParameter("pageaction"))) {
			cri.setDateType("dateCounted");
			cri.setCountStatus("PHC657");
			Map<String, Object> model = new HashMap<String, Object>();
			model.put("CountAsTbCases", getErvctService().getTBCaseList(cri));
	        // The label uses the raw beginDate and endDate parameters, not the bound dates, so it
	        // shows what was typed; a missing parameter appears as the text null.
	        model.put("dateRange", "" + request.getParameter("beginDate") + " - " + request.getParameter("endDate"));
			
			
			return new ModelAndView(caseCountReportView, model);
		}

		// Any other action gets the default SimpleFormController submit handling, which shows the
		// configured success view.
		return super.onSubmit(request, response, command, errors);
	
	}

	public CaseCountReportView getCaseCountReportView() {
		return caseCountReportView;
	}

	public void setCaseCountReportView(CaseCountReportView caseCountReportView) {
		this.caseCountReportView = caseCountReportView;
	}

	public ErvctService getErvctService() {
		return ervctService;
	}

	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}


	
}
