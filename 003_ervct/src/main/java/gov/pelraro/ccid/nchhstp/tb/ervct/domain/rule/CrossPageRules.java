package gov.pelraro.ccid.nchhstp.tb.ervct.domain.rule;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Each method returns VIOLATED when its rule is broken and false otherwise. Most rules also return
 * false when a value they compare is missing, so incomplete data passes. Methods that take a
 * TBCase call it without a null check, so tbCase must not be null.
 */
public class CrossPageRules {

	private static final Logger log = Logger.getLogger(CrossPageRules.class);

	/**
	 * Callers read true as a broken rule. Every method returns this field for a violation and the
	 * literal false for a pass.
	 */
	public static boolean VIOLATED = true;

	public static boolean birthDateVsSputumSmearCollectDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be earlier than the birth date
		 */

		if (tbCase.getBirthDate() == null || testResult == null
				|| testResult.getSputumSmearCollectedDate() == null) {
			return false;
		}

		// The test is strict, so a test date on the birth date itself passes. The same strictness
		// applies to every birth-date rule below.
		if (tbCase.getBirthDate().compareTo(testResult.getSputumSmearCollectedDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsSputumCultureCollectDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be earlier than the birth date
		 */

		if (tbCase.getBirthDate() == null || testResult == null
				|| testResult.getSputumCultureCollectedDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(testResult.getSputumCultureCollectedDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsSputumCultureResultReportDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be earlier than the birth date
		 */

		if (tbCase.getBirthDate() == null || testResult == null
				|| testResult.getSputumCultureResultReportedDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(testResult.getSputumCultureResultReportedDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsTissueSmearCollectDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be earlier than the birth date
		 */

		if (tbCase.getBirthDate() == null || testResult == null || testResult.getTissueSmearCollectDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(testResult.getTissueSmearCollectDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsTissueCultureCollectDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be earlier than the birth date
		 */

		if (tbCase.getBirthDate() == null || testResult == null || testResult.getTissueCultureCollectDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(testResult.getTissueCultureCollectDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsTissueCultureReportDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be earlier than the birth date
		 */

		if (tbCase.getBirthDate() == null || testResult == null || testResult.getTissueCultureReportDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(testResult.getTissueCultureReportDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsNaaCollectDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be earlier than the birth date
		 */

		if (tbCase.getBirthDate() == null || testResult == null || testResult.getNaaCollectDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(testResult.getNaaCollectDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsNaaResultReportDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be earlier than the birth date
		 */

		if (tbCase.getBirthDate() == null || testResult == null || testResult.getNaaResultReportDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(testResult.getNaaResultReportDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsIgraMtbCollectDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be earlier than the birth date
		 */

		if (tbCase.getBirthDate() == null || testResult == null || testResult.getIgraMtbCollectDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(testResult.getIgraMtbCollectDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsSkinTestDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be earlier than the birth date
		 */

		if (tbCase.getBirthDate() == null || testResult == null || testResult.getSkinTestDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(testResult.getSkinTestDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean dateOfDeathVsSputumSmearCollectedDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be later than the date of death
		 */

		if (tbCase.getDateOfDeath() == null || testResult == null || testResult.getSputumSmearCollectedDate() == null) {
			return false;
		}

		// A test dated on the day of death passes; only a later date violates.
		if (tbCase.getDateOfDeath().compareTo(testResult.getSputumSmearCollectedDate()) < 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean dateOfDeathVsSputumCultureCollectDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be later than the date of death
		 */

		if (tbCase.getDateOfDeath() == null || testResult == null
				|| testResult.getSputumCultureCollectedDate() == null) {
			return false;
		}

		if (tbCase.getDateOfDeath().compareTo(testResult.getSputumCultureCollectedDate()) < 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean dateOfDeathVsSkinTestDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be later than the date of death
		 */

		if (tbCase.getDateOfDeath() == null || testResult == null || testResult.getSkinTestDate() == null) {
			return false;
		}

		// For Date values, before() gives the same result as compareTo(...) < 0, so the same-day
		// case passes here as well.
		if (tbCase.getDateOfDeath().before(testResult.getSkinTestDate())) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean dateOfDeathVsIgraMtbCollectDate(TBCase tbCase, TestResult testResult) {

		/*
		 * the test result date cannot be later than the date of death
		 */

		if (tbCase.getDateOfDeath() == null || testResult == null || testResult.getIgraMtbCollectDate() == null) {
			return false;
		}

		if (tbCase.getDateOfDeath().compareTo(testResult.getIgraMtbCollectDate()) < 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean dateOfDeathVsTherapyStartDate(TBCase tbCase, RiskProfile riskProfile) {

		/*
		 * the date of death cannot be earlier than the therapy start date
		 */

		if (tbCase.getDateOfDeath() == null || riskProfile == null || riskProfile.getTherapyStartDate() == null) {
			return false;
		}

		// A therapy start on the day of death passes.
		if (tbCase.getDateOfDeath().compareTo(riskProfile.getTherapyStartDate()) < 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean dateOfDeathVsSputumNegativeDate(TBCase tbCase, Followup2 followup2) {

		/*
		 * the date of death cannot be earlier than the Sputum Negative Date
		 */

		if (tbCase.getDateOfDeath() == null || followup2 == null || followup2.getSputumNegativeDate() == null) {
			return false;
		}

		if (tbCase.getDateOfDeath().compareTo(followup2.getSputumNegativeDate()) < 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean dateOfDeathVsDateTherapyStopped(TBCase tbCase, Followup2 followup2) {

		/*
		 * the date of death cannot be earlier than the Therapy Stop Date
		 */

		if (tbCase.getDateOfDeath() == null || followup2 == null || followup2.getDateTherapyStopped() == null) {
			return false;
		}

		if (tbCase.getDateOfDeath().compareTo(followup2.getDateTherapyStopped()) < 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean sputumCultureVsIsolateCollected(TestResult testResult, Followup1 followup1) {

		/*
		 * if the sputum culture result is not POSITIVE, then there should be no
		 * isolate drug susceptibility result needed
		 */
		if (testResult == null || testResult.getSputumCulture() == null || followup1 == null) {
			return false;
		}

		// The rule applies only when isusTest is "Y", in any letter case. A match in either the
		// sputum or the tissue culture satisfies it. The guard above returns false when the sputum
		// culture is null, so the tissue culture alone is never checked in that case.
		if ("Y".equalsIgnoreCase(followup1.getIsusTest())) {
			/* if not 10828004, then fails */
			if (!"10828004".equalsIgnoreCase(testResult.getSputumCulture())
					&& !"10828004".equalsIgnoreCase(testResult.getTissueCultureResult())) {
				return VIOLATED;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	public static boolean isolateSubmittedforGenotyping(Followup1 followup1, TestResult testResult) {

		/*
		 * if a drug isolate is submitted for genotyping, then the sputum culture
		 * result must be POSITIVE
		 */
		if (followup1 == null) {
			return false;
		}
		// If an isolate was submitted but testResult is null, the rule passes. If nothing was
		// submitted, the culture values are never looked at.
		if ("Y".equalsIgnoreCase(followup1.getIsolateSubmitted())) {
			if (testResult == null) {
				return false;
			}
			/*
			 * Either the tissue culture result or the sputum culture result must be positive
			 */
			if (!"10828004".equalsIgnoreCase(testResult.getTissueCultureResult())
					&& !"10828004".equalsIgnoreCase(testResult.getSputumCulture())) {
				return VIOLATED;
			}
		}
		return false;
	}

	public static boolean birthDateVsSputumNegativeDate(TBCase tbCase, Followup2 followup2) {

		/*
		 * the sputum negative date cannot be earlier than the birthdate
		 */

		if (tbCase.getBirthDate() == null || followup2 == null || followup2.getSputumNegativeDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(followup2.getSputumNegativeDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsDateTherapyStopped(TBCase tbCase, Followup2 followup2) {

		/*
		 * the therapy stop date cannot be earlier than the birthdate
		 */

		if (tbCase.getBirthDate() == null || followup2 == null || followup2.getDateTherapyStopped() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(followup2.getDateTherapyStopped()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsFinalSusCollectDate(TBCase tbCase, Followup2 followup2) {

		/*
		 * the final susceptibility collection date cannot be earlier than the birthdate
		 */

		if (tbCase.getBirthDate() == null || followup2 == null || followup2.getFinalSusCollectDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(followup2.getFinalSusCollectDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsTherapyStartDate(TBCase tbCase, RiskProfile riskProfile) {

		/*
		 * the therapy start date cannot be earlier than the birthdate
		 */

		if (tbCase.getBirthDate() == null || riskProfile == null || riskProfile.getTherapyStartDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(riskProfile.getTherapyStartDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean birthDateVsIsusCollectDate(TBCase tbCase, Followup1 followup1) {

		/*
		 * the date of first isolate date cannot be earlier than the birthdate
		 */

		if (tbCase.getBirthDate() == null || followup1 == null || followup1.getIsusCollectDate() == null) {
			return false;
		}

		if (tbCase.getBirthDate().compareTo(followup1.getIsusCollectDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean arrivedUsDateVsDateTherapyStopped(TBCase tbCase, Followup2 followup2) {

		/*
		 * the us arrival date cannot be later than the TherapyStopped date
		 */

		if (tbCase.getArrivedUsDate() == null || followup2 == null || followup2.getDateTherapyStopped() == null) {
			return false;
		}

		// An arrival on the same day therapy stopped passes; only an arrival after it violates.
		if (tbCase.getArrivedUsDate().compareTo(followup2.getDateTherapyStopped()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean arrivedUsDateVsFinalSusCollectDate(TBCase tbCase, Followup2 followup2) {

		/*
		 * the us arrival date cannot be later than the final isolate date
		 */

		if (tbCase.getArrivedUsDate() == null || followup2 == null || followup2.getFinalSusCollectDate() == null) {
			return false;
		}

		if (tbCase.getArrivedUsDate().compareTo(followup2.getFinalSusCollectDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean arrivedUsDateVsTherapyStartDate(TBCase tbCase, RiskProfile riskProfile) {

		/*
		 * the us arrival date cannot be later than the therapy start date
		 */

		if (tbCase.getArrivedUsDate() == null || riskProfile == null || riskProfile.getTherapyStartDate() == null) {
			return false;
		}

		if (tbCase.getArrivedUsDate().compareTo(riskProfile.getTherapyStartDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean arrivedUsVsSputumNegativeDate(TBCase tbCase, Followup2 followup2) {

		/*
		 * the us arrival date cannot be later than the sputum negative date
		 */

		if (tbCase.getArrivedUsDate() == null || followup2 == null || followup2.getSputumNegativeDate() == null) {
			return false;
		}

		if (tbCase.getArrivedUsDate().compareTo(followup2.getSputumNegativeDate()) > 0) {
			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean prevTBYearVsIsusCollectDate(TBCase tbCase, Followup1 followup1) {

		/*
		 * the year of the first isolate cannot be earlier than the previous TB year
		 */

		log.info("prevTBYearVsSputumNegativeDate");
		if (tbCase.getCaseId() != null && tbCase.getPrevTBYear() != null && followup1 != null
				&& followup1.getIsusCollectDate() != null) {

			// Integer.valueOf throws NumberFormatException when prevTBYear is not a plain integer.
			// The check also needs a non-null caseId. The year is taken from a Calendar in the
			// default time zone.
			int preYear = Integer.valueOf(tbCase.getPrevTBYear());
			Calendar c1 = Calendar.getInstance();
			c1.setTime(followup1.getIsusCollectDate());
			int firstIsolateYear = c1.get(Calendar.YEAR);
			// The comparison is strict, so an isolate collected in the same year as the previous
			// TB passes.
			if (firstIsolateYear < preYear) {
				return VIOLATED;
			}
		}
		return false;
	}

	public static boolean prevTBYearVsSputumNegativeDate(TBCase tbCase, Followup2 followup2) {

		/*
		 * the year of the sputum negative date cannot be earlier than the previous TB year
		 */

		log.info("prevTBYearVsSputumNegativeDate");
		if (tbCase.getCaseId() != null && tbCase.getPrevTBYear() != null && followup2 != null
				&& followup2.getSputumNegativeDate() != null) {

			// The same parsing and time-zone rules apply as in prevTBYearVsIsusCollectDate.
			int preYear = Integer.valueOf(tbCase.getPrevTBYear());
			Calendar c1 = Calendar.getInstance();
			c1.setTime(followup2.getSputumNegativeDate());
			int firstSputumNegativeYear = c1.get(Calendar.YEAR);
			// An equal year passes; only an earlier year violates.
			if (firstSputumNegativeYear < preYear) {
				return VIOLATED;
			}
		}
		return false;
	}

	public static boolean validateDiseaseSitesVsSputumSmear(TBCase tbCase, TestResult testResult) {

		// TB active disease with a positive sputum smear result should have a TB-defining site of disease as the
		// principal diagnosis
		if (testResult == null || (testResult.getSputumSmear() == null) || (testResult.getSputumSmear().length() == 0)) {
			return false;
		}

		// This comparison is case-sensitive, unlike the equalsIgnoreCase checks in the isolate
		// rules.
		if (!("10828004".equals(testResult.getSputumSmear()))) {
			return false;
		}

		// A match in any one site field passes. Each listed code is tested against all three
		// other-anatomic-code slots, so its position among the slots does not matter. Only when no
		// field matches is the rule violated.
		if (!("39607008".equals(tbCase.getTbSitePulmonary()) ||

				"3120008".equals(tbCase.getTbSitePleura()) ||

				"281778006".equals(tbCase.getTbSiteLymphaticIntrathoracic()) ||

				"45206002".equals(tbCase.getTbSiteOtherAnaCode1()) || "45206002".equals(tbCase.getTbSiteOtherAnaCode2())
				|| "45206002".equals(tbCase.getTbSiteOtherAnaCode3()) ||

				"120228005".equals(tbCase.getTbSiteOtherAnaCode1()) ||
				"120228005".equals(tbCase.getTbSiteOtherAnaCode2()) ||
				"120228005".equals(tbCase.getTbSiteOtherAnaCode3()) ||

				"71836000".equals(tbCase.getTbSiteOtherAnaCode1()) || "71836000".equals(tbCase.getTbSiteOtherAnaCode2())
				|| "71836000".equals(tbCase.getTbSiteOtherAnaCode3()) ||

				"110547006".equals(tbCase.getTbSiteOtherAnaCode1()) ||
				"110547006".equals(tbCase.getTbSiteOtherAnaCode2()) ||
				"110547006".equals(tbCase.getTbSiteOtherAnaCode3()) ||

				"44567001".equals(tbCase.getTbSiteOtherAnaCode1()) || "44567001".equals(tbCase.getTbSiteOtherAnaCode2())
				|| "44567001".equals(tbCase.getTbSiteOtherAnaCode3()))) {

			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean validateDiseaseSitesVsSputumCulture(TBCase tbCase, TestResult testResult) {

		// TB active disease with a positive culture sputum result should have a TB-defining site of disease as
		// the
		// principal diagnosis

		if (testResult == null || (testResult.getSputumCulture() == null) ||
				(testResult.getSputumCulture().length() == 0)) {
			return false;
		}

		if (!("10828004".equals(testResult.getSputumCulture()))) {
			return false;
		}

		if (!("39607008".equals(tbCase.getTbSitePulmonary()) ||

				"3120008".equals(tbCase.getTbSitePleura()) ||

				"281778006".equals(tbCase.getTbSiteLymphaticIntrathoracic()) ||

				"45206002".equals(tbCase.getTbSiteOtherAnaCode1()) || "45206002".equals(tbCase.getTbSiteOtherAnaCode2())
				|| "45206002".equals(tbCase.getTbSiteOtherAnaCode3()) ||

				"120228005".equals(tbCase.getTbSiteOtherAnaCode1()) ||
				"120228005".equals(tbCase.getTbSiteOtherAnaCode2()) ||
				"120228005".equals(tbCase.getTbSiteOtherAnaCode3()) ||

				"71836000".equals(tbCase.getTbSiteOtherAnaCode1()) || "71836000".equals(tbCase.getTbSiteOtherAnaCode2())
				|| "71836000".equals(tbCase.getTbSiteOtherAnaCode3()) ||

				"110547006".equals(tbCase.getTbSiteOtherAnaCode1()) ||
				"110547006".equals(tbCase.getTbSiteOtherAnaCode2()) ||
				"110547006".equals(tbCase.getTbSiteOtherAnaCode3()) ||

				"44567001".equals(tbCase.getTbSiteOtherAnaCode1()) || "44567001".equals(tbCase.getTbSiteOtherAnaCode2())
				|| "44567001".equals(tbCase.getTbSiteOtherAnaCode3()))) {

			return VIOLATED;
		} else {
			return false;
		}
	}

	public static boolean sputumCultureVsSputumCultConvDoc(TestResult testResult, Followup2 followup2) {

		// A documented sputum culture conversion of "Y" conflicts with a sputum culture of
		// 385660001, 260385009 or UNK

		if (testResult == null || testResult.getSputumCulture() == null) {
			return false;
		}

		if (followup2 == null || followup2.getSputumCultConvDoc() == null) {
			return false;
		}

		// "Y" is matched case-sensitively here, so a lower-case "y" never triggers this rule.
		if ("Y".equals(followup2.getSputumCultConvDoc()) &&
				(("385660001".equals(testResult.getSputumCulture())) ||
				("260385009".equals(testResult.getSputumCulture())) ||
				("UNK".equals(testResult.getSputumCulture())))) {
			return VIOLATED;

		} else {
			return false;
		}
	}

	public static boolean sputumCultureMustBePosIfSputumCultConvDocNoBlank(TestResult testResult,
														   Followup2 followup2) {

		// A null conversion entry passes. An empty string also passes, because of the
		// isNullOrEmpty check below.
		if (followup2 == null || followup2.getSputumCultConvDoc() == null) {
			return false;
		}

		// Any non-blank value here, not only "Y", demands the culture code. Unlike most rules in
		// this class, a missing testResult or sputum culture counts as a violation rather than a
		// pass.
		if (!(CommonUtils.isNullOrEmpty(followup2.getSputumCultConvDoc()))) {
			/* if sputum culture conversion doc is not blank then culture must be 10828004 */
			if ((testResult == null) || (testResult.getSputumCulture() == null)) {
				return VIOLATED;
			} else if (!("10828004".equals(testResult.getSputumCulture()))) {
				return VIOLATED;
			}
		}
		return false;
	}

	public static boolean validateDiseaseSitesVsSputumSmearBothBlank(TBCase tbCase,
														 TestResult testResult) {

		// If the site of disease is blank or not stated, then a tissue smear anatomic code must not be given

		if (tbCase.isTbSitesBlankOrSiteNotStated() &&
				testResult != null && (testResult.getTissueSmearAnatomicCode() != null)) {

			// An empty anatomic code string passes; only a non-empty code violates.
			if (testResult.getTissueSmearAnatomicCode().length() > 0) {
				return VIOLATED;
			}
		}

		return false;
	}

	public static boolean validateBirthSexVsSputumSmear(TBCase tbCase, TestResult testResult) {

		// The birth sex is checked but no rule is applied; this always passes
		if ("M".equals(tbCase.getBirthSex())) {
		}
		// This method returns false for every input.
		return false;
	}

	public static boolean sputumCultureVsReasonTherapyStopped(TestResult testResult,
														  Followup2 followup2) {

		// A positive sputum or tissue culture conflicts with PHC72 as the reason therapy stopped

		if (testResult == null || testResult.getSputumCulture() == null) {
			return false;
		}
		if ((followup2 == null || followup2.getReasonTherapyStopped() == null)) {
			return false;
		}
		// The tissue culture can trigger this rule alone, but only when the sputum culture is
		// non-null, because of the guard above. Both comparisons are case-sensitive.
		if ("10828004".equals(testResult.getSputumCulture()) ||
				"10828004".equals(testResult.getTissueCultureResult())) {
			if ("PHC72".equals(followup2.getReasonTherapyStopped())) {
				return VIOLATED;
			}
		}

		return false;
	}

	public static boolean therapyStartDateVsDateTherapyStopped(RiskProfile riskProfile,
														   Followup2 followup2) {

		// Check if riskProfile and followup2 have non-null values

		if (riskProfile == null || followup2 == null ||
				riskProfile.getTherapyStartDate() == null || followup2.getDateTherapyStopped() == null) {
			return false;
		}
		// The therapy start date cannot be later than the therapy stop date
		if (riskProfile.getTherapyStartDate().compareTo(followup2.getDateTherapyStopped()) > 0) {
			return VIOLATED;
		}

		return false;
	}

	public static boolean validateWeeksOfDot(RiskProfile riskProfile, Followup2 followup2) {

		// If riskProfile or followup2 is null then can't check

		if (riskProfile == null || followup2 == null) {
			return false;
		}
		if ((riskProfile.getTherapyStartDate() == null || followup2.getDateTherapyStopped() == null)) {
			return false;
		}

		// Only do the check if fields have values

		if (followup2.getWeeksOfDot() != null) {
			/*
			 * An hour is added before the difference is cut down to whole weeks, so a spring
			 * daylight-saving change (a day of 23 hours) between the dates costs no week
			 */
			long calculatedWeeks =
					((followup2.getDateTherapyStopped().getTime() + 60 * 60 * 1000) - riskProfile.getTherapyStartDate().getTime())
							/ 1000 / 60 / 60 / 24 / 7;

			// Only a strictly larger weeksOfDot is a violation, so a value equal to the calculated
			// weeks passes. A stop date before the start date makes calculatedWeeks zero or
			// negative, so any positive weeksOfDot then violates.
			if (followup2.getWeeksOfDot().longValue() > calculatedWeeks) {
				log.info("validateWeeksOfDot: calculatedWeeks = " + calculatedWeeks);
				return VIOLATED;
			}
		}
		return false;
	}

	/*
	 * If FinalSusCollectDate is not null, then Followup1.IsusCollectDate must not be null
	 */
	public static boolean isusCollectDateCannotBeNullIfFinalSusCollectDateIsNotNull(Followup1 followup1,
																		Followup2 followup2) {

		if (followup2 == null || followup2.getFinalSusCollectDate() == null) {
			return false;
		}
		if ((followup2 != null) && (followup2.getFinalSusCollectDate() != null)) {
			// A missing followup1 counts as a violation, not a pass.
			if ((followup1 == null || followup1.getIsusCollectDate() == null)) {
				return VIOLATED;
			}
		}
		return false;
	}

	/*
	 * if Followup1.IsusCollectDate and Followup2.FinalSusCollectDate are less than 30 days apart
	 * then it is a violation
	 */
	public static boolean isusCollectDateVsFinalSusCollectDate(Followup1 followup1,
														   Followup2 followup2) {

		if (followup1 == null || followup1.getIsusCollectDate() == null || followup2 == null
				|| followup2.getFinalSusCollectDate() == null) {
			return false;
		}

		// An hour is added before the difference is cut down to whole days, so a spring
		// daylight-saving change (a day of 23 hours) between the dates costs no day
		long days = ((followup2.getFinalSusCollectDate().getTime() +
				60 * 60 * 1000) - followup1.getIsusCollectDate().getTime())
				/ 1000
				/ 60
				/ 60
				/ 24;
		log.info("isusCollectDateVsFinalSusCollectDate Days between final and initial test= " + days);
		if (days < 30) {
			return VIOLATED;
		}

		return false;
	}

	public static boolean drugSuspVsfollowupDrugSusp(Followup1 followup1, Followup2 followup2) {

		// Check if followup1 and follow2 have non-null values
		if (followup1 == null || followup2 == null) {
			return false;
		}
		// Check if isusTest is not blank, and also followup2.finalSusTest
		if (!CommonUtils.isNullOrEmpty(followup1.getIsusTest()) &&
				!CommonUtils.isNullOrEmpty(followup2.getFinalSusTest())) {
			// Violation if followUp1.isusTest is not 'Y' but followUp2.finalSusTest equals
			// 'Y'
			if (!"Y".equalsIgnoreCase(followup1.getIsusTest()) && "Y".equalsIgnoreCase(followup2.getFinalSusTest())) {
				return VIOLATED;
			}
		}
		return false;
	}

}
