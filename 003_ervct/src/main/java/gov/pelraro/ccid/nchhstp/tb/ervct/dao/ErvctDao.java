/*
 * Declares storage for a TB case and its companion records (test result, risk profile, two
 * follow-ups), each fetched by the case's id, plus case searches.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.dao;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.SearchCriteria;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;

import java.util.List;

public interface ErvctDao {

    public TBCase getTBCase(Long caseId);

    public void insertTBCase(TBCase tbCase);
    
    public void updateTBCase(TBCase tbCase);

    public void saveTestResult(TestResult testReuslt);

    public TestResult getTestResult(Long caseId);

    public void saveRiskProfile(RiskProfile rsikProfile);

    public RiskProfile getRiskProfile(Long caseId);

    public void saveFollowup1(Followup1 followup1);

    public Followup1 getFollowup1(Long caseId);

    public void saveFollowup2(Followup2 followup2);

    public Followup2 getFollowup2(Long caseId);

    public void deleteTBCase(TBCase tbCase);

    /**
     * Filters by the fields set in the criteria; with null criteria the implementation applies
     * only its fixed case id and status filters.
     */
    public List getTBCaseList(SearchCriteria criteria);

    public List getTBCaseList();

    /**
     * Selects cases due for messaging by record status and notification date.
     */
    public List getTBCaseListForMessaging();

}
