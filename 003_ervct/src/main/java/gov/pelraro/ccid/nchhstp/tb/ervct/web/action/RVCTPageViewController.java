/*
 * Serves the six tabbed entry pages of a case record, choosing the form object and view from the
 * numeric pageId request parameter. The session carries the current case between requests: tabs 1
 * and 6 can set caseId from a caseId parameter, and tabs 2 to 5 read it to load the matching test
 * result, risk profile or follow-up record. Each tab also records its tab name in the session
 * attribute selectedtab. For tabs 1 to 5, when no case id is known or the service finds nothing, a
 * new empty domain object is sent so the form renders blank.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.CommonCodeListService;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * Controller wraps up business logic for rvct entry pages
 */
public class RVCTPageViewController implements Controller {

	private static final Logger logger = Logger.getLogger(RVCTPageViewController.class);
	
	/**
	 * Logical view names, one per tab, injected through the setters below; each branch of
	 * handleRequest returns exactly one of them.
	 */
	private String rvctPage1View;
	private String rvctPage2View;
	private String rvctPage3View;
	private String followup1View;
	private String followup2View;
	private String countVerificationView;
	
	private ErvctService ervctService;
	private CommonCodeListService commonCodeListService;

	/**
	 * send to different view according to its pageId value
	 */
	@Override
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// pageId is required: parseInt throws NumberFormatException when it is missing or not a
		// number, so the request fails before any session state is touched.
		String pageStr = request.getParameter("pageId");
		Integer pageId = new Integer(Integer.parseInt(pageStr));
		
		switch (pageId) {
		case 1: {
			TBCase tbcase = null;
			String caseId = request.getParameter("caseId");
			
			// An explicit caseId parameter wins over the session, and opening a case this way also
			// marks the session as view mode.
			if(caseId != null && caseId.length() != 0){
				tbcase = ervctService.getTBCase(new Long(Long.parseLong(caseId)));
				request.getSession().setAttribute("viewMode", "view");
			}
			else {
				// Without the parameter, the case already selected in this session is reloaded,
				// for example when coming back to tab 1 from another tab.
				Long caseIdLong = (Long)request.getSession().getAttribute("caseId");
				if(caseIdLong!=null)
					tbcase = ervctService.getTBCase(caseIdLong);				
			}
			if (tbcase != null){
				
				// Only a found case has its city code resolved to a display name and becomes the
				// session's current caseId; a blank new TBCase leaves any session caseId as it
				// was.
				String cityName = commonCodeListService.getCityName(tbcase.getCity());
                request.setAttribute("city", cityName);
                request.getSession().setAttribute("caseId", tbcase.getCaseId());
			}
			
			else {
				tbcase = new TBCase();
			}
			
			// The case is kept in the session as tbCase as well as in the model, so later requests
			// can reach the same object.
			request.getSession().setAttribute("tbCase", tbcase);
			request.getSession().setAttribute("selectedtab", "tab1");
			
			return new ModelAndView(rvctPage1View, "tbcase", tbcase);
		}
		case 2: {
			// Tabs 2 to 5 share one pattern: start empty, replace only when a session caseId
			// exists, and reset to empty if the service returns null, so the view never receives
			// null.
			TestResult testResult = new TestResult();
			Long caseIdLong = (Long)request.getSession().getAttribute("caseId");
				
			if(caseIdLong!=null){
				testResult = ervctService.getTestResult(caseIdLong);
			}
			if(testResult==null){
				testResult = new TestResult();
			}
			request.getSession().setAttribute("selectedtab", "tab2");
			return new ModelAndView(rvctPage2View, "testResult", testResult);
		}
		case 3: {
			RiskProfile riskProfile = new RiskProfile();
			
			Long caseId = (Long)request.getSession().getAttribute("caseId");
			if(caseId!=null){
				riskProfile = ervctService.getRiskProfile(caseId);
			}
			
			if(riskProfile==null){
				riskProfile = new RiskProfile();
			}

			request.getSession().setAttribute("selectedtab", "tab3");
			return new ModelAndView(rvctPage3View, "riskProfile", riskProfile);
		}
		case 4: {
			Followup1 followup1 = new Followup1();
			Long caseId = (Long)request.getSession().getAttribute("caseId");
			if(caseId!=null){
				followup1 = ervctService.getFollowup1(caseId);
			}
			if(followup1==null){
				followup1 = new Followup1();
			}

			request.getSession().setAttribute("selectedtab", "tab4");
			return new ModelAndView(followup1View, "followup1", followup1);
		}
		case 5: {
			Followup2 followup2 = new Followup2();
			
			Long caseId = (Long)request.getSession().getAttribute("caseId");
			if(caseId!=null){
				followup2 = ervctService.getFollowup2(caseId);
			}
			if(followup2==null){
				followup2 = new Followup2();
			}

			request.getSession().setAttribute("selectedtab", "tab5");
			return new ModelAndView(followup2View, "followup2", followup2);
		}
		case 6:{
			TBCase tbcase = new TBCase();
			String caseId = request.getParameter("caseId");
			
			// Tab 6 also accepts an explicit caseId, but a newCase parameter with any value and no
			// caseId keeps the blank TBCase instead of reloading the session case.
			if(caseId != null && caseId.length() != 0){
				tbcase = ervctService.getTBCase(new Long(Long.parseLong(caseId)));
			}
			else {
				String newCase = request.getParameter("newCase");
				if(newCase ==null){
					Long caseIdLong = (Long)request.getSession().getAttribute("caseId");
					if(caseIdLong!=null){
						tbcase = ervctService.getTBCase(caseIdLong);
					}	
				}							
			}
			// Unlike tab 1, the session caseId is always overwritten here, even with the id held
			// by a blank case.
			request.getSession().setAttribute("caseId", tbcase.getCaseId());			
			request.getSession().setAttribute("tbCase", tbcase);
			request.getSession().setAttribute("selectedtab", "tab6");

			return new ModelAndView(countVerificationView, "tbcase", tbcase);
		}
		// Any pageId other than 1 to 6 returns null, so the dispatcher renders no view for it.
		default:
			break;
		}
		return null;
	}

	public ErvctService getErvctService() {
		return ervctService;
	}

	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}

	public String getRvctPage1View() {
		return rvctPage1View;
	}

	public void setRvctPage1View(String rvctPage1View) {
		this.rvctPage1View = rvctPage1View;
	}

	public String getRvctPage2View() {
		return rvctPage2View;
	}

	public void setRvctPage2View(String rvctPage2View) {
		this.rvctPage2View = rvctPage2View;
	}

	public String getRvctPage3View() {
		return rvctPage3View;
	}

	public void setRvctPage3View(String rvctPage3View) {
		this.rvctPage3View = rvctPage3View;
	}

	public String getFollowup1View() {
		return followup1View;
	}

	public void setFollowup1View(String followup1View) {
		this.followup1View = followup1View;
	}

	public String getFollowup2View() {
		return followup2View;
	}

	public void setFollowup2View(String followup2View) {
		this.followup2View = followup2View;
	}

	public String getCountVerificationView() {
		return countVerificationView;
	}

	public void setCountVerificationView(String countVerificationView) {
		this.countVerificationView = countVerificationView;
	}

	public void setCommonCodeListService(CommonCodeListService commonCodeListService) {
		this.commonCodeListService = commonCodeListService;
	}
	
}
