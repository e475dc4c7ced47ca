/*
 * Loads named PHIN code groups, states, and the cities and counties of the configured facility's
 * state into one static map keyed by group name. The getters read fresh lists from the DAO on each
 * call and do not use that map. populateLookup needs both DAOs injected first, and the map stays
 * empty until it runs. populateCitiyAndCountyLookup can be called again later to rebuild
 * "CitiesGroup" and "CountyGroup" for another state. Both getCommonCodes and getCommonCodeList
 * return the same live map.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.service;

import gov.pelraro.ccid.nchhstp.tb.ervct.dao.AdminDao;
import gov.pelraro.ccid.nchhstp.tb.ervct.dao.CommonCodeListDao;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.ApplicationConfig;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Performs the common code list look up
 */
public class CommonCodeListService {

	private static Logger logger = Logger.getLogger(CommonCodeListService.class);
	private AdminDao adminDao;
	/**
	 * Static, so every instance and any other class share one map. Each put under an existing key
	 * replaces the earlier list.
	 */
	public static Map<String, List> commonCodes = new HashMap<String, List>();

	private CommonCodeListDao commonCodeListDao;

	/**
	 * populate the lookups
	 */
	public void populateLookup() {

		// Each name serves both as the map key and as the entity name passed to the DAO query.
		String[] phinLookupEntities = {
				"YesNoGroup",
				"YesNoUnkGroup",
				"CaseInvestigationStatusGroup",
				"CountStatusGroup",
				"LinkingReasonGroup",
				"GeneralConditionStatusGroup",
				"CaseVerificationGroup",
				"SexGroup",
				"EthnicityGroup",
				"RaceCategory", 
				"RaceAsianSubGroup",
				"RacePacificIslanderSubGroup",
				"CountriesGroup",
				"AdditionalTBDiseaseSitesGroup",
				"PosNegNotDoneUnkGroup", 
				"ReportingLabTypeGroup",
				"MicroscopicExamType",
				"MicroscopicExamCultureSiteGroup",
				"LabTestInterpretationGroup",
				"ChestXRayResultGroup",
				"EvaluationReasonGroup",
				"AbnormalChestXrayfindingGroup",
				"HIVStatusQualitativeResultGroup",
				"CorrectionalFacilityTypeGroup",
				"LongTermCareFacilityTypeGroup",
				"OccupationRiskCategoryGroup",
				"RiskFactors",
				"ImmigrationStatusGroup",
				"SusceptibilityResultGroup",
				"ReasonNoDocSputumGroup",
				"DiseaseAcquiredJurisdiction",
				"ReasonTherapyStoppedGroup", 
				"ReasonTherapyStoppedIfPatientDiedGroup",
				"ReasonTherapyExtendedGroup",
				"HealthCarePracticeTypeGroup",
				"DirectlyObservedTherapyGroup",
				"SusceptibilityResultGroup",
				"Facility"
				};
		
		for(int i=0; i< phinLookupEntities.length; i++){

			// Lists are fetched one name at a time in array order, one DAO call per entry.
			commonCodes.put(phinLookupEntities[i], commonCodeListDao.getPhinCodeGroup(phinLookupEntities[i]));
			logger.info("populating lookup: "+ phinLookupEntities[i]);

		}

		// States come from a dedicated DAO method rather than the by-name query and are stored
		// under "StatesGroup".
		List statesGroup = getStatesGroup();
		commonCodes.put("StatesGroup", statesGroup);
		
		//We have to lookup facility state first
		ApplicationConfig applicationConfig = adminDao.getApplicationConfig();
		// The config itself must exist, or the call throws. Only a missing facility is tolerated,
		// and then no city or county lists are built.
		if(applicationConfig.getFacility() != null){
			logger.info("applicationConfig.getFacility().getStateCode()  "+applicationConfig.getFacility().getStateCode());
			populateCitiyAndCountyLookup(applicationConfig.getFacility().getStateCode());
		}
		
	}

	/**
	 * A null or empty state code returns early and leaves any earlier "CitiesGroup" and
	 * "CountyGroup" entries in the map.
	 */
	public void populateCitiyAndCountyLookup(String stateCode){
		//Create a new dropdown list for Cities
		if(CommonUtils.isNullOrEmpty(stateCode)){
			logger.info("state code is empty, city and county lookups not built.");
			return;
		}
		logger.info("State Code:= "+stateCode);
		// Cities are requested with an empty second argument. The size logged next requires the
		// DAO to return a list rather than null.
		List citiesGroup = getCities(stateCode, "");
		commonCodes.put("CitiesGroup", citiesGroup);
		logger.info("citiesGroup size: "+citiesGroup.size());


	    List countyGroup = getCountyGroup(stateCode);
	    commonCodes.put("CountyGroup", countyGroup);
	    logger.info("countyGroup size: "+countyGroup.size());


	}


	
	/**
	 * Retrieves common code list by entity class
	 * @param clazz entity class
	 * @return List
	 */
	public List getPhinCodeGroup(Class clazz) {
		
		// Goes straight to the DAO on every call with no caching, unlike the entries in
		// commonCodes.
		return commonCodeListDao.getPhinCodeGroup(clazz);		
	}
	
	/**
	 * Retrieves common code list by entity name
	 * @param entityName entity class name
	 * @return List
	 */
	public List getPhinCodeGroup(String entityName) {
	
		return commonCodeListDao.getPhinCodeGroup(entityName);
	}
	
	/**
	 * Retrieves the counties of a state
	 * @param stateCode state code
	 * @return List
	 */
	public List getCountyGroup(String stateCode) {
	
		
		return commonCodeListDao.getCountyGroup(stateCode);
	}
	
	/**
	 * Ethnicity
	 * @return
	 */
	public List getEthnicityGroup() {
		// Uses the by-name DAO query, whereas most other getters here call a dedicated DAO method.
		return commonCodeListDao
				.getPhinCodeGroup("EthnicityGroup");
	}
	
	/**
	 * Sex
	 * @return
	 */
	public List getSexGroup() {
		
		return commonCodeListDao.getSexGroup();		
	}
	
	/**
	 * This getter and the ones below are plain DAO pass-throughs that query on each call.
	 */
	public List getYesNoUnkGroup() {
		
		return commonCodeListDao.getYesNoUnkGroup();		
	}

	
	public List getGeneralConditionStatusGroup() {
		
		return commonCodeListDao.getGeneralConditionStatusGroup();		
	}
	
	public List getCountriesGroup() {
		
		return commonCodeListDao.getCountriesGroup();		
	}


	
	public List getPosNegNotDoneUnkGroup() {
		
		return commonCodeListDao.getPosNegNotDoneUnkGroup();		
	}
	
	public List getAbnormalChestXRayFindingsGroup() {
		
		return commonCodeListDao.getAbnormalChestXRayFindingsGroup();		
	}

	public List getMicroscopicExamCultureSiteGroup() {
		
		return commonCodeListDao.getMicroscopicExamCultureSiteGroup();		
	}

	
	public List getChestXrayResultGroup() {
		
		return commonCodeListDao.getChestXrayResultGroup();		
	}

	public List getDirectlyObservedTherapyGroup() {
		
		return commonCodeListDao.getDirectlyObservedTherapyGroup();		
	}

	public List getHealthCarePraticeGroup() {
		
		return commonCodeListDao.getHealthCarePraticeGroup();		
	}

	public List getHivStatusQualGroup() {
		
		return commonCodeListDao.getHivStatusQualGroup();		
	}

	public List getLongTermCareFacilityGroup() {
		
		return commonCodeListDao.getLongTermCareFacilityGroup();		
	}

	public List getOccupationalRiskCategoryGroup() {
		
		return commonCodeListDao.getOccupationalRiskCategoryGroup();		
	}

	public List getReasonTherapyStoppedGroup() {
		
		return commonCodeListDao.getReasonTherapyStoppedGroup();		
	}
	
	public List getStatesGroup() {
		
		return commonCodeListDao.getStatesGroup();		
	}

	public List getSusceptibilityResultGroup() {
		
		return commonCodeListDao.getSusceptibilityResultGroup();		
	}


	public List getYesNoGroup() {
		
		return commonCodeListDao.getYesNoGroup();		
	}
	
	public CommonCodeListDao getCommonCodeListDao() {
		return commonCodeListDao;
	}

	public void setCommonCodeListDao(CommonCodeListDao commonCodeListDao) {
		this.commonCodeListDao = commonCodeListDao;
	}

	/**
	 * getCommonCodes and getCommonCodeList return the same static map, not a copy, so callers see
	 * later repopulation.
	 */
	public Map getCommonCodes() {
		
		return commonCodes;
	}	
	
	public Map getCommonCodeList() {
		
		return commonCodes;
	}
	
	public List getCorrectionalFacilityGroup() {
		return commonCodeListDao.getCorrectionalFacilityGroup();
	}

	public List getCities(String stateCode, String ciltyLike) {
		return commonCodeListDao.getCities(stateCode, ciltyLike);
	}
	
	/**
	 * A null or empty id returns "" without querying the DAO.
	 */
	public String getCityName(String cityId){
		if(CommonUtils.isNullOrEmpty(cityId)){
			return "";
		}
		
		return commonCodeListDao.getCityName(cityId);
	}
	
	public void setAdminDao(AdminDao adminDao) {
		this.adminDao = adminDao;
	}

	/**
	 * Reads through adminDao, so setAdminDao must have been called; refreshClientNode in the
	 * messaging manager reads its configuration this way.
	 */
	public ApplicationConfig getApplicationConfig(){
		return this.adminDao.getApplicationConfig();
				
	}



	
}
