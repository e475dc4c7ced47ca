/*
 * Drives the case report screens end to end through WebAppTest's servlet, posting form fields as
 * name/value pairs for freshly created users. The helpers build on one another: user creates a
 * user and logs them in, and newCase opens page 1 in new-case mode and saves it. model and list
 * read what the last request left in its attributes. A page-1 save leaves the case id in the
 * session as caseId, and the later page posts and reads on that session act on it, so they must
 * follow newCase or a GET carrying caseId. Checks look at redirects, forwards, bound model objects
 * and database rows.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import static org.junit.Assert.*;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.TBCaseListingPageSupport;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The case report jobs, through the same wiring as WebAppTest (its contexts, DispatcherServlet and
 * in-memory database, started once for both): the six entry pages, the read-only pages, My
 * investigations, search and delete.
 */
public class CaseWebTest {

	/**
	 * Shared password of every user these tests create; ReportsTest also logs in with it.
	 */
	static final String PWD = "Secret#123";
	/**
	 * Every request goes through this helper, and its request field holds only the latest request,
	 * so model and list must read it straight after their own call.
	 */
	final WebAppTest app = new WebAppTest();

	@BeforeClass
	public static void start() throws Exception {
		// The application starts only if no other class has started it yet, so every class in one
		// JVM shares one context and one database; each test therefore uses user ids of its own.
		if (WebAppTest.servlet == null)
			WebAppTest.start();
	}

	/** A user of the role, past the first-login password change, logged in */
	MockHttpSession user(String userId, int role) throws Exception {
		app.addUser(userId, PWD, role);
		// Clears the first-login flag in the table before logging in, so the login reaches the
		// application instead of the password change.
		WebAppTest.jdbc.update("update USER_PROFILE set PWD_CHANGE_REQ = false where USER_ID = ?", userId);
		return app.login(userId, PWD);
	}

	MockHttpServletResponse post(String path, MockHttpSession session, String... params) throws Exception {
		return app.call("POST", path, session, params);
	}

	/** Saves a new case on page 1 with the given fields; returns its id */
	Long newCase(MockHttpSession session, String... fields) throws Exception {
		app.call("GET", "/rvctPage1.action", session, "newCase", "Y");
		// Puts pageaction=Save in front of the fields: copyOf pads the two-element array with
		// nulls to the full length and arraycopy fills the tail from index 2, so 4 fields give a
		// 6-element array.
		String[] params = Arrays.copyOf(new String[] { "pageaction", "Save" }, 2 + fields.length);
		System.arraycopy(fields, 0, params, 2, fields.length);
		// A good save redirects back to page 1; a validation error would forward to the JSP
		// instead and fail here.
		assertEquals("/rvctPage1.action", post("/rvctPage1.action", session, params).getRedirectedUrl());
		// The save leaves the new case's id in the session; null here would mean nothing was
		// stored.
		return (Long) session.getAttribute("caseId");
	}

	Object model(String path, MockHttpSession session, String name, String... params) throws Exception {
		app.call("GET", path, session, params);
		return app.request.getAttribute(name);
	}

	List<?> list(String attribute) {
		// Unwraps the paging object to its whole source list, not one page, so comparisons of ids
		// see every match.
		return ((TBCaseListingPageSupport) app.request.getAttribute(attribute)).getSource();
	}

	@Test
	public void caseIsEnteredOnTheSixPagesAndReopenedWithItsVerificationAndMmwrWeek() throws Exception {
		MockHttpSession session = user("case1", 4);
		// New-case mode forwards straight to page 1's JSP rather than redirecting.
		assertEquals("/WEB-INF/jsp/rvctPage1.jsp", app.call("GET", "/rvctPage1.action", session, "newCase", "Y").getForwardedUrl());
		// The repeated livedOutsideCountries parameter binds to a set of two countries, which is
		// checked after the case is reopened.
		Long caseId = newCase(session, "stateCaseNo", "2024-NJ-000000001", "dateReported", "03/01/2024", "lastName", "Case",
				"firstName", "One", "birthSex", "F", "tbSitePulmonary", "39607008", "livedOutsideUsa", "Y",
				"livedOutsideCountries", "MEX", "livedOutsideCountries", "IND");
		// a female patient's blank anatomic codes are no male-only codes
		assertEquals("/rvctPage3.action", post("/rvctPage2.action", session, "pageaction", "Save", "view", "next",
				"sputumCulture", "10828004", "sputumCultureCollectedDate", "02/20/2024", "tissueSmearAnatomicCode", "",
				"tissueCultureAnatomicCode", "", "specimenAnatomicCode", "").getRedirectedUrl());
		// The redirect follows the view parameter: next goes to the following page and previous
		// goes back, here from page 3 to page 2.
		assertEquals("/rvctPage2.action", post("/rvctPage3.action", session, "pageaction", "Save", "view", "previous",
				"therapyStartDate", "02/25/2024", "idrIsoniazid", "Y", "idrRifampin", "Y").getRedirectedUrl());
		// Follow-up 1 redirects to whatever targetaction names instead of using view.
		assertEquals("/followup2.action", post("/followup1.action", session, "pageaction", "Save", "targetaction",
				"followup2.action", "isusTest", "Y", "isusCollectDate", "02/21/2024", "specimenAnatomicCode", "").getRedirectedUrl());
		// Next from follow-up 2 leads to count verification, the last of the six pages.
		assertEquals("/countVerification.action", post("/followup2.action", session, "pageaction", "Save", "view", "next",
				"sputumCultConvDoc", "Y", "sputumNegativeDate", "04/01/2024", "finalSusSpecimenAnatomicCode", "").getRedirectedUrl());
		// Saving count verification stays on that page.
		assertEquals("/countVerification.action", post("/countVerification.action", session, "pageaction", "Save",
				"countStatus", "PHC657", "dateCounted", "03/05/2024").getRedirectedUrl());

		// A new login has no caseId in its session, so the first GET must pass caseId; the later
		// GETs pass none and still read this case.
		MockHttpSession again = app.login("case1", PWD);
		TBCase tbCase = (TBCase) model("/rvctPage1.action", again, "tbCase", "caseId", String.valueOf(caseId));
		assertEquals("Case", tbCase.getLastName());
		assertEquals(new HashSet<String>(Arrays.asList("MEX", "IND")), tbCase.getLivedOutsideCountries());
		// A second page-1 save on the reopened case is an update; the page reads that follow show
		// it leaves the other pages' data in place.
		assertEquals("/rvctPage1.action", post("/rvctPage1.action", again, "pageaction", "Save", "stateCaseNo", "2024-NJ-000000001",
				"dateReported", "03/01/2024", "lastName", "Case", "birthSex", "F").getRedirectedUrl());
		TestResult testResult = (TestResult) model("/rvctPage2.action", again, "testResult");
		assertEquals("10828004", testResult.getSputumCulture());
		// The blank anatomic code posted on page 2 comes back as null, not as an empty string.
		assertNull(testResult.getTissueSmearAnatomicCode());
		assertEquals("Y", ((RiskProfile) model("/rvctPage3.action", again, "riskProfile")).getIdrRifampin());
		assertEquals("Y", ((Followup1) model("/followup1.action", again, "followup1")).getIsusTest());
		assertEquals("Y", ((Followup2) model("/followup2.action", again, "followup2")).getSputumCultConvDoc());
		tbCase = (TBCase) model("/countVerification.action", again, "tbCase");
		// The test never posts vercrit; the application sets PHC97 itself on save.
		assertEquals("PHC97", tbCase.getVercrit());
		assertEquals("PHC657", tbCase.getCountStatus());
		// Week 10 of 2024 matches the date counted, 03/05/2024: MMWR weeks run Sunday to Saturday,
		// week 1 starts Sunday 12/31/2023, so week 10 is 03/03 to 03/09, while the reported date
		// 03/01 would fall in week 9.
		assertEquals(Integer.valueOf(10), tbCase.getMmwrWeek());
		assertEquals(Integer.valueOf(2024), tbCase.getMmwrYear());
	}

	@Test
	public void emptyRequiredFieldAndFutureDateAreRefusedWithTheirMessages() throws Exception {
		MockHttpSession session = user("case2", 4);
		app.call("GET", "/rvctPage1.action", session, "newCase", "Y");
		// One post holds an empty required case number, a report date far in the future and an
		// impossible birth date (February 30); each field gets its own error.
		MockHttpServletResponse response = post("/rvctPage1.action", session, "pageaction", "Save", "stateCaseNo", "",
				"dateReported", "12/31/2999", "birthDate", "02/30/1980");
		// With errors, the page forwards back to its JSP instead of redirecting.
		assertEquals("/WEB-INF/jsp/rvctPage1.jsp", response.getForwardedUrl());
		assertEquals("err.stateCaseNo.required", app.fieldError("tbCase", "stateCaseNo").getCode());
		assertEquals("err.dateReported.today", app.fieldError("tbCase", "dateReported").getCode());
		// February 30 is refused as a bad format, not rolled over into March; the message is
		// resolved through the root context's message source.
		assertEquals("Please enter the date as MM/DD/YYYY.", WebAppTest.root.getMessage(app.fieldError("tbCase", "birthDate"), Locale.US));
		// The future-date message includes the date that was entered.
		assertTrue(WebAppTest.root.getMessage(app.fieldError("tbCase", "dateReported"), Locale.US).startsWith("Date Reported (12/31/2999)"));
		// Nothing was saved, so no case id reached the session.
		assertNull(session.getAttribute("caseId"));
	}

	@Test
	public void myInvestigationsListsTheUsersOwnCasesWithPagingAndSorting() throws Exception {
		MockHttpSession session = user("list1", 4);
		// Eleven cases named List20 down to List10, with case numbers 2023-NJ-000000110 to
		// 2023-NJ-000000120.
		for (int i = 0; i < 11; i++)
			newCase(session, "stateCaseNo", "2023-NJ-0000001" + (10 + i), "dateReported", "01/02/2023", "lastName", "List" + (20 - i));
		// A case of another user, which must stay out of this user's list.
		newCase(user("list2", 4), "stateCaseNo", "2023-NJ-000000200", "dateReported", "01/02/2023", "lastName", "Other");
		app.call("GET", "/myInvestigations.action", session, "pageaction", "clear");
		// Later calls update this same object, since the following checks read it without fetching
		// it again.
		TBCaseListingPageSupport cases = (TBCaseListingPageSupport) app.request.getAttribute("tbCaseList");
		assertEquals(11, cases.getNrOfElements());
		// Eleven cases on two pages mean ten per page here: sorted descending, the eleventh name,
		// List10, is checked further down as the first row of page 1.
		assertEquals(2, cases.getPageCount());
		// The first sort on a column is ascending, so List10 comes first; sorting the same column
		// again reverses the order.
		app.call("GET", "/myInvestigations.action", session, "pageaction", "sort", "sortcolumn", "lastName");
		assertEquals("List10", ((TBCase) cases.getPageList().get(0)).getLastName());
		app.call("GET", "/myInvestigations.action", session, "pageaction", "sort", "sortcolumn", "lastName");
		assertEquals("List20", ((TBCase) cases.getPageList().get(0)).getLastName());
		app.call("GET", "/myInvestigations.action", session, "pageaction", "next");
		// Page numbers start at 0, so next lands on page 1, whose only row is the last name in
		// descending order.
		assertEquals(1, cases.getPage());
		assertEquals("List10", ((TBCase) cases.getPageList().get(0)).getLastName());
	}

	@Test
	public void searchFindsByLastNameStatusAndDateRangeAndLeavesMyInvestigations() throws Exception {
		MockHttpSession session = user("find1", 3);
		Long closed = newCase(session, "stateCaseNo", "2020-NJ-000000001", "dateReported", "01/10/2020", "lastName", "Findme", "caseStatus", "C");
		Long june = newCase(session, "stateCaseNo", "2020-NJ-000000002", "dateReported", "06/10/2020", "lastName", "Findme", "caseStatus", "O");
		Long other = newCase(session, "stateCaseNo", "2020-NJ-000000003", "dateReported", "06/15/2020", "lastName", "Other", "caseStatus", "O");
		// Keeps the My investigations list object so the search can later be shown to leave it in
		// place.
		Object mine = model("/myInvestigations.action", session, "tbCaseList", "pageaction", "clear");
		assertEquals("/WEB-INF/jsp/searchInvestigations.jsp", app.call("GET", "/searchInvestigations.action", session).getForwardedUrl());

		// Matches both Findme cases whatever their status.
		post("/searchInvestigations.action", session, "pageaction", "find", "lastName", "Findme");
		assertEquals(ids(closed, june), ids(list("tbCaseList")));
		// "Find" matches as a prefix, and status C narrows the result to the closed case.
		post("/searchInvestigations.action", session, "pageaction", "find", "caseStatus", "C", "lastName", "Find");
		assertEquals(ids(closed), ids(list("tbCaseList")));
		// The range on the reported date takes both June cases whatever their last names.
		post("/searchInvestigations.action", session, "pageaction", "find", "dateType", "dateReported",
				"beginDate", "06/01/2020", "endDate", "06/30/2020");
		assertEquals(ids(june, other), ids(list("tbCaseList")));
		// The search results go to the request, and the session's list is still the same object.
		assertSame(mine, session.getAttribute("tbCaseList"));
	}

	/**
	 * A set, so results are compared without regard to order.
	 */
	HashSet<Object> ids(Object... caseIds) {
		return new HashSet<Object>(Arrays.asList(caseIds));
	}

	HashSet<Object> ids(List<?> cases) {
		HashSet<Object> ids = new HashSet<Object>();
		for (Object c : cases)
			ids.add(((TBCase) c).getCaseId());
		return ids;
	}

	@Test
	public void readOnlyUserSeesTheSixReadOnlyPagesAndNoEntryPage() throws Exception {
		MockHttpSession entry = user("view1", 4);
		Long caseId = newCase(entry, "stateCaseNo", "2022-NJ-000000001", "dateReported", "05/01/2022", "lastName", "Viewed");
		post("/rvctPage2.action", entry, "pageaction", "Save", "sputumSmear", "260385009");
		MockHttpSession session = user("view2", 5);
		// For each pageId from 1 to 6: the view JSP it should forward to and the model attribute
		// it should fill; pages 1 and 6 use the lower-case name tbcase.
		String[][] pages = { { "rvctPage1View", "tbcase" }, { "rvctPage2View", "testResult" }, { "rvctPage3View", "riskProfile" },
				{ "followup1View", "followup1" }, { "followup2View", "followup2" }, { "countVerificationView", "tbcase" } };
		for (int i = 0; i < pages.length; i++) {
			// Only the first view is given the caseId; pageIds 2 to 6 get an empty caseId and
			// still show a case, so the choice made on page 1 carries over in the session.
			MockHttpServletResponse response = app.call("GET", "/rvctPageView.action", session, "pageId", String.valueOf(i + 1),
					"caseId", i == 0 ? String.valueOf(caseId) : "");
			assertEquals("/WEB-INF/jsp/" + pages[i][0] + ".jsp", response.getForwardedUrl());
			assertNotNull(pages[i][1], app.request.getAttribute(pages[i][1]));
		}
		// The attribute left by the last view, count verification, is the viewed case.
		assertEquals("Viewed", ((TBCase) app.request.getAttribute("tbcase")).getLastName());
		assertEquals("260385009", ((TestResult) model("/rvctPageView.action", session, "testResult", "pageId", "2")).getSputumSmear());
		// An entry page is refused to this role and redirects to My investigations.
		assertEquals("/myInvestigations.action", app.call("GET", "/countVerification.action", session).getRedirectedUrl());
	}

	@Test
	public void deleteRemovesACaseAndOnlyMarksOneAlreadyNotified() throws Exception {
		MockHttpSession admin = app.login(WebAppTest.ADMIN, WebAppTest.ADMIN_PWD);
		Long gone = newCase(admin, "stateCaseNo", "2021-NJ-000000001", "dateReported", "05/01/2021", "lastName", "Gone");
		post("/rvctPage2.action", admin, "pageaction", "Save", "sputumSmear", "260385009");
		Long notified = newCase(admin, "stateCaseNo", "2021-NJ-000000002", "dateReported", "05/01/2021", "lastName", "Notified");
		// The page-2 save gave the case one TEST_RESULT row, which the delete must remove as well.
		assertEquals(1, WebAppTest.jdbc.queryForInt("select count(*) from TEST_RESULT where CASE_ID = ?", gone));
		// Marks the second case as already notified, directly in the database.
		WebAppTest.jdbc.update("update TBCASE set DATE_FIRST_NOTIFIED = current_timestamp() where CASE_ID = ?", notified);
		for (Long caseId : new Long[] { gone, notified })
			assertEquals("/myInvestigations.action?fromdelete=yes",
					app.call("GET", "/deleteInvestigation.action", admin, "caseId", String.valueOf(caseId)).getRedirectedUrl());
		// The case never notified is removed together with its page rows.
		assertEquals(0, WebAppTest.jdbc.queryForInt("select count(*) from TBCASE where CASE_ID = ?", gone));
		assertEquals(0, WebAppTest.jdbc.queryForInt("select count(*) from TEST_RESULT where CASE_ID = ?", gone));
		// The notified case stays but is marked with record status 3, and My investigations then
		// no longer lists it.
		assertEquals("3", WebAppTest.jdbc.queryForObject("select RECORD_STATUS from TBCASE where CASE_ID = ?", String.class, notified));
		model("/myInvestigations.action", admin, "tbCaseList");
		assertFalse(ids(list("tbCaseList")).contains(notified));
	}
}
