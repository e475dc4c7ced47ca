/*
 * Tests the verification criteria TBCase calculates from its results, its MMWR week and year, and
 * the refusals of the case and page validators. Stored stands in for the service and hands back
 * whatever the test has put in its fields, so each test decides what the validators find. with
 * sets bean properties by name through Spring's BeanWrapper from name/value pairs. refusals runs a
 * validator and flattens its field errors into "field:code" strings. Because the expected lists
 * are compared with equals, they also fix the order in which each validator reports.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain.rule;

import static org.junit.Assert.*;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.SearchCriteria;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.ApplicationConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.Validator;

/**
 * The rules the case pages rest on: the verification criteria calculation, the MMWR week and year,
 * and the validators' refusals.
 */
public class CaseRulesTest {

	/** The records of one case as the validators look them up */
	static class Stored extends ErvctService {
		/**
		 * Returned for any case id and not null by default, so validators that look up the case
		 * find an empty one.
		 */
		TBCase tbCase = new TBCase();
		/**
		 * The page records stay null until a test sets them, which lets a test decide whether a
		 * page exists.
		 */
		TestResult testResult;
		RiskProfile riskProfile;
		Followup1 followup1;
		Followup2 followup2;
		/**
		 * Returned for any search; a case in it whose id differs from the checked case's makes the
		 * state case number a duplicate.
		 */
		List<TBCase> found = new ArrayList<TBCase>();

		public TBCase getTBCase(Long caseId) { return tbCase; }
		public TestResult getTestResult(Long caseId) { return testResult; }
		public RiskProfile getRiskProfile(Long caseId) { return riskProfile; }
		public Followup1 getFollowup1(Long caseId) { return followup1; }
		public Followup2 getFollowup2(Long caseId) { return followup2; }
		public List getTBCaseList(SearchCriteria criteria) { return found; }
	}

	/**
	 * Properties alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
	 * Pairs are set in order, so a later name overrides an earlier one. The bean itself is
	 * returned so a test can change it again.
	 */
	static <T> T with(T bean, Object... properties) {
		BeanWrapperImpl wrapper = new BeanWrapperImpl(bean);
		for (int i = 0; i < properties.length; i += 2)
			wrapper.setPropertyValue((String) properties[i], properties[i + 1]);
		return bean;
	}

	static Date date(String mmddyyyy) throws Exception {
		return new SimpleDateFormat("MM/dd/yyyy").parse(mmddyyyy);
	}

	/** The codes of the field errors, "field:code" each */
	static List<String> refusals(Validator validator, Object target) {
		// The object name command is what puts command into the type-mismatch code expected for
		// prevTBYear.
		BeanPropertyBindingResult errors = new BeanPropertyBindingResult(target, "command");
		validator.validate(target, errors);
		List<String> codes = new ArrayList<String>();
		// Only field errors are collected, in the order the validator added them.
		for (FieldError error : errors.getFieldErrors())
			codes.add(error.getField() + ":" + error.getCode());
		return codes;
	}

	static final String POS = "10828004", NEG = "260385009", NOT_DONE = "385660001";

	/**
	 * The site pairs are set on the case itself; the three records are attached so
	 * getCalculatedVercrit can read them, and any of them may be null.
	 */
	String vercrit(TestResult testResult, RiskProfile riskProfile, Followup2 followup2, Object... sites) {
		TBCase tbCase = with(new TBCase(), sites);
		tbCase.setTestResult(testResult);
		tbCase.setRiskProfile(riskProfile);
		tbCase.setFollowup2(followup2);
		return tbCase.getCalculatedVercrit();
	}

	@Test
	public void verificationCriteriaFollowTheResults() {
		Object[] pulmonary = { "tbSitePulmonary", "39607008" };
		RiskProfile twoDrugs = with(new RiskProfile(), "idrIsoniazid", "Y", "idrRifampin", "Y");
		// Clinical results: no positive culture or NAA, only a positive skin test.
		Object[] clinical = { "sputumCulture", NEG, "tissueCultureResult", NOT_DONE, "naaTestResult", NEG, "skinTestResult", POS };

		assertEquals("PHC162", vercrit(with(new TestResult(), "sputumCulture", POS), null,
				with(new Followup2(), "reasonTherapyStopped", "PHC72")));
		assertEquals("415684004", vercrit(null, twoDrugs, null, pulmonary));
		assertEquals("PHC97", vercrit(with(new TestResult(), "tissueCultureResult", POS, "naaTestResult", POS), null, null));
		assertEquals("PHC653", vercrit(with(new TestResult(), "sputumCulture", NEG, "naaTestResult", POS), null, null));
		assertEquals("PHC98", vercrit(with(new TestResult(), "sputumSmear", POS, "sputumCulture", NOT_DONE,
				"tissueCultureResult", "UNK", "naaTestResult", "82334004"), null, null));
		// a positive smear with a blank tissue culture and no site stays suspect
		assertEquals("415684004", vercrit(with(new TestResult(), "sputumSmear", POS, "sputumCulture", NOT_DONE), null, null));
		assertEquals("415684004", vercrit(with(new TestResult(), clinical), twoDrugs, null, "tbSiteNotStated", "PHC5"));

		// Clinical results, a pulmonary site, an abnormal chest X-ray and both drugs give PHC654.
		// Each case after it changes one of these and falls back to the suspect code: a normal
		// X-ray, a CT scan with one drug, the NAA cleared, or a negative skin test.
		assertEquals("PHC654", vercrit(with(new TestResult(), plus(clinical, "chestXRay", "A")), twoDrugs, null, pulmonary));
		// A meningeal site gives PHC654 without any chest imaging.
		assertEquals("PHC654", vercrit(with(new TestResult(), clinical), twoDrugs, null, "tbSiteMeningeal", "1231004"));
		assertEquals("415684004", vercrit(with(new TestResult(), plus(clinical, "chestXRay", "N")), twoDrugs, null, pulmonary));
		assertEquals("415684004", vercrit(with(new TestResult(), plus(clinical, "chestCtScan", "A")),
				with(new RiskProfile(), "idrIsoniazid", "Y"), null, pulmonary));
		assertEquals("415684004", vercrit(with(new TestResult(), plus(clinical, "chestXRay", "A", "naaTestResult", null)),
				twoDrugs, null, pulmonary));
		assertEquals("415684004", vercrit(with(new TestResult(), plus(clinical, "skinTestResult", NEG)), twoDrugs, null,
				"tbSiteMeningeal", "1231004"));
	}

	/**
	 * Appending lets a pair repeat a name, as with naaTestResult below, where the later null wins.
	 */
	static Object[] plus(Object[] properties, Object... more) {
		List<Object> all = new ArrayList<Object>(Arrays.asList(properties));
		all.addAll(Arrays.asList(more));
		return all.toArray();
	}

	@Test
	public void mmwrWeekAndYearFollowTheDateCounted() throws Exception {
		// Each row is date, expected week, expected year. The last three fall in a week that
		// belongs to a neighbouring year: for example 12/30/2024 counts as week 1 of 2025 and
		// 01/03/2015 as week 53 of 2014.
		String[][] weeks = { { "03/05/2024", "10", "2024" }, { "12/05/2026", "48", "2026" },
				{ "12/30/2024", "1", "2025" }, { "01/01/2022", "52", "2021" }, { "01/03/2015", "53", "2014" } };
		// One case is reused, so each calculation must overwrite the previous week and year.
		TBCase tbCase = new TBCase();
		for (String[] w : weeks) {
			tbCase.setDateCounted(date(w[0]));
			tbCase.calculateMmwrWkYr();
			assertEquals(w[0], Integer.valueOf(w[1]), tbCase.getMmwrWeek());
			assertEquals(w[0], Integer.valueOf(w[2]), tbCase.getMmwrYear());
		}
		// A null date must clear both values, not keep those of the last row.
		tbCase.setDateCounted(null);
		tbCase.calculateMmwrWkYr();
		assertNull(tbCase.getMmwrWeek());
		assertNull(tbCase.getMmwrYear());
	}

	@Test
	public void caseValidatorRefusesNumbersDatesAndOppositeSexAnatomicCodes() throws Exception {
		Stored stored = new Stored();
		TBCaseValidator validator = new TBCaseValidator();
		validator.setErvctService(stored);
		assertEquals(Arrays.asList("stateCaseNo:err.stateCaseNo.required", "dateReported:err.dateReported.required"),
				refusals(validator, new TBCase()));
		// The lowercase state in the case number is refused, while the uppercase number below gets
		// past the format check to the duplicate check. A date before 01/01/1990 is refused, and
		// prevTBYear 98 is a type mismatch.
		assertEquals(Arrays.asList("stateCaseNo:err.stateCaseNo", "dateReported:err.dateReported.19900101", "prevTBYear:typeMismatch.command.prevTBYear"),
				refusals(validator, with(new TBCase(), "stateCaseNo", "2024-nj-000000001", "dateReported", date("12/31/1989"), "prevTBYear", "98")));

		// A stored case with id 7 makes the new case, which has no id, a duplicate.
		stored.found.add(with(new TBCase(), "caseId", 7L));
		// 86400000 ms is one day, so dateReported is tomorrow.
		TBCase tbCase = with(new TBCase(), "stateCaseNo", "2024-NJ-000000001", "dateReported", new Date(System.currentTimeMillis() + 86400000L),
				"birthDate", date("01/01/2999"));
		assertEquals(Arrays.asList("stateCaseNo:err.stateCaseNo.duplcated", "dateReported:err.dateReported.today", "birthDate:err.birthDate.today"),
				refusals(validator, tbCase));
		// Giving the case id 7 makes the match itself, so the duplicate goes away.
		with(tbCase, "caseId", 7L, "dateReported", date("03/01/2024"), "birthDate", null, "birthSex", "M");
		// With every page present and empty, nothing is refused.
		stored.testResult = new TestResult();
		stored.followup1 = new Followup1();
		stored.followup2 = new Followup2();
		assertEquals(Arrays.asList(), refusals(validator, tbCase));

		// femaleAnatomicCode is static and shared, so the finally block takes the test's code back
		// out.
		ApplicationConstants.femaleAnatomicCode.add("female-only");
		try {
			stored.followup2.setFinalSusSpecimenAnatomicCode("female-only");
			// Each check sets the female-only code on one record; the error key names which record
			// it was, and birthSex M is the field refused.
			stored.followup1 = null;
			assertEquals(Arrays.asList("birthSex:err.finalSusSpecimenAnatomicCode.male"), refusals(validator, tbCase));
			stored.followup2.setFinalSusSpecimenAnatomicCode(null);
			stored.followup1 = with(new Followup1(), "specimenAnatomicCode", "female-only");
			assertEquals(Arrays.asList("birthSex:err.specimenAnatomicCodeQ39.male"), refusals(validator, tbCase));
		} finally {
			ApplicationConstants.femaleAnatomicCode.remove("female-only");
		}
	}

	@Test
	public void countVerificationValidatorRefusesCountsOfSuspectsAndBadDatesAndWeeks() throws Exception {
		// Runs without a service, using only the case it is given.
		CaseVerificationValidator validator = new CaseVerificationValidator();
		assertEquals(Arrays.asList("countStatus:err.vercrit.countStatus", "dateCounted:err.dateCounted.countStatus"),
				refusals(validator, with(new TBCase(), "countStatus", "PHC657", "dateCounted", date("03/05/2024"))));
		assertEquals(Arrays.asList("initTreatmentCountry:err.initTreatmentCountry.required", "mmwrWeek:err.mmwrWeek.countStatus"),
				refusals(validator, with(new TBCase(), "vercrit", "PHC97", "countStatus", "PHC660", "mmwrWeek", 5)));
		// A counted date before 12/31/1992 is refused, and with mmwrOverride 1 a week of 54 is out
		// of range; the table above goes up to 53.
		assertEquals(Arrays.asList("dateCounted:err.dateCounted.19921231", "mmwrWeek:err.mmwrWeek"),
				refusals(validator, with(new TBCase(), "vercrit", "PHC97", "countStatus", "PHC657", "dateReported", date("01/01/1990"),
						"dateCounted", date("06/01/1992"), "mmwrOverride", 1, "mmwrWeek", 54, "mmwrYear", 1992)));
		// Counted one day before it was reported.
		assertEquals(Arrays.asList("dateCounted:err.dateReported.dateCounted"),
				refusals(validator, with(new TBCase(), "vercrit", "PHC97", "countStatus", "PHC657", "dateReported", date("03/06/2024"),
						"dateCounted", date("03/05/2024"))));
	}

	@Test
	public void pageValidatorsRefuseFutureDatesAndContradictoryAnswers() throws Exception {
		Stored stored = new Stored();
		stored.tbCase = with(new TBCase(), "caseId", 7L, "birthSex", "F");
		TestResultValidator results = new TestResultValidator();
		results.setErvctService(stored);
		assertEquals(Arrays.asList(), refusals(results, new TestResult()));
		assertEquals(Arrays.asList("sputumSmearCollectedDate:err.sputumSmearCollectedDate.today", "skinTestResult:err.skinTestResult.induration1"),
				refusals(results, with(new TestResult(), "sputumSmearCollectedDate", date("01/01/2999"), "skinTestResult", POS, "induration", 3)));

		RiskProfileValidator risks = new RiskProfileValidator();
		risks.setErvctService(stored);
		assertEquals(Arrays.asList("therapyStartDate:err.therapyStartDate.initDrugRegimen"),
				refusals(risks, with(new RiskProfile(), "therapyStartDate", date("03/01/2024"), "idrIsoniazid", "N")));

		// A negative stored sputum culture is what the isusTest Y answer is refused against.
		stored.testResult = with(new TestResult(), "sputumCulture", NEG);
		Followup1Validator followup1 = new Followup1Validator();
		followup1.setErvctService(stored);
		assertEquals(Arrays.asList("isusTest:err.isusTest.sputumTissueCulture", "isolateSubmitted:err.isusTest.isolateSubmitted"),
				refusals(followup1, with(new Followup1(), "isusTest", "Y", "isolateSubmitted", "Y")));

		// Stored so the follow-up 2 checks find a risk profile with a start date.
		stored.riskProfile = with(new RiskProfile(), "therapyStartDate", date("03/01/2024"));
		Followup2Validator followup2 = new Followup2Validator();
		followup2.setErvctService(stored);
		assertEquals(Arrays.asList("sputumCultConvDoc:err.sputumCultConvDoc.sputumCulture", "reasonTherapyExtended:err.reasonTherapyExtended.invalid"),
				refusals(followup2, with(new Followup2(), "sputumCultConvDoc", "Y", "dateTherapyStopped", date("09/01/2024"), "rteOther", "6")));
		// An extension reason is refused even with rteFailure alone.
		assertEquals(Arrays.asList("reasonTherapyExtended:err.reasonTherapyExtended.invalid"),
				refusals(followup2, with(new Followup2(), "dateTherapyStopped", date("09/01/2024"), "rteFailure", "Y")));
	}

	@Test
	public void deathRulesRunWithoutTheOtherDates() throws Exception {
		Stored stored = new Stored();
		// Death on 05/01/2024, after the stored therapy start and before the stop date below.
		stored.tbCase = with(new TBCase(), "caseId", 7L, "dateOfDeath", date("05/01/2024"));
		stored.testResult = new TestResult();
		stored.riskProfile = with(new RiskProfile(), "therapyStartDate", date("03/01/2024"));
		Followup2Validator followup2 = new Followup2Validator();
		followup2.setErvctService(stored);
		// a stop date after the death, with no sputum negative date
		assertEquals(Arrays.asList("dateTherapyStopped:err.dateOfDeath.dateTherapyStopped"),
				refusals(followup2, with(new Followup2(), "dateTherapyStopped", date("06/01/2024"))));

		TBCaseValidator validator = new TBCaseValidator();
		validator.setErvctService(stored);
		// containsAll because other required fields of an otherwise empty case are refused too.
		List<String> refused = refusals(validator, with(new TBCase(), "lifeStatus", "397709008"));
		assertTrue(refused.toString(), refused.containsAll(Arrays.asList("dateOfDeath:err.dateOfDeath.required", "tbCausedDeath:err.tbCausedDeath.required")));
	}
}
