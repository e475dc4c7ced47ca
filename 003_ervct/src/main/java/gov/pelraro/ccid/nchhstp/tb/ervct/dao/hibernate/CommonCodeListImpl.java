/*
 * Serves coded value lists and city and county lookups from the database through Spring's
 * HibernateTemplate. Most named getters pass a fixed entity name to getPhinCodeGroup(String),
 * which builds an HQL query for that entity with an ordering chosen by the name;
 * getPhinCodeGroup(Class) loads an entity without ordering. Cities are fetched through the named
 * queries findCitiesForState and findCityForCityCode, with rows mapped onto CityCode beans;
 * failures there are logged and rethrown.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.dao.hibernate;

import gov.pelraro.ccid.nchhstp.tb.ervct.dao.CommonCodeListDao;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.CityCode;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class CommonCodeListImpl extends HibernateDaoSupport implements CommonCodeListDao {

    private static Logger log = Logger.getLogger(CommonCodeListImpl.class);

    public CommonCodeListImpl() {

    }

    public List getPhinCodeGroup(Class clazz) {
        // loadAll returns every row of the mapped class with no ordering applied.
        List codes = getHibernateTemplate().loadAll(clazz);
        return codes;

    }

    public List getPhinCodeGroup(String entityName) {

        List phinCodeGroup = null;

        // This unordered form is kept only for S2Roles, matched ignoring case; any other name
        // replaces it below.
        StringBuilder query = new StringBuilder(" from ").append(entityName);

        if (!"S2Roles".equalsIgnoreCase(entityName)) {

            if (entityName.equalsIgnoreCase("Facility")) {

                // Example: "Facility" yields "from Facility  as Facility order by Facility.name";
                // other entities sort by displayName.
                query = new StringBuilder("from ").append(entityName).append("  as ").append(entityName).append(" order by ").append(entityName).append(".name");

            } else {

                query = new StringBuilder("from ").append(entityName).append("  as ").append(entityName).append(" order by ").append(entityName).append(".displayName");

            }

            // Runs after the if/else, so for ImmigrationStatusGroup it overrides the displayName
            // ordering with sortId descending and displayName as the tie-breaker.
            if (entityName.equalsIgnoreCase("ImmigrationStatusGroup")) {
                query = new StringBuilder("from ").append(entityName).append("  as ").append(entityName).append(" order by ").append(entityName).append(".sortId desc, ").append(entityName)
                        .append(".displayName");
            }

        }

        // The name is compared ignoring case above but is inserted into the query exactly as
        // passed.
        phinCodeGroup = getHibernateTemplate().find(query.toString());

        return phinCodeGroup;

    }

    public List getCountyGroup(String stateCode) {

        // Returns the counties whose stateCode equals the argument, sorted by name.
        List results = getHibernateTemplate().find("from CountyCode as county where county.stateCode = ? order by county.name", stateCode);

        return results;
    }

    public List getEthnicityGroup() {

        // Each getter below passes the entity name for its list, which need not match the method
        // name; getStatesGroup, for example, uses StateCode.
        List ethnicityGroup = this.getPhinCodeGroup("EthnicityGroup");
        return ethnicityGroup;
    }

    public List getSexGroup() {
        return this.getPhinCodeGroup("SexGroup");
    }

    public List getYesNoUnkGroup() {
        return this.getPhinCodeGroup("YesNoUnkGroup");
    }

    public List getGeneralConditionStatusGroup() {
        return this.getPhinCodeGroup("GeneralConditionStatusGroup");
    }

    public List getAbnormalChestXRayFindingsGroup() {
        return this.getPhinCodeGroup("AbnormalChestXrayfindingGroup");
    }

    public List getChestXrayResultGroup() {
        return this.getPhinCodeGroup("ChestXRayResultGroup");
    }

    public List getCountriesGroup() {
        return this.getPhinCodeGroup("CountriesGroup");
    }

    public List getMicroscopicExamCultureSiteGroup() {
        return this.getPhinCodeGroup("MicroscopicCultureSiteGroup");
    }

    public List getPosNegNotDoneUnkGroup() {
        return this.getPhinCodeGroup("PosNegNotDoneUnkGroup");
    }

    public List getDirectlyObservedTherapyGroup() {
        return this.getPhinCodeGroup("DirectlyObservedTherapyGroup");
    }

    public List getHealthCarePraticeGroup() {
        return this.getPhinCodeGroup("HealthCarePracticeTypeGroup");
    }

    public List getHivStatusQualGroup() {
        return this.getPhinCodeGroup("HIVStatusQualitativeResultGroup");
    }

    public List getLongTermCareFacilityGroup() {
        return this.getPhinCodeGroup("LongTermCareFacilityTypeGroup");
    }

    public List getOccupationalRiskCategoryGroup() {
        return this.getPhinCodeGroup("OccupationRiskCategoryGroup");
    }

    public List getReasonTherapyStoppedGroup() {
        return this.getPhinCodeGroup("ReasonTherapyStoppedGroup");
    }

    public List getStatesGroup() {
        return this.getPhinCodeGroup("StateCode");
    }

    public List getSusceptibilityResultGroup() {
        return this.getPhinCodeGroup("SusceptibilityResultGroup");
    }

    public List getYesNoGroup() {
        return this.getPhinCodeGroup("YesNoGroup");
    }

    public List getCorrectionalFacilityGroup() {
        return this.getPhinCodeGroup("CorrectionalFacilityTypeGroup");
    }

    /**
     * Get cities for a state matching the cityLike parameter.
     * 
     * @param stateId
     * @param cityLike
     */
    public List getCities(final String stateId, final String cityLike) {

        List results = null;

        // Start and exit timestamps are logged at info level around the query.
        log.info("Start " + new Date(System.currentTimeMillis()));

        try {
            // A callback is used so the named query can take named parameters and a result
            // transformer; aliasToBean sets CityCode properties from the query's column aliases.
            results = getHibernateTemplate().executeFind(new HibernateCallback() {

                public Object doInHibernate(Session session) throws HibernateException, SQLException {

                    // cityLike is bound unchanged; whatever pattern matching it gets comes from
                    // the named query's definition.
                    return session.getNamedQuery("findCitiesForState").setString("stateId", stateId).setString("name", cityLike).setResultTransformer(
                            Transformers.aliasToBean(CityCode.class)).list();

                }

            });

            log.info("Exit " + new Date(System.currentTimeMillis()));

        } catch (RuntimeException re) {

            // The exception is logged with the query name and rethrown, so callers still see the
            // failure instead of a null result.
            log.error("find findCitiesForState failed", re);

            throw re;

        }

        return results;

    }

    /**
     * Get city name for the given cityId.
     * 
     * @param cityId
     * @return City Name
     */
    public String getCityName(final String cityId) {

        List results = null;

        try {

            results = getHibernateTemplate().executeFind(new HibernateCallback() {

                public Object doInHibernate(Session session) throws HibernateException, SQLException {

                    return session.getNamedQuery("findCityForCityCode").setString("cityId", cityId).setResultTransformer(Transformers.aliasToBean(CityCode.class)).list();

                }

            });

            log.info("Exit " + new Date(System.currentTimeMillis()));

        } catch (RuntimeException re) {

            log.error("find findCityForCityCode failed", re);

            throw re;

        }

        // When no city has this id the result is an empty string, not null; with several matches
        // the first row's name is used.
        String cityName = "";

        if (results != null && results.size() > 0) {
            CityCode city = (CityCode) results.get(0);
            cityName = city.getName();
        }

        return cityName;

    }

}
