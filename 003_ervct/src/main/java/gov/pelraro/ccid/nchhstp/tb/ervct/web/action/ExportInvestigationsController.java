/*
 * Lets a user search cases, tick cases across the pages of a paged listing, and export either the
 * ticked cases or the whole result. The listing lives in the session as "exportList". The ticks
 * live in "caseIdsToExport", a TreeMap from page number to the case id strings posted for that
 * page. handleRequest creates both on the first visit or on "clear". onSubmit records the current
 * page's ticks, reruns the search on "find" or "clear", and on "export" or "exportall" stores the
 * chosen cases as "exportCases" for the export view.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.SearchCriteria;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.TBCaseListingPageSupport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.validation.BindException;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ExportInvestigationsController extends SimpleFormController {

	private ErvctService ervctService;
	private String exportView;

	private static final Logger log = Logger
			.getLogger(ExportInvestigationsController.class);

	public ErvctService getErvctService() {
		return ervctService;
	}

	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}

	protected void initBinder(HttpServletRequest request,
			ServletRequestDataBinder binder) throws Exception {
		log.info("=====initBinder======");
		// Register a Date Editor to use on ALL Dates that are handed to our
		// Controllers
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		// Passing true lets a blank date bind as null. This format stays lenient, so "13/01/2020"
		// rolls over to January 2021 instead of failing.
		CustomDateEditor editor = new CustomDateEditor(df, true);
		binder.registerCustomEditor(Date.class, editor);
	}

    protected Object formBackingObject(HttpServletRequest request)
    throws Exception {
        return new SearchCriteria();
    }

	@Override
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		log.info("=====handleRequest======");

		// A missing listing or "clear" loads all cases unfiltered (null criteria) and starts an
		// empty selection map, which drops earlier ticks. The listing is also put on the request
		// so the form view can read it.
		TBCaseListingPageSupport tbCaseList = (TBCaseListingPageSupport)request.getSession().getAttribute("exportList");
		
		if (tbCaseList == null || "clear".equals(request.getParameter("pageaction"))) {
			tbCaseList = new TBCaseListingPageSupport(getErvctService().getTBCaseList(null));
			request.getSession().setAttribute("exportList", tbCaseList);
			
			Map caseIdsToExport = new TreeMap();
			request.getSession().setAttribute("caseIdsToExport",
					caseIdsToExport);
		}
		request.setAttribute("tbCaseList", tbCaseList);

		return super.handleRequest(request, response);
	}

	@Override
	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {

           String pageaction = request.getParameter("pageaction");

            SearchCriteria cri = (SearchCriteria)command;

            log.info("=====onSubmit pageaction======"+request.getParameter("pageaction"));


            // The criteria are reset first, so the "clear" branch below searches with empty
            // criteria.
            if ("clear".equals(request.getParameter("pageaction"))) {
                 cri.clear();
            }

            TBCaseListingPageSupport tbCaseList = ( TBCaseListingPageSupport )request.getSession().getAttribute("exportList");

            Map caseIdsToExport = (Map)request.getSession().getAttribute("caseIdsToExport");

            // A new search replaces the listing's source and starts a fresh map. Ticks keyed by
            // page number would point at different cases once the result changes.
            if ("find".equals(pageaction)
                || "clear".equals(request.getParameter("pageaction")) ) {

              tbCaseList.setSource(getErvctService().getTBCaseList(cri));
              caseIdsToExport = new TreeMap();
              request.getSession().setAttribute("caseIdsToExport",
                    caseIdsToExport);

                log.info("=====onSubmit getBeginDate======"+cri.getBeginDate());
                log.info("=====onSubmit getDateType======"+cri.getDateType());
                log.info("=====onSubmit tbCaseList size======"+tbCaseList.getSource().size());

            }


			String[] selectedCaseIds = request
					.getParameterValues("exportCaseId");
			// the form posts no box of its page when all are unticked
			if (selectedCaseIds == null)
				selectedCaseIds = new String[0];

			if (selectedCaseIds != null) {
				// The current page's ticks overwrite that page's entry. For example, ticking 12
				// and 15 on page 2 stores "2" → ["12","15"], and unticking everything stores an
				// empty array for that page.
				caseIdsToExport.put(
						String.valueOf(tbCaseList.getPage()),
						selectedCaseIds);
				List<TBCase> tbcases = tbCaseList.getPageList();
				Iterator<TBCase> iter = tbcases.iterator();

                while (iter.hasNext()) {
					TBCase tbCase = iter.next();

                    boolean export = false;
					// Every case on the current page is checked against each posted id and its
					// selectedforExport flag is set to match, so the redrawn page shows the ticks.
					// A non-numeric id makes parseLong throw NumberFormatException.
					for (int i = 0; i < selectedCaseIds.length; i++) {
						if (tbCase.getCaseId().longValue() == Long
								.parseLong(selectedCaseIds[i])) {

                            export = true;
							log.info("Tb Case Id selected: "
									+ tbCase.getCaseId());

                        }
					}
                    if (export) {
                        tbCase.setSelectedforExport(true);
                    }
                    else {
                        tbCase.setSelectedforExport(false);
                    }
				}

                iter = tbcases.iterator();

                    while (iter.hasNext()) {
    					TBCase tbCase = iter.next();
                    log.info("Tb Case Id : "
                            + tbCase.getCaseId()+ " export : " + tbCase.isSelectedforExport());
                    }


                request.getSession().setAttribute("caseIdsToExport",
						caseIdsToExport);
			}

			// "export" gathers the ids ticked on every page, while "exportall" takes the whole
			// search result. Both leave the list in the session for the CSV controller and return
			// the export view.
			if ("export".equals(request.getParameter("pageaction"))
					&& tbCaseList != null) {

				List exportCases = getExportedTbCases(tbCaseList.getSource(),
						caseIdsToExport);

				request.getSession().setAttribute("exportCases", exportCases);

				return new ModelAndView(getExportView());
			} else if ("exportall".equals(request.getParameter("pageaction"))
					&& tbCaseList != null) {

                List exportCases = tbCaseList.getSource();

				request.getSession().setAttribute("exportCases", exportCases);

				return new ModelAndView(getExportView());
			}
            else {
                // Any other action, including "find" and "clear", redisplays the form, with the
                // listing handed this request.
                tbCaseList.setRequest(request);
                request.setAttribute("tbCaseList", tbCaseList);
                return super.onSubmit(request, response, command, errors);
            }
        }

	/**
	 * Resolves each recorded id by scanning the full searched list, so the cost is ids times
	 * cases. Pages are visited in string key order ("1", "10", "2"), and that sets the order of
	 * the export. An id with no match in the list is silently skipped.
	 */
	private List getExportedTbCases(List searchedCases, Map selectedCases) {
		List exportList = new ArrayList();
		Set keySet = selectedCases.keySet();
		Iterator keyIter = keySet.iterator();
		while (keyIter.hasNext()) {
			String pageNumber = (String) keyIter.next();
			String[] cases = (String[]) selectedCases.get(pageNumber);
			for (int i = 0; i < cases.length; i++) {
				String caseId = cases[i];
				Iterator searchedIter = searchedCases.iterator();
				while (searchedIter.hasNext()) {
					TBCase tbCase = (TBCase) searchedIter.next();
					if (tbCase.getCaseId().longValue() == Long
							.parseLong(caseId)) {
						exportList.add(tbCase);
					}
				}
			}
		} // while

		return exportList;
	}

	public String getExportView() {
		return exportView;
	}

	public void setExportView(String exportView) {
		this.exportView = exportView;
	}

}
