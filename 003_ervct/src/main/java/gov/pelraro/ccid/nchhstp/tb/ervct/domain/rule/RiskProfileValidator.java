package gov.pelraro.ccid.nchhstp.tb.ervct.domain.rule;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Validator for RiskProfile objects.
 */
public class RiskProfileValidator implements Validator {
    /**
     * Formats dates placed into error-message arguments as month/day/four-digit year, e.g.
     * 03/07/2015.
     */
    private ThreadLocal<DateFormat> df = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy"));
    /**
     * Must be set through setErvctService before validate is called, because validate uses it
     * directly for every lookup.
     */
    private ErvctService ervctService;

    private static final Logger log = Logger.getLogger(RiskProfileValidator.class);

    /**
     * This Validator mainly validates RiskProfile object.
     *
     * @param clazz the class object that this validator currently validates.
     * @return if this class object is supported by this validator.
     */
    public boolean supports(Class clazz) {
        return RiskProfile.class.isAssignableFrom(clazz);
    }

    /**
     * Loads the case and the second follow-up by the profile's case id so the start date can be
     * compared with dates kept on those records. Both lookups run even when the start date is
     * blank.
     */
    public void validate(Object obj, Errors errors) {
        RiskProfile riskProfile = (RiskProfile) obj;
        log.info("validating RiskProfile: ");
        TBCase tbCase = ervctService.getTBCase(riskProfile.getCaseId());
        Followup2 followup2 = ervctService.getFollowup2(riskProfile.getCaseId());
        validateTherapyStartDate(tbCase, riskProfile, followup2, errors);
    }

    /**
     * 1. Therapy Start Date (TB177) must be after Date of Birth(DEM115).
     * 2. Date of Death (DEM125) must be after Therapy Start Date (TB177).
     * 3. Therapy Start Date (TB177) must be before Stop Therapy Date  (TB176).
     * 4. TB177 is not blank & Q37 drug regimen isn't "Yes".
     *
     * @param tbCase {@link gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase TBCase} object
     * @param riskProfile {@link gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile RiskProfile} object
     * @param followup2 {@link gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2 Followup2} object
     * @param errors An Error object that stores all the validation messages.
     */
    public void validateTherapyStartDate(TBCase tbCase, RiskProfile riskProfile,
                                         Followup2 followup2, Errors errors) {
        // A blank start date skips every rule below, including the drug-regimen and 1890 checks.
        if (riskProfile.getTherapyStartDate() == null) {
            return;
        }
        // Rules run in order and most return on failure, so usually only one is reported. The
        // death-date rule does not return, so it can be reported with a later error. The
        // drug-regimen rule also does not return, so the 1890 check still runs after it.
        if (CrossPageRules.birthDateVsTherapyStartDate(tbCase, riskProfile)) {
            errors.rejectValue("therapyStartDate", "err.therapyStartDate.birthDate",
                    new Object[]{df.get().format(tbCase.getBirthDate())},
                    "Error: 706- Date Therapy Started >= Date of Birth [DEM115]");
            return;
        }

        if (CrossPageRules.dateOfDeathVsTherapyStartDate(tbCase, riskProfile)) {
            errors.rejectValue("therapyStartDate", "err.dateOfDeath.therapyStartDate",
                    "Error: 1307 = Date of Death must be after  Date Therapy Started!");
        }

        // Only the VIOLATED outcome rejects. Any other result falls through to the next rule.
        if (CrossPageRules.therapyStartDateVsDateTherapyStopped(riskProfile, followup2) == CrossPageRules.VIOLATED) {
            errors.rejectValue("therapyStartDate", "err.therapyStartDate.dateTherapyStopped",
                    new Object[]{df.get().format(followup2.getDateTherapyStopped())},
                    "Date Therapy Started should be equal to or before Stop Therapy Date [TB176]");
            return;
        }

        if (CrossPageRules.validateWeeksOfDot(riskProfile, followup2) == CrossPageRules.VIOLATED) {
            // An hour is added before the whole-week division below, as in validateWeeksOfDot, so a
            // daylight-saving change costs no week. Example: start and stop exactly 14 days apart
            // give 1,213,200,000 ms, which divides by 604,800,000 to 2 weeks. 13 days apart give 1 week.
            long diff = followup2.getDateTherapyStopped().getTime() + 60 * 60 * 1000 - riskProfile.getTherapyStartDate().getTime();
            // whole weeks of 7 days between the two dates
            diff = diff / (1000 * 60 * 60 * 24 * 7);
            // The message arguments are the reported DOT weeks first, then the computed weeks.
            String[] arguments = {followup2.getWeeksOfDot().toString(), String.valueOf(diff)};
            log.info("validateTherapyStartDate: Therapy Start Date may be too big, calculated weeks in between= " + diff);
            log.info("validateTherapyStartDate: Therapy Stop Date may be too small, reported WeeksOfDot= " + followup2.getWeeksOfDot());
            errors.rejectValue("therapyStartDate", "err.therapyStartDate.dateTherapyStopped.weeksOfDot",
                    arguments, "DOT Weeks [TB181] <= # of weeks between Date Therapy Started and Stop Therapy Date [TB176]");
            return;
        }

        if (CrossPageRules.arrivedUsDateVsTherapyStartDate(tbCase, riskProfile) == CrossPageRules.VIOLATED) {
            errors.rejectValue("therapyStartDate", "err.therapyStartDate.arrivedUsDate",
                    new Object[]{df.get().format(tbCase.getArrivedUsDate())},
                    "Date Therapy Started should be equal to or after Date Entered US [DEM2005]!");
            return;
        }

        // The start date is compared with the current instant, time of day included. A start date
        // equal to now passes; one a millisecond later fails.
        if (riskProfile.getTherapyStartDate().compareTo(new Date()) > 0) {
            errors.rejectValue("therapyStartDate", "err.therapyStartDate.today",
                    "Date Therapy Started must be equal to or before Today's Date");
            return;
        }

        // Fires only when none of the nineteen drug flags is exactly "Y". Null, blank, "N" and
        // lowercase "y" all count as not Yes.
        if (!"Y".equals(riskProfile.getIdrIsoniazid()) &&
                !"Y".equals(riskProfile.getIdrRifampin()) &&
                !"Y".equals(riskProfile.getIdrPyrazinamide()) &&
                !"Y".equals(riskProfile.getIdrEthambuto()) &&
                !"Y".equals(riskProfile.getIdrStreptomycin()) &&
                !"Y".equals(riskProfile.getIdrRifabutin()) &&
                !"Y".equals(riskProfile.getIdrRifapentine()) &&
                !"Y".equals(riskProfile.getIdrEthionamide()) &&
                !"Y".equals(riskProfile.getIdrAmikacin()) &&
                !"Y".equals(riskProfile.getIdrKanamycin()) &&
                !"Y".equals(riskProfile.getIdrCapreomycin()) &&
                !"Y".equals(riskProfile.getIdrCiprofloxacin()) &&
                !"Y".equals(riskProfile.getIdrLevofloxacin()) &&
                !"Y".equals(riskProfile.getIdrOfloxacin()) &&
                !"Y".equals(riskProfile.getIdrMoxifloxacin()) &&
                !"Y".equals(riskProfile.getIdrCycloserine()) &&
                !"Y".equals(riskProfile.getIdrParaAminoSalicylicAcid()) &&
                !"Y".equals(riskProfile.getIdrOther1()) &&
                !"Y".equals(riskProfile.getIdrOther2())) {
            log.info("validateTherapyStartDate: NO Q37 drug regimen is Yes. ");
            errors.rejectValue("therapyStartDate", "err.therapyStartDate.initDrugRegimen",
                    "Date Therapy Started should be blank if no drugs in drug regimen = YES! ");
        }

        // Reached only when none of the returning rules above fired.
        CommonUtils.rejectIfBefore1890(riskProfile.getTherapyStartDate(), errors, "therapyStartDate",
                "err.therapyStartDate.18900101");
    }

    public ErvctService getErvctService() {
        return ervctService;
    }

    public void setErvctService(ErvctService ervctService) {
        this.ervctService = ervctService;
    }
}
