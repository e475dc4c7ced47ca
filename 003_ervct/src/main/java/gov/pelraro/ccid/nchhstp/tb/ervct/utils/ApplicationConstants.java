/*
 * Holds shared constants: a day length in milliseconds, name strings, six tab identifiers, four
 * record-status codes and value-set group names. It also holds two mutable anatomic-code lists
 * that static initializers fill when the class loads. CommonUtils reads these two lists to split
 * anatomic codes by sex, excluding from each result the codes found in the opposite list. Nothing
 * checks that callers use these values, so any literal written elsewhere must match exactly.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.utils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationConstants {

  /**
   * 24 h × 60 min × 60 s × 1000 ms = 86,400,000. Because the field is long, an expression such as
   * days * MILLISECS_PER_DAY is computed in long. In int it would overflow past about 24.8 days,
   * since 2,147,483,647 / 86,400,000 ≈ 24.8.
   */
  public final static long MILLISECS_PER_DAY = 86400000;
  public static final String USER_PROFILE = "userProfile";
  public static final String USER_SECURITY = "userSecurity";
  public static final String APPLICATION_CONFIG = "applicationConfig";
  /**
   * The six tab identifiers run from "tab1" to "tab6": three record pages, two follow-ups and
   * count verification. Anything that selects a tab by string must use these exact values.
   */
  public static final String RVCT_PAGE1 = "tab1";
  public static final String RVCT_PAGE2 = "tab2";
  public static final String RVCT_PAGE3 = "tab3";
  public static final String FOLLOWUP_1 = "tab4";
  public static final String FOLLOWUP_2 = "tab5";
  public static final String COUNT_VERIFICATION = "tab6";
  public static final String SELECTED_TAB = "selectedtab";
  /**
   * Record status codes are the single-digit strings "1" to "4" and are compared as strings, so
   * "01" does not equal RECORDSTATUS_DELETED.
   */
  public static final String RECORDSTATUS_DELETED = "1";
  public static final String RECORDSTATUS_NOTIFIED = "2";
  public static final String RECORDSTATUS_PENDINGDELETE = "3";
  public static final String RECORDSTATUS_PENDINGNOTIFICATION = "4";
  // Phin Value sets
  public static final String ETHNIC_GROUP = "EthnicGroup";
  public static final String SEX_GROUP = "SexGroup";
  public static final String YES_NO_UNK_GROUP = "YesNoUnkGroup";
  public static final String GENERAL_CONDITION_STATUS_GROUP = "GeneralConditionStatusGroup";
  public static final String COUNTRIES_GROUP = "CountriesGroup";
  public static final String POS_NEG_NOTDONE_UNK_GROUP = "PosNegNotDoneUnkGroup";
  public static final String MICRO_EXAM_CUL_SITE_GROUP = "MicroscopicExamCultureSiteGroup";
  public static final String ABNORMAL_CHEST_XRAY_GROUP = "AbnormalChestXRayFindingGroup";
  public static final String CHEST_XRAY_RESULT_GROUP = "ChestXRayResultGroup";
  public static final String HIVStatusQualitativeResultGroup = "HIVStatusQualitativeResultGroup";
  public static final String LongTermCareFacilityTypeGroup = "LongTermCareFacilityTypeGroup";
  public static final String CorrectionalFacilityTypeGroup = "CorrectionalFacilityTypeGroup";
  /**
   * This value starts with a lowercase letter ("yesNoGroup"), unlike most group names here, so a
   * lookup by the literal string must use this casing.
   */
  public static final String YES_No_GROUP = "yesNoGroup";
  public static final String OccupationRiskCategoryGroup = "OccupationRiskCategoryGroup";
  public static final String SusceptibilityResultGroup = "SusceptibilityResultGroup";
  public static final String STATES_GROUP = "StatesGroup";
  public static final String ReasonTherapyStoppedGroup = "ReasonTherapyStoppedGroup";
  public static final String HealthCarePracticeTypeGroup = "HealthCarePracticeTypeGroup";
  public static final String DirectlyObservedTherapyGroup = "DirectlyObservedTherapyGroup";
  public static final String CaseInvestigationStatusGroup = "CaseInvestigationStatusGroup";
  public static final String CaseVerificationGroup = "CaseVerificationGroup";
  public static final String AdditionalTBDiseaseSitesGroup = "AdditionalTBDiseaseSitesGroup";
  public static final String CountStatusGroup = "CountStatusGroup";
  public static final String ReportingLabTypeGroup = "ReportingLabTypeGroup";
  public static final String RiskFactorsTBGroup = "RiskFactorsTBGroup";
  public static final String LabTestInterpretationGroup = "LabTestInterpretationGroup";
  /**
   * The value is "Facility" rather than the constant's name. Most other group names here equal
   * their constant names, but code comparing strings must use the value.
   */
  public static final String FacilityGroup = "Facility";
  /*
   * Additional Value sets
   */
  public static final String LinkingReasonGroup = "LinkingReasonGroup";
  public static final String EvaluationReasonGroup = "EvaluationReasonGroup";
  public static final String ImmigrationStatusGroup = "ImmigrationStatusGroup";
  public static final String ReasonNoDocSputumGroup = "ReasonNoDocSputumGroup";
  public static final String ReasonTherapyStoppedIfPatientDiedGroup = "ReasonTherapyStoppedIfPatientDiedGroup";
  public static final String ReasonTherapyExtendedGroup = "ReasonTherapyExtendedGroup";
  public static final String RaceAsianSubGroup = "RaceAsianSubGroup";
  public static final String RacePacificIslanderSubGroup = "RacePacificIslanderSubGroup";
  public static final String CountyGroup = "CountyGroup";
  public static final String CitiesGroup = "CitiesGroup";
  public static final String ModesGroup = "ModesGroup";
  public static final String S2Roles = "S2Roles";
  public static final String S2Access = "S2Access";
  public static final String CaseWorkers = "CaseWorkers";
  public static final String InstalledState = "InstalledState";

  /**
   * This is a public, non-final raw List with five entries added in the static block below.
   * CommonUtils.getFemaleAnatomicCodes drops any code matching an entry here, so adding to this
   * list at runtime changes that filtering for every caller.
   */
  public static List maleAnatomicCode = new ArrayList();
  static {
    maleAnatomicCode.add("");
    maleAnatomicCode.add("");
    maleAnatomicCode.add("");
    maleAnatomicCode.add("");
    maleAnatomicCode.add("");
  }

  /**
   * Twelve entries are added below. CommonUtils.getMaleAnatomicCodes drops codes matching these,
   * ignoring case. Static initializers run in textual order at class load, so both lists are
   * filled before any method reads them.
   */
  public static List femaleAnatomicCode = new ArrayList();

  static {
    femaleAnatomicCode.add("");
    femaleAnatomicCode.add("");
    femaleAnatomicCode.add("");
    femaleAnatomicCode.add("");
    femaleAnatomicCode.add("");
    femaleAnatomicCode.add("");
    femaleAnatomicCode.add("");
    femaleAnatomicCode.add("");
    femaleAnatomicCode.add("");
    femaleAnatomicCode.add("");
    femaleAnatomicCode.add("");
    femaleAnatomicCode.add("");
  }

}
