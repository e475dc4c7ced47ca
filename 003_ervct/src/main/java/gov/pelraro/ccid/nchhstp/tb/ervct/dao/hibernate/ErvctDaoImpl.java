/*
 * Stores and finds TB cases and their companion records through Spring's HibernateTemplate. The
 * test result, risk profile and both follow-ups are fetched by the same case id as the case
 * itself, and deleteTBCase removes all five by that id. Two searches build Hibernate criteria on
 * TBCase: getTBCaseList applies optional filters from a SearchCriteria, and
 * getTBCaseListForMessaging picks cases by record status and by whether they changed after their
 * last notification. updateTBCase flushes and clears the session, which detaches any objects
 * loaded earlier in it.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.dao.hibernate;

import gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.SearchCriteria;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class ErvctDaoImpl extends HibernateDaoSupport implements ErvctDao {

    public ErvctDaoImpl() {
    }

    /**
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#getTBCase(java.lang.Long)
     */
    public TBCase getTBCase(Long caseId) {
        // Returns null when no case has this id.
        return getHibernateTemplate().get(TBCase.class, caseId);
    }

    /**
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#getTestResult(java.lang.Long)
     */
    public TestResult getTestResult(Long caseId) {
        // Looks the test result up with the case id as its key, so each case has at most one.
        return getHibernateTemplate().get(TestResult.class, caseId);
    }

    /**
     * @param testReuslt
     * TestResult
     */
    public void saveTestResult(TestResult testReuslt) {
        
        // saveOrUpdate inserts or updates depending on whether Hibernate judges the object's
        // identifier unsaved.
        getHibernateTemplate().saveOrUpdate(testReuslt);
        
    }

    /**
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#getTBCaseList()
     */
    public List getTBCaseList() {
        // Loads every case, including those with record status "1" or "3" that
        // getTBCaseList(SearchCriteria) leaves out.
        return getHibernateTemplate().loadAll(TBCase.class);
    }

    /**
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#saveRiskProfile(gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile)
     */
    public void saveRiskProfile(RiskProfile rsikProfile) {

        getHibernateTemplate().saveOrUpdate(rsikProfile);

    }

    /**
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#getRiskProfile(java.lang.Long)
     */
    public RiskProfile getRiskProfile(Long caseId) {
        return getHibernateTemplate().get(RiskProfile.class, caseId);
    }

    /**
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#saveFollowup1(gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1)
     */
    public void saveFollowup1(Followup1 followup1) {
        getHibernateTemplate().saveOrUpdate(followup1);
    }

    /**
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#getFollowup1(java.lang.Long)
     */
    public Followup1 getFollowup1(Long caseId) {
        return getHibernateTemplate().get(Followup1.class, caseId);
    }

    /**
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#saveFollowup2(gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2)
     */
    public void saveFollowup2(Followup2 followup2) {
        getHibernateTemplate().saveOrUpdate(followup2);
    }

    /**
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#getFollowup2(java.lang.Long)
     */
    public Followup2 getFollowup2(Long caseId) {
        return getHibernateTemplate().get(Followup2.class, caseId);
    }

    /**
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#getTBCaseListForMessaging()
     */
    public List getTBCaseListForMessaging() {

        DetachedCriteria detCriteria = DetachedCriteria.forClass(TBCase.class);
        // Rows without a case id are never returned.
        detCriteria.add(Property.forName("caseId").isNotNull());

        // Skip records whose status is "1".
        detCriteria.add(Restrictions.or(Restrictions.isNull("recordStatus"), Restrictions.not(Restrictions.in("recordStatus", new String[] { "1" }))));

        // Status "4" or "3", or updated after the last notification.
        detCriteria.add(Restrictions.or(Restrictions.in("recordStatus", new String[] { "4", "3" }), Restrictions.ltProperty("dateNotified", "updateDate")));

        return getHibernateTemplate().findByCriteria(detCriteria);

    }

    /**
     * @param criteria
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#getTBCaseList(gov.pelraro.ccid.nchhstp.tb.ervct.domain.SearchCriteria)
     */
    public List getTBCaseList(SearchCriteria criteria) {

        // Starts from the same base filters as the messaging search except that status "3" is
        // excluded too, then adds one AND condition per filled-in field.
        DetachedCriteria detCriteria = DetachedCriteria.forClass(TBCase.class);
        detCriteria.add(Property.forName("caseId").isNotNull());

        // Skip records whose status is "1" or "3".
        detCriteria.add(Restrictions.or(Restrictions.isNull("recordStatus"), Restrictions.not(Restrictions.in("recordStatus", new String[] { "1", "3" }))));

        if (criteria != null) {

            // Blank input is skipped after trimming, but the untrimmed value goes into the
            // pattern, so "12" matches any state case number containing 12.
            if (criteria.getStateCaseNo() != null && criteria.getStateCaseNo().trim().length() > 0) {
                detCriteria.add(Property.forName("stateCaseNo").like("%" + criteria.getStateCaseNo() + "%"));
            }

            // The date filter applies only with a property name in dateType and at least one
            // bound; that name is used directly as the TBCase property, and rows with no value in
            // it are excluded.
            if (criteria.getDateType() != null && (criteria.getEndDate() != null || criteria.getBeginDate() != null)) {

                detCriteria.add(Property.forName(criteria.getDateType()).isNotNull());

                // Begin only gives property >= begin, end only gives <= end, and both give an
                // inclusive between.
                if (criteria.getBeginDate() != null && criteria.getEndDate() == null) {
                    detCriteria.add(Property.forName(criteria.getDateType()).ge(criteria.getBeginDate()));
                } else if (criteria.getBeginDate() == null && criteria.getEndDate() != null) {
                    detCriteria.add(Property.forName(criteria.getDateType()).le(criteria.getEndDate()));
                } else {
                    detCriteria.add(Property.forName(criteria.getDateType()).between(criteria.getBeginDate(), criteria.getEndDate()));
                }

            }

            if (criteria.getLastName() != null && criteria.getLastName().trim().length() > 0) {
                detCriteria.add(Property.forName("lastName").like("%" + criteria.getLastName() + "%"));
            }

            if (criteria.getFirstName() != null && criteria.getFirstName().trim().length() > 0) {
                detCriteria.add(Property.forName("firstName").like("%" + criteria.getFirstName() + "%"));
            }

            // Unlike the text fields above, caseStatus and vercrit are not trimmed before the
            // emptiness check, so a value of spaces is still applied as an exact match.
            if (criteria.getCaseStatus() != null && criteria.getCaseStatus().length() > 0) {
                detCriteria.add(Property.forName("caseStatus").eq(criteria.getCaseStatus()));
            }

            // Any non-null case worker value is matched exactly.
            if (criteria.getCaseWorker() != null) {
                detCriteria.add(Property.forName("caseWorker").eq(criteria.getCaseWorker()));
            }

            if (criteria.getVercrit() != null && criteria.getVercrit().length() > 0) {
                detCriteria.add(Property.forName("vercrit").eq(criteria.getVercrit()));
            }

            // City case number, county and creating user need exact equality, not substring
            // matches.
            if (criteria.getCityCaseNo() != null && criteria.getCityCaseNo().trim().length() > 0) {
                detCriteria.add(Property.forName("cityCaseNo").eq(criteria.getCityCaseNo()));
            }

            if (criteria.getRptCounty() != null && criteria.getRptCounty().trim().length() > 0) {
                detCriteria.add(Property.forName("rptCounty").eq(criteria.getRptCounty()));
            }

            if (criteria.getCreateUser() != null && criteria.getCreateUser().trim().length() > 0) {
                detCriteria.add(Property.forName("createUser").eq(criteria.getCreateUser()));
            }
            
            // countStatus is skipped when CommonUtils.isNullOrEmpty reports it empty.
            if ( ! CommonUtils.isNullOrEmpty(criteria.getCountStatus()) ) {
                detCriteria.add(Property.forName("countStatus").eq(criteria.getCountStatus()));
            }
            
        }
        
        return getHibernateTemplate().findByCriteria(detCriteria);

    }

    /**
     * @param tbCase
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#insertTBCase(gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase)
     */
    public void insertTBCase(TBCase tbCase) {

        // Because saveOrUpdate is used, an object whose identifier Hibernate judges saved is
        // updated rather than inserted.
        getHibernateTemplate().saveOrUpdate(tbCase);

    }

    /**
     * Deletes the case together with its related records.
     * 
     * @param tbCase
     */
    public void deleteTBCase(TBCase tbCase) {

        // Fresh instances carrying only the case id identify the companion rows, which share the
        // case's id, so they can be deleted without loading them first.
        TestResult testResult = new TestResult();
        RiskProfile riskProfile = new RiskProfile();
        Followup1 followup1 = new Followup1();
        Followup2 followup2 = new Followup2();

        testResult.setCaseId(tbCase.getCaseId());
        riskProfile.setCaseId(tbCase.getCaseId());
        followup1.setCaseId(tbCase.getCaseId());
        followup2.setCaseId(tbCase.getCaseId());

        // The case row is deleted before its companions, all through the same template.
        getHibernateTemplate().delete(tbCase);
        getHibernateTemplate().delete(testResult);
        getHibernateTemplate().delete(riskProfile);
        getHibernateTemplate().delete(followup1);
        getHibernateTemplate().delete(followup2);

    }

    /*
     * (non-Javadoc)
     * 
     * @see gov.pelraro.ccid.nchhstp.tb.ervct.dao.ErvctDao#updateTBCase(gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase)
     */
    public void updateTBCase(TBCase tbCase) {
        
        // Flushing sends the save now; clearing then empties the session, so objects loaded
        // earlier become detached and the next read of this case comes from the database.
        getHibernateTemplate().saveOrUpdate(tbCase);
        getHibernateTemplate().flush();
        getHibernateTemplate().clear();

    }

}
