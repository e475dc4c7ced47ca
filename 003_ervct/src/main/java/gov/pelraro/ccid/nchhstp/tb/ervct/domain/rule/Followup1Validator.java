/*
 * Validates the initial drug susceptibility page of a TB case (Followup1) against the records
 * already stored for the same case. validate runs five checks in a fixed order. Each check loads
 * what it needs by case id through the ErvctService: the test result, the TB case or the Followup2
 * page. Errors from separate checks pile up in one Errors object, while validateInitialDrudSusTest
 * stops at its first violation. The service must be injected through the setter before validate is
 * called.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain.rule;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class Followup1Validator implements Validator {
	/**
	 * Renders dates as MM/dd/yyyy for error message arguments, one instance a thread (the validator is shared).
	 */
	private ThreadLocal<DateFormat> df = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy"));
	private ErvctService ervctService;
	private final static Logger log = Logger.getLogger(Followup2Validator.class);

	public boolean supports(Class clazz) {
		return Followup1.class.isAssignableFrom(clazz);
	}

	public void validate(Object obj, Errors errors) {
		Followup1 followup1 = (Followup1) obj;

		log.info(new StringBuilder("validating Followup1....").append("caseId= ").append(followup1.getCaseId()).toString());
		
		// No check returns from validate, so every later check still runs after an earlier one
		// rejects a field; the order only decides the order of the reported errors.
		validateDrugSuspDone(followup1, errors);
		validateIsolateSubmittedforGenotyping(followup1, errors);
		validateDrugSuspVsfollowupDrugSusp(followup1, errors);
		validateIsusCollectDate(followup1, errors);
		this.validateInitialDrudSusTest( followup1, errors); 
	}
	
	
	private void validateDrugSusVsGenotyping(Followup1 followup1, Errors errors) {
		
		if (!"Y".equalsIgnoreCase(followup1.getIsusTest()) && !"Y".equalsIgnoreCase(followup1.getIsolateSubmitted())){
			errors.rejectValue("isusCollectDate", "err.isusCollectDate.today");
		}
		
   }
	
	public void validateIsolateSubmittedforGenotyping(Followup1 followup1, Errors errors) {
		// A null form adds no error.
		if (followup1==null) return;
		
		TestResult testResult= ervctService.getTestResult(followup1.getCaseId());
		
		// The stored test result and this form go to CrossPageRules; only the VIOLATED outcome
		// rejects isolateSubmitted.
		if (CrossPageRules.isolateSubmittedforGenotyping(followup1, testResult) == CrossPageRules.VIOLATED){

			errors.rejectValue("isolateSubmitted", "err.isusTest.isolateSubmitted");	
		}
	}
	
	
	private void validateIsusCollectDate(Followup1 followup1, Errors errors) {
		if (followup1.getIsusCollectDate()!=null){
			GregorianCalendar cal = new GregorianCalendar();
			GregorianCalendar isusColCal = new GregorianCalendar();
			isusColCal.setTime(followup1.getIsusCollectDate());
			
			// cal holds the current time to the millisecond, so a collect date later than now is
			// rejected, while a date at midnight today passes once the day has begun.
			if (cal.before(isusColCal)){
				errors.rejectValue("isusCollectDate", "err.isusCollectDate.today");
			}
			// Runs whether or not the future-date check above rejected the field.
			CommonUtils.rejectIfBefore1890(followup1.getIsusCollectDate(), errors, "isusCollectDate", "err.isusCollectDate.18900101");
		}
	}
	

	/** is_sus_test cannot be Y if Sputum Culture is NEGATIVE or unknown*/
	private void validateDrugSuspDone(Followup1 followup1, Errors errors) {
		TestResult testResult= ervctService.getTestResult(followup1.getCaseId());
		// This rule returns a boolean rather than the VIOLATED marker; true rejects isusTest.
		if (CrossPageRules.sputumCultureVsIsolateCollected(testResult, followup1)){
			errors.rejectValue("isusTest", "err.isusTest.sputumTissueCulture");	
			return;
		}
		
	}

	public void validateInitialDrudSusTest(Followup1 followup1, Errors errors) {
		log.info("validateInitialDrudSusTest");
		// The TB case is read and its previous TB year logged with no null test, so a case must
		// exist for this case id.
		TBCase tbCase = ervctService.getTBCase(followup1.getCaseId());
		
		log.info(new StringBuilder("validateInitialDrudSusTest: tbCase.getPrevTBYear()= ").append(tbCase.getPrevTBYear()).toString());
		log.info(new StringBuilder("validateInitialDrudSusTest: followup1.getIsusCollectDate()= ").append(followup1.getIsusCollectDate()).toString());
		
		// Birth date, previous TB year and the Followup2 final date are tried in that order, and
		// the first violation returns. isusCollectDate therefore gets at most one error from this
		// method.
		if (CrossPageRules.birthDateVsIsusCollectDate(tbCase, followup1)){
			errors.rejectValue("isusCollectDate", "err.birthDate.isusCollectDate", "Error: 707 - Birth Date should be equal to or before Initial Followup Susceptibility Testing Date!");
			return;
		}
		if (CrossPageRules.prevTBYearVsIsusCollectDate(tbCase, followup1) == CrossPageRules.VIOLATED){
			// The message argument {0} is this page's collect date formatted MM/dd/yyyy by the
			// per-thread formatter.
			errors.rejectValue("isusCollectDate", "err.prevTBYear.isusCollectDate", new Object[]{df.get().format(followup1.getIsusCollectDate())}, "Error: 1424 - The previous TB diagnosis year should be before the year First Isolate Collected for which Drug Susceptibility was done!");
			return;
		}
		
		// Followup2 is fetched only when the first two rules pass; the message argument is its
		// final collect date, not this page's date.
		Followup2 followup2 = ervctService.getFollowup2(followup1.getCaseId());
		if (CrossPageRules.isusCollectDateVsFinalSusCollectDate(followup1, followup2) == CrossPageRules.VIOLATED){
			errors.rejectValue("isusCollectDate", "err.isusCollectDate.finalSusCollectDate", new Object[]{df.get().format(followup2.getFinalSusCollectDate())}, "Final Susceptibility Test Date - Initial Susceptibility Test Date [TB157] >= 30 days");
		}
	}


	public void validateDrugSuspVsfollowupDrugSusp(Followup1 followup1, Errors errors){
		Followup2 followup2 = ervctService.getFollowup2(followup1.getCaseId());
		// Followup2Validator runs the same rule with the same two pages but reports it on
		// finalSusTest; here the error lands on isusTest.
		if (CrossPageRules.drugSuspVsfollowupDrugSusp(followup1, followup2)== CrossPageRules.VIOLATED){
			errors.rejectValue("isusTest","err.isusTest.finalSusTest");
		}
	}
	
	public ErvctService getErvctService() {
		return ervctService;
	}

	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}

}
