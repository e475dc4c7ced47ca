/*
 * Checks a submitted TestResult against its own dates, the stored TB case and two followup
 * records, and records each problem as a field error in the Spring Errors object. validate looks
 * up the TBCase, then Followup1, then Followup2 through ErvctService by the result's case id, and
 * runs the checks in a fixed order. Most checks hand the comparison to CrossPageRules and only map
 * a violation to a field, a message key and default text. All checks add to the same Errors, so
 * one call can report several fields, though some methods stop after their first rejection. The
 * service must be injected before validate is called.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain.rule;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.ApplicationConstants;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Validator for TestResult object.
 */
public class TestResultValidator implements Validator {
    /**
     * Used to load the case and followup records by case id; it must be set through
     * setErvctService before validate runs, otherwise the first lookup throws a
     * NullPointerException.
     */
    private ErvctService ervctService;
    /**
     * Shared by every instance; validate and several checks write info lines through it to trace
     * which values were compared.
     */
    private static final Logger log = Logger.getLogger(TestResultValidator.class);

    /**
     * This Validator mainly validates TestResult object.
     *
     * @param clazz the class object that this validator currently validates.
     * @return if this class object is supported by this validator.
     */
    public boolean supports(Class clazz) {
        // isAssignableFrom accepts TestResult and any subclass of it. validate casts without its
        // own type check, so an object of another type passed straight to validate throws
        // ClassCastException.
        return TestResult.class.isAssignableFrom(clazz);
    }

    public void validate(Object obj, Errors errors) {
        TestResult testResult = (TestResult) obj;
        log.info("validating TestResult: " + testResult.getCaseId());

        // The case record is loaded once and shared by every case-dependent check that follows;
        // validateDates compares only against the current time and needs no case.
        TBCase tbCase = ervctService.getTBCase(testResult.getCaseId());
        validateDates(testResult, errors);
        validateTbSites(tbCase, testResult, errors);
        validateSputumSmear(tbCase, testResult, errors);
        validateSputumCulture(tbCase, testResult, errors);
        validateTissueSmearResult(tbCase, testResult, errors);
        validateTissueCulture(tbCase, testResult, errors);

        // Followup1 is loaded only here because the genotyping check is the only one that reads
        // it.
        Followup1 followup1 = ervctService.getFollowup1(testResult.getCaseId());
        validateGenotyping(followup1, testResult, errors);
        validateNaaTest(tbCase, testResult, errors);
        validateSkinTest(tbCase, testResult, errors);
        validateIgra(tbCase, testResult, errors);
        // Runs after the other field checks, so a date can carry both a cross-record error and a
        // pre-1890 error on the same field.
        validateDateAfter1890(testResult, errors);

        // The overload that takes the TBCase fetches Followup2 again for its own rules, so this
        // record is looked up twice in one validation.
        Followup2 followup2 = ervctService.getFollowup2(testResult.getCaseId());
        // Unlike the TBCase overload, this one still runs when sputumCulture is null, so the
        // conversion-documented rule is always evaluated.
        validateSputumCulture(testResult, followup2, errors);
    }

    /**
     * CrossPageRule: Sputum Culture (TB109) must be Positive if Sputum Culture Conversion Documented (TB173)
     * is not blank.
     *
     * @param testResult {@link gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult TestResult} object
     * @param followup2  {@link gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2 Followup2} object
     * @param errors     errors object
     */
    public void validateSputumCulture(TestResult testResult, Followup2 followup2, Errors errors) {
        // This rule returns a status that is compared with VIOLATED rather than a boolean; any
        // other status counts as passing.
        if (CrossPageRules.sputumCultureMustBePosIfSputumCultConvDocNoBlank(testResult, followup2)
                == CrossPageRules.VIOLATED) {
            errors.rejectValue("sputumCulture", "err.sputumCultConvDoc.sputumCulture2",
                    "Q18-Sputum Culture (TB109) must be Positive if Q41-Sputum Culture Conversion Documented" +
                            " (TB173 ) is ANYTHING BUT BLANK!");
            return;
        }
    }


    /**
     * validates Dates of Test
     * TestResult:
     * 1. Collected Date <= today's date
     * 2. Result Reported Date <= today's date
     */

    public void validateDates(TestResult testResult, Errors errors) {
        //sputum smear date
        if (testResult.getSputumSmearCollectedDate() != null &&
                testResult.getSputumSmearCollectedDate().compareTo(new Date()) >= 0) {
            // Dates are compared with the current instant, including the time of day. A collected
            // date of today at midnight is earlier than now and passes; any instant at or after
            // now is rejected.
            errors.rejectValue("sputumSmearCollectedDate", "err.sputumSmearCollectedDate.today",
                    "Sputum Smear Collected Date should be eqaul to or before current date!");
            // Each block returns after rejecting, so at most one date error is reported per call,
            // and the block order decides which: smear, culture, culture report, then tissue.
            return;
        }
        //sputum culture date
        if (testResult.getSputumCultureCollectedDate() != null &&
                testResult.getSputumCultureCollectedDate().compareTo(new Date()) >= 0) {
            errors.rejectValue("sputumCultureCollectedDate", "err.sputumCultureCollectedDate.today",
                    "Sputum Culture Collected Date should be eqaul to or before current date!");
            return;
        }

        //sputum culture report date
        if (testResult.getSputumCultureResultReportedDate() != null &&
                testResult.getSputumCultureResultReportedDate().compareTo(new Date()) >= 0) {
            errors.rejectValue("sputumCultureResultReportedDate", "err.sputumCultureResultReportedDate" +
                    ".today",
                    "Sputum Culture Result Reported Date should be eqaul to or before current date!");
            return;
        }

        // smear, pathology, cytology date
        if (testResult.getTissueSmearCollectDate() != null &&
                testResult.getTissueSmearCollectDate().compareTo(new Date()) >= 0) {
            // The tissue date is reached only when all three sputum dates are null or earlier than
            // now.
            errors.rejectValue("tissueSmearCollectDate", "err.tissueSmearCollectDate.today",
                    "Tissue Collected Date should be eqaul to or before current date!");
            return;
        }

    }

    /**
     * 1. if Sputum Smear=Positive, then TB117- "Pulmonary or Pleural or Lymphatic: Intrathoracic or
     * Nose or Accessory Sinus or Nasopharynx or Laryngeal or Trachea"
     * must be selected.
     * 2. if Sputum Culture=Positive, then TB117- "Pulmonary or Pleural or Lymphatic: Intrathoracic or
     * Nose or Accessory Sinus or Nasopharynx or Laryngeal or Trachea"
     * must be selected.
     *
     * @param tbCase     a TBCase object
     * @param testResult {@link gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult TestResult} object
     * @param errors     an Errors object
     */
    public void validateTbSites(TBCase tbCase, TestResult testResult, Errors errors) {
        log.info("validateDiseaseSite: testResult.getSputumSmear()=" + testResult.getSputumSmear());
        log.info("validateDiseaseSite: testResult.getSputumCulture()=" + testResult.getSputumCulture());
        log.info("validateDiseaseSite: testResult.getTissueSmearResult()=" + testResult.getTissueSmearResult());

        // Neither rejection returns, so a smear violation and a culture violation can both be
        // reported, each on its own field.
        if (CrossPageRules.validateDiseaseSitesVsSputumSmear(tbCase, testResult) == CrossPageRules.VIOLATED) {
            errors.rejectValue("sputumSmear", "err.sputumSmear.tbSites",
                    "Error: 1700 - Sputum Smear is positive, if one of these must be selected: " +
                            "Pulmonary or Pleural or Lymphatic: Intrathoracic or Nose or Accessory Sinus or " +
                            "Nasopharynx or Laryngeal or Trachea!");
        }

        if (CrossPageRules.validateDiseaseSitesVsSputumCulture(tbCase, testResult) == CrossPageRules.VIOLATED) {
            errors.rejectValue("sputumCulture", "err.sputumCulture.tbSites",
                    "Error: 1801 - Sputum Culture is positive, if one of these must be selected: " +
                            "Pulmonary or Pleural or Lymphatic: Intrathoracic or Nose or Accessory Sinus or " +
                            "Nasopharynx or Laryngeal or Trachea!");
        }
    }

    /**
     * Sputum Smear Date Collected must be after Date of Birth and before Date of Death.
     *
     * @param tbCase     a TBCase object
     * @param testResult {@link gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult TestResult} object
     * @param errors     an Errors object
     */

    public void validateSputumSmear(TBCase tbCase, TestResult testResult, Errors errors) {
        // These two rules return a boolean where true means violated. Because of the else-if, the
        // death-date rule is checked only when the birth-date rule passes, and either rejection
        // ends the method.
        if (CrossPageRules.birthDateVsSputumSmearCollectDate(tbCase, testResult)) {
            errors.rejectValue("sputumSmearCollectedDate", "err.birthDate.sputumSmearCollectedDate",
                    "Error: 720 - Date of Birth must be before Sputum Smear Date Collected!");
            return;
        } else if (CrossPageRules.dateOfDeathVsSputumSmearCollectedDate(tbCase, testResult)) {
            errors.rejectValue("sputumSmearCollectedDate", "err.dateOfDeath.sputumSmearCollectedDate",
                    "Error: 1303 - Date of Death must be after Sputum Smear Date Collected!");
            return;
        }

        if (testResult.getTissueSmearAnatomicCode() != null) {
            testResult.getTissueSmearAnatomicCode().toString().trim().length();

        }
    }

    public void validateTissueSmearResult(TBCase tbCase, TestResult testResult, Errors errors) {
        // Rejects when the anatomic code is non-empty and the result is neither of the two listed
        // codes. A null result with a code present is rejected too, because equals returns false
        // for null against both constants.
        if (testResult.getTissueSmearAnatomicCode() != null &&
                testResult.getTissueSmearAnatomicCode().length() > 0 &&
                !"10828004".equals(testResult.getTissueSmearResult()) &&
                !"260385009".equals(testResult.getTissueSmearResult())) {
            errors.rejectValue("tissueSmearResult", "err.tissueSmearResult.tissueSmearAnatomicCode",
                    "Error: 1902 - if Anatomic Code is not blank then  Smear/Pathology/Cytology of Tissue " +
                            "and Other Body Fluids should be Positive or Negative!");
        }
        // Independent of the check above; both can reject in the same call, on different fields.
        if (CrossPageRules.validateDiseaseSitesVsSputumSmearBothBlank(tbCase, testResult)) {
            errors.rejectValue("tissueSmearAnatomicCode",
                    "err.tissueSmearAnatomicCode.tbSites",
                    "Error: 1911 - if TB Sites is blank or Site Not Stated, " +
                            "then Smear/Pathology/Cytology of Tissue Anatomic Code should be blank!");
        }

        // The following block doesn't check icds at all.

        if (!CommonUtils.isNullOrEmpty(tbCase.getBirthSex())) {
            // The sex checks run only when birth sex is non-empty, and values other than "M" and
            // "F" match neither branch. Male records are tested against the female code list and
            // female records against the male list. These rejections pass only a message key, so
            // the text comes from the message source.
            if ("M".equals(tbCase.getBirthSex()) &&
                    ApplicationConstants.femaleAnatomicCode.contains(testResult.getTissueSmearAnatomicCode())) {
                errors.rejectValue("tissueSmearAnatomicCode", "err.tissueSmearAnatomicCode.male");
            }
            if ("F".equals(tbCase.getBirthSex()) &&
                    ApplicationConstants.maleAnatomicCode.contains(testResult.getTissueSmearAnatomicCode())) {
                errors.rejectValue("tissueSmearAnatomicCode", "err.tissueSmearAnatomicCode.female");
            }
        }

    }

    /**
     * Compares TBCase.birthdate with TestResult.tissueCultureCollectDate and TestResult.tissueCultureReportDate,
     * requires an empty Culture of Tissue Anatomic Code if Site of Disease is blank or Site Not Stated,
     * and checks the anatomic code against the birth sex.
     *
     * @param tbCase
     * @param testResult
     * @param errors
     */
    public void validateTissueCulture(TBCase tbCase, TestResult testResult, Errors errors) {
        // The collect-date and report-date rules are independent, so both fields can be rejected
        // in one call.
        if (CrossPageRules.birthDateVsTissueCultureCollectDate(tbCase, testResult)) {
            errors.rejectValue("tissueCultureCollectDate", "err.birthDate.tissueCultureCollectDate",
                    "Error: 724 - Date of Birth must be before Culture of Tissue Date Collected!");
        }
        if (CrossPageRules.birthDateVsTissueCultureReportDate(tbCase, testResult)) {
            errors.rejectValue("tissueCultureReportDate", "err.birthDate.tissueCultureReportDate",
                    "Error: 725 - Date of Birth must be before Culture of Tissue Date Result Reported!");
        }

        // A blank or not-stated site together with any non-empty culture anatomic code is
        // rejected; an empty or null code passes.
        if (tbCase.isTbSitesBlankOrSiteNotStated() && testResult != null
                && !CommonUtils.isNullOrEmpty(testResult.getTissueCultureAnatomicCode())) {
            errors.rejectValue("tissueCultureAnatomicCode",
                    "err.tbSite.tissueCultureAnatomicCode",
                    "Error: 2021 - If Site of Disease is BLANK or Site Not Stated then Culture of Tissue" +
                            " Anatomic code must be empty.");
        }

        if (!CommonUtils.isNullOrEmpty(tbCase.getBirthSex())) {
            // Uses the same code lists and the same message keys as the tissue smear check, so
            // both anatomic fields show the same message text.
            if ("M".equals(tbCase.getBirthSex()) &&
                    ApplicationConstants.femaleAnatomicCode.contains(testResult.getTissueCultureAnatomicCode())) {
                errors.rejectValue("tissueCultureAnatomicCode", "err.tissueSmearAnatomicCode.male");
            }

            if ("F".equals(tbCase.getBirthSex()) &&
                    ApplicationConstants.maleAnatomicCode.contains(testResult.getTissueCultureAnatomicCode())) {
                errors.rejectValue("tissueCultureAnatomicCode", "err.tissueSmearAnatomicCode.female");
            }
        }
    }

    /**
     * Validates Isolate Submission and Genotyping
     */
    public void validateGenotyping(Followup1 followup1, TestResult testResult, Errors errors) {
        // validate with followup1 record
        if (CrossPageRules.isolateSubmittedforGenotyping(followup1, testResult) == CrossPageRules.VIOLATED) {
            // Rejected on the sputumCulture field with only a message key and no default text.
            errors.rejectValue("sputumCulture", "err.isusTest.isolateSubmitted");
        }
    }

    public void validateNaaTest(TBCase tbCase, TestResult testResult, Errors errors) {
        // The two NAA date rules are independent; both can be reported.
        if (CrossPageRules.birthDateVsNaaCollectDate(tbCase, testResult)) {
            errors.rejectValue("naaCollectDate", "err.birthDate.naaCollectDate",
                    "Error: 726 - Date of Birth must be before NAA Date Collected!");
        }
        if (CrossPageRules.birthDateVsNaaResultReportDate(tbCase, testResult)) {
            errors.rejectValue("naaResultReportDate", "err.birthDate.naaResultReportDate",
                    "Error: 727 - Date of Birth must be before NAA Date Result Reported!");
        }
    }

    public void validateIgra(TBCase tbCase, TestResult testResult, Errors errors) {
        // The birth and death rules here are independent, so one IGRA collect date can get two
        // errors.
        if (CrossPageRules.birthDateVsIgraMtbCollectDate(tbCase, testResult)) {
            errors.rejectValue("igraMtbCollectDate", "err.birthDate.igraMtbCollectDate",
                    "Error: 729 - Date of Birth must be before IGRA Date Collected!");
        }
        if (CrossPageRules.dateOfDeathVsIgraMtbCollectDate(tbCase, testResult)) {
            errors.rejectValue("igraMtbCollectDate", "err.dateOfDeath.igraMtbCollectDate",
                    "Error: 1306 - Date of Death must be after IGRA Date Collected!");
        }
    }


    public void validateSputumCulture(TBCase tbCase, TestResult testResult, Errors errors) {

        // A null sputum culture skips the whole method, including the tissue smear birth-date rule
        // and both Followup2 rules below.
        if (testResult.getSputumCulture() == null) {
            return;
        }


        // Only logs whether earlier checks have already added errors; the answer does not change
        // the flow.
        log.info("validateSputumCulture: Is there any errors= " + errors.hasErrors());
        if (CrossPageRules.birthDateVsSputumCultureCollectDate(tbCase, testResult)) {
            errors.rejectValue("sputumCultureCollectedDate", "err.birthDate.sputumCultureCollectedDate",
                    "Error: 721 - Date of Birth must be before Sputum Culture Date Collected!");
        }

        if (CrossPageRules.birthDateVsSputumCultureResultReportDate(tbCase, testResult)) {
            errors.rejectValue("sputumCultureResultReportedDate", "err.birthDate.sputumCultureResultReportedDate",
                    "Error:722 - Date of Birth must be before Sputum Culture Date Result Reported!");
        }

        // Compares the birth date with the tissue smear collect date, so that rule is applied only
        // when a sputum culture value is present.
        if (CrossPageRules.birthDateVsTissueSmearCollectDate(tbCase, testResult)) {
            errors.rejectValue("tissueSmearCollectDate", "err.birthDate.tissueSmearCollectDate",
                    "Error:723 - Date of Birth must be before Smear/ Pathology/ Cytology Date Collected!");
        }

        if (CrossPageRules.dateOfDeathVsSputumCultureCollectDate(tbCase, testResult)) {
            errors.rejectValue("sputumCultureCollectedDate", "err.dateOfDeath" +
                    ".sputumCultureCollectedDate",
                    "Error: 1304 - Date of Death must be after Sputum Culture Date Collected!");
        }

        // Fetched again rather than passed in; the rules receive whatever the service returns for
        // this case id.
        Followup2 followup2 = ervctService.getFollowup2(testResult.getCaseId());
        if (CrossPageRules.sputumCultureVsSputumCultConvDoc(testResult, followup2) == CrossPageRules.VIOLATED) {
            errors.rejectValue("sputumCulture", "err.sputumCulture.sputumCultConvDoc",
                    "Error: 1803 - Sputum culture cannot be Negative or Not Done or Unknown" +
                            " if Sputum Conversion Documented is Yes!");
            // The return skips the reason-therapy-stopped rule once the conversion rule fails, so
            // at most one of the two Followup2-based errors is added to sputumCulture.
            return;
        }

        if (CrossPageRules.sputumCultureVsReasonTherapyStopped(testResult, followup2) == CrossPageRules.VIOLATED) {
            errors.rejectValue("sputumCulture", "err.sputumCulture.reasonTherapyStopped",
                    "Sputum culture cannot be Positive if Reason Therapy Stopped is \"Not TB\"!");
        }
    }

    /**
     * The induration checks are skipped if the induration field already has errors.
     *
     * @param tbCase
     * @param testResult
     * @param errors
     */
    public void validateSkinTest(TBCase tbCase, TestResult testResult, Errors errors) {
        // Logs only; the date rules below run whatever errors already exist.
        log.info("validateSkinTest: Is there any errors= " + errors.hasErrors());
        if (CrossPageRules.birthDateVsSkinTestDate(tbCase, testResult)) {
            errors.rejectValue("skinTestDate", "err.birthDate.skinTestDate",
                    "Error: 728 - Date of Birth must be before Date TST Placed!");
        }

        if (CrossPageRules.dateOfDeathVsSkinTestDate(tbCase, testResult)) {
            errors.rejectValue("skinTestDate", "err.dateOfDeath.skinTestDate",
                    "Error: 1305 - Date of Death must be after Date TST Placed");
        }

        // No method in this class rejects induration, so this only fires for an error already in
        // Errors when validate was called. In that case both induration range checks are skipped,
        // while the date rules above have already run.
        if (errors.getFieldError("induration") != null) {
            return;
        }

        log.info("validateSkinTest:  Milllimeters of Induration = " + testResult.getInduration());
        // For this result code, induration below 5 or above 99 is rejected: 4 and 100 fail, 5 and
        // 99 pass. A null induration is never range-checked.
        if ("10828004".equals(testResult.getSkinTestResult())) {
            if (testResult.getInduration() != null && (testResult.getInduration().intValue() <= 4 ||
                    testResult.getInduration().intValue() > 99)) {
                errors.rejectValue("skinTestResult", "err.skinTestResult.induration1");
            }
        }

        // For this code, any value of 10 or more is rejected except 99: 9 and 99 pass, 10 and 150
        // fail. The two result-code branches are exclusive because the result can equal only one
        // constant.
        if ("260385009".equals(testResult.getSkinTestResult())) {
            if (testResult.getInduration() != null && (testResult.getInduration().intValue() >= 10
                    && testResult.getInduration().intValue() != 99)) {
                errors.rejectValue("skinTestResult", "err.skinTestResult.induration2",
                        "If Tuberculin (Mantous) Skin Test at diagnosis is Negative then Millimeters of" +
                                " Induration must be less than 10 or equal to 99 or blank.");
            }
        }
    }


    /**
     * Each date goes through the same helper with its own field name and key. There is no early
     * return, so every date can add its own error in one call.
     */
    private void validateDateAfter1890(TestResult testResult, Errors errors) {
        CommonUtils.rejectIfBefore1890(testResult.getIgraMtbCollectDate(), errors, "igraMtbCollectDate",
                "err.igraMtbCollectDate.18900101");
        CommonUtils.rejectIfBefore1890(testResult.getNaaCollectDate(), errors, "naaCollectDate",
                "err.naaCollectDate.18900101");
        CommonUtils.rejectIfBefore1890(testResult.getNaaResultReportDate(), errors, "naaResultReportDate",
                "err.naaResultReportDate.18900101");
        CommonUtils.rejectIfBefore1890(testResult.getSkinTestDate(), errors, "skinTestDate",
                "err.skinTestDate.18900101");
        CommonUtils.rejectIfBefore1890(testResult.getSputumCultureCollectedDate(), errors,
                "sputumCultureCollectedDate",
                "err.sputumCultureCollectedDate.18900101");
        CommonUtils.rejectIfBefore1890(testResult.getSputumCultureResultReportedDate(), errors,
                "sputumCultureResultReportedDate",
                "err.sputumCultureResultReportedDate.18900101");
        CommonUtils.rejectIfBefore1890(testResult.getSputumSmearCollectedDate(), errors, "sputumSmearCollectedDate",
                "err.sputumSmearCollectedDate.18900101");
        CommonUtils.rejectIfBefore1890(testResult.getTissueCultureCollectDate(), errors, "tissueCultureCollectDate",
                "err.tissueCultureCollectDate.18900101");
        CommonUtils.rejectIfBefore1890(testResult.getTissueCultureReportDate(), errors, "tissueCultureReportDate",
                "err.tissueCultureReportDate.18900101");
        CommonUtils.rejectIfBefore1890(testResult.getTissueSmearCollectDate(), errors, "tissueSmearCollectDate",
                "err.tissueSmearCollectDate.18900101");

    }

    public ErvctService getErvctService() {
        return ervctService;
    }

    /**
     * Used to inject the service; it must be called before validate, because no default is
     * created.
     */
    public void setErvctService(ErvctService ervctService) {
        this.ervctService = ervctService;
    }
}
