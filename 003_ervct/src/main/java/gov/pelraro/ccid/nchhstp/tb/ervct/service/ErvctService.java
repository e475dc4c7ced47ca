/*
 * Wraps ErvctDao for TB cases and their child records. Saving a case, test result, risk profile or
 * second follow-up recomputes the case's vercrit. updateVercrit reloads the case, attaches its
 * test result, risk profile and second follow-up, and writes only when the calculated code differs
 * from the stored one. Saving a first follow-up and updateMessagingStatus skip that recalculation.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.service;

import gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.SearchCriteria;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Perform CRUD operations
 */
public class ErvctService {
	private static final Logger log = Logger.getLogger(ErvctService.class);
	private ErvctDao ervctDao;

	public ErvctDao getErvctDao() {
		return ervctDao;
	}

	public void setErvctDao(ErvctDao ervctDao) {
		this.ervctDao = ervctDao;
	}
	
	public TBCase getTBCase(Long caseId){	
		return ervctDao.getTBCase(caseId);
	}
	
	/**
	 * Reloads the case so that just-saved child records take part. For example, a calculated code
	 * of "415684004" with a stored "PHC162" returns without saving. A calculated "A" with a stored
	 * "B" stores "A".
	 */
	public void updateVercrit(Long caseId){
		TBCase tbCase = getTBCase(caseId);

		
		tbCase.setTestResult(getTestResult(caseId));
		tbCase.setRiskProfile(getRiskProfile(caseId));
		
		// only the 2nd year follow up is used for the vercrit calculation
		tbCase.setFollowup2(getFollowup2(caseId));
		
		log.info("updateVercrit: tbCase.getCalculatedVercrit()= "+ tbCase.getCalculatedVercrit());
		log.info("updateVercrit: tbCase.getVercrit()          = "+ tbCase.getVercrit());
		
		
		if("415684004".equals(tbCase.getCalculatedVercrit())){  

			if("415684004".equals(tbCase.getVercrit()) 
					|| "PHC162".equals(tbCase.getVercrit())
					|| "PHC165".equals(tbCase.getVercrit()))
				return; // keep the current vercrit of cases already marked with one of these codes

		}
		
		// Both the reloaded case and its calculated vercrit must be non-null here, or this line
		// throws.
		if(tbCase.getCalculatedVercrit().equals(tbCase.getVercrit()))
				return; // don't save verticriteria when calculated value is the same as current
		
		tbCase.setVercrit(tbCase.getCalculatedVercrit());
		// Calls the DAO directly rather than this class's updateTBCase, which would loop back into
		// updateVercrit and also change the update date.
		ervctDao.updateTBCase(tbCase);

	}
	
	public List getTBCaseList(SearchCriteria searchCriteria){
		
		List tbCaseList = ervctDao.getTBCaseList(searchCriteria);
		
		return tbCaseList;
		
	}
	
	public List getTBCaseList(){
		
		List tbCaseList = ervctDao.getTBCaseList();
		
		return tbCaseList;
		
	}


	public List getTBCaseListForMessaging(){
		return ervctDao.getTBCaseListForMessaging();

	}
	
	public void insertTBCase(TBCase tbCase) {
		// The two dates come from separate Date objects, so they can differ by a few milliseconds.
		tbCase.setCreateDate(new Date());
		tbCase.setUpdateDate(new Date());

		ervctDao.insertTBCase(tbCase);

	}
	
	public void updateTBCase(TBCase tbCase) {
		tbCase.setUpdateDate(new Date());
		ervctDao.updateTBCase(tbCase);	
		// The recalculation runs after the write and reloads the case by id, so it sees the saved
		// values.
		updateVercrit(tbCase.getCaseId());
		
	}
	
	public void updateMessagingStatus(TBCase tbCase) {
		// A plain write with no update date and no vercrit recalculation; the messaging manager
		// uses it after a successful send.
		ervctDao.updateTBCase(tbCase);	
		
	}
	

	public void deleteTBCase(TBCase tbCase) {

		ervctDao.deleteTBCase(tbCase);

	}

	
	public void saveTestResult(TestResult testReuslt) {
		ervctDao.saveTestResult(testReuslt);
		updateVercrit(testReuslt.getCaseId());
	}

	
	public TestResult getTestResult(Long caseId) {
		return ervctDao.getTestResult(caseId);
	}

	public void saveRiskProfile(RiskProfile riskProfile) {
		ervctDao.saveRiskProfile(riskProfile);
		updateVercrit(riskProfile.getCaseId());
	}

	
	public RiskProfile getRiskProfile(Long caseId) {
		return ervctDao.getRiskProfile(caseId);
	}
	
	public void saveFollowup1(Followup1 followup1) {
		// No recalculation follows, because only the second follow-up feeds the vercrit
		// calculation.
		ervctDao.saveFollowup1(followup1);
	}

	
	public Followup1 getFollowup1(Long caseId) {
		return ervctDao.getFollowup1(caseId);
	}

	public void saveFollowup2(Followup2 followup2) {
		ervctDao.saveFollowup2(followup2);
		updateVercrit(followup2.getCaseId());
	}

	public Followup2 getFollowup2(Long caseId) {
		return ervctDao.getFollowup2(caseId);
	}

}
