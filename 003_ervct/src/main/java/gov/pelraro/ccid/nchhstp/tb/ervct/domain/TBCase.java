/*
 * Holds one tuberculosis case as a serializable bean: patient identity and demographics, reporting
 * locations, dates paired with accuracy codes, disease-site codes, audit fields, and links to a
 * TestResult, RiskProfile and two follow-up objects. Most members are plain accessors, but several
 * getters derive or mask what they return. Accuracy codes read as null when their date is null,
 * some text getters turn null into "", and getTbSiteOther reports a site whenever an anatomic code
 * is filled. getCalculatedVercrit combines the linked TestResult, RiskProfile and Followup2 with
 * the site fields to pick a verification code on every call, without storing it. calculateMmwrWkYr
 * writes mmwrWeek and mmwrYear only when it is called, so callers must run it after setting
 * dateCounted.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TBCASE.PrimaryKey details TBCase to / from TestResult and RiskProfile.
 * 
 */
public class TBCase implements Serializable {
  static final long serialVersionUID = 1238888L;
	public static final String CountStatus_CountAsTB = "PHC657";
	public static final String CountStatus_VerifiedInAnotherCountry = "PHC660";
	/**
	 * These codes are the only values getCalculatedVercrit can return, and the Suspect code is
	 * also the starting value of the vercrit field.
	 */
	public static final String CaseVerificationGroup_Suspect="415684004";
	public static final String CaseVerificationGroup_PosCulture="PHC97";
	public static final String CaseVerificationGroup_PosSmear="PHC98";
	public static final String CaseVerificationGroup_VerifiedByProvider="PHC165";
	public static final String CaseVerificationGroup_PosNAA="PHC653";
	public static final String CaseVerificationGroup_NotVerifiedCase="PHC162";
	public static final String CaseVerificationGroup_ClinicalDefinition="PHC654";
	/**
	 * Compared with livedOutsideUsa; any other value, including null, makes
	 * getLivedOutsideCountries return null.
	 */
	public static final String YesNoUnkGroup_Yes="Y";
	public static final String GeneralConditionStatusGroup_Dead="397709008";
	/**
	 * The pulmonary, pleural and intrathoracic literals are repeated inline in
	 * getCalculatedVercrit, where they are matched against tbSitePulmonary, tbSitePleura and
	 * tbSiteLymphaticIntrathoracic, so a change here does not reach that check.
	 */
	public static final String tbSite_Pulmonary="39607008";
	public static final String tbSite_Pleural="3120008";
	public static final String tbSite_LymphaticIntrathracic="281778006";
	public static final String tbSite_Laryngeal="110547006";
	public static final String tbSite_Meningeal="1231004";
	/**
	 * Same value getTbSiteOther returns when any anatomic site code is filled.
	 */
	public static final String tbSite_Checked="1";
	public static final String tbSite_Nose="45206002";
	public static final String tbSite_AccessorySinus="120228005";
	public static final String tbSite_Nasopharynx="71836000";
	public static final String tbSite_Trachea="44567001";
	/**
	 * isTbSitesBlankOrSiteNotStated looks for this code in tbSiteNotStated and in each of the
	 * three anatomic code fields.
	 */
	public static final String tbSite_NotStated="PHC5";
	public static final String SexGroup_MALE="M";
	public static final String SexGroup_FEMALE="F";
	private Long caseId;
	private String caseStatus;
	private String caseStatusName;
	private String address;
	private String city;
	private String cityName;
	/**
	 * Starts as "0" rather than null, so a new case reports "0" until setState is called.
	 */
	private String state="0";
	private String zip;
	private String patientAddress;
	private String firstName;
	private String lastName;
	private String middleNameInitial;
	private String nameSuffix;
	/**
	 * Starts as the Suspect code. getCalculatedVercrit never writes this field, so it changes only
	 * through setVercrit.
	 */
	private String vercrit="415684004";
	private String vercritName;
	private String initTreatmentCountry;
	private Integer mmwrWeek;
	private Integer mmwrYear;
	private Integer mmwrOverride;
	private Integer timsLegacyCase;
	private String timsRvctId;
	private String timsCilentId;
	private Integer caseWorker ;
	private String caseWorkerName;
	private Integer jurisdication;
	
	private Date dateNotified;
	private Date dateFirstNotified;
	private String resultStatus;
	private String recordStatus;
	private Date dateReported;
	private String dateReportedAccuracy;
	private Date dateSubmitted;
	private String dateSubmittedAccuracy;
	private String stateCaseNo;
	private String cityCaseNo;
	private String linkingStateCaseNo1;
	private String linkingStateCaseNoReason1;
	private String linkingStateCaseNo2;
	private  String linkingStateCaseNoReason2;
	private String rptState;
	private String rptCity;
	private String rptCityLimit;
	private String rptCounty;
	private String rptZip;
	private String rptZip4;
	private String countStatus;
	private String countStatusName;
	private String countedInAnotherCounty;
	private Date dateCounted;
	private String dateCountedAccuracy;
	private String prevTB;
	private String prevTBYear;
	private Date birthDate;
	private String birthDateAccuracy;
	private String birthSex;
	
	private String ethnicity;
	private String raceNative;
	private String raceAsian;
	private String raceBlack;
	private String racePacificIslander;
	private String raceWhite;
	private String raceUnknown;
	private String raceAsianSubgroups;
	private String racePacificIslanderSubgroups;
	private String usBorn;
	private String birthCountry;
	private Date arrivedUsDate;
	private String arrivedUsDateAccuracy;
	private String livedOutsideUsa;
	/**
	 * Starts as an empty, non-null set, but getLivedOutsideCountries still returns null for it
	 * until livedOutsideUsa is "Y" and the set holds at least one country.
	 */
	private Set<String> livedOutsideCountries=new HashSet<String>();
	private String guardian1Nationality;
	private String guardian2Nationality;
	private String lifeStatus;
	private Date dateOfDeath;
	private String dateOfDeathAccuracy;
	private String tbCausedDeath;

	
	// tb site of disease
	private String tbSitePulmonary;
	private String tbSitePleura;
	private String tbSiteLymphaticCervical;
	private String tbSiteLymphaticIntrathoracic;
	private String tbSiteLymphaticAxillary;
	private String tbSiteLymphaticOther;
	private String tbSiteLymphaticUnknown;
	private String tbSiteLaryngeal;
	private String tbSiteBoneJoint;
	private String tbSiteGenitourinary;
	private String tbSiteMeningeal;
	private String tbSitePeritoneal;
	private String tbSiteOther;
	private String tbSiteNotStated;
	private String tbSiteOtherAnaCode1;
	private String tbSiteOtherAnaCode2;
	private String tbSiteOtherAnaCode3;
	private String createUser;
	private String updateUser;
	private Date createDate;
	private Date updateDate;
	/**
	 * testResult, riskProfile and followup2 feed getCalculatedVercrit, which handles each being
	 * null. A null testResult gives Suspect, a null riskProfile rules out ClinicalDefinition, and
	 * a null followup2 skips the first check.
	 */
	private TestResult testResult;
	private RiskProfile riskProfile;
	
	// Followup Management Relationship
	private Followup1 followup1;
	private Followup2 followup2;
	/**
	 * A primitive, so it is false until set, never null.
	 */
	private boolean selectedforExport;

	public TBCase() {
		super();
	}
	
	/**
	 * Calculates the case verification code:
	 * 
	 * 415684004 Suspect
	 * PHC97 Positive Culture
	 * PHC98 Positive Smear
	 * PHC162 Not a verified Case
	 * PHC653 Positive NAA
	 * PHC654 Clinical definition
	 */
	public String getCalculatedVercrit(){
		// Also the result when the clinical branch is reached but neither of its inner conditions
		// assigns a value.
		String calculatedVercrit=CaseVerificationGroup_Suspect;
		// 10828004=Positive
		TestResult t=this.testResult;
		// Checked before any lab result, so a reason-stopped code of "PHC72" yields
		// NotVerifiedCase even when a culture is positive.
		if(this.followup2!=null && "PHC72".equals(this.followup2.getReasonTherapyStopped())){
			calculatedVercrit=CaseVerificationGroup_NotVerifiedCase;
			
		}else{
			if(t==null){
				calculatedVercrit=CaseVerificationGroup_Suspect;				
			}else{
				// Either positive culture is enough. Each literal is the receiver of equals, so
				// null test fields compare false and never throw.
				if (("10828004".equals(t.getSputumCulture()) || ("10828004".equals(t.getTissueCultureResult())))) {
					calculatedVercrit=CaseVerificationGroup_PosCulture;
				}else{
					// Reached only when neither culture is positive, so a positive culture
					// outranks a positive NAA.
					if ("10828004".equals(t.getNaaTestResult())) {
						calculatedVercrit=CaseVerificationGroup_PosNAA;
					}else{
						// A positive smear counts only if test2 and test3 also hold: both cultures
						// are 385660001 or UNK, and NAA is 385660001, UNK or 82334004. Example:
						// sputum smear "10828004", sputum culture "UNK", tissue culture null.
						// test2 is false because of the null, so evaluation moves on to the site
						// check.
						boolean test1=("10828004".equals(t.getSputumSmear()) || "10828004".equals(t.getTissueSmearResult()));
						boolean test2=(("385660001".equals(t.getSputumCulture())|| "UNK".equals(t.getSputumCulture())) 
								&& ("385660001".equals(t.getTissueCultureResult()) ||"UNK".equals(t.getTissueCultureResult())));
						boolean test3=("385660001".equals(t.getNaaTestResult()) || "UNK".equals(t.getNaaTestResult()) || "82334004".equals(t.getNaaTestResult()));
						if(test1&&test2&&test3){
							calculatedVercrit=CaseVerificationGroup_PosSmear;												
						}else if(this.isTbSitesBlankOrSiteNotStated()){
							calculatedVercrit=CaseVerificationGroup_Suspect;
						}else{
							// Both cultures must be one of 260385009, 385660001 or UNK. A null
							// culture fails this and lands on the Suspect assignment in the final
							// else.
							if((("260385009".equals(t.getSputumCulture())|| "385660001".equals(t.getSputumCulture())|| "UNK".equals(t.getSputumCulture())) &&
									("260385009".equals(t.getTissueCultureResult()) ||"385660001".equals(t.getTissueCultureResult()) ||"UNK".equals(t.getTissueCultureResult())))){
								// A null NAA is Suspect here. An NAA outside 260385009, 385660001
								// and 82334004, including UNK, also ends as Suspect in the inner
								// else.
								if(t.getNaaTestResult()==null){
									calculatedVercrit=CaseVerificationGroup_Suspect;
								}else{
									if("260385009".equals(t.getNaaTestResult()) || "385660001".equals(t.getNaaTestResult())||"82334004".equals(t.getNaaTestResult())){
										// If pulmonary, pleural or intrathoracic disease is
										// recorded and neither the chest X-ray nor the CT scan is
										// "A", the result is Suspect. Otherwise the skin-test and
										// regimen rule below decides.
										if(("39607008".equals(this.tbSitePulmonary) || "3120008".equals(this.tbSitePleura) || "281778006".equals(this.tbSiteLymphaticIntrathoracic)) &&
												!("A".equals(t.getChestXRay()) || "A".equals(t.getChestCtScan()))){
											calculatedVercrit=CaseVerificationGroup_Suspect;
										}else{
										// Example: cultures both "385660001", NAA "82334004",
										// tbSitePulmonary "39607008", chest X-ray "A", skin test
										// "10828004", and a risk profile reporting 2 initial
										// regimens. The result is ClinicalDefinition. With a count
										// of 1 it stays Suspect.
										if ("10828004".equals(t.getSkinTestResult()) || "10828004".equals(t.getIgraMtbResult())) {
											if(this.riskProfile!=null && (this.riskProfile.getNumOfYesInitialDrugRegimens())>=2){
												calculatedVercrit = CaseVerificationGroup_ClinicalDefinition;
											}
										}
									}
									}else{
										calculatedVercrit=CaseVerificationGroup_Suspect;
									}
								}
							}else {
								calculatedVercrit=CaseVerificationGroup_Suspect;
							}
						}	
					}
				}
			}
				
		}
		return calculatedVercrit;
	}
	/**
	 * Returns 16 entries in a fixed order, and each entry may be null or empty. tbSiteOther is not
	 * included, and inserting or reordering a getter shifts every later position.
	 */
	public String[] getDiseaseSites(){
		return new String[]{this.getTbSitePulmonary(),this.getTbSitePleura(),this.getTbSiteLymphaticCervical(),this.getTbSiteLymphaticIntrathoracic()
				,this.getTbSiteLymphaticAxillary(),this.getTbSiteLymphaticOther(),this.getTbSiteLymphaticUnknown(),this.getTbSiteLaryngeal(),this.getTbSiteBoneJoint()
				,this.getTbSiteGenitourinary(),this.getTbSiteMeningeal(),this.getTbSitePeritoneal(),this.getTbSiteNotStated()
				,this.getTbSiteOtherAnaCode1(),this.getTbSiteOtherAnaCode2(),this.getTbSiteOtherAnaCode3()};
		
		
	}
	/**
	 * True when tbSiteNotStated or any anatomic code equals tbSite_NotStated, or when every listed
	 * site getter is null or "". The check reads getTbSiteOther, which turns any filled anatomic
	 * code into "1". Example: only tbSitePleura set gives false, while tbSiteOtherAnaCode2 set to
	 * "PHC5" gives true even with pulmonary disease recorded.
	 */
	public boolean isTbSitesBlankOrSiteNotStated(){
		return tbSite_NotStated.equals(this.getTbSiteNotStated()) || tbSite_NotStated.equals(this.getTbSiteOtherAnaCode1()) ||
			   tbSite_NotStated.equals(this.getTbSiteOtherAnaCode2()) ||  tbSite_NotStated.equals(this.getTbSiteOtherAnaCode3())||!
			   ((this.getTbSitePulmonary()!=null && !"".equals(this.getTbSitePulmonary())) ||
					   (this.getTbSitePleura()!=null && !"".equals(this.getTbSitePleura())) ||
					   (this.getTbSiteLymphaticCervical()!=null && !"".equals(this.getTbSiteLymphaticCervical())) ||
					   (this.getTbSiteLymphaticIntrathoracic()!=null && !"".equals(this.getTbSiteLymphaticIntrathoracic())) ||
					   (this.getTbSiteLymphaticAxillary()!=null && !"".equals(this.getTbSiteLymphaticAxillary())) ||
					   (this.getTbSiteLymphaticOther()!=null && !"".equals(this.getTbSiteLymphaticOther())) ||
					   (this.getTbSiteLymphaticUnknown()!=null && !"".equals(this.getTbSiteLymphaticUnknown())) ||
					   (this.getTbSiteLaryngeal()!=null && !"".equals(this.getTbSiteLaryngeal())) ||
					   (this.getTbSiteBoneJoint()!=null && !"".equals(this.getTbSiteBoneJoint())) ||
					   (this.getTbSiteGenitourinary()!=null && !"".equals(this.getTbSiteGenitourinary())) ||
				       (this.getTbSiteMeningeal()!=null && !"".equals(this.getTbSiteMeningeal())) ||
				       (this.getTbSitePeritoneal()!=null && !"".equals(this.getTbSitePeritoneal())) ||
						(this.getTbSiteOther()!=null && !"".equals(this.getTbSiteOther())) ||
						(this.getTbSiteOtherAnaCode1()!=null && !"".equals(this.getTbSiteOtherAnaCode1())) ||
						(this.getTbSiteOtherAnaCode2()!=null && !"".equals(this.getTbSiteOtherAnaCode2())) ||
						(this.getTbSiteOtherAnaCode3()!=null && !"".equals(this.getTbSiteOtherAnaCode3()))  
						) ;
	}

	public Followup1 getFollowup1() {
		return followup1;
	}
	public void setFollowup1(Followup1 followup1) {
		this.followup1 = followup1;
	}
	public Followup2 getFollowup2() {
		return followup2;
	}
	public void setFollowup2(Followup2 followup2) {
		this.followup2 = followup2;
	}
	public RiskProfile getRiskProfile() {
		return riskProfile;
	}

	public void setRiskProfile(RiskProfile riskProfile) {
		this.riskProfile = riskProfile;
	}

	public TestResult getTestResult() {
		return testResult;
	}

	public void setTestResult(TestResult testResult) {
		this.testResult = testResult;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getArrivedUsDate() {
		return arrivedUsDate;
	}

	public void setArrivedUsDate(Date arrivedUsDate) {
		this.arrivedUsDate = arrivedUsDate;
	}

	public String getArrivedUsDateAccuracy() {
		// Returns null when the arrival date is null, whatever accuracy code was stored.
		return this.getArrivedUsDate()==null?null:arrivedUsDateAccuracy;
	}

	public void setArrivedUsDateAccuracy(String arrivedUsDateAccuracy) {
		this.arrivedUsDateAccuracy = arrivedUsDateAccuracy;
	}

	public String getBirthCountry() {
		return birthCountry;
	}

	public void setBirthCountry(String birthCountry) {
		this.birthCountry = birthCountry;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getBirthDateAccuracy() {
		// The stored accuracy code is kept but hidden while birthDate is null, and it reappears
		// once a date is set.
		if(this.getBirthDate()==null) return null;
		return birthDateAccuracy;
	}

	public void setBirthDateAccuracy(String birthDateAccuracy) {
		this.birthDateAccuracy = birthDateAccuracy;
	}

	public String getBirthSex() {
		return birthSex;
	}

	public void setBirthSex(String birthSex) {
		this.birthSex = birthSex;
	}

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCaseNo() {
		return cityCaseNo;
	}

	public void setCityCaseNo(String cityCaseNo) {
		this.cityCaseNo = cityCaseNo;
	}

	public String getCountedInAnotherCounty() {
		return countedInAnotherCounty;
	}

	public void setCountedInAnotherCounty(String countedInAnotherCounty) {
		this.countedInAnotherCounty = countedInAnotherCounty;
	}

	public String getCountStatus() {
		return countStatus;
	}

	public void setCountStatus(String countStatus) {
		this.countStatus = countStatus;
	}

	public Date getDateCounted() {
		return dateCounted;
	}

	public void setDateCounted(Date dateCounted) {
		this.dateCounted = dateCounted;
	}

	public String getDateCountedAccuracy() {
		// Masks the accuracy code while dateCounted is null, the same as the birth-date accessor.
		if(this.getDateCounted()==null) return null;
		return dateCountedAccuracy;
	}

	public void setDateCountedAccuracy(String dateCountedAccuracy) {
		this.dateCountedAccuracy = dateCountedAccuracy;
	}

	public Date getDateOfDeath() {
		return dateOfDeath;
	}

	public void setDateOfDeath(Date dateOfDeath) {
		this.dateOfDeath = dateOfDeath;
	}

	public String getDateOfDeathAccuracy() {
		// Masks the accuracy code while dateOfDeath is null.
		if(this.getDateOfDeath()==null) return null;
		return dateOfDeathAccuracy;
	}

	public void setDateOfDeathAccuracy(String dateOfDeathAccuracy) {
		this.dateOfDeathAccuracy = dateOfDeathAccuracy;
	}

	public Date getDateReported() {
		return dateReported;
	}

	public void setDateReported(Date dateReported) {
		this.dateReported = dateReported;
	}

	public String getDateReportedAccuracy() {
		return dateReportedAccuracy;
	}

	public void setDateReportedAccuracy(String dateReportedAccuracy) {
		this.dateReportedAccuracy = dateReportedAccuracy;
	}

	public Date getDateSubmitted() {
		return dateSubmitted;
	}

	public void setDateSubmitted(Date dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public String getDateSubmittedAccuracy() {
		// Reads the field directly rather than through getDateSubmitted, with the same effect: a
		// null date hides the accuracy code.
		if(dateSubmitted==null) return null ;
		return dateSubmittedAccuracy;
	}

	public void setDateSubmittedAccuracy(String dateSubmittedAccuracy) {
		this.dateSubmittedAccuracy = dateSubmittedAccuracy;
	}

	public String getEthnicity() {
		return ethnicity;
	}

	public void setEthnicity(String ethnicity) {
		this.ethnicity = ethnicity;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getGuardian1Nationality() {
		return guardian1Nationality;
	}

	public void setGuardian1Nationality(String guardian1Nationality) {
		this.guardian1Nationality = guardian1Nationality;
	}

	public String getGuardian2Nationality() {
		return guardian2Nationality;
	}

	public void setGuardian2Nationality(String guardian2Nationality) {
		this.guardian2Nationality = guardian2Nationality;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLifeStatus() {
		return lifeStatus;
	}

	public void setLifeStatus(String lifeStatus) {
		this.lifeStatus = lifeStatus;
	}

	public String getLinkingStateCaseNo1() {
		return linkingStateCaseNo1;
	}

	public void setLinkingStateCaseNo1(String linkingStateCaseNo1) {
		this.linkingStateCaseNo1 = linkingStateCaseNo1;
	}

	public String getLinkingStateCaseNo2() {
		return linkingStateCaseNo2;
	}

	public void setLinkingStateCaseNo2(String linkingStateCaseNo2) {
		this.linkingStateCaseNo2 = linkingStateCaseNo2;
	}

	public String getLinkingStateCaseNoReason2() {
		return linkingStateCaseNoReason2;
	}

	public void setLinkingStateCaseNoReason2(String linkingStateCaseNoReason2) {
		this.linkingStateCaseNoReason2 = linkingStateCaseNoReason2;
	}

	
	public String getLinkingStateCaseNoReason1() {
		return linkingStateCaseNoReason1;
	}

	public void setLinkingStateCaseNoReason1(String linkingStateCaseNoReason1) {
		this.linkingStateCaseNoReason1 = linkingStateCaseNoReason1;
	}
/**
 * return the livedOutsideCountries if lived outside USA = Yes and there is at least one country outside of USA
 */
	public Set<String> getLivedOutsideCountries() {
		// The inner if has no braces and no else, so the null return covers both failures. When
		// both checks pass, the stored set itself is returned, so changes a caller makes to it
		// change this case.
		if(YesNoUnkGroup_Yes.equals(this.getLivedOutsideUsa()))
		if(!CommonUtils.isNullOrEmpty(this.livedOutsideCountries)){
			return livedOutsideCountries;
		}
		return null;
	}

	public void setLivedOutsideCountries(Set<String> livedOutsideCountries) {
		this.livedOutsideCountries = livedOutsideCountries;
	}

	public String getLivedOutsideUsa() {
		return livedOutsideUsa;
	}

	public void setLivedOutsideUsa(String livedOutsideUsa) {
		this.livedOutsideUsa = livedOutsideUsa;
	}

	public String getMiddleNameInitial() {
		return middleNameInitial;
	}

	public void setMiddleNameInitial(String middleNameInitial) {
		this.middleNameInitial = middleNameInitial;
	}

	public String getNameSuffix() {
		return nameSuffix;
	}

	public void setNameSuffix(String nameSuffix) {
		this.nameSuffix = nameSuffix;
	}

	public String getPrevTB() {
		return prevTB;
	}

	public void setPrevTB(String prevTB) {
		this.prevTB = prevTB;
	}

	public String getPrevTBYear() {
		// Blank or whitespace-only years read as null. Other values are returned untrimmed.
		if(prevTBYear==null||prevTBYear.trim().length()==0) return null;
		return prevTBYear;
	}

	public void setPrevTBYear(String prevTBYear) {
		this.prevTBYear = prevTBYear;
	}

	public String getRaceAsian() {
		return raceAsian;
	}

	public void setRaceAsian(String raceAsian) {
		this.raceAsian = raceAsian;
	}

	public String getRaceAsianSubgroups() {
		return raceAsianSubgroups;
	}

	public void setRaceAsianSubgroups(String raceAsianSubgroups) {
		this.raceAsianSubgroups = raceAsianSubgroups;
	}

	public String getRaceBlack() {
		return raceBlack;
	}

	public void setRaceBlack(String raceBlack) {
		this.raceBlack = raceBlack;
	}

	public String getRaceNative() {
		return raceNative;
	}

	public void setRaceNative(String raceNative) {
		this.raceNative = raceNative;
	}

	public String getRacePacificIslander() {
		return racePacificIslander;
	}

	public void setRacePacificIslander(String racePacificIslander) {
		this.racePacificIslander = racePacificIslander;
	}

	public String getRacePacificIslanderSubgroups() {
		return racePacificIslanderSubgroups;
	}

	public void setRacePacificIslanderSubgroups(String racePacificIslanderSubgroups) {
		this.racePacificIslanderSubgroups = racePacificIslanderSubgroups;
	}

	public String getRaceUnknown() {
		return raceUnknown;
	}

	public void setRaceUnknown(String raceUnknown) {
		this.raceUnknown = raceUnknown;
	}

	public String getRaceWhite() {
		return raceWhite;
	}

	public void setRaceWhite(String raceWhite) {
		this.raceWhite = raceWhite;
	}

	public String getRptCity() {
		return rptCity;
	}

	public void setRptCity(String rptCity) {
		this.rptCity = rptCity;
	}

	public String getRptCityLimit() {
		return rptCityLimit;
	}

	public void setRptCityLimit(String rptCityLimit) {
		this.rptCityLimit = rptCityLimit;
	}

	public String getRptCounty() {
		return rptCounty;
	}

	public void setRptCounty(String rptCounty) {
		this.rptCounty = rptCounty;
	}

	public String getRptZip() {
		return rptZip;
	}

	public void setRptZip(String rptZip) {
		this.rptZip = rptZip;
	}

	public String getRptZip4() {
		return rptZip4;
	}

	public void setRptZip4(String rptZip4) {
		this.rptZip4 = rptZip4;
	}

	public String getStateCaseNo() {
		// Never returns null: an unset case number reads as "".
		if(stateCaseNo==null) return "" ;
		return stateCaseNo;
	}

	public void setStateCaseNo(String stateCaseNo) {
		this.stateCaseNo = stateCaseNo;
	}

	public String getTbCausedDeath() {
		return tbCausedDeath;
	}

	public void setTbCausedDeath(String tbCausedDeath) {
		this.tbCausedDeath = tbCausedDeath;
	}

	public String getTbSiteBoneJoint() {
		return tbSiteBoneJoint;
	}

	public void setTbSiteBoneJoint(String tbSiteBoneJoint) {
		this.tbSiteBoneJoint = tbSiteBoneJoint;
	}

	public String getTbSiteGenitourinary() {
		return tbSiteGenitourinary;
	}

	public void setTbSiteGenitourinary(String tbSiteGenitourinary) {
		this.tbSiteGenitourinary = tbSiteGenitourinary;
	}

	public String getTbSiteLaryngeal() {
		return tbSiteLaryngeal;
	}

	public void setTbSiteLaryngeal(String tbSiteLaryngeal) {
		this.tbSiteLaryngeal = tbSiteLaryngeal;
	}

	public String getTbSiteLymphaticAxillary() {
		return tbSiteLymphaticAxillary;
	}

	public void setTbSiteLymphaticAxillary(String tbSiteLymphaticAxillary) {
		this.tbSiteLymphaticAxillary = tbSiteLymphaticAxillary;
	}

	public String getTbSiteLymphaticCervical() {
		return tbSiteLymphaticCervical;
	}

	public void setTbSiteLymphaticCervical(String tbSiteLymphaticCervical) {
		this.tbSiteLymphaticCervical = tbSiteLymphaticCervical;
	}

	public String getTbSiteLymphaticIntrathoracic() {
		return tbSiteLymphaticIntrathoracic;
	}

	public void setTbSiteLymphaticIntrathoracic(String tbSiteLymphaticIntrathoracic) {
		this.tbSiteLymphaticIntrathoracic = tbSiteLymphaticIntrathoracic;
	}

	public String getTbSiteLymphaticOther() {
		return tbSiteLymphaticOther;
	}

	public void setTbSiteLymphaticOther(String tbSiteLymphaticOther) {
		this.tbSiteLymphaticOther = tbSiteLymphaticOther;
	}

	public String getTbSiteLymphaticUnknown() {
		return tbSiteLymphaticUnknown;
	}

	public void setTbSiteLymphaticUnknown(String tbSiteLymphaticUnknown) {
		this.tbSiteLymphaticUnknown = tbSiteLymphaticUnknown;
	}

	public String getTbSiteMeningeal() {
		return tbSiteMeningeal;
	}

	public void setTbSiteMeningeal(String tbSiteMeningeal) {
		this.tbSiteMeningeal = tbSiteMeningeal;
	}

	public String getTbSiteNotStated() {
		return tbSiteNotStated;
	}

	public void setTbSiteNotStated(String tbSiteNotStated) {
		this.tbSiteNotStated = tbSiteNotStated;
	}

	public String getTbSiteOther() {
		// Any anatomic code with nonzero length, even one holding only spaces, makes this return
		// "1" and hides the stored tbSiteOther value. The stored value is returned only when all
		// three codes are null or "".
		if((tbSiteOtherAnaCode1!=null&&tbSiteOtherAnaCode1.length()!=0) ||
		  (tbSiteOtherAnaCode2!=null&&tbSiteOtherAnaCode2.length()!=0) ||
		  (tbSiteOtherAnaCode3!=null&&tbSiteOtherAnaCode3.length()!=0)
				) return"1";
		return tbSiteOther;
	}

	public void setTbSiteOther(String tbSiteOther) {
		this.tbSiteOther = tbSiteOther;
	}

	public String getTbSiteOtherAnaCode1() {
		return tbSiteOtherAnaCode1;
	}

	public void setTbSiteOtherAnaCode1(String tbSiteOtherAnaCode1) {
		this.tbSiteOtherAnaCode1 = tbSiteOtherAnaCode1;
	}

	public String getTbSiteOtherAnaCode2() {
		return tbSiteOtherAnaCode2;
	}

	public void setTbSiteOtherAnaCode2(String tbSiteOtherAnaCode2) {
		this.tbSiteOtherAnaCode2 = tbSiteOtherAnaCode2;
	}

	public String getTbSiteOtherAnaCode3() {
		return tbSiteOtherAnaCode3;
	}

	public void setTbSiteOtherAnaCode3(String tbSiteOtherAnaCode3) {
		this.tbSiteOtherAnaCode3 = tbSiteOtherAnaCode3;
	}

	public String getTbSitePeritoneal() {
		return tbSitePeritoneal;
	}

	public void setTbSitePeritoneal(String tbSitePeritoneal) {
		this.tbSitePeritoneal = tbSitePeritoneal;
	}

	public String getTbSitePleura() {
		return tbSitePleura;
	}

	public void setTbSitePleura(String tbSitePleura) {
		this.tbSitePleura = tbSitePleura;
	}

	public String getTbSitePulmonary() {
		return tbSitePulmonary;
	}

	public void setTbSitePulmonary(String tbSitePulmonary) {
		this.tbSitePulmonary = tbSitePulmonary;
	}

	public String getTimsCilentId() {
		return timsCilentId;
	}

	public void setTimsCilentId(String timsCilentId) {
		this.timsCilentId = timsCilentId;
	}

	public Integer getTimsLegacyCase() {
		return timsLegacyCase;
	}

	public void setTimsLegacyCase(Integer timsLegacyCase) {
		this.timsLegacyCase = timsLegacyCase;
	}

	public String getTimsRvctId() {
		return timsRvctId;
	}

	public void setTimsRvctId(String timsRvctId) {
		this.timsRvctId = timsRvctId;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public Date getDateNotified() {
		return dateNotified;
	}

	public void setDateNotified(Date dateNotified) {
		this.dateNotified = dateNotified;
	}

	public Integer getCaseWorker() {
		return caseWorker;
	}

	public void setCaseWorker(Integer caseWorker) {
		this.caseWorker = caseWorker;
	}

	public Integer getJurisdication() {
		return jurisdication;
	}

	public void setJurisdication(Integer jurisdication) {
		this.jurisdication = jurisdication;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getInitTreatmentCountry() {
		return initTreatmentCountry;
	}

	public void setInitTreatmentCountry(String initTreatmentCountry) {
		this.initTreatmentCountry = initTreatmentCountry;
	}

	public String getVercrit() {
		return vercrit;
	}
	
	public String getCreateUser() {
		return createUser;
	}

	public void setVercrit(String vercrit) {
		this.vercrit = vercrit;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}


	public String getCountStatusName() {
		return countStatusName;
	}

	public void setCountStatusName(String countStatusName) {
		this.countStatusName = countStatusName;
	}


	public String getCaseStatus() {
		return caseStatus;
	}


	public void setCaseStatus(String caseStatus) {
		this.caseStatus = caseStatus;
	}


	public String getCaseStatusName() {
		// Null reads as "", so callers can concatenate the result without a null check.
		return this.caseStatusName==null?"":this.caseStatusName;
	}


	public void setCaseStatusName(String caseStatusName) {
		this.caseStatusName = caseStatusName;
	}
	
	public String getPatientName(){
		// Example: last name L, first name F and middle initial M give "L, F  M", with two spaces
		// before the initial. A null or empty last name drops the comma part, and a null first
		// name or initial is skipped. An empty initial still adds the two spaces.
		String patientName=(lastName==null||lastName.length()==0?"":lastName+", ");
		patientName=patientName+(firstName==null?"":firstName);
		patientName=patientName+(middleNameInitial==null?"":"  "+middleNameInitial);
				
			
		return patientName;
	}


	public String getCaseWorkerName() {
		// Null reads as "". The caseWorker id is not consulted.
		if(caseWorkerName==null) return "";
		return caseWorkerName;
	}


	public void setCaseWorkerName(String caseWorkerName) {
		this.caseWorkerName = caseWorkerName;
	}


	public String getVercritName() {
		// Null reads as "". This name is stored on its own and is not derived from vercrit or
		// getCalculatedVercrit.
		if(vercritName==null) return "";
		return vercritName;
	}


	public void setVercritName(String vercritName) {
		this.vercritName = vercritName;
	}


	public Integer getMmwrWeek() {
		return mmwrWeek;
	}


	public void setMmwrWeek(Integer mmwrWeek) {
		this.mmwrWeek = mmwrWeek;
	}


	public Integer getMmwrYear() {
		return mmwrYear;
	}


	public void setMmwrYear(Integer mmwrYear) {
		this.mmwrYear = mmwrYear;
	}
	/**
	 * Recomputes mmwrWeek and mmwrYear from dateCounted and overwrites both. A null dateCounted
	 * clears them to null. mmwrOverride is not read here.
	 */
	public void calculateMmwrWkYr(){
		if(this.dateCounted==null) {
			this.setMmwrYear(null);
			this.setMmwrWeek(null);
		}else{
			// Zero is never kept: every variable is assigned from the calendar before use.
			int mmwrwk=0,mmwryr=0,month=0;
			  // Calendar.getInstance uses the default time zone; MMWR weeks begin on Sunday,
			  // whatever the machine's locale.
			  Calendar c = Calendar.getInstance();
			  c.setFirstDayOfWeek(Calendar.SUNDAY);
			  // With Sunday as the first day and four minimal days, week 1 is the Sunday-start
			  // week holding at least four January days. So the last days of December can be week
			  // 1, and the first days of January can be week 52 or 53.
			  c.setMinimalDaysInFirstWeek(4);
			  c.setTime(dateCounted);
		      // WEEK_OF_YEAR follows the two settings above, so they must be applied before the
		      // calendar is read. setTime must also come first, or the current time would be used.
		      mmwrwk=c.get(Calendar.WEEK_OF_YEAR);
			  /* week 1 in December belongs to the next year, week 52/53 in January to the previous one */
			  mmwryr=c.get(Calendar.YEAR);
			  // Calendar.MONTH is zero-based, which is why the checks compare against
			  // Calendar.DECEMBER and Calendar.JANUARY rather than 12 and 1.
			  month=c.get(Calendar.MONTH);
			  // For example, a late-December date in week 1 of a calendar
			  // year 2000 date is stored with mmwrYear 2001.
			  if(mmwrwk==1 && month==Calendar.DECEMBER){
				  mmwryr++;
			  }
			  // An early-January date in week 52 or 53 is moved back a year,
			  // so a week 53 day in calendar year 2001 is stored with mmwrYear 2000.
			  if((mmwrwk==53 || mmwrwk==52) && month==Calendar.JANUARY){
				  mmwryr--;
				   }
		  
			  // The week is stored exactly as the calendar computed it. Only the year is adjusted
			  // at the boundaries.
			  this.setMmwrYear(mmwryr);
			  this.setMmwrWeek(mmwrwk);
		}
	}


	public Integer getMmwrOverride() {
		return mmwrOverride;
	}


	public void setMmwrOverride(Integer mmwrOverride) {
		this.mmwrOverride = mmwrOverride;
	}
	public String getCityName() {
		
		// A blank city code makes this "" even if a city name is stored. A non-blank code with no
		// name still returns null.
		if(city==null||city.trim().length()==0)return "" ;
		return cityName;
	}


	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public boolean isSelectedforExport() {
		return selectedforExport;
	}

	public void setSelectedforExport(boolean selectedforExport) {
		this.selectedforExport = selectedforExport;
	}
	public String getPatientAddress() {
		return patientAddress;
	}

	public void setPatientAddress(String patientAddress) {
		this.patientAddress = patientAddress;
	}
	public String getUsBorn() {
		return usBorn;
	}

	public void setUsBorn(String usBorn) {
		this.usBorn = usBorn;
	}



	public String getRptState() {
		return rptState;
	}

	public void setRptState(String rptState) {
		this.rptState = rptState;
	}

	public Date getDateFirstNotified() {
		return dateFirstNotified;
	}

	public void setDateFirstNotified(Date dateFirstNotified) {
		this.dateFirstNotified = dateFirstNotified;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

	public String getRecordStatus() {
		return recordStatus;
	}

	public void setRecordStatus(String recordStatus) {
		this.recordStatus = recordStatus;
	}


}
