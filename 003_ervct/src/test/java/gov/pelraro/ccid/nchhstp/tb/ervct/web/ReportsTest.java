/*
 * Enters three 2019 cases once, through CaseWebTest's helpers, for a user who may export but may
 * not view HIV data, then checks the case print, the count report and the export against them. The
 * PDFs come back flattened, so formFields finds each value by matching where its XObject is drawn
 * against the field positions in the template form. The export helper searches by a case-number
 * prefix, chooses cases, then fetches and splits the pipe-delimited file. The cases and the
 * session are static and shared by all tests, and a database edit in the export test touches only
 * a field the other tests do not check.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import static org.junit.Assert.*;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.PhinCode;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.SearchCriteria;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

/**
 * The report jobs, through the same wiring as WebAppTest and CaseWebTest: a case printed into its
 * PDF form, the case count report and the pipe-delimited export, of cases entered on the case pages
 * by a data entry user who may export but not view HIV data.
 */
public class ReportsTest {

	/**
	 * Static, so its application and helpers serve all tests, and its start brings up the shared
	 * application.
	 */
	static final CaseWebTest cases = new CaseWebTest();
	static MockHttpSession entry;
	static Long alpha, bravo;

	@BeforeClass
	public static void enterCases() throws Exception {
		CaseWebTest.start();
		cases.user("report1", 4);
		// Changes the permissions in the table; the login on the next line gives the session every
		// test then uses.
		WebAppTest.jdbc.update("update USER_PROFILE set CAN_EXPORT = true, CAN_VIEW_HIV_DATA = false where USER_ID = 'report1'");
		entry = cases.app.login("report1", CaseWebTest.PWD);
		// Alpha: counted on 03/05/2019 with no treatment country, with an address whose state
		// value is taken from page 1's own list.
		alpha = enter("2019-NJ-000000101", "03/01/2019", "PHC657", "03/05/2019", "", "lastName", "Alpha", "birthSex", "F",
				"address", "1 Main St", "city", "A877111", "state", stateValue("New Jersey"), "zip", "08520");
		// Page 3 for alpha; its HIV status is stored but shown masked to this user.
		assertEquals("/rvctPage3.action", cases.post("/rvctPage3.action", entry, "pageaction", "Save", "hivStatus", "10828004",
				"therapyStartDate", "02/25/2019", "idrIsoniazid", "Y").getRedirectedUrl());
		// Bravo is linked to another case with reason 2, which prints as E and exports as its
		// description.
		bravo = enter("2019-NJ-000000102", "07/01/2019", "PHC657", "07/10/2019", "", "lastName", "Bravo", "birthSex", "M",
				"linkingStateCaseNo1", "2018-NJ-000000005", "linkingStateCaseNoReason1", "2");
		// Charlie has a different count status and treatment country and is left out of the count
		// report's totals.
		enter("2019-NJ-000000103", "05/01/2019", "PHC660", "05/05/2019", "MEX", "lastName", "Charlie");
	}

	/**
	 * The value page 1's State list posts for the state of that name: the property of the state that
	 * its sel tag's v attribute names (code where it names none), as sel.tag renders the list
	 */
	static String stateValue(String name) throws Exception {
		String page = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/jsp/rvctPage1.jsp")), "UTF-8");
		// The first sel tag for the state field; the v attribute, when present, names the property
		// that the list posts.
		Matcher sel = Pattern.compile("<t:sel path=\"state\"[^>]*>").matcher(page);
		assertTrue(sel.find());
		Matcher v = Pattern.compile(" v=\"(\\w+)\"").matcher(sel.group());
		String property = v.find() ? v.group(1) : "code";
		// The states list the application put into the servlet context; BeanWrapperImpl reads the
		// named property of the matching state.
		for (Object state : (List<?>) WebAppTest.servletContext.getAttribute("StatesGroup"))
			if (name.equals(((PhinCode) state).getName()))
				return (String) new BeanWrapperImpl(state).getPropertyValue(property);
		// Null when no state has that name.
		return null;
	}

	/** A case with a positive culture and the count status, date counted and country of treatment */
	static Long enter(String stateCaseNo, String dateReported, String countStatus, String dateCounted, String country,
			String... fields) throws Exception {
		// The first six entries are fixed and the extra fields follow from index 6, padded and
		// copied like newCase's parameters.
		String[] page1 = Arrays.copyOf(new String[] { "stateCaseNo", stateCaseNo, "dateReported", dateReported,
				"tbSitePulmonary", "39607008" }, 6 + fields.length);
		System.arraycopy(fields, 0, page1, 6, fields.length);
		Long caseId = cases.newCase(entry, page1);
		assertEquals("/rvctPage2.action", cases.post("/rvctPage2.action", entry, "pageaction", "Save", "sputumCulture", "10828004",
				"sputumCultureCollectedDate", dateReported, "tissueSmearAnatomicCode", "", "tissueCultureAnatomicCode", "",
				"specimenAnatomicCode", "").getRedirectedUrl());
		// The treatment country is posted even when empty, as it is for alpha and bravo.
		assertEquals("/countVerification.action", cases.post("/countVerification.action", entry, "pageaction", "Save",
				"countStatus", countStatus, "dateCounted", dateCounted, "initTreatmentCountry", country).getRedirectedUrl());
		return caseId;
	}

	/**
	 * The values of a flattened PDF form by field name: each filled field is drawn as a form
	 * XObject at the place of that field in the template.
	 */
	static Map<String, String> formFields(MockHttpServletResponse response, String template) throws Exception {
		assertEquals("application/pdf", response.getContentType());
		PdfReader pdf = new PdfReader(response.getContentAsByteArray());
		// draw matches a translation followed by an XObject draw, "1 0 0 1 x y cm /Name Do"; show
		// matches text in parentheses followed by Tj.
		Pattern draw = Pattern.compile("1 0 0 1 (\\S+) (\\S+) cm /(\\w+) Do"), show = Pattern.compile("\\((.*)\\)\\s*Tj");
		Map<String, String> drawn = new HashMap<String, String>();
		for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
			PdfDictionary xobjects = pdf.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
			Matcher m = draw.matcher(new String(pdf.getPageContent(page), "ISO-8859-1"));
			while (m.find()) {
				// Resolves the named XObject and takes the first string it shows as the field's
				// value.
				PRStream xobject = (PRStream) PdfReader.getPdfObject(xobjects.get(new PdfName(m.group(3))));
				Matcher text = show.matcher(new String(PdfReader.getStreamBytes(xobject), "ISO-8859-1"));
				if (text.find())
					drawn.put(page + " " + Float.parseFloat(m.group(1)) + " " + Float.parseFloat(m.group(2)), text.group(1));
			}
		}
		Map<String, String> fields = new HashMap<String, String>();
		AcroFields form = new PdfReader(template).getAcroFields();
		for (Object name : form.getFields().keySet()) {
			// For the field's first widget, getFieldPositions gives the page, then the lower-left
			// x and y; for example page 1 at (36, 700) makes the key "1 36.0 700.0".
			float[] at = form.getFieldPositions((String) name);
			String value = drawn.get((int) at[0] + " " + at[1] + " " + at[2]);
			// A field with nothing drawn is left out, so it reads as null.
			if (value != null)
				fields.put((String) name, value);
		}
		return fields;
	}

	Map<String, String> print(Long caseId) throws Exception {
		// Loads the case into the session first, because the print action takes the session's
		// case.
		cases.app.call("GET", "/rvctPage1.action", entry, "caseId", String.valueOf(caseId));
		MockHttpServletResponse response = cases.app.call("GET", "/printCase.action", entry);
		assertEquals("attachment;  filename=ervct-" + caseId + ".pdf", response.getHeader("Content-disposition"));
		return formFields(response, "pdf/RVCT.pdf");
	}

	@Test
	public void eachPrintedCaseCarriesItsValuesInTheFormFields() throws Exception {
		Map<String, String> fields = print(alpha);
		assertEquals("ALPHA", fields.get("lastName"));
		// The printed address joins street, city and state names in upper case.
		assertEquals("1 MAIN ST, EAST WINDSOR TOWNSHIP, NEW JERSEY", fields.get("patientAddress"));
		assertEquals("2019-NJ-000000101", fields.get("stateCaseNo"));
		// The case number is also printed one character to a field: stateCaseNo0 to stateCaseNo4
		// hold 2, 0, 1, 9 and -.
		assertEquals(Arrays.asList("2", "0", "1", "9", "-"), Arrays.asList(fields.get("stateCaseNo0"), fields.get("stateCaseNo1"),
				fields.get("stateCaseNo2"), fields.get("stateCaseNo3"), fields.get("stateCaseNo4")));
		// For 03/05/2019, dateCounted0, 1, 3, 4 and 9 hold 0, 3, 0, 5 and 9; indexes 2 and 5 are
		// the slashes and are not checked.
		assertEquals(Arrays.asList("0", "3", "0", "5", "9"), Arrays.asList(fields.get("dateCounted0"), fields.get("dateCounted1"),
				fields.get("dateCounted3"), fields.get("dateCounted4"), fields.get("dateCounted9")));
		assertEquals("10828004", fields.get("sputumCulture"));
		// Masked because this user may not view HIV data.
		assertEquals("************", fields.get("hivStatus"));
		assertEquals("Y", fields.get("idrIsoniazid"));
		assertNull(fields.get("reasonCode1"));

		fields = print(bravo);
		assertEquals("BRAVO", fields.get("lastName"));
		assertEquals("E", fields.get("reasonCode1"));
		// Bravo has no HIV status, so the field is absent rather than masked.
		assertNull(fields.get("hivStatus"));
	}

	Map<String, String> countReport(String beginDate, String endDate) throws Exception {
		MockHttpServletResponse response = cases.post("/caseCountReport.action", entry, "pageaction", "countReport",
				"beginDate", beginDate, "endDate", endDate);
		assertEquals("attachment;  filename=CaseCountReport.pdf", response.getHeader("Content-disposition"));
		return formFields(response, "pdf/CaseCountReport.pdf");
	}

	@Test
	public void countReportCountsTheCasesCountedAsTbByMonth() throws Exception {
		// The form's default begin date is January 1 of the current year.
		assertEquals("/WEB-INF/jsp/caseCountReport.jsp", cases.app.call("GET", "/caseCountReport.action", entry).getForwardedUrl());
		Calendar begin = Calendar.getInstance();
		begin.setTime(((SearchCriteria) cases.app.request.getAttribute("searchCriteria")).getBeginDate());
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), begin.get(Calendar.YEAR));
		assertEquals(1, begin.get(Calendar.DAY_OF_YEAR));

		Map<String, String> fields = countReport("01/01/2019", "12/31/2019");
		// Months start at 0: month 2 is March and month 6 is July, where alpha and bravo fall;
		// charlie, in May, is not counted.
		for (int month = 0; month < 12; month++)
			assertEquals("month " + month, month == 2 || month == 6 ? "1" : "0", fields.get("case4month" + month));
		assertEquals("2", fields.get("total"));
		assertEquals("01/01/2019 - 12/31/2019", fields.get("dateRange"));
		assertEquals("Ann Tester", fields.get("generatedBy"));
		assertEquals("New Jersey", fields.get("state"));

		// A 2018 range finds nothing.
		fields = countReport("01/01/2018", "12/31/2018");
		assertEquals("0", fields.get("case4month2"));
		assertEquals("0", fields.get("total"));
	}

	/** The rows of the file exported from the cases found, the header first, split at the pipes */
	List<String[]> export(MockHttpSession session, String pageaction, Long... caseIds) throws Exception {
		// clear drops earlier search state; the prefix finds exactly the three cases of this
		// class.
		cases.app.call("GET", "/exportInvestigations.action", session, "pageaction", "clear");
		cases.post("/exportInvestigations.action", session, "pageaction", "find", "stateCaseNo", "2019-NJ-0000001");
		String[] params = { "pageaction", pageaction };
		// Each chosen case is posted as one more exportCaseId parameter.
		for (Long caseId : caseIds)
			params = append(params, "exportCaseId", String.valueOf(caseId));
		assertEquals("/exportCsv.action", cases.post("/exportInvestigations.action", session, params).getRedirectedUrl());
		// The file comes from a second request after the redirect.
		MockHttpServletResponse response = cases.app.call("GET", "/exportCsv.action", session);
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : response.getContentAsString().split("\r\n"))
			rows.add(line.split("\\|", -1));
		return rows;
	}

	static String[] append(String[] params, String name, String value) {
		String[] more = Arrays.copyOf(params, params.length + 2);
		more[params.length] = name;
		more[params.length + 1] = value;
		return more;
	}

	static String cell(List<String[]> rows, int row, String column) {
		// Rows must be as wide as the header; the column is then found by its header name.
		assertEquals(rows.get(0).length, rows.get(row).length);
		return rows.get(row)[Arrays.asList(rows.get(0)).indexOf(column)];
	}

	@Test
	public void exportWritesTheChosenCasesAndMasksHivStatusForAUserWhoMayNotViewIt() throws Exception {
		// Puts a non-ASCII first name straight into the database to check it survives the export
		// and the upper-casing.
		WebAppTest.jdbc.update("update TBCASE set FIRST_NAME = ? where CASE_ID = ?", "\u0141ucja", bravo);
		List<String[]> rows = export(entry, "export", alpha, bravo);
		assertEquals(3, rows.size());
		assertEquals("Case Worker", rows.get(0)[0]);
		assertEquals("ALPHA", cell(rows, 1, "Last Name"));
		assertEquals("New Jersey", cell(rows, 1, "State"));
		assertEquals("2019-NJ-000000101", cell(rows, 1, "State Case Number"));
		assertEquals("03/05/2019", cell(rows, 1, "Date Counted"));
		assertEquals("Positive", cell(rows, 1, "Sputum Culture"));
		assertEquals("************", cell(rows, 1, "HIV Status at Time of diagnosis"));
		assertEquals("BRAVO", cell(rows, 2, "Last Name"));
		assertEquals("Epidemiologically linked", cell(rows, 2, "Reason 1"));
		assertEquals("\u0141UCJA", cell(rows, 2, "First Name"));
		// every case of the page unticked
		cases.post("/exportInvestigations.action", entry, "pageaction", "export");
		// Only the header line remains.
		assertEquals(1, cases.app.call("GET", "/exportCsv.action", entry).getContentAsString().split("\r\n").length);

		MockHttpSession admin = cases.app.login(WebAppTest.ADMIN, WebAppTest.ADMIN_PWD);
		// The administrator exports all three found cases and sees alpha's HIV status unmasked.
		rows = export(admin, "exportall");
		assertEquals(4, rows.size());
		for (int row = 1; row < 4; row++)
			if ("ALPHA".equals(cell(rows, row, "Last Name")))
				assertEquals("Positive", cell(rows, row, "HIV Status at Time of diagnosis"));

		// A user without export permission still gets the redirect, but the file request redirects
		// to My investigations with an empty body.
		MockHttpSession noExport = cases.user("report2", 4);
		assertEquals("/exportCsv.action", cases.post("/exportInvestigations.action", noExport, "pageaction", "exportall")
				.getRedirectedUrl());
		MockHttpServletResponse refused = cases.app.call("GET", "/exportCsv.action", noExport);
		assertEquals("/myInvestigations.action", refused.getRedirectedUrl());
		assertEquals("", refused.getContentAsString());
	}
}
