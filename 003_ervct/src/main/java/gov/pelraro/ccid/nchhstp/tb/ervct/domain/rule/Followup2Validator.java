/*
 * Validates the final follow-up page of a TB case (Followup2). It covers sputum culture
 * conversion, the therapy stop date, the final drug susceptibility test, and the reasons therapy
 * stopped or was extended. validate calls six checks in order, each reading related records for
 * the case id (test result, TB case, risk profile, Followup1) through the ErvctService, which must
 * be set first. Errors from different checks accumulate, but inside a check most rules end it at
 * the first violation. Dates passed as message arguments are formatted MM/dd/yyyy.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain.rule;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.ApplicationConstants;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class Followup2Validator implements Validator {
	/**
	 * SimpleDateFormat keeps mutable state, so each thread gets its own instance.
	 */
	private ThreadLocal<DateFormat> df = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy"));
	private ErvctService ervctService;
	private final static Logger log = Logger.getLogger(Followup2Validator.class);

	public boolean supports(Class clazz) {
		return Followup2.class.isAssignableFrom(clazz);
	}

	public void validate(Object obj, Errors errors) {
		Followup2 followup2 = (Followup2) obj;

		log.info(new StringBuilder("validating followup2 ").append("caseId= ").append(followup2.getCaseId()).toString());

		// No check returns from validate, so each one runs even when an earlier one rejected a
		// field.
		this.validateSputumCultureConversion(followup2, errors);
		
		this.validateTherapyStoppedDate(followup2, errors);
		
		this.validateDrugSuspVsfollowupDrugSusp(followup2, errors);
		
		this.validateFinalDrudSusTest( followup2, errors); 
		
		this.validateReasonTherapyStopped(followup2, errors);

		this.validateReasonTherapyExtended(followup2, errors);
	}


	public void validateSputumCultureConversion(Followup2 followup2, Errors errors) {
		log.info("validateSputumCultureConversion  ");
		TestResult testResult= ervctService.getTestResult(followup2.getCaseId());

		//Sputum is Neg ===> Convert Doc cannot be yes
		if (CrossPageRules.sputumCultureVsSputumCultConvDoc(testResult, followup2)==CrossPageRules.VIOLATED){
			// Rejecting here ends the method, so the negative-date checks and the last rule below
			// are skipped.
			errors.rejectValue("sputumCultConvDoc", "err.sputumCultConvDoc.sputumCulture", "Error: 1803 - Sputum Conversion Documented (Q41) [TB173] cannot be Yes if Sputum culture(Q18) is Negative or Not Done or Unknown!");
			return;
		}
			
		// The rules in this block apply only when a first-negative date is given. The 1890 and
		// death-date checks do not return. The birth, arrival, previous-year and future-date
		// checks each return at their first violation, which also skips the last rule of the
		// method.
		if (followup2.getSputumNegativeDate()!=null){
			
			CommonUtils.rejectIfBefore1890(followup2.getSputumNegativeDate(), errors, "sputumNegativeDate", "err.sputumNegativeDate.18900101");
			
			TBCase tbCase = ervctService.getTBCase(followup2.getCaseId());
			// The death-date rule does not return, so it can be reported together with a later
			// error.
			if (CrossPageRules.dateOfDeathVsSputumNegativeDate(tbCase, followup2))
				errors.rejectValue("sputumNegativeDate", "err.dateOfDeath.sputumNegativeDate", "Error: 1308 - Date of Death must be after Sputum Culture Conversion Date Specimen Collected for First consistently Negative!");
			
			if (CrossPageRules.birthDateVsSputumNegativeDate(tbCase, followup2)==CrossPageRules.VIOLATED){
				// The birth date, formatted MM/dd/yyyy, fills {0} in the message.
				errors.rejectValue("sputumNegativeDate", "err.sputumNegativeDate.birthDate", new Object[]{df.get().format(tbCase.getBirthDate())}, "Birth Date should be equal to or before Date Specimen Collected on First Consistently Negative Culture!");		
				return;
			}
			if (CrossPageRules.arrivedUsVsSputumNegativeDate(tbCase, followup2)==CrossPageRules.VIOLATED){
				errors.rejectValue("sputumNegativeDate", "err.sputumNegativeDate.arrivedUsDate", new Object[]{df.get().format(tbCase.getArrivedUsDate())}, "Arraived Us Date should be equal to or before Date Specimen Collected on First Consistently Negative Culture!");
				return;
			}
			if (CrossPageRules.prevTBYearVsSputumNegativeDate(tbCase, followup2)==CrossPageRules.VIOLATED){
				errors.rejectValue("sputumNegativeDate", "err.sputumNegativeDate.prevTBYear", new Object[]{tbCase.getPrevTBYear()}, "Date Specimen Collected on First Consistently Negative Culture should be equal to or after The previous TB diagnosis year!");
				return;
			}
			// Compared with the current instant, so a date later today already counts as future.
			if(followup2.getSputumNegativeDate().compareTo(new Date()) > 0){
				errors.rejectValue("sputumNegativeDate", "err.sputumNegativeDate.today","Date Specimen Collected on First Consistently Negative Culture should be equal to or before Current Date!");
				return;
			}
		}
		
		// Reached only when no earlier rule in this method returned.
		if (CrossPageRules.sputumCultureMustBePosIfSputumCultConvDocNoBlank(testResult, followup2) == CrossPageRules.VIOLATED ){
			errors.rejectValue("sputumCultConvDoc", "err.sputumCultConvDoc.sputumCulture2", "Q18-Sputum Culture (TB109) must be Positive if" +
			" Q41-Sputum Culture Conversion Documented (TB173 ) is ANYTHING BUT BLANK!");
			return;
		}
		
	}
	
	public void validateTherapyStoppedDate(Followup2 followup2, Errors errors) {
		log.info("validateTherapyStoppedDate  ");

		// Without a stop date none of the checks below apply, including the weeks-of-DOT check.
		if (followup2.getDateTherapyStopped()==null) return;
		
		// The 1890 result is added without stopping the checks that follow.
		CommonUtils.rejectIfBefore1890(followup2.getDateTherapyStopped(), errors, "dateTherapyStopped", "err.dateTherapyStopped.18900101");
		
		TBCase tbCase = ervctService.getTBCase(followup2.getCaseId());
		// The stop date is checked against the death date without stopping the checks below.
		if (CrossPageRules.dateOfDeathVsDateTherapyStopped(tbCase, followup2))
			errors.rejectValue("dateTherapyStopped", "err.dateOfDeath.dateTherapyStopped", "Error: 1309 - Date of Death must be after Status at TB Diagnosis!");
		// Arrival and birth form an else-if chain, so at most one of them is reported; the therapy
		// start and DOT checks run only when both pass.
		if (CrossPageRules.arrivedUsDateVsDateTherapyStopped(tbCase, followup2)==CrossPageRules.VIOLATED)
			errors.rejectValue("dateTherapyStopped", "err.dateTherapyStopped.arrivedUsDate", new Object[]{df.get().format(tbCase.getArrivedUsDate())}, "Date Therapy Stopped should be after Date Entered US!");
		else if (CrossPageRules.birthDateVsDateTherapyStopped(tbCase, followup2)==CrossPageRules.VIOLATED)
			errors.rejectValue("dateTherapyStopped", "err.dateTherapyStopped.birthDate", new Object[]{df.get().format(tbCase.getBirthDate())}, "Date Therapy Stopped should be after Birth Date!");
		else {
			//Health Dept Information
			RiskProfile riskProfile = ervctService.getRiskProfile(followup2.getCaseId());
			// A start date after the stop date rejects and returns, e.g. started on the 10th,
			// stopped on the 1st of the same month. A missing risk profile or start date skips
			// this rule.
			if(((riskProfile!=null && riskProfile.getTherapyStartDate()!=null) &&
					riskProfile.getTherapyStartDate().compareTo(followup2.getDateTherapyStopped())>0)){
				errors.rejectValue("dateTherapyStopped", "err.dateTherapyStopped.therapyStartDate", new Object[]{df.get().format(riskProfile.getTherapyStartDate())}, "Date Therapy Stopped should be equal to or after Therapy Started Date [TB176]!");
				return;
			}
			// No return here, so a future stop date can be reported together with a weeks-of-DOT
			// error.
			if(followup2.getDateTherapyStopped().compareTo(new Date()) > 0)				
				errors.rejectValue("dateTherapyStopped", "err.dateTherapyStopped.today","Date Therapy Stopped should be equal to or before Current Date!");			
			
			if (CrossPageRules.validateWeeksOfDot(riskProfile, followup2) == CrossPageRules.VIOLATED){
				//reject
				long millsecsInBetween = 100 + followup2.getDateTherapyStopped().getTime() - riskProfile.getTherapyStartDate().getTime();
				// Days and weeks are whole, truncated counts: a 21-day gap gives 3 weeks, a 20-day
				// gap 2 weeks. The 100 ms is added before the division, so a gap up to 100 ms
				// short of a whole day still counts that day.
				long daysInBetween =  millsecsInBetween/ApplicationConstants.MILLISECS_PER_DAY;
				long weeksInBetween =  daysInBetween/7;
				// Two message arguments: the reported DOT weeks fill {0} and the computed weeks
				// fill {1}.
				String[] args = new String[2];
				args[0] = followup2.getWeeksOfDot().toString();
				args[1] = String.valueOf(weeksInBetween);
				log.info(new StringBuilder("validateTherapyStoppedDate: Therapy Start Date may be too big, calculated weeks in between= ").append(weeksInBetween).toString());
				log.info(new StringBuilder("validateTherapyStoppedDate: Therapy Stop Date may be too small, reported WeeksOfDot= ").append(followup2.getWeeksOfDot()).toString());
				errors.rejectValue("weeksOfDot", "err.therapyStartDate.dateTherapyStopped.weeksOfDot", 
						 args, "DOT Weeks [TB181] <= # of weeks between Date Therapy Started and Stop Therapy Date [TB176]");
				return;
			}
			
		}
		
	}

	public void validateFinalDrudSusTest(Followup2 followup2, Errors errors) {
		log.info("validateFinalDrudSusTest");

		// Past this guard, the 1890 check is added regardless. The birth-date, arrival-date,
		// Followup1 and future-date rules then form an else-if chain, so at most one of them
		// rejects finalSusCollectDate.
		if (followup2.getFinalSusCollectDate()==null) return;
		
		CommonUtils.rejectIfBefore1890(followup2.getFinalSusCollectDate(), errors, "finalSusCollectDate", "err.finalSusCollectDate.18900101");

		TBCase tbCase = ervctService.getTBCase(followup2.getCaseId());
		
		// Birth and arrival comparisons are skipped when the stored date is null, and a final date
		// equal to either passes, since only a negative compareTo rejects.
		if (tbCase.getBirthDate()!=null && followup2.getFinalSusCollectDate().compareTo(tbCase.getBirthDate())<0)
			errors.rejectValue("finalSusCollectDate", "err.finalSusCollectDate.birthDate", new Object[]{df.get().format(tbCase.getBirthDate())}, "Error: 709 - Final Susceptibility Test Date  >= Patient Date of Birth [DEM115]! ");
		else if (tbCase.getArrivedUsDate()!=null && followup2.getFinalSusCollectDate().compareTo(tbCase.getArrivedUsDate())<0){
			errors.rejectValue("finalSusCollectDate", "err.finalSusCollectDate.arrivedUsDate", new Object[]{df.get().format(tbCase.getArrivedUsDate())}, "Final Susceptibility Test Date  >= Date Entered U.S. [DEM2005]! ");
		}else{			
			// Followup1 is read only here, after both date bounds pass; its collect date becomes
			// the message argument.
			Followup1 followup1 = ervctService.getFollowup1(followup2.getCaseId());
			if (CrossPageRules.isusCollectDateVsFinalSusCollectDate(followup1, followup2) == CrossPageRules.VIOLATED){
				errors.rejectValue("finalSusCollectDate", "err.finalSusCollectDate.isusCollectDate", new Object[]{df.get().format(followup1.getIsusCollectDate())}, "Final Susceptibility Test Date - Initial Susceptibility Test Date [TB157] >= 30 days");
			}else if(followup2.getFinalSusCollectDate().compareTo(new Date()) > 0)
				errors.rejectValue("finalSusCollectDate", "err.finalSusCollectDate.today","Final Susceptibility Test Date should be equal to or before Current Date! ");
		}
	}
	
	public void validateReasonTherapyStopped(Followup2 followup2, Errors errors){
		log.info(new StringBuilder("validateReasonTherapyStopped: followup2.getReasonTherapyStopped()= ").append(followup2.getReasonTherapyStopped()).toString());
		//Reason Therapy Stopped cannot be notTBDisease IfSputumCultureIsPositive.
		TestResult testResult= ervctService.getTestResult(followup2.getCaseId());

		//Not TB ==> can NOT have pos culture
		if (CrossPageRules.sputumCultureVsReasonTherapyStopped(testResult, followup2) ==CrossPageRules.VIOLATED ) {
			errors.rejectValue("reasonTherapyStopped", "err.reasonTherapyStopped.sputumCulture", "Reason Therapy Stopped cannot be \"Not TB\" if Sputum culture is positive!");
			return;
		}
	}
	
	public void validateReasonTherapyExtended(Followup2 followup2, Errors errors){
		// Health Dept - Therapy Started Date
		RiskProfile riskProfile = ervctService.getRiskProfile(followup2.getCaseId());
		// No NPE
		if (riskProfile==null) return;
		
		Date therapyStopped = followup2.getDateTherapyStopped();
		Date therapyStarted = riskProfile.getTherapyStartDate();
		// Both dates are needed; either one missing means no error.
		if (therapyStopped!= null && therapyStarted != null) {
			long diff = therapyStopped.getTime() - therapyStarted.getTime();
			// Whole days, truncated toward zero; a stop before the start gives a negative count,
			// which is also below 365.
			long diffDays = diff / ApplicationConstants.MILLISECS_PER_DAY;
			log.info(new StringBuilder("Difference is ").append(diffDays).append(" days").toString());
			// A selected extension reason is rejected when fewer than 365 days lie between start
			// and stop: 364 days is rejected, 365 passes.
			if ((diffDays < 365) && (followup2.isReasonTherapyExtendedSelected())) {
				errors.rejectValue("reasonTherapyExtended", "err.reasonTherapyExtended.invalid", "Error: 4801 - Date Therapy Started and Date Therapy Stopped should be > 12 months!");
			}
		}

	}


	public void validateDrugSuspVsfollowupDrugSusp(Followup2 followup2, Errors errors){
		Followup1 followup1 = ervctService.getFollowup1(followup2.getCaseId());
		// Same rule as Followup1Validator's check, reported here on finalSusTest instead of
		// isusTest.
		if (CrossPageRules.drugSuspVsfollowupDrugSusp(followup1, followup2)== CrossPageRules.VIOLATED){
			errors.rejectValue("finalSusTest","err.isusTest.finalSusTest");
		}
	}
	
	public ErvctService getErvctService() {
		return ervctService;
	}

	/**
	 * Must be called before validate, since every check reads its related records through this
	 * service.
	 */
	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}


}
