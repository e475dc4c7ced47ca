/*
 * Converts the records of one TB case report into flat maps of string keys to values, with one
 * static method each for the case, its test results, its risk profile and two follow-up records.
 * Each method reads code lists from the servlet context through the request's session. Coded
 * fields go through CommonUtils.getPhinCode with the matching list, while dates, free text and
 * check-box flags are copied as they are. Every method returns null when its record is null. The
 * methods share nothing but those context lists. The risk-profile method also reads the session's
 * "userSecurity" to decide whether HIV fields are shown or masked.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.utils;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.web.UserSecurity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Has no fields and only static methods, so calls keep no state between them and can run in any
 * order.
 */
public class ErvctUtils {
	/**
	 * Builds the model for the first report page from a TBCase. Names and address are upper-cased
	 * with "" for null, and many coded values are translated through context lists. A few keys
	 * (reasonCode1, reasonCode2, rptCity, rptCounty, livedOutsideCountries) are added only under a
	 * condition, so a consumer must tolerate their absence.
	 */
	@SuppressWarnings({"unused", "unchecked"})
	public static Map convertRvctPage1ToMap(TBCase tbCase, HttpServletRequest request) throws Exception{		
		Map model = new HashMap();
		// getSession() creates a session if the request has none. The servlet context it returns
		// is shared by the whole web application. The request must be non-null, because this runs
		// before the tbCase null check.
		ServletContext servletContext = request.getSession().getServletContext();
		
		// Context attribute names are case-sensitive and mixed in style, for example
		// "YesNoUnkGroup" versus "CountStatusGroup". A misspelt name makes getAttribute return
		// null instead of failing at this point.
		List yesNoUnkGroup = (List)servletContext.getAttribute("YesNoUnkGroup");			
	    List countStatusGroup = (List)servletContext.getAttribute("CountStatusGroup");    
	    List statesGroup = (List)servletContext.getAttribute("StatesGroup");

	    				
		// A null case yields null rather than an empty map, so callers must check the result
		// before reading keys.
		if(tbCase==null)
			return null;

		// Each name part defaults to "" so the page shows a blank instead of "null". toUpperCase
		// uses the default locale, so "smith" becomes "SMITH".
		if(tbCase.getLastName()!=null)			
			model.put("lastName", tbCase.getLastName().toUpperCase());
		else
			model.put("lastName", "");
		if(tbCase.getFirstName()!=null)
			model.put("firstName", tbCase.getFirstName().toUpperCase());
		else
			model.put("firstName", "");
		if(tbCase.getMiddleNameInitial()!=null)
			model.put("middleNameInitial", tbCase.getMiddleNameInitial().toUpperCase());
		else
			model.put("middleNameInitial", "");
			
		if(tbCase.getAddress()!=null)			
			model.put("patientAddress", tbCase.getAddress().toUpperCase());
		else
			model.put("patientAddress", "");
		
		// Only the state is translated through StatesGroup. City and zip are copied raw, and a
		// null getter result is stored as a null value, which HashMap accepts.
		model.put("patientState", CommonUtils.getPhinCode(statesGroup, tbCase.getState()));
		model.put("patientCity", tbCase.getCity());
		model.put("patientZip", tbCase.getZip());
		
		model.put("dateReported", tbCase.getDateReported());
		model.put("dateSubmitted", tbCase.getDateSubmitted());
		// The case numbers default to "" when null, but unlike the names they are not upper-cased.
		if(tbCase.getStateCaseNo()!=null)
			model.put("stateCaseNo", tbCase.getStateCaseNo());
		else
			model.put("stateCaseNo", "");
		if(tbCase.getCityCaseNo()!=null)
			model.put("cityCaseNo", tbCase.getCityCaseNo());
		else
			model.put("cityCaseNo", "");
		if(tbCase.getLinkingStateCaseNo1()!=null)
			model.put("linkingStateCaseNo1", tbCase.getLinkingStateCaseNo1());
		else
			model.put("linkingStateCaseNo1", "");
		if(tbCase.getLinkingStateCaseNo2()!=null)
			model.put("linkingStateCaseNo2", tbCase.getLinkingStateCaseNo2());
		else
			model.put("linkingStateCaseNo2", "");
		
		// A reason code key is written only when its reason has at least one character, so an
		// empty reason leaves reasonCode1 or reasonCode2 out of the map.
		List linkingReasonGroup = (List)servletContext.getAttribute("LinkingReasonGroup");
		if(tbCase.getLinkingStateCaseNoReason1().length() > 0)
			model.put("reasonCode1", CommonUtils.getPhinCode(linkingReasonGroup, tbCase.getLinkingStateCaseNoReason1()));
		if(tbCase.getLinkingStateCaseNoReason2().length() > 0)
			model.put("reasonCode2", CommonUtils.getPhinCode(linkingReasonGroup, tbCase.getLinkingStateCaseNoReason2()));
		
		List citiesGroup = (List)servletContext.getAttribute("CitiesGroup");
		// rptCity and rptCounty are added only for non-null values. rptCityLimit and countStatus
		// below are always put, whatever getPhinCode returns.
		if(tbCase.getRptCity()!=null)
			model.put("rptCity", CommonUtils.getPhinCode(citiesGroup, tbCase.getRptCity()));			

		model.put("rptCityLimit", CommonUtils.getPhinCode(yesNoUnkGroup, tbCase.getRptCityLimit()));
		List countyGroup = (List)servletContext.getAttribute("CountyGroup");
		if(tbCase.getRptCounty()!=null)
			model.put("rptCounty", CommonUtils.getPhinCode(countyGroup, tbCase.getRptCounty()));	
			
		model.put("rptZip", tbCase.getRptZip());
		model.put("rptZip4", tbCase.getRptZip4());
		model.put("countStatus", CommonUtils.getPhinCode(countStatusGroup, tbCase.getCountStatus()));
		// The same CountriesGroup list serves the treatment country, birth country, each country
		// lived in and both guardian nationalities.
		List countries = (List)servletContext.getAttribute("CountriesGroup");
		model.put("initTreatmentCountry", CommonUtils.getPhinCode(countries, tbCase.getInitTreatmentCountry()));
		
		// The count date and MMWR week and year are copied unchanged, with no formatting or
		// default.
		model.put("dateCounted", tbCase.getDateCounted());
		model.put("mmwrWeek", tbCase.getMmwrWeek());
		model.put("mmwrYear", tbCase.getMmwrYear());
		model.put("prevTB", CommonUtils.getPhinCode(yesNoUnkGroup, tbCase.getPrevTB()));		
		model.put("prevTBYear", tbCase.getPrevTBYear());
		
		tbCase.getMmwrWeek();
		tbCase.getMmwrYear();
		
		model.put("birthDate", tbCase.getBirthDate());		
		List sexGroup = (List)servletContext.getAttribute("SexGroup");
		model.put("birthSex", CommonUtils.getPhinCode(sexGroup, tbCase.getBirthSex()));
		List ethnicGroup = (List)servletContext.getAttribute("EthnicityGroup");
		model.put("ethnicity", CommonUtils.getPhinCode(ethnicGroup, tbCase.getEthnicity()));
		
		// Race check-box values are copied raw. Only the Asian and Pacific Islander subgroups
		// below are translated through their own lists.
		model.put("raceAsian", tbCase.getRaceAsian());
		model.put("raceBlack", tbCase.getRaceBlack());
		model.put("raceNative", tbCase.getRaceNative());
		model.put("racePacificIslander", tbCase.getRacePacificIslander());
		model.put("raceWhite", tbCase.getRaceWhite());
		
		List raceAsianSubgroups = (List)servletContext.getAttribute("RaceAsianSubGroup");
		List racePacificIslanderSubGroup = (List)servletContext.getAttribute("RacePacificIslanderSubGroup");
		
		model.put("raceAsianSubgroups", CommonUtils.getPhinCode(raceAsianSubgroups, tbCase.getRaceAsianSubgroups()));
		model.put("racePacificIslanderSubgroups", CommonUtils.getPhinCode(racePacificIslanderSubGroup, tbCase.getRacePacificIslanderSubgroups()));		
		
		model.put("usBorn", CommonUtils.getPhinCode(yesNoUnkGroup, tbCase.getUsBorn()));
		model.put("birthCountry", CommonUtils.getPhinCode(countries, tbCase.getBirthCountry()));
		model.put("arrivedUsDate", tbCase.getArrivedUsDate());
		model.put("livedOutsideUsa", CommonUtils.getPhinCode(yesNoUnkGroup, tbCase.getLivedOutsideUsa()));
		
		// The list is built only when the collection is non-null and non-empty, so no key is
		// written otherwise. Codes keep the collection's iteration order, and each element is cast
		// to String, so a non-String element raises ClassCastException.
		if(tbCase.getLivedOutsideCountries()!=null && !tbCase.getLivedOutsideCountries().isEmpty() ){			
			List countriesLived = new ArrayList();
			for(Iterator it=tbCase.getLivedOutsideCountries().iterator(); it.hasNext(); ){
			    String id = (String)it.next();    
			    countriesLived.add(CommonUtils.getPhinCode(countries, id));
			}
			model.put("livedOutsideCountries", countriesLived);
		}

		model.put("guardian1Nationality", CommonUtils.getPhinCode(countries, tbCase.getGuardian1Nationality()));
		model.put("guardian2Nationality", CommonUtils.getPhinCode(countries, tbCase.getGuardian2Nationality()));
		
		// lifeStatus uses GeneralConditionStatusGroup. tbCausedDeath uses the yes/no/unknown list,
		// and the date of death is copied raw.
		List generalConditionStatusGroup = (List)servletContext.getAttribute("GeneralConditionStatusGroup");
		model.put("lifeStatus", CommonUtils.getPhinCode(generalConditionStatusGroup, tbCase.getLifeStatus()));
		model.put("dateOfDeath", tbCase.getDateOfDeath());
		model.put("tbCausedDeath", CommonUtils.getPhinCode(yesNoUnkGroup, tbCase.getTbCausedDeath()));
		
		// Each anatomic site flag is passed through unchanged. Only "other" below is computed.
		model.put("tbSitePulmonary", tbCase.getTbSitePulmonary());
		model.put("tbSitePleura", tbCase.getTbSitePleura());
		model.put("tbSiteLymphaticCervical", tbCase.getTbSiteLymphaticCervical());
		model.put("tbSiteLymphaticIntrathoracic", tbCase.getTbSiteLymphaticIntrathoracic());
		model.put("tbSiteLymphaticAxillary", tbCase.getTbSiteLymphaticAxillary());
		model.put("tbSiteLymphaticOther", tbCase.getTbSiteLymphaticOther());
		model.put("tbSiteLymphaticUnknown", tbCase.getTbSiteLymphaticUnknown());
		model.put("tbSiteLaryngeal", tbCase.getTbSiteLaryngeal());
		model.put("tbSiteBoneJoint", tbCase.getTbSiteBoneJoint());
		model.put("tbSiteGenitourinary", tbCase.getTbSiteGenitourinary());
		model.put("tbSiteMeningeal", tbCase.getTbSiteMeningeal());
		model.put("tbSitePeritoneal", tbCase.getTbSitePeritoneal());

		// "Other" site is flagged when any additional anatomic code is filled in
		int tbSiteOther = 0;
		// && binds tighter than ||, so each code is tested as its own "non-null and non-empty"
		// pair. With code1 null, code2 "" and code3 "X", only the third pair holds and tbSiteOther
		// becomes 1.
		if(tbCase.getTbSiteOtherAnaCode1()!=null && tbCase.getTbSiteOtherAnaCode1().length()>0 || 
				tbCase.getTbSiteOtherAnaCode2()!=null && tbCase.getTbSiteOtherAnaCode2().length()>0 ||
				tbCase.getTbSiteOtherAnaCode3()!=null && tbCase.getTbSiteOtherAnaCode3().length()>0)
			tbSiteOther = 1;
		// Stored as the string "0" or "1", not as an int.
		model.put("tbSiteOther", String.valueOf(tbSiteOther));
		
		model.put("tbSiteNotStated", tbCase.getTbSiteNotStated());		
		// The three codes are translated whether or not they are filled in, so an entry is put for
		// each even when tbSiteOther is "0".
		List AdditionalTBDiseaseSitesGroup = (List)servletContext.getAttribute("AdditionalTBDiseaseSitesGroup");
		model.put("tbSiteOtherAnaCode1", CommonUtils.getPhinCode(AdditionalTBDiseaseSitesGroup, tbCase.getTbSiteOtherAnaCode1()));
		model.put("tbSiteOtherAnaCode2", CommonUtils.getPhinCode(AdditionalTBDiseaseSitesGroup, tbCase.getTbSiteOtherAnaCode2()));
		model.put("tbSiteOtherAnaCode3", CommonUtils.getPhinCode(AdditionalTBDiseaseSitesGroup, tbCase.getTbSiteOtherAnaCode3()));

		// The map is new on every call, so the caller owns it and may add to it.
		return model;
	}
	
	/**
	 * Builds the model for the second page from a TestResult, translating smear, culture, NAA,
	 * imaging, skin-test and IGRA results through their lists. Induration is zero-padded to two
	 * characters.
	 */
	@SuppressWarnings({"unused", "unchecked"})
    public static Map convertRvctPage2ToMap(TestResult testResult, HttpServletRequest request) throws Exception{		
		// The null check comes before the session is touched here, so a null result returns
		// without reading the request.
		if(testResult==null)
			return null;
		
		Map model = new HashMap();
		ServletContext servletContext = request.getSession().getServletContext();
		
		// These lists are shared by several fields below. For example, PosNegNotDoneUnkGroup codes
		// the sputum, tissue and skin-test results alike.
		List posNegNotDoneUnkGroup = (List)servletContext.getAttribute("PosNegNotDoneUnkGroup");
		List microscopicExamCultureSiteGroup = (List)servletContext.getAttribute("MicroscopicExamCultureSiteGroup");	
		List yesNoUnkGroup = (List)servletContext.getAttribute("YesNoUnkGroup");
		List chestXRayResultGroup = (List)servletContext.getAttribute("ChestXRayResultGroup");	
		List evaluationReasonGroup = (List)servletContext.getAttribute("EvaluationReasonGroup");

		List reportingLabTypeGroup = (List)servletContext.getAttribute("ReportingLabTypeGroup");		
		List LabTestInterpretationGroup = (List)servletContext.getAttribute("LabTestInterpretationGroup");
		
		// The sputum lab type and the tissue and NAA lab types below all use
		// ReportingLabTypeGroup.
		model.put("sputumSmear", CommonUtils.getPhinCode(posNegNotDoneUnkGroup, testResult.getSputumSmear()));
		model.put("sputumSmearCollectedDate", testResult.getSputumSmearCollectedDate());
		model.put("sputumCulture", CommonUtils.getPhinCode(posNegNotDoneUnkGroup, testResult.getSputumCulture()));
		model.put("sputumCultureCollectedDate", testResult.getSputumCultureCollectedDate());
		model.put("sputumCultureResultReportedDate", testResult.getSputumCultureResultReportedDate());
		model.put("sputumReportingLabType", CommonUtils.getPhinCode(reportingLabTypeGroup, testResult.getSputumReportingLabType()));
		
		model.put("tissueSmearResult", CommonUtils.getPhinCode(posNegNotDoneUnkGroup, testResult.getTissueSmearResult()));
		model.put("tissueSmearCollectDate", testResult.getTissueSmearCollectDate());
		// Every anatomic code on this page, for tissue smear, tissue culture and NAA specimen, is
		// translated through MicroscopicExamCultureSiteGroup.
		model.put("tissueSmearAnatomicCode", CommonUtils.getPhinCode(microscopicExamCultureSiteGroup, testResult.getTissueSmearAnatomicCode()));
		
		// These two exam values are copied raw, without a lookup.
		model.put("examSmear", testResult.getExamSmear());
		model.put("examPathCytology", testResult.getExamPathCytology());
						
		model.put("tissueCultureResult", CommonUtils.getPhinCode(posNegNotDoneUnkGroup, testResult.getTissueCultureResult()));
		model.put("tissueCultureCollectDate", testResult.getTissueCultureCollectDate());
		model.put("tissueCultureReportDate", testResult.getTissueCultureReportDate());
		model.put("tissueCultureAnatomicCode", CommonUtils.getPhinCode(microscopicExamCultureSiteGroup, testResult.getTissueCultureAnatomicCode()));
		model.put("tissueCultureReportingLabType", CommonUtils.getPhinCode(reportingLabTypeGroup, testResult.getTissueCultureReportingLabType()));
		
		// The NAA result and the IGRA result below share LabTestInterpretationGroup.
		model.put("naaTestResult", CommonUtils.getPhinCode(LabTestInterpretationGroup, testResult.getNaaTestResult()));
		model.put("naaCollectDate", testResult.getNaaCollectDate());
		model.put("specimenTypeSputum", testResult.getSpecimenTypeSputum());
		model.put("specimenAnatomicCode", CommonUtils.getPhinCode(microscopicExamCultureSiteGroup, testResult.getSpecimenAnatomicCode()));
		model.put("naaResultReportDate", testResult.getNaaResultReportDate());		
		model.put("naaReportingLabType", CommonUtils.getPhinCode(reportingLabTypeGroup, testResult.getNaaReportingLabType()));
		// Chest X-ray and CT scan share ChestXRayResultGroup. Their cavity and miliary sub-answers
		// use the yes/no/unknown list.
		model.put("chestXRay", CommonUtils.getPhinCode(chestXRayResultGroup, testResult.getChestXRay()));
	
		model.put("chestXRayAbnormalCavity", CommonUtils.getPhinCode(yesNoUnkGroup, testResult.getChestXRayAbnormalCavity()));
		model.put("chestXRayAbnormalMiliary", CommonUtils.getPhinCode(yesNoUnkGroup, testResult.getChestXRayAbnormalMiliary()));
		model.put("chestCtScan", CommonUtils.getPhinCode(chestXRayResultGroup, testResult.getChestCtScan()));	
		
		model.put("chestCtScanAbnormalCavity", CommonUtils.getPhinCode(yesNoUnkGroup, testResult.getChestCtScanAbnormalCavity()));
		model.put("chestCtScanAbnormalMiliary", CommonUtils.getPhinCode(yesNoUnkGroup, testResult.getChestCtScanAbnormalMiliary()));
		model.put("skinTestResult", CommonUtils.getPhinCode(posNegNotDoneUnkGroup, testResult.getSkinTestResult()));
		model.put("skinTestDate", testResult.getSkinTestDate());
		if(testResult.getInduration()!=null){	
			// pad to two digits
			String induration = String.valueOf(testResult.getInduration());
			if(induration.length()==1)
				induration = "0"+induration;
			model.put("induration", induration);
		}
		else{
			// A null induration still puts the key, with "" as its value.
			model.put("induration", "");
		}

		model.put("igraMtbResult", CommonUtils.getPhinCode(LabTestInterpretationGroup, testResult.getIgraMtbResult()));
		model.put("igraMtbCollectDate", testResult.getIgraMtbCollectDate());
		
		// The IGRA test type is copied raw with a "" default and is not translated through any
		// list.
		if(testResult.getIgraMtbTestType()!=null)
			model.put("igraMtbTestType", testResult.getIgraMtbTestType());
		else		
			model.put("igraMtbTestType","");
		
		// The evaluation reason is the last entry on this page and uses EvaluationReasonGroup.
		model.put("evaluatedReason", CommonUtils.getPhinCode(evaluationReasonGroup, testResult.getEvaluatedReason()));
			
		return model;
	}
	/**
	 * Builds the model for the third page from a RiskProfile. HIV fields are shown or masked by
	 * the session's user rights, and risk factors and initial drug regimen answers are translated
	 * through their lists.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
    public static Map convertRvctPage3ToMap(RiskProfile riskProfile, HttpServletRequest request) throws Exception{
		Map model = new HashMap();
		ServletContext servletContext = request.getSession().getServletContext();
			    
		// All of these context lists and the session lookup are read before the riskProfile null
		// check.
		List hivStatusQualitativeResultGroup = (List)servletContext.getAttribute("HIVStatusQualitativeResultGroup");
		List yesNoUnkGroup = (List)servletContext.getAttribute("YesNoUnkGroup");
		List longTermCareFacilityTypeGroup = (List)servletContext.getAttribute("LongTermCareFacilityTypeGroup");
		List occupationRiskCategoryGroup = (List)servletContext.getAttribute("OccupationRiskCategoryGroup");
		List correctionalFacilityTypeGroup = (List)servletContext.getAttribute("CorrectionalFacilityTypeGroup");
		List yesNoGroup = (List)servletContext.getAttribute("YesNoGroup");
		List immigrationStatusGroup = (List)servletContext.getAttribute("ImmigrationStatusGroup");
		
		// Read from the session rather than the context, so the HIV decision below is made per
		// user.
		UserSecurity userSecurity = (UserSecurity)request.getSession().getAttribute("userSecurity");

	        
		if(riskProfile==null)
			return null;
		
		// HIV data is masked for users without HIV view permission
		if(userSecurity.getCanViewHivData()){
			// With permission, the status is coded and both patient numbers are copied raw.
			model.put("hivStatus", CommonUtils.getPhinCode(hivStatusQualitativeResultGroup, riskProfile.getHivStatus()));
			model.put("stateHivAidsPatientNumber", riskProfile.getStateHivAidsPatientNumber());
			model.put("cityHivAidsPatientNumber", riskProfile.getCityHivAidsPatientNumber());
		}
		else{
			// The placeholders have a fixed length, whatever the real values are. hiddenHivDataMsg
			// is written only in this branch, so its presence marks a masked page.
			model.put("hivStatus", "************");
			model.put("stateHivAidsPatientNumber", "**********");
			model.put("cityHivAidsPatientNumber", "**********");
			model.put("hiddenHivDataMsg", "* There may be data not viewable due to security reason.");
		}
		
		// Housing, custody, facility and substance-use answers use the yes/no/unknown list. The
		// two facility types and the occupation use their own lists.
		model.put("homeless", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getHomeless()));
		model.put("correctionalFacilityResident", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getCorrectionalFacilityResident()));
		model.put("correctionalFacilityType", CommonUtils.getPhinCode(correctionalFacilityTypeGroup, riskProfile.getCorrectionalFacilityType()));
		model.put("insCustody", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getInsCustody()));
		model.put("longTermFacilityResident", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getLongTermFacilityResident()));
		model.put("longTermFacilityType", CommonUtils.getPhinCode(longTermCareFacilityTypeGroup, riskProfile.getLongTermFacilityType()));
		model.put("occupation", CommonUtils.getPhinCode(occupationRiskCategoryGroup, riskProfile.getOccupation())); 		
		model.put("injDrugUse", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getInjDrugUse()));
		model.put("nonInjDrugUse", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getNonInjDrugUse()));
		model.put("alcoholUse", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getAlcoholUse()));
		
		// The TB risk-factor flags and the free-text "other specify" are copied raw.
		model.put("tbRiskContactMDRTBPatient", riskProfile.getTbRiskContactMDRTBPatient());
		model.put("tbRiskContactInfectiousTBPatient", riskProfile.getTbRiskContactInfectiousTBPatient());
		model.put("tbRiskMissedContact", riskProfile.getTbRiskMissedContact());
		model.put("tbRiskIncompleteLTBITherapy", riskProfile.getTbRiskIncompleteLTBITherapy());
		
		model.put("tbRiskTNFAntagonistTherapy", riskProfile.getTbRiskTNFAntagonistTherapy());
		model.put("tbRiskPostOrganTransplantation", riskProfile.getTbRiskPostOrganTransplantation());
		model.put("tbRiskDiabetesMellitus", riskProfile.getTbRiskDiabetesMellitus());
		model.put("tbRiskEndStageRenalDisease", riskProfile.getTbRiskEndStageRenalDisease());
		model.put("tbRiskImmunosuppression", riskProfile.getTbRiskImmunosuppression());
		model.put("tbRiskOther", riskProfile.getTbRiskOther());
		model.put("tbRiskNone", riskProfile.getTbRiskNone());
		model.put("tbRiskOtherSpecify", riskProfile.getTbRiskOtherSpecify());
		
		// The not-applicable flag is copied raw, while the status itself is coded through
		// ImmigrationStatusGroup.
		model.put("immigrationNotApplicable", riskProfile.getImmigrationNotApplicable());
		model.put("immigrationStatus", CommonUtils.getPhinCode(immigrationStatusGroup, riskProfile.getImmigrationStatus()));
		
		model.put("therapyStartDate", riskProfile.getTherapyStartDate());
		// Each initial drug answer is translated through the yes/no/unknown list, and the therapy
		// start date above is copied raw.
		model.put("idrIsoniazid", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrIsoniazid()));
		model.put("idrEthionamide", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrEthionamide()));
		model.put("idrMoxifloxacin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrMoxifloxacin()));
		model.put("idrRifampin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrRifampin()));
		model.put("idrAmikacin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrAmikacin()));
		model.put("idrCycloserine", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrCycloserine()));
		model.put("idrPyrazinamide", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrPyrazinamide()));
		model.put("idrKanamycin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrKanamycin()));
		
		model.put("idrParaAminoSalicylicAcid", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrParaAminoSalicylicAcid()));
		// The key is spelt as the getter is, "idrEthambuto", so a template must use that exact
		// key.
		model.put("idrEthambuto", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrEthambuto()));
		model.put("idrCapreomycin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrCapreomycin()));			
		model.put("idrOther1", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrOther1()));	
	
		model.put("idrStreptomycin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrStreptomycin()));	
		model.put("idrCiprofloxacin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrCiprofloxacin()));	
		model.put("idrOther2", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrOther2()));			
		model.put("idrRifabutin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrRifabutin()));
		model.put("idrLevofloxacin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrLevofloxacin()));
		model.put("idrRifapentine", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrRifapentine()));
		model.put("idrOfloxacin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrOfloxacin()));
		
		// The names of the two "other" drugs are free text and copied raw.
		model.put("idrOther1Specify", riskProfile.getIdrOther1Specify());
		model.put("idrOther2Specify", riskProfile.getIdrOther2Specify());
		// Prefixed key, so it does not overwrite "followup1comments" or the follow-up 2 comment
		// keys if the maps are merged.
		model.put("riskProfilecomments", riskProfile.getComments());
	
		return model;
	}
	
	/**
	 * Builds the model for the first follow-up from a Followup1: isolate submission, genotyping
	 * accession number, initial susceptibility testing and per-drug susceptibility results.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
    public static Map convertFollowup1ToMap(Followup1 followup1, HttpServletRequest request) throws Exception{
		if(followup1==null)
			return null;
		
		Map model = new HashMap();
		ServletContext servletContext = request.getSession().getServletContext();
			    
		List yesNoUnkGroup = (List)servletContext.getAttribute("YesNoUnkGroup");
		List microscopicExamCultureSiteGroup = (List)servletContext.getAttribute("MicroscopicExamCultureSiteGroup");
		List susceptibilityResultGroup = (List)servletContext.getAttribute("SusceptibilityResultGroup");

		// Both yes/no/unknown answers use the same list. The accession number and collection date
		// are copied raw.
		model.put("isolateSubmitted", CommonUtils.getPhinCode(yesNoUnkGroup, followup1.getIsolateSubmitted()));
		model.put("genotypingAccessionNumber", followup1.getGenotypingAccessionNumber());	
		model.put("isusTest", CommonUtils.getPhinCode(yesNoUnkGroup, followup1.getIsusTest()));
		model.put("isusCollectDate", followup1.getIsusCollectDate());

		// The "followup1" prefix keeps these keys apart from page 2's specimenTypeSputum and
		// specimenAnatomicCode, so merging the maps would not overwrite them.
		model.put("followup1specimenTypeSputum", followup1.getSpecimenTypeSputum());	
		model.put("followup1specimenAnatomicCode", CommonUtils.getPhinCode(microscopicExamCultureSiteGroup, followup1.getSpecimenAnatomicCode()));
		
		// Each drug result is translated through SusceptibilityResultGroup. These keys use the
		// "idsr" prefix, distinct from page 3's "idr" drug keys.
		model.put("idsrIsoniazid", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrIsoniazid()));
		model.put("idsrRifampin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrRifampin()));		
		model.put("idsrPyrazinamide", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrPyrazinamide()));				
		model.put("idsrEthambuto", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrEthambuto()));			
		model.put("idsrStreptomycin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrStreptomycin()));		
		model.put("idsrRifabutin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrRifabutin()));	
		model.put("idsrRifapentine", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrRifapentine()));		
		model.put("idsrEthionamide", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrEthionamide()));				
		model.put("idsrAmikacin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrAmikacin()));				
		model.put("idsrKanamycin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrKanamycin()));			
		model.put("idsrCapreomycin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrCapreomycin()));		
		model.put("idsrCiprofloxacin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrCiprofloxacin()));
		model.put("idsrLevofloxacin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrLevofloxacin()));
		model.put("idsrOfloxacin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrOfloxacin()));
		model.put("idsrMoxifloxacin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrMoxifloxacin()));
		model.put("idsrOtherQuinolones", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrOtherQuinolones()));
		model.put("idsrCycloserine", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrCycloserine()));
		model.put("idsrParaAminoSalicylicAcid", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrParaAminoSalicylicAcid()));
		
		// The two "other" drugs get a coded result, and their names are copied raw from the
		// specify fields.
		model.put("idsrOther1", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrOther1()));
		model.put("idsrOther2", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrOther2()));
		model.put("idsrOther1Specify", followup1.getIdsrOther1Specify());
		model.put("idsrOther2Specify", followup1.getIdsrOther2Specify());
		
		// Stored under "followup1comments" so it stays separate from page 3's riskProfilecomments.
		model.put("followup1comments", followup1.getComments());
			
		return model;
	}

	/**
	 * Builds the model for the second follow-up from a Followup2: sputum conversion, patient
	 * moves, therapy stop and extension reasons, provider type, DOT weeks and final susceptibility
	 * results.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
    public static Map convertFollowup2ToMap(Followup2 followup2, HttpServletRequest request) throws Exception{
		if(followup2==null)
			return null;
		
		Map model = new HashMap();
		ServletContext servletContext = request.getSession().getServletContext();

		List yesNoUnkGroup = (List)servletContext.getAttribute("YesNoUnkGroup");
		List statesGroup = (List)servletContext.getAttribute("StatesGroup");
		List countriesGroup = (List)servletContext.getAttribute("CountriesGroup");
		List directlyObservedTherapyGroup = (List)servletContext.getAttribute("DirectlyObservedTherapyGroup");
		List reasonTherapyStoppedGroup = (List)servletContext.getAttribute("ReasonTherapyStoppedGroup");
		List microscopicExamCultureSiteGroup = (List)servletContext.getAttribute("MicroscopicExamCultureSiteGroup");
		List susceptibilityResultGroup = (List)servletContext.getAttribute("SusceptibilityResultGroup");
		
		List reasonTherapyStoppedIfPatientDiedGroup = (List)servletContext.getAttribute("ReasonTherapyStoppedIfPatientDiedGroup");
		List reasonTherapyExtendedGroup = (List)servletContext.getAttribute("ReasonTherapyExtendedGroup");
		
		List reasonNoDocSputumGroup = (List)servletContext.getAttribute("ReasonNoDocSputumGroup");
		
		List citiesGroup = (List)servletContext.getAttribute("CitiesGroup");
		List countyGroup = (List)servletContext.getAttribute("CountyGroup");

		
		// The conversion answer is coded, and the negative date is copied raw.
		model.put("sputumCultConvDoc", CommonUtils.getPhinCode(yesNoUnkGroup, followup2.getSputumCultConvDoc()));
		model.put("sputumNegativeDate", followup2.getSputumNegativeDate());
		
		model.put("noDocReason", CommonUtils.getPhinCode(reasonNoDocSputumGroup, followup2.getNoDocReason()));
		model.put("noDocReasonOtherSpecify", followup2.getNoDocReasonOtherSpecify());	
		
		model.put("patientMoved", CommonUtils.getPhinCode(yesNoUnkGroup, followup2.getPatientMoved()));
		// The in-state, out-of-state and out-of-USA flags are copied raw. Only the places named
		// under them are translated.
		model.put("patientMovedInState", followup2.getPatientMovedInState());

		// These use the same CitiesGroup and CountyGroup lists as page 1's reporting city and
		// county.
		model.put("patientMovedInStateCity1", CommonUtils.getPhinCode(citiesGroup, followup2.getPatientMovedInStateCity1()));
		model.put("patientMovedInStateCounty1", CommonUtils.getPhinCode(countyGroup, followup2.getPatientMovedInStateCounty1()));
		model.put("patientMovedInStateCity2", CommonUtils.getPhinCode(citiesGroup, followup2.getPatientMovedInStateCity2()));
		model.put("patientMovedInStateCounty2", CommonUtils.getPhinCode(countyGroup, followup2.getPatientMovedInStateCounty2()));
		
		model.put("patientMovedOutOfState", followup2.getPatientMovedOutOfState());
		// Out-of-state places go through StatesGroup and out-of-USA places through CountriesGroup,
		// two slots each.
		model.put("patientMovedOutOfStateSpecify1", CommonUtils.getPhinCode(statesGroup, followup2.getPatientMovedOutOfStateSpecify1()));
		model.put("patientMovedOutOfStateSpecify2", CommonUtils.getPhinCode(statesGroup, followup2.getPatientMovedOutOfStateSpecify2()));
		model.put("patientMovedOutOfUsa", followup2.getPatientMovedOutOfUsa());
		model.put("patientMovedOutOfUsaSpecify1", CommonUtils.getPhinCode(countriesGroup, followup2.getPatientMovedOutOfUsaSpecify1()));
		model.put("patientMovedOutOfUsaSpecify2", CommonUtils.getPhinCode(countriesGroup, followup2.getPatientMovedOutOfUsaSpecify2()));
		model.put("transnationalReferral", CommonUtils.getPhinCode(yesNoUnkGroup, followup2.getTransnationalReferral()));
		model.put("dateTherapyStopped", followup2.getDateTherapyStopped());
		// The stop reason and the cause of death are coded through separate lists, so each must
		// hold the codes for its own field.
		model.put("reasonTherapyStopped", CommonUtils.getPhinCode(reasonTherapyStoppedGroup, followup2.getReasonTherapyStopped()));
		model.put("causeOfDeath", CommonUtils.getPhinCode(reasonTherapyStoppedIfPatientDiedGroup, followup2.getCauseOfDeath()));

		// The reasons therapy was extended are raw flags plus free text, with no lookup.
		model.put("rteRifampinResistance", followup2.getRteRifampinResistance());
		model.put("rteAdverseDrugReaction", followup2.getRteAdverseDrugReaction());
		
		model.put("rteNonAdherence", followup2.getRteNonAdherence());
		model.put("rteFailure", followup2.getRteFailure());
		model.put("rteClinicallyIndicated", followup2.getRteClinicallyIndicated());
 
		model.put("rteOther", followup2.getRteOther());
		model.put("rteOtherSpecify", followup2.getRteOtherSpecify());
		
		// Provider-type flags and the 2a comments are copied raw.
		model.put("typeOhcpLocalStateHealthDepartment", followup2.getTypeOhcpLocalStateHealthDepartment());
		model.put("typeOhcpIhsTribalHD", followup2.getTypeOhcpIhsTribalHD());
		model.put("typeOhcpInpatientCareOnly", followup2.getTypeOhcpInpatientCareOnly());
		model.put("typeOhcpUnknown", followup2.getTypeOhcpUnknown());
		model.put("typeOhcpPrivate", followup2.getTypeOhcpPrivate());
		model.put("typeOhcpInstitutionalCorrectional", followup2.getTypeOhcpInstitutionalCorrectional());
		model.put("typeOhcpOther", followup2.getTypeOhcpOther());
		model.put("followUp2aComments", followup2.getFollowUp2aComments());

		// DOT is coded through DirectlyObservedTherapyGroup. The week count below is formatted
		// separately.
		model.put("directlyObservedTherapy", CommonUtils.getPhinCode(directlyObservedTherapyGroup, followup2.getDirectlyObservedTherapy()));

		// When weeksOfDot is null, no key is put at all, unlike induration on page 2, which puts
		// "".
		if(followup2.getWeeksOfDot()!=null){
			// pad to three digits
			String weeksOfDot = String.valueOf(followup2.getWeeksOfDot());
			if(weeksOfDot.length()==1)
				weeksOfDot = "00"+weeksOfDot;
			if(weeksOfDot.length()==2)
				weeksOfDot = "0"+weeksOfDot;

			model.put("weeksOfDot", weeksOfDot);
		}
		
		// The final susceptibility section mirrors follow-up 1. The test flag is yes/no/unknown,
		// the specimen code uses MicroscopicExamCultureSiteGroup, and each drug uses
		// SusceptibilityResultGroup.
		model.put("finalSusTest", CommonUtils.getPhinCode(yesNoUnkGroup, followup2.getFinalSusTest()));
		model.put("finalSusCollectDate", followup2.getFinalSusCollectDate());
		model.put("finalSusSpecimenTypeSputum", followup2.getFinalSusSpecimenTypeSputum());
		model.put("finalSusSpecimenAnatomicCode", CommonUtils.getPhinCode(microscopicExamCultureSiteGroup, followup2.getFinalSusSpecimenAnatomicCode()));
		model.put("finalSusIsoniazid", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusIsoniazid()));
		model.put("finalSusRifampin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusRifampin()));
		model.put("finalSusPyrazinamide", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusPyrazinamide()));
		model.put("finalSusEthambutol", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusEthambutol()));
		model.put("finalSusStreptomycin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusStreptomycin()));
		model.put("finalSusRifabutin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusRifabutin()));
		model.put("finalSusRifapentine", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusRifapentine()));
		model.put("finalSusEthionamide", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusEthionamide()));
		model.put("finalSusAmikacin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusAmikacin()));
		model.put("finalSusKanamycin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusKanamycin()));
		model.put("finalSusCapreomycin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusCapreomycin()));
		model.put("finalSusCiprofloxacin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusCiprofloxacin()));
		model.put("finalSusLevofloxacin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusLevofloxacin()));
		model.put("finalSusOfloxacin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusOfloxacin()));
		model.put("finalSusMoxifloxacin", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusMoxifloxacin()));
		// This key is "finalOtherQuinolones", without "Sus", so a template must use this spelling.
		model.put("finalOtherQuinolones", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalOtherQuinolones()));
		model.put("finalSusCycloserine", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusCycloserine()));
		model.put("finalSusParaAminoSalicylicAcid", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusParaAminoSalicylicAcid()));
		
		model.put("finalSusOther1", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusOther1()));
		model.put("finalSusOther2", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusOther2()));
		model.put("finalSusOther1Specify", followup2.getFinalSusOther1Specify());
		model.put("finalSusOther2Specify", followup2.getFinalSusOther2Specify());
		// The 2b comments sit under their own key, apart from followUp2aComments above.
		model.put("followUp2bComments", followup2.getFollowUp2bComments());

			
		// The map is built fresh on each call, and some keys may hold null values where getters
		// returned null.
		return model;

	}
}
