package gov.pelraro.ccid.nchhstp.tb.ervct.domain.rule;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * <br/>
 * Business rules for Case Verification.
 * 
 * 
 */
public class CaseVerificationValidator implements Validator {
  /**
   * Formats the dates passed as message arguments in the Date Reported check, for example
   * 03/07/2005.
   */
  private ThreadLocal<DateFormat> df = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy"));

  private ErvctService ervctService;

  private static final Logger log = Logger.getLogger(CaseVerificationValidator.class);

  /**
   * Checks to see if supplied class type is allowed to be validated by this validator.
   * 
   * @param clazz
   * @return boolean : true if class is supported
   */
  public boolean supports(Class clazz) {
    return TBCase.class.isAssignableFrom(clazz);
  }

  /**
   * 
   * @param obj (Object)
   * @param errors (Errors)
   */
  public void validate(Object obj, Errors errors) {

    TBCase tbCase = (TBCase) obj;

    // All three checks always run, so one case can collect errors from each; this order sets the
    // order of errors in Errors.
    validateCountStatus(tbCase, errors);
    validateDateCounted(tbCase, errors);
    validateMmwrOverride(tbCase, errors);
  }

  /**
   * If Vercrit is "Not TB" or Suspect then Count Status must be blank
   * 
   * @param tbCase (TBCase)
   * @param errors (Errors)
   */
  public void validateCountStatus(TBCase tbCase, Errors errors) {
    log.info("validateCountStatus: caseId= " + tbCase.getCaseId());

    if (("PHC162".equals(tbCase.getVercrit()) || "415684004".equals(tbCase
        .getVercrit()))
        && tbCase.getCountStatus() != null && tbCase.getCountStatus().trim().length() > 0) {
      errors.rejectValue("countStatus", "err.vercrit.countStatus",
          "If Vercrit is \"Not TB\" or Suspect then Count Status must be blank.");
    }
  }

  /**
   * Validates the MMWR week/year against the Count Status and the manual override.
   * 
   * @param tbCase
   * @param errors
   */
  public void validateMmwrOverride(TBCase tbCase, Errors errors) {

    // Any other Count Status, including null or blank, requires both week and year to be empty,
    // and both errors can be raised together. The override is not consulted on this path.
    if (!"PHC657".equals(tbCase.getCountStatus())) {
      if (tbCase.getMmwrWeek() != null) {
        errors.rejectValue("mmwrWeek", "err.mmwrWeek.countStatus",
            "Error: 615: If Count Status is Not Counted As TB Case, then the mmwr Week should be empty.");
      }
      if (tbCase.getMmwrYear() != null) {
        errors.rejectValue("mmwrYear", "err.mmwrYear.countStatus",
            "Error: 616: If Count Status is Not Counted As TB Case, then the mmwr Year should be empty.");
      }
      return;
    }

    // Nothing further to check when no manual override was entered.
    if (tbCase.getMmwrOverride() == null) {
      return;
    }

    // Ranges apply only when an override was entered: week 1 to 53, year 1 to 2030. A null week or
    // year is accepted.
    if (tbCase.getMmwrWeek() != null
        && (tbCase.getMmwrWeek().intValue() > 53 || tbCase.getMmwrWeek().intValue() <= 0)) {
      errors.rejectValue("mmwrWeek", "err.mmwrWeek", "The mmwr Week is invalid.");
    }

    if (tbCase.getMmwrYear() != null
        && (tbCase.getMmwrYear().intValue() > 2030 || tbCase.getMmwrYear().intValue() <= 0)) {
      errors.rejectValue("mmwrYear", "err.mmwrYear", "The mmwr Year is invalid.");
    }
  }

  /**
   * Various Date Counted validation rules.
   * <p>
   * If Vercrit is "Not Verified Case" or Suspect then Date Counted must be empty.<br/>
   * The country of verification is required for the corresponding Count Status.<br/>
   * Date Counted may not be before Date Reported<br/>
   * Date Counted may not be a future date<br/>
   * Date Counted may not be before Date Entered US<br/>
   * Date Counted may not be a date before 12/31/1992<br/>
   * 
   * @param tbCase (TBCase)
   * @param errors (Errors)
   */
  public void validateDateCounted(TBCase tbCase, Errors errors) {
    log.info("validateDateCounted: caseId= " + tbCase.getCaseId());

    // The branches form one chain, so a call adds at most one error. For example, a case with one
    // of these vercrit codes and a Date Counted set gets 612, and the country check is skipped.
    if (("PHC162".equals(tbCase.getVercrit()) || "415684004"
        .equals(tbCase.getVercrit())) && tbCase.getDateCounted() != null) {
      errors
          .rejectValue("dateCounted", "err.dateCounted.countStatus",
              "Error: 612 - If Vercrit is  Not Verified Case or Suspect, then Date Counted must be empty!");
    } else if ("PHC660".equals(tbCase.getCountStatus())
        && (tbCase.getInitTreatmentCountry() == null || ("0".equals(tbCase
            .getInitTreatmentCountry())) || tbCase.getInitTreatmentCountry().length() == 0)) {
      errors.rejectValue("initTreatmentCountry", "err.initTreatmentCountry.required",
          "Error: 620.  Specify the country where the case was verified.");
      /*
       * If Date Counted is not empty, it may not be before Date Reported or before Date Entered US.
       */
    } else if (tbCase.getDateCounted() == null) {
      // The checks below need Date Counted, and they expect Date Reported to be set whenever Date
      // Counted is.
      return;
    } else if (tbCase.getDateReported().after(tbCase.getDateCounted())) {
      errors.rejectValue("dateCounted", "err.dateReported.dateCounted", new Object[] {
          df.get().format(tbCase.getDateReported()), df.get().format(tbCase.getDateCounted()) },
          "Date Reported ({0}) must be equal to or before Count Date ({1}).");
    } else
    /*
     * If datecounted is not empty, then datecounted should be equal to or before now.
     */
    if (tbCase.getDateCounted().compareTo(new Date()) > 0) {
      errors.rejectValue("dateCounted", "err.dateCounted.today",
          "Error: 604 - Date Counted should be eqaul to or before current date!");
    } else if (tbCase.getArrivedUsDate() != null
        && tbCase.getDateCounted().compareTo(tbCase.getArrivedUsDate()) < 0) {
      errors.rejectValue("dateCounted", "err.dateCounted.arrivedUsDate",
          "Error: 605 - Date Counted should be eqaul to or after Date Entered US!");
    } else {
      Calendar c1 = Calendar.getInstance();
      // clear() zeroes the time fields, so the cutoff is midnight at the start of 31 Dec 1992 in
      // the default time zone. A Date Counted of 12/31/1992 passes.
      c1.clear();
      c1.set(1992, Calendar.DECEMBER, 31);
      if (tbCase.getDateCounted().compareTo(c1.getTime()) < 0) {
        errors.rejectValue("dateCounted", "err.dateCounted.19921231",
            "Error: 606 - Date Counted should be eqaul or after 12/31/1992!");
      }
    }
  }

  public ErvctService getErvctService() {
    return ervctService;
  }

  public void setErvctService(ErvctService ervctService) {
    this.ervctService = ervctService;
  }

}
