/*
 * Declares lookups of coded value lists that fill choice fields, plus city and county lookups by
 * state; in the implementation most named getters delegate to getPhinCodeGroup(String) with a
 * fixed entity name.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.dao;

import java.util.List;

public interface CommonCodeListDao {

    public List getPhinCodeGroup(Class clazz);

    /**
     * The argument is an entity name placed into a query, not a display label.
     */
    public List getPhinCodeGroup(String entityName);

    public List getEthnicityGroup();

    public List getSexGroup();

    public List getYesNoUnkGroup();

    public List getGeneralConditionStatusGroup();

    public List getCountriesGroup();

    public List getPosNegNotDoneUnkGroup();

    public List getAbnormalChestXRayFindingsGroup();

    public List getMicroscopicExamCultureSiteGroup();

    public List getChestXrayResultGroup();

    public List getDirectlyObservedTherapyGroup();

    public List getHealthCarePraticeGroup();

    public List getHivStatusQualGroup();

    public List getLongTermCareFacilityGroup();

    public List getOccupationalRiskCategoryGroup();

    public List getReasonTherapyStoppedGroup();

    public List getStatesGroup();

    public List getSusceptibilityResultGroup();

    public List getYesNoGroup();

    public List getCorrectionalFacilityGroup();

    public List getCities(String stateId, String cityLike);

    /**
     * The implementation returns an empty string rather than null when no city matches.
     */
    public String getCityName(String cityId);

    public List getCountyGroup(String stateCode);

}
