package gov.pelraro.ccid.nchhstp.tb.ervct.messaging;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.ApplicationConfig;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.CityCode;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.PhinCode;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.StateCode;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.CommonCodeListService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.DateTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects every RVCT section into one flat map keyed by template variable name, for Velocity
 * rendering. The map lives as long as the instance and nothing here clears it. If the same
 * instance converts a second case, keys from the first case stay wherever the second does not
 * overwrite them.
 */
public class Hl7MessageModel
{

	/**
	 * Shared by all the convert methods. Each one writes into this same map and returns it, so
	 * their return values are the same object, not separate per-section maps.
	 */
	private Map<String, Object> model = new HashMap<String, Object>();

	private TBCase tbCase;
	private TestResult testResult;
	private RiskProfile riskProfile;
	private Followup1 followup1;
	private Followup2 followup2;

	public TBCase getTbCase()
	{
		return tbCase;
	}

	public void setTbCase(TBCase tbCase)
	{
		this.tbCase = tbCase;
	}

	public TestResult getTestResult()
	{
		return testResult;
	}

	public void setTestResult(TestResult testResult)
	{
		this.testResult = testResult;
	}

	public RiskProfile getRiskProfile()
	{
		return riskProfile;
	}

	public void setRiskProfile(RiskProfile riskProfile)
	{
		this.riskProfile = riskProfile;
	}

	public Followup1 getFollowup1()
	{
		return followup1;
	}

	public void setFollowup1(Followup1 followup1)
	{
		this.followup1 = followup1;
	}

	public Followup2 getFollowup2()
	{
		return followup2;
	}

	public void setFollowup2(Followup2 followup2)
	{
		this.followup2 = followup2;
	}

	/**
	 * Returns the live map, not a copy. Changes the caller makes show up in later conversions, and
	 * the reverse.
	 */
	public Map getModel()
	{
		return this.model;
	}

	/**
	 * Convert RVCT case pages to a hashmap for velocity engine processing.
	 * 
	 * @param cs
	 *            service providing the lookup lists used to resolve codes
	 * @return Map containing all RVCT pages
	 */
	public Map convertPagesToMap(CommonCodeListService cs)
	{
		// Utilize the date tool for all our datetime formatting needs
		model.put("dateTool", new DateTool());

		// Fill in the map with details
		convertMessageHeaderInfoToMap(cs);

		// The header step runs first and needs a non-null case, because it reads the case id and
		// state case number and writes dates and status back onto the case. Of the steps below,
		// page 1 skips a missing case, and the other sections substitute empty objects.
		convertRvctPage1ToMap(cs);
		convertRvctPage2ToMap(cs);
		convertRvctPage3ToMap(cs);
		convertFollowup1ToMap(cs);
		convertFollowup2ToMap(cs);

		return model;

	}

	/**
	 * Besides filling the header keys, this method writes back onto the case: the notification
	 * date, the first notification date on the first call, and the result status. Calling it twice
	 * for one case therefore reports a correction ("C") the second time, even if nothing else
	 * changed.
	 */
	public Map convertMessageHeaderInfoToMap(CommonCodeListService cs)
	{
		// The application config and its facility must be non-null, because every value below is
		// read from them.
		ApplicationConfig ac = cs.getApplicationConfig();
		model.put("appOid", ac.getApplicationOid());
		model.put("sendingFacility", ac.getFacility().getStateCode());
		model.put("sendingFacilityOid", ac.getFacility().getCodeSystemOid());

		// One timestamp is reused for the control id, the notified date and, on a first
		// notification, the first-notified date. All three therefore agree exactly.
		Date notificationDt = new Date();
		model.put("notificationDt", notificationDt);

		// not108MsgControlId is a concatenation of the internal Case Number, State Case Number, and HL7v3 timestamp.
		// MSH-10

		String not108MsgControlId = this.getTbCase().getCaseId() + this.getTbCase().getStateCaseNo()
				+ new DateTool().format("yyyyMMddHHmmssSSSZ", notificationDt);
		// The control id just built is the case id, then the state case number, then the
		// timestamp, with no separators between them. For case id 42 and state case number "XY7"
		// it starts "42XY7" and ends with the timestamp digits and zone offset from the pattern. A
		// null state case number is concatenated as the text "null".
		model.put("not108MsgControlId", not108MsgControlId);

		// MSH-11
		model.put("processingId", ac.getMode());
		// A fixed literal. Unlike processingId, it does not come from the configuration.
		model.put("processingMode", "Current");

		// Determine first vs. corrected notification
		this.getTbCase().setDateNotified(notificationDt);
		// A null first-notified date is the only sign of a first notification. Once it is set,
		// nothing here resets it, so every later call takes the correction or deletion branch.
		if (this.getTbCase().getDateFirstNotified() == null)
		{
			// first time notification here
			this.getTbCase().setDateFirstNotified(notificationDt);
			// "F" is produced only on the first call for a case. After that the status is always
			// "X" or "C".
			this.getTbCase().setResultStatus("F");
		}
		else
		{
			// if the case is deleted, then set the result status to X
			// else reset the resultStatus to "C" (for correction)
			if ("3".equals(this.getTbCase().getRecordStatus()))
			{
				// Record status "3" wins over a plain correction, but only after the case has been
				// notified once. A record with status "3" that was never notified still goes out
				// as "F".
				this.getTbCase().setResultStatus("X");
			}
			else
			{
				this.getTbCase().setResultStatus("C");
			}
		}
		// Read back from the case after the branch above, so these keys hold the values just
		// written.
		model.put("not103FirstNotificationDt", this.getTbCase().getDateFirstNotified());
		model.put("not106NotificationDt", this.getTbCase().getDateNotified());
		model.put("resultStatus", this.getTbCase().getResultStatus());

		// MSH-15 State of Reporting Jurisdiction
		StateCode stateCode = new StateCode();
		// An empty StateCode is stored first, so the key exists even when no state in the list
		// matches the facility.
		model.put("rptState", stateCode);
		// The service must return a non-null list here. The loop below reads its size directly.
		List stateGroup = cs.getStatesGroup();

		// A linear search in which the first state whose code equals the facility's state code
		// wins and ends the loop. The facility state code must be non-null, because equals is
		// called on it.
		for (int i = 0; i < stateGroup.size(); i++)
		{
			stateCode = (StateCode) stateGroup.get(i);
			if ((ac.getFacility().getStateCode()).equals(stateCode.getStateCode()))
			{
				model.put("rptState", stateCode);
				break;
			}
		}

		return model;
	}

	/**
	 * Convert RVCT page1 to the hashmap for velocity engine processing.
	 * 
	 * @param cs
	 *            service providing the lookup lists used to resolve codes
	 * @return Map containing the page1 elements
	 */
	public Map convertRvctPage1ToMap(CommonCodeListService cs)
	{
		// Converts the case held by this instance. The overload below accepts any case.
		return this.convertRvctPage1ToMap(tbCase, cs);
	}

	/**
	 * Convert RVCT page1 to the hashmap for velocity engine processing.
	 * 
	 * @param tbCase
	 *            case to convert
	 * @param cs
	 *            service providing the lookup lists used to resolve codes
	 * @return Map containing the page1 elements
	 */
	public Map convertRvctPage1ToMap(TBCase tbCase, CommonCodeListService cs)
	{
		// The code lists are fetched before the null check, so cs must be usable even when there
		// is no case. A list missing from the map comes back as null and is passed as is to
		// getPhinCode.
		Map CommonCodeList = cs.getCommonCodeList();
		List yesNoGroup = (List) CommonCodeList.get("YesNoGroup");
		List yesNoUnkGroup = (List) CommonCodeList.get("YesNoUnkGroup");
		List countStatusGroup = (List) CommonCodeList.get("CountStatusGroup");
		List linkingReasonGroup = (List) CommonCodeList.get("LinkingReasonGroup");
		List citiesGroup = (List) CommonCodeList.get("CitiesGroup");
		List countyGroup = (List) CommonCodeList.get("CountyGroup");
		List sexGroup = (List) CommonCodeList.get("SexGroup");
		List raceCategory = (List) CommonCodeList.get("RaceCategory");
		List ethnicGroup = (List) CommonCodeList.get("EthnicityGroup");
		List raceAsianSubgroups = (List) CommonCodeList.get("RaceAsianSubGroup");
		List racePacificIslanderSubGroup = (List) CommonCodeList.get("RacePacificIslanderSubGroup");
		List generalConditionStatusGroup = (List) CommonCodeList.get("GeneralConditionStatusGroup");
		List AdditionalTBDiseaseSitesGroup = (List) CommonCodeList.get("AdditionalTBDiseaseSitesGroup");
		List countries = (List) CommonCodeList.get("CountriesGroup");
		List caseVerificationGroup = (List) CommonCodeList.get("CaseVerificationGroup");

		// Unlike the other sections, a missing case is not replaced by an empty object. No page 1
		// keys are written, so any page 1 keys already in the map stay as they were.
		if (tbCase == null)
		{
			// nothing to convert without a case
			return model;
		}

		// ---------------------------------- PATIENT INFO ------------------------------------

		// internal CDC use only
		model.put("caseId", tbCase.getCaseId());

		// OBX-3 Patient Last Name
		// all uppercase
		if (tbCase.getLastName() != null)
			model.put("lastName", tbCase.getLastName().toUpperCase());
		else
			model.put("lastName", "");

		// OBX-3 Patient First Name
		// all uppercase
		if (tbCase.getFirstName() != null)
			model.put("firstName", tbCase.getFirstName().toUpperCase());
		else
			model.put("firstName", "");

		// OBX-3 Patient Middle initial
		// all uppercase
		if (tbCase.getMiddleNameInitial() != null)
			model.put("middleNameInitial", tbCase.getMiddleNameInitial().toUpperCase());
		else
			model.put("middleNameInitial", "");

		// OBX-3 Patient Address
		// all uppercase
		if (tbCase.getAddress() != null)
			model.put("patientAddress", tbCase.getAddress().toUpperCase());
		else
			model.put("patientAddress", "");

		// patient state code
		if (CommonUtils.isNullOrEmpty(tbCase.getState()))
			model.put("patientStateCode", "");
		else
			model.put("patientStateCode", tbCase.getState());

		// HL7 PHIN City Code
		model.put("patientCity", tbCase.getCity());
		// The raw city code and its resolved name go under separate keys. The name comes from the
		// service, not from the cities code list used for the reporting city.
		model.put("patientCityName", cs.getCityName(tbCase.getCity()));

		model.put("patientZip", tbCase.getZip());

		// ---------------------------------- REPORTING INFO ------------------------------------

		// OBX-3
		// Date Case Reported
		model.put("dateReported", tbCase.getDateReported());

		// OBX-3
		// Date Case Reported Accuracy
		model.put("dateReportedAccuracy", tbCase.getDateReportedAccuracy());

		model.put("dateSubmitted", tbCase.getDateSubmitted());

		// ---------------------------------- REPORTING AGENCY (STATE) ------------------------------------

		// OBX-15 State Case Number
		if (tbCase.getStateCaseNo() != null)
			model.put("stateCaseNo", tbCase.getStateCaseNo());
		else
			model.put("stateCaseNo", "");

		// OBX-15 City Case No
		if (tbCase.getCityCaseNo() != null)
			model.put("cityCaseNo", tbCase.getCityCaseNo());
		else
			model.put("cityCaseNo", "");

		// OBX-15 Linking State Case number 1 & 2
		if (tbCase.getLinkingStateCaseNo1() != null)
			model.put("linkingStateCaseNo1", tbCase.getLinkingStateCaseNo1());
		else
			model.put("linkingStateCaseNo1", "");

		if (tbCase.getLinkingStateCaseNo2() != null)
			model.put("linkingStateCaseNo2", tbCase.getLinkingStateCaseNo2());
		else
			model.put("linkingStateCaseNo2", "");

		// OBX-15 Inactive code - Linking State Case no Reason 1 & 2
		model.put("reasonCode1", CommonUtils.getPhinCode(linkingReasonGroup, tbCase.getLinkingStateCaseNoReason1()));
		// Both linking reasons use the same lookup list. An unset reason is passed to getPhinCode
		// unchanged.
		model.put("reasonCode2", CommonUtils.getPhinCode(linkingReasonGroup, tbCase.getLinkingStateCaseNoReason2()));

		// OBX-15 Reporting City for HL7 Messaging
		// HL7 PHIN Code, Local to CDC Zip to HL7 PHIN Code if City Code is local
		PhinCode rptCityCode = CommonUtils.getPhinCode(citiesGroup, tbCase.getRptCity());
		// rptCity and rptCityGnis start as the same PhinCode and localName starts empty. Only city
		// codes beginning with "A" change them below.
		model.put("rptCity", rptCityCode);
		model.put("localName", "");
		model.put("rptCityGnis", rptCityCode);

		// A leading "A" marks a local city code, which is reported two ways. localName carries the
		// local name as "L^name^Local". rptCityGnis is looked up again with the "A" removed.
		if (tbCase.getRptCity() != null && tbCase.getRptCity().startsWith("A"))
		{
			// Relies on the lookup of the "A" code having returned a PhinCode. A city named
			// "Springfield" gives "L^Springfield^Local".
			String cityNickName = "L^" + rptCityCode.getName() + "^Local";
			model.put("localName", cityNickName);
			// For example, "A12345" is looked up again as "12345".
			String gnisCity = tbCase.getRptCity().substring(1); // get rid of letter A in beginning
			model.put("rptCityGnis", CommonUtils.getPhinCode(citiesGroup, gnisCity));

			// For this local city, the value just set is replaced again. The reporting zip picks
			// one of two fixed city codes. Any other zip, including a null one, leaves an empty
			// CityCode.
			if (rptCityCode.getName().startsWith("East Windsor"))
			{
				if ("08520".equals(tbCase.getRptZip()))
					model.put("rptCityGnis", CommonUtils.getPhinCode(citiesGroup, "877111"));
				else if ("08512".equals(tbCase.getRptZip()))
					model.put("rptCityGnis", CommonUtils.getPhinCode(citiesGroup, "875704"));
				else
					model.put("rptCityGnis", new CityCode());
			}
		}

		// OBX-15 Within city limits (cross-field edit)
		model.put("rptCityLimit", CommonUtils.getPhinCode(yesNoUnkGroup, tbCase.getRptCityLimit()));

		// OBX-15 County (reporting or containing)
		if (tbCase.getRptCounty() != null)
		{
			// Written only when a county is set. With no county the key is absent rather than
			// empty, unlike most fields in this section.
			PhinCode rptCounty = CommonUtils.getPhinCode(countyGroup, tbCase.getRptCounty());
			model.put("rptCounty", rptCounty);
		}

		// Reporting Zip Code
		String rptZip = (tbCase.getRptZip() == null) ? "" : tbCase.getRptZip();
		// Zip and zip+4 go in as "" rather than null when missing, so both keys are always
		// present.
		model.put("rptZip", rptZip);

		String rptZip4 = (tbCase.getRptZip4() == null) ? "" : tbCase.getRptZip4();
		model.put("rptZip4", rptZip4);

		// ---------------------------------- COUNT INFO ------------------------------------

		// OBX-14 Count Status
		model.put("countStatus", CommonUtils.getPhinCode(countStatusGroup, tbCase.getCountStatus()));

		// OBX-14: TB Case Count : Country of initial therapy (if not US)
		model.put("initTreatmentCountry", CommonUtils.getPhinCode(countries, tbCase.getInitTreatmentCountry()));

		// OBX-3 Case Verification
		model.put("caseVerification", CommonUtils.getPhinCode(caseVerificationGroup, tbCase.getVercrit()));

		// OBX-14 Count Date
		model.put("dateCounted", tbCase.getDateCounted());

		// OBX-14 Count Date accuracy
		model.put("dateCountedAccuracy", tbCase.getDateCountedAccuracy());

		// OBX-14 MMWR Week
		if (tbCase.getMmwrWeek() == null)
			model.put("mmwrWeek", "");
		else
			model.put("mmwrWeek", tbCase.getMmwrWeek());

		// OBX-14 MMWR Year
		if (tbCase.getMmwrYear() == null)
			model.put("mmwrYear", "");
		else
			model.put("mmwrYear", tbCase.getMmwrYear());

		// OBX-14 Previous TB disease
		model.put("prevTB", CommonUtils.getPhinCode(yesNoUnkGroup, tbCase.getPrevTB()));

		// OBX-14 Previous TB disease year
		if (CommonUtils.isNullOrEmpty(tbCase.getPrevTBYear()))
			model.put("prevTBYear", "");
		else
			model.put("prevTBYear", tbCase.getPrevTBYear());

		tbCase.getMmwrWeek();
		tbCase.getMmwrYear();
		// ------------
		// OBX-3 Patient Demographics
		// ------------
		String birthDatePhin = (tbCase.getBirthDate() == null) ? "00000000" : new DateTool().fmt(
				tbCase.getBirthDateAccuracy(), tbCase.getBirthDate());
		// Eight zeros fill the field when there is no birth date. Otherwise DateTool.fmt formats
		// the date together with its recorded accuracy.
		model.put("birthDatePhin", birthDatePhin);
		model.put("birthDate", tbCase.getBirthDate());
		model.put("birthDateAccuracy", tbCase.getBirthDateAccuracy());
		model.put("birthSex", CommonUtils.getPhinCode(sexGroup, tbCase.getBirthSex()));
		model.put("ethnicity", CommonUtils.getPhinCode(ethnicGroup, tbCase.getEthnicity()));
		model.put("raceAsian", tbCase.getRaceAsian());
		model.put("raceBlack", tbCase.getRaceBlack());
		model.put("raceNative", tbCase.getRaceNative());
		model.put("racePacificIslander", tbCase.getRacePacificIslander());
		model.put("raceWhite", tbCase.getRaceWhite());
		model.put("raceAsianSubgroups", CommonUtils.getPhinCode(raceAsianSubgroups, tbCase.getRaceAsianSubgroups()));
		model.put("racePacificIslanderSubgroups",
				CommonUtils.getPhinCode(racePacificIslanderSubGroup, tbCase.getRacePacificIslanderSubgroups()));

		// PHIN race category
		List<PhinCode> races = new ArrayList<>();
		// Each race field holds a race category code, not a yes/no flag, and non-empty ones are
		// looked up in the race category list. The repetition order in the message is fixed by
		// these checks: Asian, Black, Native, Pacific Islander, White.
		if (!CommonUtils.isNullOrEmpty(tbCase.getRaceAsian()))
			races.add(CommonUtils.getPhinCode(raceCategory, tbCase.getRaceAsian()));
		if (!CommonUtils.isNullOrEmpty(tbCase.getRaceBlack()))
			races.add(CommonUtils.getPhinCode(raceCategory, tbCase.getRaceBlack()));
		if (!CommonUtils.isNullOrEmpty(tbCase.getRaceNative()))
			races.add(CommonUtils.getPhinCode(raceCategory, tbCase.getRaceNative()));
		if (!CommonUtils.isNullOrEmpty(tbCase.getRacePacificIslander()))
			races.add(CommonUtils.getPhinCode(raceCategory, tbCase.getRacePacificIslander()));
		if (!CommonUtils.isNullOrEmpty(tbCase.getRaceWhite()))
			races.add(CommonUtils.getPhinCode(raceCategory, tbCase.getRaceWhite()));

		if (races.size() > 0)
		{
			PhinCode r0 = races.get(0);
			// Repetitions are separated by "~" and the parts of each by "^", as
			// code^name^codeSystemOid. Two races give "c1^n1^o1~c2^n2^o2". With no race the key is
			// "".
			String raceCategories = r0.getCode() + "^" + r0.getName() + "^" + r0.getCodeSystemOid();
			for (int i = 1; i < races.size(); i++)
			{
				PhinCode ri = races.get(i);
				raceCategories += "~" + ri.getCode() + "^" + ri.getName() + "^" + ri.getCodeSystemOid();
			}
			model.put("raceCategory", raceCategories);
		}
		else
		{
			model.put("raceCategory", "");
		}

		// HL7 detailed asian races
		String detailedRacesAsian = null;
		// Built only when both the Asian category and a subgroup are present. Otherwise the key
		// holds null rather than "". The value is the category followed by the subgroup, as
		// "c^n^o~s^m^o2".
		if (!CommonUtils.isNullOrEmpty(tbCase.getRaceAsian())
				&& !CommonUtils.isNullOrEmpty(tbCase.getRaceAsianSubgroups()))
		{
			PhinCode asianCat = CommonUtils.getPhinCode(raceCategory, tbCase.getRaceAsian());
			PhinCode asianSub = CommonUtils.getPhinCode(raceAsianSubgroups, tbCase.getRaceAsianSubgroups());
			detailedRacesAsian = asianCat.getCode() + "^" + asianCat.getName() + "^" + asianCat.getCodeSystemOid()
					+ "~" + asianSub.getCode() + "^" + asianSub.getName() + "^" + asianSub.getCodeSystemOid();
		}
		model.put("detailedRacesAsian", detailedRacesAsian);

		// HL7 detailed pacific islander races
		String detailedRacesIslander = null;
		// Same rule as the Asian detail: the category and a subgroup must both be present,
		// otherwise the key is null.
		if (!CommonUtils.isNullOrEmpty(tbCase.getRacePacificIslander())
				&& !CommonUtils.isNullOrEmpty(tbCase.getRacePacificIslanderSubgroups()))
		{
			PhinCode islanderCat = CommonUtils.getPhinCode(raceCategory, tbCase.getRacePacificIslander());
			PhinCode islanderSub = CommonUtils.getPhinCode(racePacificIslanderSubGroup,
					tbCase.getRacePacificIslanderSubgroups());
			detailedRacesIslander = islanderCat.getCode() + "^" + islanderCat.getName() + "^"
					+ islanderCat.getCodeSystemOid() + "~" + islanderSub.getCode() + "^" + islanderSub.getName() + "^"
					+ islanderSub.getCodeSystemOid();
		}
		model.put("detailedRacesIslander", detailedRacesIslander);

		model.put("usBorn", CommonUtils.getPhinCode(yesNoGroup, tbCase.getUsBorn()));
		model.put("birthCountry", CommonUtils.getPhinCode(countries, tbCase.getBirthCountry()));
		model.put("arrivedUsDate", tbCase.getArrivedUsDate());
		model.put("arrivedUsDateAccuracy", tbCase.getArrivedUsDateAccuracy());
		model.put("livedOutsideUsa", CommonUtils.getPhinCode(yesNoUnkGroup, tbCase.getLivedOutsideUsa()));

		// HL7 details
		List<PhinCode> countriesLived = new ArrayList<>();
		// The PhinCode list is put only when the case has at least one country entry; otherwise
		// the key is not written at all. Entries must be Strings, because each is cast. Blank
		// entries are skipped.
		if (tbCase.getLivedOutsideCountries() != null && !tbCase.getLivedOutsideCountries().isEmpty())
		{
			Iterator it = tbCase.getLivedOutsideCountries().iterator();
			while (it.hasNext())
			{
				String id = (String) it.next();
				if (!CommonUtils.isNullOrEmpty(id))
					countriesLived.add(CommonUtils.getPhinCode(countries, id));
			}
			model.put("livedOutsideCountries", countriesLived);
		}

		// Starts as "" so the key is always written, and stays empty when no country resolved.
		// Countries appear in the iteration order of the case's collection.
		String livedOutsideCountriesHl7 = "";
		if (countriesLived.size() > 0)
		{
			for (int i = 0; i < countriesLived.size(); i++)
			{
				if (i > 0)
					livedOutsideCountriesHl7 += "~";
				PhinCode pc = countriesLived.get(i);
				livedOutsideCountriesHl7 += pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
			}
			model.put("livedOutsideCountriesHl7", livedOutsideCountriesHl7);
		}
		model.put("livedOutsideCountriesHl7", livedOutsideCountriesHl7);

		model.put("guardian1Nationality", CommonUtils.getPhinCode(countries, tbCase.getGuardian1Nationality()));
		model.put("guardian2Nationality", CommonUtils.getPhinCode(countries, tbCase.getGuardian2Nationality()));

		// Patient general condition
		model.put("lifeStatus", CommonUtils.getPhinCode(generalConditionStatusGroup, tbCase.getLifeStatus()));
		model.put("dateOfDeath", tbCase.getDateOfDeath());
		model.put("dateOfDeathAccuracy", tbCase.getDateOfDeathAccuracy());
		model.put("tbCausedDeath", CommonUtils.getPhinCode(yesNoUnkGroup, tbCase.getTbCausedDeath()));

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
		// if there's a value for tbSiteOtherAnaCodeX, then set tbSiteOther to 1
		int tbSiteOther = 0;
		// tbSiteOther is derived rather than read from the case. It is "1" when any of the three
		// other-site codes has at least one character, otherwise "0", and is put as a String. An
		// empty string counts as absent, but a single space counts as present.
		if ((tbCase.getTbSiteOtherAnaCode1() != null && tbCase.getTbSiteOtherAnaCode1().length() > 0)
				|| (tbCase.getTbSiteOtherAnaCode2() != null && tbCase.getTbSiteOtherAnaCode2().length() > 0)
				|| (tbCase.getTbSiteOtherAnaCode3() != null && tbCase.getTbSiteOtherAnaCode3().length() > 0))
		{
			tbSiteOther = 1;
		}
		model.put("tbSiteOther", String.valueOf(tbSiteOther));
		model.put("tbSiteNotStated", tbCase.getTbSiteNotStated());
		model.put("tbSiteOtherAnaCode1",
				CommonUtils.getPhinCode(AdditionalTBDiseaseSitesGroup, tbCase.getTbSiteOtherAnaCode1()));
		model.put("tbSiteOtherAnaCode2",
				CommonUtils.getPhinCode(AdditionalTBDiseaseSitesGroup, tbCase.getTbSiteOtherAnaCode2()));
		model.put("tbSiteOtherAnaCode3",
				CommonUtils.getPhinCode(AdditionalTBDiseaseSitesGroup, tbCase.getTbSiteOtherAnaCode3()));

		// HL7 detailed disease sites
		List<PhinCode> siteofDiseaseList = new ArrayList<>();
		// getDiseaseSites must not return null, since iterating a null collection throws. Blank
		// codes are skipped and the rest keep their order.
		for (String diseaseCode : tbCase.getDiseaseSites())
		{
			if (!CommonUtils.isNullOrEmpty(diseaseCode))
				siteofDiseaseList.add(CommonUtils.getPhinCode(AdditionalTBDiseaseSitesGroup, diseaseCode));
		}
		// Joined like the race categories. The key is "" when no site resolved.
		String siteofDisease = "";
		if (siteofDiseaseList.size() > 0)
		{
			for (int i = 0; i < siteofDiseaseList.size(); i++)
			{
				if (i > 0)
					siteofDisease += "~";
				PhinCode pc = siteofDiseaseList.get(i);
				siteofDisease += pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
			}
		}
		model.put("siteofDisease", siteofDisease);

		return model;
	}

	/**
	 * Convert RVCT page2 to the hashmap for velocity engine processing.
	 * 
	 * @param cs
	 *            service providing the lookup lists used to resolve codes
	 * @return Map containing the page2 elements
	 */
	public Map convertRvctPage2ToMap(CommonCodeListService cs)
	{
		// Converts the test result held by this instance, which may be null.
		return this.convertRvctPage2ToMap(testResult, cs);
	}

	/**
	 * Convert RVCT page2 to the hashmap for velocity engine processing.
	 * 
	 * @param testResult
	 *            test results of the case, may be null
	 * @param cs
	 *            service providing the lookup lists used to resolve codes
	 * @return Map containing the page2 elements
	 */
	public Map convertRvctPage2ToMap(TestResult testResult, CommonCodeListService cs)
	{

		Map commonCodeList = cs.getCommonCodeList();

		// A missing test result is replaced by an empty TestResult, so every page 2 key is still
		// written. The substitute is local: the testResult field of this instance stays null.
		if (testResult == null)
		{
			testResult = new TestResult();

			// if testResult is null it means that there are no test results associated with the case so
			// everything from here gets set to blank
		}
		List posNegNotDoneUnkGroup = (List) commonCodeList.get("PosNegNotDoneUnkGroup");
		List microscopicExamCultureSiteGroup = (List) commonCodeList.get("MicroscopicExamCultureSiteGroup");
		List yesNoUnkGroup = (List) commonCodeList.get("YesNoUnkGroup");
		List chestXRayResultGroup = (List) commonCodeList.get("ChestXRayResultGroup");
		List evaluationReasonGroup = (List) commonCodeList.get("EvaluationReasonGroup");
		List reportingLabTypeGroup = (List) commonCodeList.get("ReportingLabTypeGroup");
		List LabTestInterpretationGroup = (List) commonCodeList.get("LabTestInterpretationGroup");
		List microscopicExamType = (List) commonCodeList.get("MicroscopicExamType");
		List yesNoGroup = (List) commonCodeList.get("YesNoGroup");

		// OBX-3 Sputum Smear
		model.put("sputumSmear", CommonUtils.getPhinCode(posNegNotDoneUnkGroup, testResult.getSputumSmear()));

		// OBX-3 Sputum Smear Collected Date
		model.put("sputumSmearCollectedDate", testResult.getSputumSmearCollectedDate());

		// OBX-3 Sputum Smear Collected Date Accuracy
		model.put("sputumSmearCollectedDateAccuracy", testResult.getSputumSmearCollectedDateAccuracy());

		// OBX-3 Sputum Culture
		model.put("sputumCulture", CommonUtils.getPhinCode(posNegNotDoneUnkGroup, testResult.getSputumCulture()));

		// OBX-3 Sputum Culture Collected Date
		model.put("sputumCultureCollectedDate", testResult.getSputumCultureCollectedDate());

		// OBX-3 Sputum Culture Result Reported Date
		model.put("sputumCultureResultReportedDate", testResult.getSputumCultureResultReportedDate());

		// OBX-3 Sputum Culture Reporting Lab Type
		model.put("sputumReportingLabType",
				CommonUtils.getPhinCode(reportingLabTypeGroup, testResult.getSputumReportingLabType()));

		// OBX-3 Sputum Tissue Smear
		model.put("tissueSmearResult", CommonUtils.getPhinCode(posNegNotDoneUnkGroup, testResult.getTissueSmearResult()));

		// OBX-3 Tissue Smear Collect Date
		model.put("tissueSmearCollectDate", testResult.getTissueSmearCollectDate());

		// OBX-3 Tissue Smear Anatomic Code
		model.put("tissueSmearAnatomicCode",
				CommonUtils.getPhinCode(microscopicExamCultureSiteGroup, testResult.getTissueSmearAnatomicCode()));

		// HL7 microscopic exam type
		model.put("examSmear", testResult.getExamSmear());
		model.put("examPathCytology", testResult.getExamPathCytology());
		// At most two exam types, smear first, then pathology/cytology. They are joined with "~"
		// like the race categories.
		List<PhinCode> microscopicExamTypeList = new ArrayList<>();
		if (!CommonUtils.isNullOrEmpty(testResult.getExamSmear()))
			microscopicExamTypeList.add(CommonUtils.getPhinCode(microscopicExamType, testResult.getExamSmear()));
		if (!CommonUtils.isNullOrEmpty(testResult.getExamPathCytology()))
			microscopicExamTypeList
					.add(CommonUtils.getPhinCode(microscopicExamType, testResult.getExamPathCytology()));

		String microscopicExamTypeHl7 = "";
		// The key is "" when neither exam type is set.
		if (microscopicExamTypeList.size() > 0)
		{
			PhinCode pc = microscopicExamTypeList.get(0);
			microscopicExamTypeHl7 = pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
			if (microscopicExamTypeList.size() > 1)
			{
				pc = microscopicExamTypeList.get(1);
				microscopicExamTypeHl7 += "~" + pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
			}
			model.put("microscopicExamTypeHl7", microscopicExamTypeHl7);
		}
		else
		{
			model.put("microscopicExamTypeHl7", "");
		}

		// OBX-3 Tissue Culture Result
		model.put("tissueCultureResult",
				CommonUtils.getPhinCode(posNegNotDoneUnkGroup, testResult.getTissueCultureResult()));

		// OBX-3 Tissue Culture Collect Date
		model.put("tissueCultureCollectDate", testResult.getTissueCultureCollectDate());

		// OBX-3 Tissue Culture Report Date
		model.put("tissueCultureReportDate", testResult.getTissueCultureReportDate());

		// OBX-3 Tissue Culture Reporting Anatomic code
		model.put("tissueCultureAnatomicCode",
				CommonUtils.getPhinCode(microscopicExamCultureSiteGroup, testResult.getTissueCultureAnatomicCode()));

		// OBX-3 Tissue Culture Reporting Lab Type
		model.put("tissueCultureReportingLabType",
				CommonUtils.getPhinCode(reportingLabTypeGroup, testResult.getTissueCultureReportingLabType()));

		// OBX-3 Nucleic Acid Amplification Test (NAA/NAT) Result
		model.put("naaTestResult", CommonUtils.getPhinCode(LabTestInterpretationGroup, testResult.getNaaTestResult()));

		// OBX-3 Nucleic Acid Amplification Test (NAA/NAT) Collection Date
		model.put("naaCollectDate", testResult.getNaaCollectDate());

		// OBX-3 Nucleic Acid Amplification Test (NAA/NAT) Collection accuracy
		model.put("naaCollectDateAccuracy", testResult.getNaaCollectDateAccuracy());

		// HL7 only
		model.put("specimenTypeSputum", CommonUtils.getPhinCode(yesNoGroup, testResult.getSpecimenTypeSputum()));

		// OBX-3 Nucleic Acid Amplification Test (NAA/NAT) Specimen Anatomic Code
		model.put("specimenAnatomicCode",
				CommonUtils.getPhinCode(microscopicExamCultureSiteGroup, testResult.getSpecimenAnatomicCode()));

		// OBX-3 Nucleic Acid Amplification Test (NAA/NAT) Result Report Date
		model.put("naaResultReportDate", testResult.getNaaResultReportDate());

		// OBX-3 Nucleic Acid Amplification Test (NAA/NAT) Reporting Lab Type
		model.put("naaReportingLabType",
				CommonUtils.getPhinCode(reportingLabTypeGroup, testResult.getNaaReportingLabType()));

		// OBX-3 Chest X-ray
		model.put("chestXRay", CommonUtils.getPhinCode(chestXRayResultGroup, testResult.getChestXRay()));

		// OBX-3 Chest X-ray Cavity
		model.put("chestXRayAbnormalCavity",
				CommonUtils.getPhinCode(yesNoUnkGroup, testResult.getChestXRayAbnormalCavity()));

		// OBX-3 Chest X-ray Miliary
		model.put("chestXRayAbnormalMiliary",
				CommonUtils.getPhinCode(yesNoUnkGroup, testResult.getChestXRayAbnormalMiliary()));

		// OBX-3 Chest Computerized Tomographic (CT) Scan
		model.put("chestCtScan", CommonUtils.getPhinCode(chestXRayResultGroup, testResult.getChestCtScan()));

		// OBX-3 Chest CT Scan Cavity
		model.put("chestCtScanAbnormalCavity",
				CommonUtils.getPhinCode(yesNoUnkGroup, testResult.getChestCtScanAbnormalCavity()));

		// OBX-3 Chest CT Scan Miliary
		model.put("chestCtScanAbnormalMiliary",
				CommonUtils.getPhinCode(yesNoUnkGroup, testResult.getChestCtScanAbnormalMiliary()));

		// OBX-3 Skin Test (PPD) Result
		model.put("skinTestResult", CommonUtils.getPhinCode(posNegNotDoneUnkGroup, testResult.getSkinTestResult()));

		// OBX-3 Skin Test (PPD) Date Placed
		model.put("skinTestDate", testResult.getSkinTestDate());

		// OBX-3 Skin Test (PPD) Date Placed Accuracy
		model.put("Accuracy", testResult.getSkinTestDateAccuracy());

		// OBX-3 Skin Test (PPD) Induration, padded to two digits
		String induration;
		// Induration is padded to at least two characters: 5 gives "05", 12 stays "12", 123 stays
		// "123". Only a one-character value gets a leading zero.
		if (testResult.getInduration() != null)
		{
			induration = String.valueOf(testResult.getInduration());
			if (induration.length() == 1)
				induration = "0" + induration;
			model.put("induration", induration);
		}
		else
		{
			// A missing induration gives "", not "00".
			model.put("induration", "");
		}

		// OBX-3 Interferon Gamma Release Assay for M.tuberculosis (IGRA-MTB) Dropdown Box
		model.put("igraMtbResult", CommonUtils.getPhinCode(LabTestInterpretationGroup, testResult.getIgraMtbResult()));

		// OBX-3 IGRA-MTB Collected Date
		model.put("igraMtbCollectDate", testResult.getIgraMtbCollectDate());

		// OBX-3 IGRA-MTB Test Type
		if (testResult.getIgraMtbTestType() != null)
			model.put("igraMtbTestType", testResult.getIgraMtbTestType());
		else
			model.put("igraMtbTestType", "");

		// Reason for the evaluation of TB Infection
		model.put("evaluatedReason", CommonUtils.getPhinCode(evaluationReasonGroup, testResult.getEvaluatedReason()));

		return model;
	}

	/**
	 * Convert RVCT page3 to the hashmap for velocity engine processing.
	 * 
	 * @param cs
	 *            service providing the lookup lists used to resolve codes
	 * @return Map containing the page3 elements
	 */
	public Map convertRvctPage3ToMap(CommonCodeListService cs)
	{
		// Converts the risk profile held by this instance, which may be null.
		return this.convertRvctPage3ToMap(riskProfile, cs);
	}

	/**
	 * Convert RVCT page3 to the hashmap for velocity engine processing.
	 * 
	 * @param riskProfile
	 *            risk profile of the case, may be null
	 * @param cs
	 *            service providing the lookup lists used to resolve codes
	 * @return Map containing the page3 elements
	 */
	public Map convertRvctPage3ToMap(RiskProfile riskProfile, CommonCodeListService cs)
	{
		// A missing risk profile is replaced by an empty RiskProfile, local to this call, so every
		// page 3 key is still written.
		if (riskProfile == null)
		{
			riskProfile = new RiskProfile();

			// if riskProfile is null it means that there are not entries
			// associated with the case so everything from here gets set to blank

		}

		Map commonCodeList = cs.getCommonCodeList();
		List hivStatusQualitativeResultGroup = (List) commonCodeList.get("HIVStatusQualitativeResultGroup");
		List yesNoUnkGroup = (List) commonCodeList.get("YesNoUnkGroup");
		List longTermCareFacilityTypeGroup = (List) commonCodeList.get("LongTermCareFacilityTypeGroup");
		List occupationRiskCategoryGroup = (List) commonCodeList.get("OccupationRiskCategoryGroup");
		List correctionalFacilityTypeGroup = (List) commonCodeList.get("CorrectionalFacilityTypeGroup");
		List yesNoGroup = (List) commonCodeList.get("YesNoGroup");
		List immigrationStatusGroup = (List) commonCodeList.get("ImmigrationStatusGroup");
		List riskFactorsGroup = (List) commonCodeList.get("RiskFactors");

		if (riskProfile == null)
		{
			riskProfile = new RiskProfile();
		}

		// ------------------Risk Factor Box for risk and rx
		// OBX-3 HIV Status
		model.put("hivStatus",
				CommonUtils.getPhinCode(hivStatusQualitativeResultGroup, riskProfile.getHivStatus()));

		if (CommonUtils.isNullOrEmpty(riskProfile.getStateHivAidsPatientNumber()))
		{
			model.put("stateHivAidsPatientNumber", "");
		}
		else
		{
			model.put("stateHivAidsPatientNumber", riskProfile.getStateHivAidsPatientNumber());
		}

		if (CommonUtils.isNullOrEmpty(riskProfile.getCityHivAidsPatientNumber()))
		{
			model.put("cityHivAidsPatientNumber", "");
		}
		else
		{
			model.put("cityHivAidsPatientNumber", riskProfile.getCityHivAidsPatientNumber());
		}

		model.put("homeless", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getHomeless()));

		// panel Custody Risk Factor info
		// OBX-3 Correctional Facility Risk Factor
		model.put("correctionalFacilityResident",
				CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getCorrectionalFacilityResident()));

		// OBX-3 Type of Correctional Facility
		model.put("correctionalFacilityType",
				CommonUtils.getPhinCode(correctionalFacilityTypeGroup, riskProfile.getCorrectionalFacilityType()));

		// OBX-3 Detained in Correctional Facility for at least 24 hours in the last 60 days
		model.put("insCustody", CommonUtils.getPhinCode(yesNoGroup, riskProfile.getInsCustody()));

		// OBX-3 Long-Term Care Facility Risk Factor dropdown box
		model.put("longTermFacilityResident",
				CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getLongTermFacilityResident()));

		// OBX-3 Type of Long-Term Care Facility
		model.put("longTermFacilityType",
				CommonUtils.getPhinCode(longTermCareFacilityTypeGroup, riskProfile.getLongTermFacilityType()));

		// OBX-3 Occupation Risk Factor
		model.put("occupation", CommonUtils.getPhinCode(occupationRiskCategoryGroup, riskProfile.getOccupation()));

		// OBX-3 Substance Abuse: Injection Drug Use
		model.put("injDrugUse", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getInjDrugUse()));

		// OBX-3 Substance Abuse: Non Injection Drug Use
		model.put("nonInjDrugUse", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getNonInjDrugUse()));

		// OBX-3 Substance Abuse: Chronic Alcohol Use
		model.put("alcoholUse", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getAlcoholUse()));

		// OBX-3 Additional TB risk factors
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

		if (CommonUtils.isNullOrEmpty(riskProfile.getTbRiskOtherSpecify()))
		{
			model.put("tbRiskOtherSpecify", "");
		}
		else
		{
			model.put("tbRiskOtherSpecify", riskProfile.getTbRiskOtherSpecify());
		}

		// hl7 TB Risk Factors details
		List<PhinCode> additionalTbRiskFactorsList = new ArrayList<>();
		// The risk factor fields hold codes looked up in the RiskFactors list. The order of these
		// checks fixes the repetition order in the joined value.
		if (!CommonUtils.isNullOrEmpty(riskProfile.getTbRiskContactMDRTBPatient()))
			additionalTbRiskFactorsList.add(CommonUtils.getPhinCode(riskFactorsGroup,
					riskProfile.getTbRiskContactMDRTBPatient()));

		if (!CommonUtils.isNullOrEmpty(riskProfile.getTbRiskContactInfectiousTBPatient()))
			additionalTbRiskFactorsList.add(CommonUtils.getPhinCode(riskFactorsGroup,
					riskProfile.getTbRiskContactInfectiousTBPatient()));
		if (!CommonUtils.isNullOrEmpty(riskProfile.getTbRiskMissedContact()))
			additionalTbRiskFactorsList.add(CommonUtils.getPhinCode(riskFactorsGroup,
					riskProfile.getTbRiskMissedContact()));
		if (!CommonUtils.isNullOrEmpty(riskProfile.getTbRiskIncompleteLTBITherapy()))
			additionalTbRiskFactorsList.add(CommonUtils.getPhinCode(riskFactorsGroup,
					riskProfile.getTbRiskIncompleteLTBITherapy()));
		if (!CommonUtils.isNullOrEmpty(riskProfile.getTbRiskTNFAntagonistTherapy()))
			additionalTbRiskFactorsList.add(CommonUtils.getPhinCode(riskFactorsGroup,
					riskProfile.getTbRiskTNFAntagonistTherapy()));
		if (!CommonUtils.isNullOrEmpty(riskProfile.getTbRiskPostOrganTransplantation()))
			additionalTbRiskFactorsList.add(CommonUtils.getPhinCode(riskFactorsGroup,
					riskProfile.getTbRiskPostOrganTransplantation()));
		if (!CommonUtils.isNullOrEmpty(riskProfile.getTbRiskDiabetesMellitus()))
			additionalTbRiskFactorsList.add(CommonUtils.getPhinCode(riskFactorsGroup,
					riskProfile.getTbRiskDiabetesMellitus()));
		if (!CommonUtils.isNullOrEmpty(riskProfile.getTbRiskEndStageRenalDisease()))
			additionalTbRiskFactorsList.add(CommonUtils.getPhinCode(riskFactorsGroup,
					riskProfile.getTbRiskEndStageRenalDisease()));
		if (!CommonUtils.isNullOrEmpty(riskProfile.getTbRiskImmunosuppression()))
			additionalTbRiskFactorsList.add(CommonUtils.getPhinCode(riskFactorsGroup,
					riskProfile.getTbRiskImmunosuppression()));
		if (!CommonUtils.isNullOrEmpty(riskProfile.getTbRiskOther()))
			additionalTbRiskFactorsList.add(CommonUtils.getPhinCode(riskFactorsGroup, riskProfile.getTbRiskOther()));
		if (!CommonUtils.isNullOrEmpty(riskProfile.getTbRiskNone()))
			additionalTbRiskFactorsList.add(CommonUtils.getPhinCode(riskFactorsGroup, riskProfile.getTbRiskNone()));

		// Always written, and "" when no risk factor is set.
		String additionalTbRiskFactorsHl7 = "";
		if (additionalTbRiskFactorsList.size() > 0)
		{
			for (int i = 0; i < additionalTbRiskFactorsList.size(); i++)
			{
				if (i > 0)
					additionalTbRiskFactorsHl7 += "~";
				PhinCode pc = additionalTbRiskFactorsList.get(i);
				additionalTbRiskFactorsHl7 += pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
			}
		}
		model.put("additionalTbRiskFactorsHl7", additionalTbRiskFactorsHl7);

		model.put("immigrationNotApplicable", riskProfile.getImmigrationNotApplicable());
		model.put("immigrationStatus",
				CommonUtils.getPhinCode(immigrationStatusGroup, riskProfile.getImmigrationStatus()));
		// ================ Treatment Information Box
		// OBX-3 Treatment Start Date
		model.put("therapyStartDate", riskProfile.getTherapyStartDate());

		// OBX-3 Treatment Start Date Accuracy
		model.put("therapyStartDateDateAccuracy", riskProfile.getTherapyStartDateAccuracy());

		// OBX-3 Primary Drugs used for Treatment: drugs prescribed or ordered at the initiation of treatment
		model.put("idrIsoniazid", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrIsoniazid()));
		model.put("idrEthionamide", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrEthionamide()));
		model.put("idrMoxifloxacin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrMoxifloxacin()));
		model.put("idrRifampin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrRifampin()));
		model.put("idrAmikacin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrAmikacin()));
		model.put("idrCycloserine", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrCycloserine()));
		model.put("idrPyrazinamide", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrPyrazinamide()));
		model.put("idrKanamycin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrKanamycin()));
		model.put("idrParaAminoSalicylicAcid",
				CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrParaAminoSalicylicAcid()));
		model.put("idrEthambuto", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrEthambuto()));
		model.put("idrCapreomycin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrCapreomycin()));

		// OBX-3
		model.put("idrOther1", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrOther1()));

		// OBX-3
		model.put("idrStreptomycin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrStreptomycin()));

		// OBX-3
		model.put("idrCiprofloxacin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrCiprofloxacin()));

		// OBX-3
		model.put("idrOther2", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrOther2()));

		// OBX-3
		model.put("idrRifabutin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrRifabutin()));

		// OBX-3
		model.put("idrLevofloxacin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrLevofloxacin()));

		// OBX-3
		model.put("idrRifapentine", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrRifapentine()));

		// OBX-3
		model.put("idrOfloxacin", CommonUtils.getPhinCode(yesNoUnkGroup, riskProfile.getIdrOfloxacin()));

		// OBX-15 Inactive Code
		if (CommonUtils.isNullOrEmpty(riskProfile.getIdrOther1Specify()))
		{
			model.put("idrOther1Specify", "");
		}
		else
		{
			model.put("idrOther1Specify", riskProfile.getIdrOther1Specify());
		}
		// OBX-15 Inactive Code
		if (CommonUtils.isNullOrEmpty(riskProfile.getIdrOther2Specify()))
		{
			model.put("idrOther2Specify", "");
		}
		else
		{
			model.put("idrOther2Specify", riskProfile.getIdrOther2Specify());
		}
		// OBX-15 Comment from UI for Profile
		if (CommonUtils.isNullOrEmpty(riskProfile.getComments()))
		{
			model.put("riskProfilecomments", "");
		}
		else
		{
			model.put("riskProfilecomments", riskProfile.getComments());
		}
		return model;

	}

	/**
	 * Convert follow-up section 1 to the hashmap for velocity engine processing.
	 * 
	 * @param cs
	 *            service providing the lookup lists used to resolve codes
	 * @return Map containing the follow-up section 1 elements
	 */
	public Map convertFollowup1ToMap(CommonCodeListService cs)
	{
		// Converts the follow-up 1 held by this instance, which may be null.
		return this.convertFollowup1ToMap(followup1, cs);
	}

	/**
	 * Convert follow-up section 1 to the hashmap for velocity engine processing.
	 * 
	 * @param followup1
	 *            follow-up section 1 of the case, may be null
	 * @param cs
	 *            service providing the lookup lists used to resolve codes
	 * @return Map containing the follow-up section 1 elements
	 */
	public Map convertFollowup1ToMap(Followup1 followup1, CommonCodeListService cs)
	{
		// A missing follow-up 1 is replaced by an empty Followup1, local to this call, so every
		// follow-up 1 key is still written.
		if (followup1 == null)
		{
			followup1 = new Followup1();

			// if followup1 is null it means that there are not entries associated with the case so
			// everything from here gets set to blank

		}

		// The specimen keys below carry a followup1 prefix. Page 2 puts specimenTypeSputum and
		// specimenAnatomicCode from the same kinds of lists, and separate key names keep both
		// values in the shared map.
		Map commonCodeList = cs.getCommonCodeList();
		List yesNoUnkGroup = (List) commonCodeList.get("YesNoUnkGroup");
		List yesNoGroup = (List) commonCodeList.get("YesNoGroup");
		List microscopicExamCultureSiteGroup = (List) commonCodeList.get("MicroscopicExamCultureSiteGroup");
		List susceptibilityResultGroup = (List) commonCodeList.get("SusceptibilityResultGroup");

		// OBX-3 Was a isolate submitted for initial drug susceptibility testing?
		// isolate submitted initially
		model.put("isolateSubmitted", CommonUtils.getPhinCode(yesNoGroup, followup1.getIsolateSubmitted()));

		if (CommonUtils.isNullOrEmpty(followup1.getGenotypingAccessionNumber()))
		{
			model.put("genotypingAccessionNumber", "");
		}
		else
		{
			model.put("genotypingAccessionNumber", followup1.getGenotypingAccessionNumber());
		}

		// OBX-3 Susceptibility Testing Results: ISUS Test Result:
		model.put("isusTest", CommonUtils.getPhinCode(yesNoUnkGroup, followup1.getIsusTest()));

		// OBX-3 Susceptibility Testing Results: TB Case: Test Date:
		model.put("isusCollectDate", followup1.getIsusCollectDate());
		model.put("isusCollectDateAccuracy", followup1.getIsusCollectDateAccuracy());

		// OBX-3 Specimen type sputum
		model.put("followup1specimenTypeSputum", CommonUtils.getPhinCode(yesNoGroup, followup1.getSpecimenTypeSputum()));

		// OBX-3 HL7
		model.put("followup1specimenAnatomicCode",
				CommonUtils.getPhinCode(microscopicExamCultureSiteGroup, followup1.getSpecimenAnatomicCode()));

		// OBX-3 Initial Drug Susceptibility Test Result for Isoniazid
		model.put("idsrIsoniazid",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrIsoniazid()));

		// OBX-3 Initial Drug Susceptibility Test Result for Rifampin
		model.put("idsrRifampin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrRifampin()));

		// OBX-3 Initial Drug Susceptibility Test Result for Pyrazinamide
		model.put("idsrPyrazinamide",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrPyrazinamide()));

		// OBX-3 Initial Drug Susceptibility Test Result for Ethambutol
		model.put("idsrEthambuto",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrEthambuto()));

		// OBX-3 Initial Drug Susceptibility Test Result for Streptomycin
		model.put("idsrStreptomycin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrStreptomycin()));


		// OBX-3 Initial Drug Susceptibility Test Result for Rifabutin
		model.put("idsrRifabutin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrRifabutin()));

		// OBX-3 Initial Drug Susceptibility Test Result for Rifapentine

		model.put("idsrRifapentine",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrRifapentine()));

		// OBX-3 Initial Drug Susceptibility Test Result for Ethionamide
		model.put("idsrEthionamide",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrEthionamide()));

		// OBX-3 Initial Drug Susceptibility Test Result for Amikacin
		model.put("idsrAmikacin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrAmikacin()));



		// OBX-3 Initial Drug Susceptibility Test Result for Kanamycin
		model.put("idsrKanamycin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrKanamycin()));

		// OBX-3 Initial Drug Susceptibility Test Result for Capreomycin
		model.put("idsrCapreomycin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrCapreomycin()));

		// OBX-3 Initial Drug Susceptibility Test Result for Ciprofloxacin
		model.put("idsrCiprofloxacin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrCiprofloxacin()));

		// OBX-3 Initial Drug Susceptibility Test Result for Levofloxacin
		model.put("idsrLevofloxacin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrLevofloxacin()));


		// OBX-3 Initial Drug Susceptibility Test Result for Ofloxacin
		model.put("idsrOfloxacin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrOfloxacin()));

		// OBX-3 Initial Drug Susceptibility Test Result for Moxifloxacin
		model.put("idsrMoxifloxacin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrMoxifloxacin()));

		// OBX-3 Initial Drug Susceptibility Test Result for Other quinalones
		model.put("idsrOtherQuinolones",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrOtherQuinolones()));

		// OBX-3 Initial Drug Susceptibility Test Result for Cycloserine

		model.put("idsrCycloserine",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrCycloserine()));


		// OBX-3 Initial Drug Susceptibility Test Result for PAS
		model.put("idsrParaAminoSalicylicAcid",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrParaAminoSalicylicAcid()));

		// OBX-3 Inactive Code
		model.put("idsrOther1", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrOther1()));

		// OBX-3 Inactive Code
		model.put("idsrOther2", CommonUtils.getPhinCode(susceptibilityResultGroup, followup1.getIdsrOther2()));

		// OBX-15 Inactive Code
		if (CommonUtils.isNullOrEmpty(followup1.getIdsrOther1Specify()))
		{
			model.put("idsrOther1Specify", "");
		}
		else
		{
			model.put("idsrOther1Specify", followup1.getIdsrOther1Specify());
		}

		// OBX-15 Inactive Code
		if (CommonUtils.isNullOrEmpty(followup1.getIdsrOther2Specify()))
		{
			model.put("idsrOther2Specify", "");
		}
		else
		{
			model.put("idsrOther2Specify", followup1.getIdsrOther2Specify());
		}

		// OBX-15 Comment from UI for Follow up 1
		if (CommonUtils.isNullOrEmpty(followup1.getComments()))
		{
			model.put("followup1comments", "");
		}
		else
		{
			model.put("followup1comments", followup1.getComments());
		}

		return model;

	}

	/**
	 * Convert follow-up section 2 to the hashmap for velocity engine processing.
	 * 
	 * @param cs
	 *            service providing the lookup lists used to resolve codes
	 * @return Map containing the follow-up section 2 elements
	 */
	public Map convertFollowup2ToMap(CommonCodeListService cs)
	{
		// Converts the follow-up 2 held by this instance, which may be null.
		return this.convertFollowup2ToMap(followup2, cs);
	}

	/**
	 * Convert follow-up section 2 to the hashmap for velocity engine processing.
	 * 
	 * @param followup2
	 *            follow-up section 2 of the case, may be null
	 * @param cs
	 *            service providing the lookup lists used to resolve codes
	 * @return Map containing the follow-up section 2 elements
	 */
	public Map convertFollowup2ToMap(Followup2 followup2, CommonCodeListService cs)
	{
		// A missing follow-up 2 is replaced by an empty Followup2, local to this call, so every
		// follow-up 2 key is still written.
		if (followup2 == null)
		{
			followup2 = new Followup2();

			// if followup2 is null it means that there are not entries associated with the case so
			// everything from here gets set to blank

		}

		Map commonCodeList = cs.getCommonCodeList();
		List yesNoGroup = (List) commonCodeList.get("YesNoGroup");
		List yesNoUnkGroup = (List) commonCodeList.get("YesNoUnkGroup");
		List statesGroup = (List) commonCodeList.get("StatesGroup");
		List countriesGroup = (List) commonCodeList.get("CountriesGroup");
		List directlyObservedTherapyGroup = (List) commonCodeList.get("DirectlyObservedTherapyGroup");
		List reasonTherapyStoppedGroup = (List) commonCodeList.get("ReasonTherapyStoppedGroup");
		List microscopicExamCultureSiteGroup = (List) commonCodeList.get("MicroscopicExamCultureSiteGroup");
		List susceptibilityResultGroup = (List) commonCodeList.get("SusceptibilityResultGroup");
		List reasonTherapyStoppedIfPatientDiedGroup = (List) commonCodeList
				.get("ReasonTherapyStoppedIfPatientDiedGroup");
		List reasonTherapyExtendedGroup = (List) commonCodeList.get("ReasonTherapyExtendedGroup");
		List reasonNoDocSputumGroup = (List) commonCodeList.get("ReasonNoDocSputumGroup");
		List citiesGroup = (List) commonCodeList.get("CitiesGroup");
		List countyGroup = (List) commonCodeList.get("CountyGroup");
		List diseaseAcquiredJurisdiction = (List) commonCodeList.get("DiseaseAcquiredJurisdiction");
		List healthCarePracticeTypeGroup = (List) commonCodeList.get("HealthCarePracticeTypeGroup");

		// OBX-3 Sputum Culture Conversion Documented
		model.put("sputumCultConvDoc", CommonUtils.getPhinCode(yesNoUnkGroup, followup2.getSputumCultConvDoc()));

		// OBX-3 Date of First of Two Consecutive Negative Sputum Cultures
		model.put("sputumNegativeDate", followup2.getSputumNegativeDate());

		model.put("sputumNegativeDateAccuracy", followup2.getSputumNegativeDateAccuracy());

		// OBX-3 Reason for No Documented Sputum Culture Conversion
		model.put("noDocReason", CommonUtils.getPhinCode(reasonNoDocSputumGroup, followup2.getNoDocReason()));

		// OBX-3 Reason for No Documented Sputum Culture Conversion OTHER text
		if ((!CommonUtils.isNullOrEmpty(followup2.getNoDocReasonOtherSpecify()) && "OTH".equals(followup2
				.getNoDocReason())))
		{
			// The free text is sent only when the reason code is "OTH" and text is present. Text
			// entered with any other reason becomes "".
			model.put("noDocReasonOtherSpecify", followup2.getNoDocReasonOtherSpecify());
		}
		else
		{
			model.put("noDocReasonOtherSpecify", "");
		}

		// HL7 Yes or No if patient has moved
		model.put("patientMoved", CommonUtils.getPhinCode(yesNoGroup, followup2.getPatientMoved()));

		// HL7 Detailed concatenated disease acquired jurisdictions
		List<PhinCode> patientMovedList = new ArrayList<>();
		// The three move destinations are added in a fixed order: in-state, out-of-state,
		// out-of-USA. Each non-empty one is looked up in the disease-acquired jurisdiction list
		// and joined with "~".
		if (!CommonUtils.isNullOrEmpty(followup2.getPatientMovedInState()))
			patientMovedList.add(CommonUtils.getPhinCode(diseaseAcquiredJurisdiction,
					followup2.getPatientMovedInState()));
		if (!CommonUtils.isNullOrEmpty(followup2.getPatientMovedOutOfState()))
			patientMovedList.add(CommonUtils.getPhinCode(diseaseAcquiredJurisdiction,
					followup2.getPatientMovedOutOfState()));
		if (!CommonUtils.isNullOrEmpty(followup2.getPatientMovedOutOfUsa()))
			patientMovedList.add(CommonUtils.getPhinCode(diseaseAcquiredJurisdiction, followup2.getPatientMovedOutOfUsa()));

		// Always written, and "" when no destination is set.
		String tb280patientMovedHl7 = "";
		for (int i = 0; i < patientMovedList.size(); i++)
		{
			if (i > 0)
				tb280patientMovedHl7 += "~";
			PhinCode pc = patientMovedList.get(i);
			tb280patientMovedHl7 += pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
		}
		model.put("tb280patientMovedHl7", tb280patientMovedHl7);
		model.put("patientMovedInState",
				CommonUtils.getPhinCode(diseaseAcquiredJurisdiction, followup2.getPatientMovedInState()));

		// OBX-3 New Address where Patient Lives now (if he/she moved within this state) Part 1
		model.put("patientMovedInStateCity1", CommonUtils.getPhinCode(citiesGroup, followup2.getPatientMovedInStateCity1()));
		model.put("patientMovedInStateCounty1", CommonUtils.getPhinCode(countyGroup, followup2.getPatientMovedInStateCounty1()));

		// OBX-3 New Address where Patient Lives now (if he/she moved within this state) Part 2
		model.put("patientMovedInStateCity2", CommonUtils.getPhinCode(citiesGroup, followup2.getPatientMovedInStateCity2()));
		model.put("patientMovedInStateCounty2", CommonUtils.getPhinCode(countyGroup, followup2.getPatientMovedInStateCounty2()));

		// HL7
		List<PhinCode> InStateMoveCityList = new ArrayList<>();
		// Cities and counties are collected independently, each with at most two entries, entry 1
		// before entry 2. A county 2 with no county 1 still becomes the first county repetition.
		if (!CommonUtils.isNullOrEmpty(followup2.getPatientMovedInStateCity1()))
			InStateMoveCityList.add(CommonUtils.getPhinCode(citiesGroup, followup2.getPatientMovedInStateCity1()));
		if (!CommonUtils.isNullOrEmpty(followup2.getPatientMovedInStateCity2()))
			InStateMoveCityList.add(CommonUtils.getPhinCode(citiesGroup, followup2.getPatientMovedInStateCity2()));

		String InStateMoveCities = "";
		for (int i = 0; i < InStateMoveCityList.size(); i++)
		{
			if (i > 0)
				InStateMoveCities += "~";
			PhinCode pc = InStateMoveCityList.get(i);
			InStateMoveCities += pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
		}
		model.put("InStateMoveCitiesHl7", InStateMoveCities);

		List<PhinCode> InStateMoveCountyList = new ArrayList<>();
		if (!CommonUtils.isNullOrEmpty(followup2.getPatientMovedInStateCounty1()))
			InStateMoveCountyList.add(CommonUtils.getPhinCode(countyGroup, followup2.getPatientMovedInStateCounty1()));
		if (!CommonUtils.isNullOrEmpty(followup2.getPatientMovedInStateCounty2()))
			InStateMoveCountyList.add(CommonUtils.getPhinCode(countyGroup, followup2.getPatientMovedInStateCounty2()));

		String InStateMoveCounties = "";
		for (int i = 0; i < InStateMoveCountyList.size(); i++)
		{
			if (i > 0)
				InStateMoveCounties += "~";
			PhinCode pc = InStateMoveCountyList.get(i);
			InStateMoveCounties += pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
		}
		model.put("InStateMoveCountiesHl7", InStateMoveCounties);

		// OBX-3 Out of State
		model.put("patientMovedOutOfState",
				CommonUtils.getPhinCode(diseaseAcquiredJurisdiction, followup2.getPatientMovedOutOfState()));

		// OBX-3 Out of State Specify 1
		model.put("patientMovedOutOfStateSpecify1",
				CommonUtils.getPhinCode(statesGroup, followup2.getPatientMovedOutOfStateSpecify1()));

		// OBX-3 Out of State Specify 2
		model.put("patientMovedOutOfStateSpecify2",
				CommonUtils.getPhinCode(statesGroup, followup2.getPatientMovedOutOfStateSpecify2()));

		// Hl7 Multiple States
		List<PhinCode> patientMovedOutOfStateList = new ArrayList<>();
		// At most two states, specify1 first. Blank entries are skipped, and the key is "" when
		// both are blank.
		if (!CommonUtils.isNullOrEmpty(followup2.getPatientMovedOutOfStateSpecify1()))
			patientMovedOutOfStateList.add(CommonUtils.getPhinCode(statesGroup,
					followup2.getPatientMovedOutOfStateSpecify1()));
		if (!CommonUtils.isNullOrEmpty(followup2.getPatientMovedOutOfStateSpecify2()))
			patientMovedOutOfStateList.add(CommonUtils.getPhinCode(statesGroup,
					followup2.getPatientMovedOutOfStateSpecify2()));

		String PatientMovedOutOfStates = "";
		for (int i = 0; i < patientMovedOutOfStateList.size(); i++)
		{
			if (i > 0)
				PatientMovedOutOfStates += "~";
			PhinCode pc = patientMovedOutOfStateList.get(i);
			PatientMovedOutOfStates += pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
		}
		model.put("PatientMovedOutOfStatesHl7", PatientMovedOutOfStates);

		// OBX-3 Out of USA
		model.put("patientMovedOutOfUsa",
				CommonUtils.getPhinCode(diseaseAcquiredJurisdiction, followup2.getPatientMovedOutOfUsa()));

		// OBX-3 Out of USA Country 1
		model.put("patientMovedOutOfUsaSpecify1",
				CommonUtils.getPhinCode(countriesGroup, followup2.getPatientMovedOutOfUsaSpecify1()));

		// OBX-3 Out of USA Country 2
		model.put("patientMovedOutOfUsaSpecify2",
				CommonUtils.getPhinCode(countriesGroup, followup2.getPatientMovedOutOfUsaSpecify2()));

		// Hl7 multiple countries
		List<PhinCode> patientMovedOutOfUsaList = new ArrayList<>();
		// At most two countries, specify1 first, joined the same way. The key is "" when both are
		// blank.
		if (!CommonUtils.isNullOrEmpty(followup2.getPatientMovedOutOfUsaSpecify1()))
			patientMovedOutOfUsaList.add(CommonUtils.getPhinCode(countriesGroup,
					followup2.getPatientMovedOutOfUsaSpecify1()));
		if (!CommonUtils.isNullOrEmpty(followup2.getPatientMovedOutOfUsaSpecify2()))
			patientMovedOutOfUsaList.add(CommonUtils.getPhinCode(countriesGroup,
					followup2.getPatientMovedOutOfUsaSpecify2()));

		String PatientMovedOutOfUsaHl7 = "";
		for (int i = 0; i < patientMovedOutOfUsaList.size(); i++)
		{
			if (i > 0)
				PatientMovedOutOfUsaHl7 += "~";
			PhinCode pc = patientMovedOutOfUsaList.get(i);
			PatientMovedOutOfUsaHl7 += pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
		}
		model.put("PatientMovedOutOfUsaHl7", PatientMovedOutOfUsaHl7);

		// OBX-3 Transnational Treatment Referral
		model.put("transnationalReferral", CommonUtils.getPhinCode(yesNoGroup, followup2.getTransnationalReferral()));

		// OBX-15 Date TB Treatment Stopped
		model.put("dateTherapyStopped", followup2.getDateTherapyStopped());

		// OBX-15 Date TB Treatment Stopped Accuracy
		model.put("dateTherapyStoppedAccuracy", followup2.getDateTherapyStoppedAccuracy());

		// OBX-3 Reason TB Treatment Stopped
		model.put("reasonTherapyStopped",
				CommonUtils.getPhinCode(reasonTherapyStoppedGroup, followup2.getReasonTherapyStopped()));

		// OBX-3 Cause of Death (If Applicable)
		model.put("causeOfDeath",
				CommonUtils.getPhinCode(reasonTherapyStoppedIfPatientDiedGroup, followup2.getCauseOfDeath()));

		// OBX-3 Panel: Reasons for extension of treatment beyond 12 months

		// OBX-3 Rifampin Resistance
		model.put("rteRifampinResistance", followup2.getRteRifampinResistance());

		// OBX-3 Adverse Drug Reaction(s)
		model.put("rteAdverseDrugReaction", followup2.getRteAdverseDrugReaction());

		// OBX-3 Non-Adherence
		model.put("rteNonAdherence", followup2.getRteNonAdherence());

		// OBX-3 Treatment Failure
		model.put("rteFailure", followup2.getRteFailure());

		// OBX-3 Clinically Indicated Drug Level Monitoring
		model.put("rteClinicallyIndicated", followup2.getRteClinicallyIndicated());

		// OBX-3 Other
		model.put("rteOther", followup2.getRteOther());

		// OBX-3 Other - Specify text
		if (CommonUtils.isNullOrEmpty(followup2.getRteOtherSpecify()))
		{
			model.put("rteOtherSpecify", "");
		}
		else
		{
			model.put("rteOtherSpecify", followup2.getRteOtherSpecify());
		}

		// Each extension-reason field holds a code looked up in the extension-reason list. The
		// order is rifampin resistance, adverse reaction, non-adherence, failure, clinically
		// indicated, other.
		List<PhinCode> reasonTherapyExtendedList = new ArrayList<>();
		if (!CommonUtils.isNullOrEmpty(followup2.getRteRifampinResistance()))
			reasonTherapyExtendedList.add(CommonUtils.getPhinCode(reasonTherapyExtendedGroup,
					followup2.getRteRifampinResistance()));
		if (!CommonUtils.isNullOrEmpty(followup2.getRteAdverseDrugReaction()))
			reasonTherapyExtendedList.add(CommonUtils.getPhinCode(reasonTherapyExtendedGroup,
					followup2.getRteAdverseDrugReaction()));
		if (!CommonUtils.isNullOrEmpty(followup2.getRteNonAdherence()))
			reasonTherapyExtendedList.add(CommonUtils.getPhinCode(reasonTherapyExtendedGroup,
					followup2.getRteNonAdherence()));
		if (!CommonUtils.isNullOrEmpty(followup2.getRteFailure()))
			reasonTherapyExtendedList.add(CommonUtils.getPhinCode(reasonTherapyExtendedGroup,
					followup2.getRteFailure()));
		if (!CommonUtils.isNullOrEmpty(followup2.getRteClinicallyIndicated()))
			reasonTherapyExtendedList.add(CommonUtils.getPhinCode(reasonTherapyExtendedGroup,
					followup2.getRteClinicallyIndicated()));
		if (!CommonUtils.isNullOrEmpty(followup2.getRteOther()))
			reasonTherapyExtendedList
					.add(CommonUtils.getPhinCode(reasonTherapyExtendedGroup, followup2.getRteOther()));

		// Always written, and "" when no reason is set.
		String reasonTherapyExtendedHl7 = "";
		for (int i = 0; i < reasonTherapyExtendedList.size(); i++)
		{
			if (i > 0)
				reasonTherapyExtendedHl7 += "~";
			PhinCode pc = reasonTherapyExtendedList.get(i);
			reasonTherapyExtendedHl7 += pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
		}
		model.put("reasonTherapyExtendedHl7", reasonTherapyExtendedHl7);

		// OBX-3 Health Care Provider Practice Type: Local/State heath department

		model.put("typeOhcpLocalStateHealthDepartment", followup2.getTypeOhcpLocalStateHealthDepartment());

		// OBX-3 Health Care Provider Practice Type: IHS or other tribal facility or health department
		model.put("typeOhcpIhsTribalHD", followup2.getTypeOhcpIhsTribalHD());

		// OBX-3 Health Care Provider Practice Type: Inpatient care only
		model.put("typeOhcpInpatientCareOnly", followup2.getTypeOhcpInpatientCareOnly());

		// OBX-3 Health Care Provider Practice Type: Institutional or correctional facility
		model.put("typeOhcpInstitutionalCorrectional", followup2.getTypeOhcpInstitutionalCorrectional());

		// OBX-3 Health Care Provider Practice Type: Unknown or not collected
		model.put("typeOhcpUnknown", followup2.getTypeOhcpUnknown());

		// OBX-3 Health Care Provider Practice Type: Other
		model.put("typeOhcpOther", followup2.getTypeOhcpOther());

		// OBX-3 Health Care Provider Practice Type: Private
		model.put("typeOhcpPrivate", followup2.getTypeOhcpPrivate());

		// HL7 Multiple providers
		List<PhinCode> healthCareProviderTypeList = new ArrayList<>();
		// The repetition order comes from these checks, not from the order the single keys were
		// put above. Unknown and Private come before Institutional/Correctional and Other.
		if (!CommonUtils.isNullOrEmpty(followup2.getTypeOhcpLocalStateHealthDepartment()))
			healthCareProviderTypeList.add(CommonUtils.getPhinCode(healthCarePracticeTypeGroup,
					followup2.getTypeOhcpLocalStateHealthDepartment()));
		if (!CommonUtils.isNullOrEmpty(followup2.getTypeOhcpIhsTribalHD()))
			healthCareProviderTypeList.add(CommonUtils.getPhinCode(healthCarePracticeTypeGroup,
					followup2.getTypeOhcpIhsTribalHD()));
		if (!CommonUtils.isNullOrEmpty(followup2.getTypeOhcpInpatientCareOnly()))
			healthCareProviderTypeList.add(CommonUtils.getPhinCode(healthCarePracticeTypeGroup,
					followup2.getTypeOhcpInpatientCareOnly()));
		if (!CommonUtils.isNullOrEmpty(followup2.getTypeOhcpUnknown()))
			healthCareProviderTypeList.add(CommonUtils.getPhinCode(healthCarePracticeTypeGroup,
					followup2.getTypeOhcpUnknown()));
		if (!CommonUtils.isNullOrEmpty(followup2.getTypeOhcpPrivate()))
			healthCareProviderTypeList.add(CommonUtils.getPhinCode(healthCarePracticeTypeGroup,
					followup2.getTypeOhcpPrivate()));
		if (!CommonUtils.isNullOrEmpty(followup2.getTypeOhcpInstitutionalCorrectional()))
			healthCareProviderTypeList.add(CommonUtils.getPhinCode(healthCarePracticeTypeGroup,
					followup2.getTypeOhcpInstitutionalCorrectional()));
		if (!CommonUtils.isNullOrEmpty(followup2.getTypeOhcpOther()))
			healthCareProviderTypeList
					.add(CommonUtils.getPhinCode(healthCarePracticeTypeGroup, followup2.getTypeOhcpOther()));

		// Always written, and "" when no practice type is set.
		String healthCareProviderTypeHl7 = "";
		for (int i = 0; i < healthCareProviderTypeList.size(); i++)
		{
			if (i > 0)
				healthCareProviderTypeHl7 += "~";
			PhinCode pc = healthCareProviderTypeList.get(i);
			healthCareProviderTypeHl7 += pc.getCode() + "^" + pc.getName() + "^" + pc.getCodeSystemOid();
		}
		model.put("healthCareProviderTypeHl7", healthCareProviderTypeHl7);

		// OBX-3/15 (web) "...Plan of care, reasons for decision to stop therapy, or other explanation..."
		model.put("followUp2aComments", followup2.getFollowUp2aComments());

		// OBX-3 Directly Observed Therapy
		model.put("directlyObservedTherapy",
				CommonUtils.getPhinCode(directlyObservedTherapyGroup, followup2.getDirectlyObservedTherapy()));

		// OBX-3 Weeks of Directly Observed Therapy, padded to three digits
		if (followup2.getWeeksOfDot() != null)
		{
			// Weeks of DOT are padded to at least three characters: 7 gives "007", 42 gives "042",
			// 120 stays "120", 1000 stays "1000". The two checks run in sequence. Once the first
			// has padded a single digit the length is 3, so the second adds no further zero.
			String weeksOfDot = String.valueOf(followup2.getWeeksOfDot());
			if (weeksOfDot.length() == 1)
				weeksOfDot = "00" + weeksOfDot;
			if (weeksOfDot.length() == 2)
				weeksOfDot = "0" + weeksOfDot;

			model.put("weeksOfDot", weeksOfDot);
		}
		else
		{
			// A missing value gives "", not "000".
			model.put("weeksOfDot", "");
		}

		// OBX-3 Susceptibility Testing Results: Final SUS Test Result
		model.put("finalSusTest", CommonUtils.getPhinCode(yesNoUnkGroup, followup2.getFinalSusTest()));

		// OBX-3 Susceptibility Testing Results: Final SUS Test Date
		model.put("finalSusCollectDate", followup2.getFinalSusCollectDate());

		model.put("finalSusCollectDateAccuracy", followup2.getFinalSusCollectDateAccuracy());

		// HL7
		model.put("finalSusSpecimenTypeSputum", CommonUtils.getPhinCode(yesNoGroup, followup2.getFinalSusSpecimenTypeSputum()));

		// HL7
		model.put("finalSusSpecimenAnatomicCode",
				CommonUtils.getPhinCode(microscopicExamCultureSiteGroup, followup2.getFinalSusSpecimenAnatomicCode()));

		// OBX-3 Final Drug Susceptibility Test Result for Isoniazid
		model.put("finalSusIsoniazid",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusIsoniazid()));

		// OBX-3 Final Drug Susceptibility Test Result for Rifampin
		model.put("finalSusRifampin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusRifampin()));

		// OBX-3 Final Drug Susceptibility Test Result for Pyrazinamide
		model.put("finalSusPyrazinamide",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusPyrazinamide()));

		// OBX-3 Final Drug Susceptibility Test Result for Ethambutol
		model.put("finalSusEthambutol",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusEthambutol()));

		// OBX-3 Final Drug Susceptibility Test Result for Streptomycin
		model.put("finalSusStreptomycin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusStreptomycin()));

		// OBX-3 Final Drug Susceptibility Test Result for Rifabutin
		model.put("finalSusRifabutin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusRifabutin()));

		// OBX-3 Final Drug Susceptibility Test Result for Rifapentine
		model.put("finalSusRifapentine",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusRifapentine()));

		// OBX-3 Final Drug Susceptibility Test Result for Ethionamide
		model.put("finalSusEthionamide",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusEthionamide()));

		// OBX-3 Final Drug Susceptibility Test Result for Amikacin
		model.put("finalSusAmikacin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusAmikacin()));

		// OBX-3 Final Drug Susceptibility Test Result for Kanamycin
		model.put("finalSusKanamycin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusKanamycin()));

		// OBX-3 Final Drug Susceptibility Test Result for Capreomycin
		model.put("finalSusCapreomycin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusCapreomycin()));

		// OBX-3 Final Drug Susceptibility Test Result for Ciprofloxacin
		model.put("finalSusCiprofloxacin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusCiprofloxacin()));

		// OBX-3 Final Drug Susceptibility Test Result for Levofloxacin
		model.put("finalSusLevofloxacin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusLevofloxacin()));

		// OBX-3 Final Drug Susceptibility Test Result for Ofloxacin
		model.put("finalSusOfloxacin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusOfloxacin()));

		// OBX-3 Final Drug Susceptibility Test Result for Moxifloxacin
		model.put("finalSusMoxifloxacin",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusMoxifloxacin()));

		// OBX-3 Final Drug Susceptibility Test Result for Other quinalones
		model.put("finalOtherQuinolones",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalOtherQuinolones()));

		// OBX-3 Final Drug Susceptibility Test Result for Cycloserine
		model.put("finalSusCycloserine",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusCycloserine()));

		// OBX-3 Final Drug Susceptibility Test Result for ParaAminoSalicylicAcid
		model.put("finalSusParaAminoSalicylicAcid",
				CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusParaAminoSalicylicAcid()));

		// OBX-3 Inactive Code
		model.put("finalSusOther1", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusOther1()));

		// OBX-3 Inactive Code
		model.put("finalSusOther2", CommonUtils.getPhinCode(susceptibilityResultGroup, followup2.getFinalSusOther2()));

		// OBX-15 Inactive Code
		if (CommonUtils.isNullOrEmpty(followup2.getFinalSusOther1Specify()))
		{
			model.put("finalSusOther1Specify", "");
		}
		else
		{
			model.put("finalSusOther1Specify", followup2.getFinalSusOther1Specify());
		}

		// OBX-15 Inactive Code
		if (CommonUtils.isNullOrEmpty(followup2.getFinalSusOther2Specify()))
		{
			model.put("finalSusOther2Specify", "");
		}
		else
		{
			model.put("finalSusOther2Specify", followup2.getFinalSusOther2Specify());
		}


		// OBX-15 Comment from UI for Follow up 2B
		if (CommonUtils.isNullOrEmpty(followup2.getFollowUp2bComments()))
		{
			model.put("followUp2bComments", "");
		}
		else
		{
			model.put("followUp2bComments", followup2.getFollowUp2bComments());
		}

		return model;

	}

}
