/*
 * Validates a submitted TB case form as a Spring Validator. validate casts the object to TBCase
 * and runs a fixed sequence of field checks, and each check adds its rejections to the same Errors
 * instance. Checks that compare this form with the case's other pages load TestResult, Followup1,
 * Followup2 and RiskProfile records through ervctService by case id, so they run only when the
 * case already has an id. ervctService must be set before validate is called, because the
 * uniqueness checks and every cross-page check call it.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain.rule;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.SearchCriteria;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.ApplicationConstants;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.context.MessageSource;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class TBCaseValidator implements Validator {

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance. It only formats
	 * dates as MM/dd/yyyy for message arguments and is never used for parsing.
	 */
	private ThreadLocal<DateFormat> df = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy"));

	/**
	 * Used with String.matches, so the whole value must fit: four digits, a hyphen, two uppercase
	 * letters, a hyphen and nine word characters. For example, "2015-GA-ABC123456" matches, while
	 * "2015-ga-ABC123456" fails on the lowercase letters.
	 */
	private static final String caseNumPattern = "(\\d{4})-([A-Z]{2})-(\\w{9})";

	/**
	 * Injected through setErvctService and used for the duplicate-number searches and for loading
	 * the related records of a saved case.
	 */
	private ErvctService ervctService;
	
	private MessageSource messageSource;

	private static final Logger log = Logger.getLogger(TBCaseValidator.class);

	@Override
	public boolean supports(Class clazz) {
		return TBCase.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object obj, Errors errors) {
	
		// The cast relies on the caller having checked supports first, because any other type
		// throws ClassCastException here.
		TBCase tbCase = (TBCase) obj;

		log.info("validating rvctpage1: errors= " + errors.hasFieldErrors());
		log.info("validating rvctpage1: errors= "
				+ errors.getFieldError("dateReported"));

		// None of the field checks stops the ones after it, so a single submission can collect
		// errors from every method below, including several on the same field.
		validateStateCaseNo(tbCase, errors);
		validateCityCaseNo(tbCase, errors);
		validateLinkingStateCaseNo1(tbCase, errors);
		validateLinkingStateCaseNo2(tbCase, errors);

		// validateDateReported runs before validatePrevTBYear and validateDateSubmitted. Their
		// results do not depend on one another, though, because each method reads the raw TBCase
		// values rather than earlier errors.
		validateDateReported(tbCase, errors);
		validatePrevTBYear(tbCase, errors);
		validateDateSubmitted(tbCase, errors);

		validateSexatBirth(tbCase, errors);

		validateBirthDate(tbCase, errors);
		validateDateOfDeath(tbCase, errors);

		validateArrivedUsDate(tbCase, errors);

		validateDiseaseSites(tbCase, errors);

		validateRace(tbCase, errors);

		// Runs last and fills the 1890 floor for death and submission dates only when no birth
		// date exists to bound them.
		validateDateAfter1890(tbCase, errors);

	}

	/**
	 * Compares the birth sex with the anatomic codes entered on the lab and follow-up pages. A
	 * male case may carry no code from the female set, and a female case may carry no code from
	 * the male set. Any other sex value, including null, skips the check. All rejections attach to
	 * birthSex even though the codes live on other pages. None of them returns early, so up to
	 * five errors can pile up.
	 */
	private void validateSexatBirth(TBCase tbCase, Errors errors) {

		// An unsaved case has no related records to load, so the check is skipped entirely.
		if (tbCase.getCaseId() == null) {
			return;
		}

		// The literal is the receiver of equalsIgnoreCase, so a null birth sex simply falls
		// through both branches.
		if ("M".equalsIgnoreCase(tbCase.getBirthSex())) {
			TestResult testResult = this.ervctService.getTestResult(tbCase
					.getCaseId());
			Followup1 followup1 = this.ervctService.getFollowup1(tbCase
					.getCaseId());
			Followup2 followup2 = this.ervctService.getFollowup2(tbCase
					.getCaseId());

			// The test result holds three anatomic codes, for tissue smear, tissue culture and
			// specimen (Q19 to Q21), and each code is checked separately.
			if (testResult != null) {
				if (ApplicationConstants.femaleAnatomicCode.contains(testResult
						.getTissueSmearAnatomicCode())) {
					errors
							.rejectValue("birthSex",
									"err.tissueSmearAnatomicCode.male",
									"Q19. Anatomic Code cannot have a female related code.");
				}

				if (ApplicationConstants
						.femaleAnatomicCode.contains(testResult
								.getTissueCultureAnatomicCode())) {
					errors
							.rejectValue("birthSex",
									"err.tissueCultureAnatomicCode.male",
									"Q20. Anatomic Code cannot have a female related code.");
				}
				if (ApplicationConstants.femaleAnatomicCode.contains(testResult
						.getSpecimenAnatomicCode())) {
					errors
							.rejectValue("birthSex",
									"err.specimenAnatomicCodeQ21.male",
									"Q21. Anatomic Code cannot have a female related code.");
				}

			}
			// Followup1 and Followup2 each contribute one code (Q39 and Q48), and each is checked
			// only when its record exists.
			if (followup1 != null
					&& ApplicationConstants.femaleAnatomicCode.contains(followup1
							.getSpecimenAnatomicCode())) {
				errors
						.rejectValue("birthSex",
								"err.specimenAnatomicCodeQ39.male",
								"Q39. Anatomic Code cannot have a female related code.");
			}
			if (followup2 != null
					&& ApplicationConstants.femaleAnatomicCode.contains(followup2
							.getFinalSusSpecimenAnatomicCode())) {
				errors
						.rejectValue("birthSex",
								"err.finalSusSpecimenAnatomicCode.male",
								"Q48. Anatomic Code cannot have a female related code.");
			}

		} else if ("F".equalsIgnoreCase(tbCase.getBirthSex())) {
			// Mirrors the male branch with the male code set and the ".female" message keys.
			TestResult testResult = this.ervctService.getTestResult(tbCase
					.getCaseId());
			Followup1 followup1 = this.ervctService.getFollowup1(tbCase
					.getCaseId());
			Followup2 followup2 = this.ervctService.getFollowup2(tbCase
					.getCaseId());

			if (testResult != null) {
				if (ApplicationConstants.maleAnatomicCode.contains(testResult
						.getTissueSmearAnatomicCode())) {
					errors
							.rejectValue("birthSex",
									"err.tissueSmearAnatomicCode.female",
									"Q19. Anatomic Code cannot have a male related code.");
				}

				if (ApplicationConstants
						.maleAnatomicCode.contains(testResult
								.getTissueCultureAnatomicCode())) {
					errors
							.rejectValue("birthSex",
									"err.tissueCultureAnatomicCode.female",
									"Q20. Anatomic Code cannot have a male related code.");
				}
				if (ApplicationConstants.maleAnatomicCode.contains(testResult
						.getSpecimenAnatomicCode())) {
					errors
							.rejectValue("birthSex",
									"err.specimenAnatomicCodeQ21.female",
									"Q21. Anatomic Code cannot have a male related code.");
				}

			}
			if (followup1 != null
					&& ApplicationConstants.maleAnatomicCode.contains(followup1
							.getSpecimenAnatomicCode())) {
				errors
						.rejectValue("birthSex",
								"err.specimenAnatomicCodeQ39.female",
								"Q39. Anatomic Code cannot have a male related code.");
			}
			if (followup2 != null
					&& ApplicationConstants.maleAnatomicCode.contains(followup2
							.getFinalSusSpecimenAnatomicCode())) {
				errors
						.rejectValue("birthSex",
								"err.finalSusSpecimenAnatomicCode.female",
								"Q48. Anatomic Code cannot have a male related code.");
			}

		}

	}

	/**
	 * The state case number is required, must match caseNumPattern and must be unique among stored
	 * cases. Each stage returns on failure, so only one of the three errors is ever added.
	 */
	public void validateStateCaseNo(TBCase tbCase, Errors errors) {

		log.info("validateStateCaseNo: caseId" + tbCase.getCaseId());
		if (CommonUtils.isNullOrEmpty(tbCase.getStateCaseNo())) {
			// The return keeps a blank value from also being reported as badly formatted and from
			// being searched for.
			errors.rejectValue("stateCaseNo", "err.stateCaseNo.required");
			return;
		}

		if (!tbCase.getStateCaseNo().matches(caseNumPattern)) {
			errors.rejectValue("stateCaseNo", "err.stateCaseNo",
					"Error: 201 - The State Case Number format is invalid!");
			// A malformed number is not searched for, so the service lookup happens only for
			// well-formed numbers.
			return;
		}
		// check if it is unique;
		SearchCriteria criteria = new SearchCriteria();
		criteria.setStateCaseNo(tbCase.getStateCaseNo());
		List<TBCase> tbList = this.ervctService.getTBCaseList(criteria);
		// No stored case carries this number, so it is unique.
		if (tbList.size() == 0) {
			return;
		}
		TBCase tbCase0 = tbList.get(0);
		// Only the first match is compared. If it is the record being edited, the number counts as
		// its own. For a new case the caseId is null, so equals returns false and any match is
		// reported as a duplicate, with the number passed as message argument {0}.
		if (tbCase0.getCaseId().equals(tbCase.getCaseId())) {
			return;
		}
		errors.rejectValue("stateCaseNo", "err.stateCaseNo.duplcated",
				new Object[] { tbCase.getStateCaseNo() },
				"Error: 253 - The State Case Number is not unique!");

	}

	/**
	 * The city case number is optional: a null value or one made only of whitespace skips every
	 * check. Otherwise the value is checked against caseNumPattern and for uniqueness in the same
	 * way as the state number.
	 */
	public void validateCityCaseNo(TBCase tbCase, Errors errors) {
		if (tbCase.getCityCaseNo() == null
				|| tbCase.getCityCaseNo().trim().length() == 0) {
			return;
		}
		if (!tbCase.getCityCaseNo().matches(caseNumPattern)) {
			errors.rejectValue("cityCaseNo", "err.cityCaseNo",
					"Error: 252 - The City Case Number format is invalid!");
		}
		// check if it is unique;
		SearchCriteria criteria = new SearchCriteria();
		criteria.setCityCaseNo(tbCase.getCityCaseNo());
		List<TBCase> tbList = this.ervctService.getTBCaseList(criteria);
		if (tbList.size() == 0) {
			return;
		}
		TBCase tbCase0 = tbList.get(0);
		// As with the state number, a match is accepted only when it is the record being edited.
		if (tbCase0.getCaseId().equals(tbCase.getCaseId())) {
			return;
		}
		errors.rejectValue("cityCaseNo", "err.cityCaseNo.duplcated",
				new Object[] { tbCase.getCityCaseNo() },
				"Error: 202 - The City Case Number is not unique!");

	}

	/**
	 * The linking numbers are optional and checked only for format. No uniqueness search is made,
	 * because several cases may link to the same state case.
	 */
	public void validateLinkingStateCaseNo1(TBCase tbCase, Errors errors) {

		if (tbCase.getLinkingStateCaseNo1() == null
				|| tbCase.getLinkingStateCaseNo1().trim().length() == 0) {

			return;
		}
		// this is a non-unique field.

		if (!tbCase.getLinkingStateCaseNo1().matches(caseNumPattern)) {
			errors.rejectValue("linkingStateCaseNo1",
					"err.linkingStateCaseNo1");
		}

	}

	/**
	 * Same rule as validateLinkingStateCaseNo1, applied to the second linking number.
	 */
	public void validateLinkingStateCaseNo2(TBCase tbCase, Errors errors) {

		if (tbCase.getLinkingStateCaseNo2() == null
				|| tbCase.getLinkingStateCaseNo2().trim().length() == 0) {

			return;
		}
		// this is a non-unique field.
		if (!tbCase.getLinkingStateCaseNo2().matches(caseNumPattern)) {
			errors.rejectValue("linkingStateCaseNo2",
					"err.linkingStateCaseNo2");
		}

	}

	/**
	 * The date reported is required. Once present, it is checked in turn: on or after the 1990
	 * cutoff, no later than the count date, no later than now and no earlier than the US arrival
	 * date. Each failure returns, so at most one range error is added besides the required error.
	 */
	public void validateDateReported(TBCase tbCase, Errors errors) {
		log.info("validateDateReported: caseId" + tbCase.getCaseId());
		// rejectIfEmpty reads the bound field value from Errors and adds the error only when that
		// value is null or empty. The explicit null test below is still needed so the date
		// comparisons are not reached without a date.
		ValidationUtils.rejectIfEmpty(errors, "dateReported",
				"err.dateReported.required", "Date Reported is required!");
		if (tbCase.getDateReported() == null) {
			return;
		}

		// Calendar.set changes only the year, month and day, so the cutoff keeps the current time
		// of day taken from getInstance.
		Calendar c1 = Calendar.getInstance();
		// 01/01/1990
		c1.set(1990, Calendar.JANUARY, 1);
		if (tbCase.getDateReported().compareTo(c1.getTime()) < 0) {
			errors
					.rejectValue(
							"dateReported",
							"err.dateReported.19900101",
							"Error: 501 - Report Date should be eqaul or after 01/01/1990!");
			return;
		}

		if (tbCase.getDateCounted() != null
				&& tbCase.getDateReported().compareTo(tbCase.getDateCounted()) > 0) {
			// Both dates are formatted with df and passed as {0} and {1}, so the message shows the
			// two conflicting dates in MM/dd/yyyy form.
			errors.rejectValue("dateReported", "err.dateReported.dateCounted",
					new Object[] { df.get().format(tbCase.getDateReported()),
							df.get().format(tbCase.getDateCounted()) },
					"Date Reported ({0}) must be equal to or before Count Date ({1}).");
			return;
		}
		// if date reported is greater than today.
		if (tbCase.getDateReported().compareTo(new Date()) > 0) {
			String reportedDat = df.get().format(tbCase.getDateReported());
			String today = df.get().format(new Date());
			errors.rejectValue("dateReported", "err.dateReported.today",
					new Object[] { reportedDat, today },
					"Date Reported ({0}) must be equal to or before Today's Date ({1}).");
			return;
		}
		if(tbCase.getArrivedUsDate()  != null  && tbCase.getDateReported().compareTo(
				tbCase.getArrivedUsDate()) <0 ){
			errors.rejectValue("dateReported", "err.dateReported.arrivedUsDate",
					new Object[] { df.get().format(tbCase.getDateReported()),
							df.get().format(tbCase.getArrivedUsDate()) },
					"Date Reported ({0}) must be equal to or after Date Arrived in U.S ({1}).");
			return;
		}
	}

	/**
	 * Pairs each linking state case number with its reason. A reason is required when the number
	 * is present and must be blank when the number is absent. CommonUtils.isNullOrEmpty decides
	 * what counts as absent. The first error found returns, so the second pair is examined only
	 * when the first pair passes.
	 */
	public void validateLinkCaseReasons(TBCase tbCase, Errors errors) {
		if (!CommonUtils.isNullOrEmpty(tbCase.getLinkingStateCaseNo1())) {
			if (CommonUtils.isNullOrEmpty(tbCase.getLinkingStateCaseNoReason1())) {
				errors
						.rejectValue(
								"linkingStateCaseNoReason1",
								"err.linkingStateCaseNoReason1",
								"Error: 210 - Reason Required if associated linking state case number is populated!");
				return;
			}
		} else {
			if (!CommonUtils.isNullOrEmpty(tbCase
					.getLinkingStateCaseNoReason1())) {
				errors
						.rejectValue(
								"linkingStateCaseNoReason1",
								"err.linkingStateCaseNoReason1.MissingLinking",
								"Reason is populated only when Linking State Case No is provided!");
				return;

			}
		}
		if (!CommonUtils.isNullOrEmpty(tbCase.getLinkingStateCaseNo2())) {
			if (CommonUtils.isNullOrEmpty(tbCase.getLinkingStateCaseNoReason2())) {
				errors
						.rejectValue(
								"linkingStateCaseNoReason2",
								"err.linkingStateCaseNoReason2",
								"Error: 211 - Reason Required if associated linking state case number is populated!");
				return;
			}
		} else {
			if (!CommonUtils.isNullOrEmpty(tbCase
					.getLinkingStateCaseNoReason2())) {
				errors
						.rejectValue(
								"linkingStateCaseNoReason2",
								"err.linkingStateCaseNoReason2.MissingLinking",
								"Reason is populated only when Linking State Case No is provided!");
				return;

			}
		}
	}

	public void validateLinkCaseNo(TBCase tbCase, Errors errors) {

	}

	/**
	 * The date submitted is optional. When present, it must be on or after the birth date and no
	 * later than now, and the first failure stops the method.
	 */
	public void validateDateSubmitted(TBCase tbCase, Errors errors) {
		if (tbCase.getDateSubmitted() == null) {
			return;
		}

		if (tbCase.getBirthDate() != null
				&& tbCase.getDateSubmitted().compareTo(tbCase.getBirthDate()) < 0) {
			errors
					.rejectValue("dateSubmitted",
							"err.dateSubmitted.birthDate",
							"Error: 302 - Date Submitted should be equal to or after Birth Date!");
			return;
		}

		if (tbCase.getDateSubmitted().compareTo(new Date()) > 0) {
			errors
					.rejectValue("dateSubmitted", "err.dateSubmitted.today",
							"Error: 303 - Date Submitted should be equal to or before Current Date!");
			return;
		}

	}

	/**
	 * The previous TB year is optional. When given, it must be a four-digit year starting with 1
	 * or 2. The year is then checked against the report year, the 1900 floor, the previous TB
	 * indicator, the count year and two follow-up dates. The report-year, count-year and
	 * cross-page failures return, but the 1900 and indicator checks do not, so both of those can
	 * be added together.
	 */
	public void validatePrevTBYear(TBCase tbCase, Errors errors) {
		if (tbCase.getPrevTBYear() == null
				|| tbCase.getPrevTBYear().trim().length() == 0) {
			return;
		}

		else {
			// The pattern accepts 1000 through 2999 only. A value such as "85" is rejected here
			// with a typeMismatch code, while "1850" passes the pattern and is caught later by the
			// 1900 check.
			if (!tbCase.getPrevTBYear().matches("[12]\\d{3}")) {
				errors
						.rejectValue("prevTBYear",
								"typeMismatch.command.prevTBYear");
				return;
			}
			// The pattern guarantees exactly four digits, so this parse cannot throw
			// NumberFormatException.
			int preYear = Integer.valueOf(tbCase.getPrevTBYear());
			// this must be after the year of report
			if (tbCase.getDateReported() != null) {
				Calendar c1 = Calendar.getInstance();
				c1.setTime(tbCase.getDateReported());

				int reportedYear = c1.get(Calendar.YEAR);
				// Only calendar years are compared, so a previous TB year equal to the report year
				// passes. For example, a report in 2015 rejects a previous TB year of 2016 but
				// accepts 2015.
				if (reportedYear < preYear) {
					errors
							.rejectValue(
									"prevTBYear",
									"err.dateReported.prevTBYear",
									new Object[] {
											df.get().format(tbCase.getDateReported()),
											preYear },
									"Date Reported Year ({0}) must be after Year of previous TB disease diagnosis ({1}).");
					return;
				}

			}
			// this must be after 1900
			if (preYear < 1900) {
				errors
						.rejectValue("prevTBYear", "err.prevTBYear.1900",
								"Error: 1420 - The previous TB diagnosis year should be after 1900!");
			}
			// this must be empty unless the previous TB indicator is Yes
			if (!"Y".equals(tbCase.getPrevTB())) {
				errors
						.rejectValue(
								"prevTBYear",
								"err.prevTBYear.invalid",
								"Error: 1430 - The previous TB diagnosis year should be empty if  previous TB indicator is not Yes!");

			}
			// this must be prior to counted year
			if (tbCase.getDateCounted() != null) {
				Calendar c1 = Calendar.getInstance();
				c1.setTime(tbCase.getDateCounted());
				int countedYear = c1.get(Calendar.YEAR);
				// Like the report-year check, equal years pass and only a count year earlier than
				// the previous TB year fails.
				if (countedYear < preYear) {
					errors
							.rejectValue("prevTBYear",
									"err.prevTBYear.dateCounted", new Object[] { df.get()
											.format(tbCase.getDateCounted()) },
									"The previous TB diagnosis year should be before Date Counted!");
					return;
				}
			}
			
			// These checks need the saved case's follow-up pages. The comparison itself is done by
			// CrossPageRules, and a VIOLATED result rejects the field with the follow-up date
			// formatted as {0}.
			if(tbCase.getCaseId() != null ) {
				Followup1 followup1 = this.ervctService.getFollowup1(tbCase.getCaseId());
				if(CrossPageRules.prevTBYearVsIsusCollectDate(tbCase,followup1) == CrossPageRules.VIOLATED){
					errors
							.rejectValue("prevTBYear",
									"err.prevTBYear.isusCollectDate", new Object[] { df.get()
											.format(followup1.getIsusCollectDate()) },
									"The previous TB diagnosis year should be before the year First Isolate Collected for which Drug Susceptibility was done!");
					return;
				}
				
				Followup2 followup2 = this.ervctService.getFollowup2(tbCase.getCaseId());
				if(CrossPageRules.prevTBYearVsSputumNegativeDate(tbCase,followup2) == CrossPageRules.VIOLATED){
					errors
							.rejectValue("prevTBYear",
									"err.prevTBYear.sputumNegativeDate", new Object[] { df.get()
											.format(followup2.getSputumNegativeDate()) },
									"The previous TB diagnosis year should be before Date of First Consistently Negative Culture!");
					
				}
				
			}

		}

	}

	/**
	 * The birth date is optional. Its own range checks form an early-return chain: no later than
	 * today, on or before the report date, on or before the count date, no later than the previous
	 * TB year and on or after 1890. The death-date check then adds an error without returning. For
	 * saved cases, each test-result rule adds its own error, while the Followup2, RiskProfile and
	 * Followup1 rules stop at the first violation.
	 */
	public void validateBirthDate(TBCase tbCase, Errors errors) {
		log.info("validateBirthDate...");
		if (tbCase.getBirthDate() == null) {
			return;
		}

		if (tbCase.getBirthDate().compareTo(new Date()) > 0) {
			errors.rejectValue("birthDate", "err.birthDate.today",
					"Error: 701 - Birth Date must be equal to or before today.");
			return;
		}
		// The report date may equal the birth date, because only a report date strictly before the
		// birth date fails.
		if (tbCase.getDateReported() != null
				&& tbCase.getDateReported().compareTo(tbCase.getBirthDate()) < 0) {
			errors
					.rejectValue("birthDate",
							"err.birthDate.dateReported",
							"Error: 703 - Birth Date should be before Report Date!");
			return;
		}
		if (tbCase.getDateCounted() != null
				&& tbCase.getBirthDate().compareTo(tbCase.getDateCounted()) > 0) {
			errors
					.rejectValue("birthDate", "err.birthDate.dateCounted",
							"Error: 603 - Birth Date should be equal to or before Count Date!");
			return;
		}
		// Unlike validatePrevTBYear, only four digits are required here. A birth year equal to the
		// previous TB year passes, and only a later birth year fails.
		if (tbCase.getPrevTBYear() != null
				&& tbCase.getPrevTBYear().matches("\\d{4}")) {
			int preYear = Integer.valueOf(tbCase.getPrevTBYear());
			Calendar c1 = Calendar.getInstance();
			c1.setTime(tbCase.getBirthDate());
			int birthYear = c1.get(Calendar.YEAR);
			if (birthYear > preYear) {
				errors
						.rejectValue("birthDate", "err.birthDate.prevTBYear",
								"Error: 713 - Birth Date should be equal to or before year of previous TB diagnosis!");
				return;
			}

		}

		// 01/01/1890
		Calendar c1 = Calendar.getInstance();
		c1.set(1890, Calendar.JANUARY, 1);
		if (tbCase.getBirthDate().compareTo(c1.getTime()) < 0) {
			errors.rejectValue("birthDate", "err.birthDate.18900101",
					"Error: 717 - Birth Date should be eqaul or after 01/01/1890!");
			return;
		}
		log.info("validateBirthDate: tbCase.getDateOfDeath()="
				+ tbCase.getDateOfDeath());
		// This rejection does not return, so the cross-page checks below still run for a birth
		// date that is later than the death date.
		if (tbCase.getDateOfDeath() != null
				&& tbCase.getBirthDate().compareTo(tbCase.getDateOfDeath()) > 0) {
			errors.rejectValue("birthDate", "err.birthDate.dateOfDeath",
					"Error: 730 - Date of Birth must be before  Date of Death!");

		}

		// for all cases;
		if (tbCase.getCaseId() != null) {
			log.info("validateBirthDate: tbCase.getCaseId():  "
					+ tbCase.getCaseId());
			TestResult testResult = this.ervctService.getTestResult(tbCase
					.getCaseId());
			// Each CrossPageRules method returns true when the birth date conflicts with the named
			// lab date. The checks are independent, so several lab dates can each add an error.
			if (testResult != null) {
				if (CrossPageRules.birthDateVsSputumSmearCollectDate(tbCase,
						testResult)) {
					errors
							.rejectValue("birthDate", "err.birthDate.sputumSmearCollectedDate",
									"Error: 720 - Date of Birth must be before Sputum Smear Date Collected!");
				}
				if(CrossPageRules.birthDateVsSputumCultureCollectDate(tbCase, testResult)){
					errors
							.rejectValue("birthDate", "err.birthDate.sputumCultureCollectedDate",
									"Error: 721 - Date of Birth must be before Sputum Culture Date Collected!");
				}
				if(CrossPageRules.birthDateVsSputumCultureResultReportDate(tbCase,testResult)){
					errors
							.rejectValue("birthDate", "err.birthDate.sputumCultureResultReportedDate",
									"Error: 722 - Date of Birth must be before Sputum Culture Date Result Reported!");
				}
				if(CrossPageRules.birthDateVsTissueSmearCollectDate(tbCase,testResult)){
					errors
							.rejectValue("birthDate", "err.birthDate.tissueSmearCollectDate",
									"Error: 723 - Date of Birth must be before Smear/ Pathology/ Cytology Date Collected!");
				}
				if(CrossPageRules.birthDateVsTissueCultureCollectDate(tbCase,testResult)){
					errors
							.rejectValue("birthDate", "err.birthDate.tissueCultureCollectDate",
									"Error: 724 - Date of Birth must be before Culture of Tissue Date Collected");
				}
				if(CrossPageRules.birthDateVsTissueCultureReportDate(tbCase,testResult)){
					errors
							.rejectValue("birthDate", "err.birthDate.tissueCultureReportDate",
									"Error: 725 - Date of Birth must be before Culture of Tissue Date Result Reported!");
				}
				if(CrossPageRules.birthDateVsNaaCollectDate(tbCase,testResult)){
					errors
							.rejectValue("birthDate", "err.birthDate.naaCollectDate",
									"Error: 726 - Date of Birth must be before NAA Date Collected!");
				}
				if(CrossPageRules.birthDateVsNaaResultReportDate(tbCase,testResult)){
					errors
							.rejectValue("birthDate", "err.birthDate.naaResultReportDate",
									"Error: 727 - Date of Birth must be before NAA Date Result Reported!");
				}
				if(CrossPageRules.birthDateVsSkinTestDate(tbCase,testResult)){
					errors
							.rejectValue("birthDate", "err.birthDate.skinTestDate",
									"Error: 728 - Date of Birth must be before Date TST Placed!");
				}
				if(CrossPageRules.birthDateVsIgraMtbCollectDate(tbCase,testResult)){
					errors
							.rejectValue("birthDate", "err.birthDate.skinTestDate",
									"Error: 729 - Date of Birth must be before IGRA Date Collected!");
				}

			}
			
			// From this point the rules stop at the first violation. A Followup2 conflict
			// therefore prevents the RiskProfile and Followup1 checks below from running.
			Followup2 followup2 = this.ervctService.getFollowup2(tbCase.getCaseId());
			if(CrossPageRules.birthDateVsSputumNegativeDate(tbCase,followup2)){
				errors.rejectValue("birthDate", "err.birthDate.sputumNegativeDate",
						 "Birth Date should be equal to or before Date Specimen Collected on First Consistently Negative Culture!");
				return;
			}
			if(CrossPageRules.birthDateVsDateTherapyStopped(tbCase,followup2)){
				errors.rejectValue("birthDate", "err.birthDate.dateTherapyStopped",
						"Birth Date should be equal to or before Date Therapy Stopped!");
				return;
			}
			if(CrossPageRules.birthDateVsFinalSusCollectDate(tbCase,followup2)){
				// The final susceptibility collection date is passed as {0} so the message can
				// show it.
				errors.rejectValue("birthDate", "err.birthDate.finalSusCollectDate",
						new Object[]{df.get().format(followup2.getFinalSusCollectDate())},
						 "Final Susceptibility Test Date  >= Patient Date of Birth [DEM115]! ");
				return;
			}

		}

		// Reached only when no Followup2 rule fired. The therapy start date is checked before the
		// Followup1 susceptibility date.
		if (tbCase.getCaseId() != null) {
			RiskProfile riskProfile = this.ervctService.getRiskProfile(tbCase
					.getCaseId());
			if(CrossPageRules.birthDateVsTherapyStartDate(tbCase,riskProfile)) {
				errors.rejectValue("birthDate", "err.birthDate.therapyStartDate",
						"Birth Date should be equal to or before Therapy Start Date!");
				return;
			}
			Followup1 followup1 = this.ervctService.getFollowup1(tbCase.getCaseId());
			if(CrossPageRules.birthDateVsIsusCollectDate(tbCase,followup1)) {
				errors.rejectValue("birthDate", "err.birthDate.isusCollectDate",
						"Birth Date should be equal to or before Initial Followup Susceptibility Testing Date!");
				return;
			}
			
		}

	}

	/*
	 * Checks the date of death against the arrival date and the dates on the
	 * other pages, then the fields required for a dead patient and for a
	 * patient who lived outside the US.
	 */
	public void validateDateOfDeath(TBCase tbCase, Errors errors) {
		log.info("validateDateOfDeath...");
		// The dates are compared only when a date of death is given; the checks of a dead patient
		// and of a patient who lived outside the US below run in any case.
		if (tbCase.getDateOfDeath() != null) {
		// A death date equal to the arrival date passes, and only a death strictly before arrival
		// is rejected.
		if (tbCase.getArrivedUsDate() != null
				&& tbCase.getDateOfDeath().compareTo(tbCase.getArrivedUsDate()) < 0) {
			errors.rejectValue("dateOfDeath", "err.dateOfDeath.arrivedUsDate",
					"Error: 1302 - Date of Death must be after Date Entered US!");
			
		}
		
		// for all cases;
		if (tbCase.getCaseId() != null) {
			log.info("validateDateOfDeath: tbCase.getCaseId():  "
					+ tbCase.getCaseId());
			// The lab, risk-profile and Followup2 comparisons below never return early, so every
			// conflicting date on the other pages adds its own error on dateOfDeath.
			TestResult testResult = this.ervctService.getTestResult(tbCase
					.getCaseId());
			if (testResult != null) {
				if (CrossPageRules.dateOfDeathVsSputumSmearCollectedDate(tbCase,
						testResult)) {
					errors
							.rejectValue("dateOfDeath", "err.dateOfDeath.sputumSmearCollectedDate",
									"Error: 1303 - Date of Death must be after Sputum Smear Date Collected!");
				}
				
				if(CrossPageRules.dateOfDeathVsSputumCultureCollectDate(tbCase, testResult)){
					errors
							.rejectValue("dateOfDeath", "err.dateOfDeath.sputumCultureCollectedDate",
									"Error: 1304 - Date of Death must be after Sputum Culture Date Collected!");
				}
				
				if(CrossPageRules.dateOfDeathVsSkinTestDate(tbCase, testResult)){
					errors
							.rejectValue("dateOfDeath", "err.dateOfDeath.skinTestDate",
									"Error: 1305 - Date of Death must be after Date TST Placed!");
				}
				if(CrossPageRules.dateOfDeathVsIgraMtbCollectDate(tbCase, testResult)){
					errors
							.rejectValue("dateOfDeath", "err.dateOfDeath.igraMtbCollectDate",
									"Error: 1306 - Date of Death must be after IGRA Date Collected!");
				}
				
		
			}
			
			RiskProfile riskProfile = this.ervctService.getRiskProfile(tbCase.getCaseId());
			if(CrossPageRules.dateOfDeathVsTherapyStartDate(tbCase, riskProfile)) {
				errors
						.rejectValue("dateOfDeath", "err.dateOfDeath.therapyStartDate",
								"Error: 1307 = Date of Death must be after  Date Therapy Started!");
			}
			Followup2 followup2 = this.ervctService.getFollowup2(tbCase.getCaseId());
			if(CrossPageRules.dateOfDeathVsSputumNegativeDate(tbCase, followup2)) {
				errors.rejectValue("dateOfDeath", "err.dateOfDeath.sputumNegativeDate",
						 "Error: 1308 - Date of Death must be after Sputum Culture Conversion Date Specimen Collected for First consistently Negative!");
			}
			if(CrossPageRules.dateOfDeathVsDateTherapyStopped(tbCase, followup2)) {
				errors.rejectValue("dateOfDeath", "err.dateOfDeath.dateTherapyStopped",
						"Error: 1309 - Date of Death must be after Status at TB Diagnosis!");

			}
			
		}
		}

		
		// life status code for Dead
		if("397709008".equals(tbCase.getLifeStatus())){
			
			// For this life status value, both the date of death and the TB-caused-death answer
			// become required. Each is rejected when its bound value is null or an empty string.
			ValidationUtils.rejectIfEmpty(errors, "dateOfDeath", "err.dateOfDeath.required",
					"Error: 1310 - Date of Death cannot be blank when Status at TB Diagnosis equals Dead!");
			
			ValidationUtils.rejectIfEmpty(errors, "tbCausedDeath", "err.tbCausedDeath.required",
					"Error: 1550 - You must indicate whether TB was the cause of death!");
			
		}
		if("Y".equals(tbCase.getLivedOutsideUsa())) {
			// Only the exact value "Y" makes the list of countries required.
			ValidationUtils.rejectIfEmpty(errors, "livedOutsideCountries", "err.livedOutsideCountries.required",
			"Error: 1470 - Enter the countries that the patient has lived in.!");
		}

	}

	/**
	 * When an Asian or Pacific Islander subgroup is chosen, the matching parent race field must be
	 * filled in. A subgroup that is null or has zero length imposes nothing.
	 */
	public void validateRace(TBCase tbCase, Errors errors) {

		if (tbCase.getRaceAsianSubgroups() != null
				&& tbCase.getRaceAsianSubgroups().length() != 0) {
			ValidationUtils.rejectIfEmpty(errors, "raceAsian", "err.raceAsian",
					"Race Asian cannot be empty if subrace is selected.");

		}

		if (tbCase.getRacePacificIslanderSubgroups() != null
				&& tbCase.getRacePacificIslanderSubgroups().length() != 0) {
			ValidationUtils.rejectIfEmpty(errors, "racePacificIslander",
					"err.racePacificIslander",
					"Race Native Hawaiian or Pacific Islander cannot be empty if subrace is selected.");

		}
	}

	/**
	 * The US arrival date is optional. It is checked in turn against the count date, the birth
	 * date, today and the 1890 floor, and each failure returns. For saved cases it is then
	 * compared with Followup2 and the risk profile through CrossPageRules, and the first VIOLATED
	 * result returns with the conflicting date formatted as {0}.
	 */
	public void validateArrivedUsDate(TBCase tbCase, Errors errors) {
		if (tbCase.getArrivedUsDate() == null) {
			return;
		}

		// The error is reported on arrivedUsDate even though the message key names the count date,
		// and a count date equal to the arrival date passes.
		if (tbCase.getDateCounted() != null
				&& tbCase.getDateCounted().compareTo(tbCase.getArrivedUsDate()) < 0) {
			errors.rejectValue("arrivedUsDate", "err.dateCounted.arrivedUsDate",
					"Error: 605 - Date Counted should be eqaul to or after Date Entered US!");
			return;
		}
		
		
		
		if (tbCase.getBirthDate() != null
				&& tbCase.getArrivedUsDate().compareTo(tbCase.getBirthDate()) < 0) {
			errors.rejectValue("arrivedUsDate", "err.birthDate.arrivedUsDate",
					"Error: 1202 - Birth Date should be equal to or before date arrived in US!");
			return;
		}
		if (tbCase.getArrivedUsDate().compareTo(new Date()) > 0) {
			errors.rejectValue("arrivedUsDate", "err.arrivedUsDate.today",
					"Error: 1205 -  Date arrived in US should be eqaul or before current date!");
			return;
		}
		// 01/01/1890
		Calendar c1 = Calendar.getInstance();
		c1.set(1890, Calendar.JANUARY, 1);
		// before is strict, so an arrival date exactly at the floor instant passes.
		if (tbCase.getArrivedUsDate().before(c1.getTime())) {
			errors.rejectValue("arrivedUsDate", "err.arrivedUsDate.18900101",
					"Error: 1211 - Date arrived in US should be eqaul or after 01/01/1890!");
			return;
		}
		 // for cross page rules
		
		if (tbCase.getCaseId() != null) {
			log.info("validateArrivedUsDate: tbCase.getCaseId():  "
					+ tbCase.getCaseId());
			Followup2 followup2 = this.ervctService.getFollowup2(tbCase.getCaseId());
			if (CrossPageRules.arrivedUsDateVsDateTherapyStopped(tbCase, followup2) == CrossPageRules.VIOLATED) {
				errors.rejectValue("arrivedUsDate", "err.arrivedUsDate.dateTherapyStopped",
						new Object[] { df.get().format(followup2.getDateTherapyStopped())},
						"Date Entered US should be equal to or before Date Therapy Stopped!");
				return;
			}
			if (CrossPageRules.arrivedUsDateVsFinalSusCollectDate(tbCase, followup2) == CrossPageRules.VIOLATED) {
				errors.rejectValue("arrivedUsDate", "err.arrivedUsDate.finalSusCollectDate",
						new Object[] { df.get().format(followup2.getFinalSusCollectDate())},
						"Date Entered US should be equal to or before Final Susceptibility Test Date");
				return;
			}
			RiskProfile riskProfile = this.ervctService.getRiskProfile(tbCase.getCaseId());
			if (CrossPageRules.arrivedUsDateVsTherapyStartDate(tbCase, riskProfile) == CrossPageRules.VIOLATED) {
				errors.rejectValue("arrivedUsDate", "err.arrivedUsDate.therapyStartDate",
						new Object[] { df.get().format(riskProfile.getTherapyStartDate())},
						"Date Entered US should be equal to or before Date Therapy Started!");
				return;
			}
	
		}

	}

	/**
	 * Returns true, after adding an error on tbSitePulmonary, when the disease sites repeat or
	 * conflict. Null or empty entries are skipped before the duplicate test. For example, sites A,
	 * blank, A stop at the second A.
	 */
	private boolean diseaseSiteNotUnique(TBCase tbCase, Errors errors) {

		Set<String> siteofDiseaseList = new HashSet<String>();
		for (String diseaseCode : tbCase.getDiseaseSites()) {
			if (CommonUtils.isNullOrEmpty(diseaseCode)) {
				continue;
			}

			if (siteofDiseaseList.contains(diseaseCode)) {
				errors.rejectValue("tbSitePulmonary",
						"err.duplicate.tbSites",
						"Site of TB disease contains duplicate entries!");
				return true;
			} else {
				siteofDiseaseList.add(diseaseCode);
			}
		}
		// "PHC5" cannot be combined with any other site
		if(siteofDiseaseList.size() > 1 && siteofDiseaseList.contains("PHC5")){
			errors.rejectValue("tbSitePulmonary",
					"err.conflicting.tbSites",
					"Site of TB disease contains conflicting entries!");
			return true;
			
		}
		return false;
	}

	/*
	 * Checks the sites of TB disease for duplicates and conflicts, then
	 * against the sputum smear, sputum culture and tissue smear results.
	 */
	public void validateDiseaseSites(TBCase tbCase, Errors errors) {
		log.info("validateDiseaseSite");

		// Only saved cases are checked, because the later rules need the case's test result.
		if (tbCase.getCaseId() == null) {
			return;
		}
		// When sites repeat or conflict, the lab comparisons are skipped, so the site list gets at
		// most one error per submission.
		if(diseaseSiteNotUnique(tbCase, errors)) {
			return;
		}

		TestResult testResult = this.ervctService.getTestResult(tbCase.getCaseId());
		// Without a test result there is nothing to compare the sites with.
		if (testResult == null) {
			return;
		}

		log.info("validateDiseaseSite: testResult=  "
				+ testResult);
		
		// check if one of them is pulmonary
		// if not check if the sputum smear result is positive.
		if(CrossPageRules.validateDiseaseSitesVsSputumSmear(tbCase, testResult) == CrossPageRules.VIOLATED){
			errors.rejectValue("tbSitePulmonary", "err.sputumSmear.tbSites",
					"Error: 1700 - If Sputum Smear is positive, Site of TB disease must be: Pulmonary or Pleural or Lymphatic: Intrathoracic or Nose or Accessory Sinus or Nasopharynx or Laryngeal or Trachea!");
			return;
		} 
		
		if(CrossPageRules.validateDiseaseSitesVsSputumCulture(tbCase, testResult) == CrossPageRules.VIOLATED){
			errors.rejectValue("tbSitePulmonary", "err.sputumCulture.tbSites",
					"Error: 1801 - If Sputum Culture is positive, Site of TB disease must be Pulmonary or Pleural or Lymphatic: Intrathoracic or Nose or Accessory Sinus or Nasopharynx or Laryngeal or Trachea!");
			return;

		}
		
		// Returns a boolean rather than VIOLATED. It runs only when neither sputum rule fired.
		if(CrossPageRules.validateDiseaseSitesVsSputumSmearBothBlank(tbCase, testResult)){
			
			errors.rejectValue("tbSitePulmonary", "err.tissueSmearAnatomicCode.tbSites",
					"Error: 1911 - if TB Sites is blank or Site Not Stated, then Smear/Pathology/Cytology of Tissue Anatomic Code should be blank!");

		}
	}
	
	private void validateDateAfter1890(TBCase tbCase, Errors errors) {
		// validate dateOfDeath and dateSubmitted for the case where birth date is not available;
		if(tbCase.getBirthDate() == null){
			CommonUtils.rejectIfBefore1890(tbCase.getDateOfDeath(), errors, "dateOfDeath", "err.dateOfDeath.18900101");
			
			CommonUtils.rejectIfBefore1890(tbCase.getDateSubmitted(), errors, "dateSubmitted", "err.dateSubmitted.18900101");
		}
	}

	/**
	 * @return the ervctService
	 */
	public ErvctService getErvctService() {
		return ervctService;
	}

	/**
	 * @param ervctService
	 *            the ervctService to set
	 */
	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}
	
	
	/**
	 * @return the messageSource
	 */
	public MessageSource getMessageSource() {
		return messageSource;
	}

	/**
	 * @param messageSource the messageSource to set
	 */
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

}
