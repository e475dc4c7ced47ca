/*
 * Streams a pipe-delimited text download of TB case reports: a header row of column titles, then
 * one row for each TBCase in the model's "exportCases" list. For each case the render method
 * fetches the test result, risk profile and both follow-ups through ErvctService. Each page writer
 * turns its record into a key-to-value map with Hl7MessageModel, then prints the fields in header
 * order through small helpers that render coded answers by name, text, integers, dates and
 * "^"-joined multi-select answers. A section with no record is filled with bare pipes, and three
 * free-text comment columns close every row. All output passes through a response wrapper that
 * encodes text as UTF-8, and both services must be injected through their setters before a render.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.PhinCode;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.StateCode;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.messaging.Hl7MessageModel;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.CommonCodeListService;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.view.AbstractView;

/**
 * A Spring AbstractView, so the framework calls renderMergedOutputModel with the controller's
 * model. Its fields hold only the logger and the two injected services, never anything tied to one
 * request.
 */
public class ErvctCsvView extends AbstractView {

	private static final Logger log = Logger.getLogger(ErvctCsvView.class);
	/**
	 * Supplies the per-case sections: it is called once per section for each exported case, four
	 * lookups per case, always by the case id.
	 */
	private ErvctService ervctService;
	/**
	 * Code lists used both by Hl7MessageModel when it turns each record into a map and by
	 * getStateName for the StatesGroup list.
	 */
	private CommonCodeListService commonCodeListService;

	/**
	 * Writes the header row, then for each case one row made of page 1, page 2, page 3, follow-up
	 * 1, follow-up 2 and three comment columns, in the header's order. Header order and write
	 * order are kept in step by hand: adding or moving a column means changing the header print,
	 * the writer method and the matching run of placeholder pipes together. With an empty case
	 * list only the header row is written.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void renderMergedOutputModel(Map model,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		log.debug("renderMergedOutputModel");
		// The text is written in UTF-8, which holds every character of a name or an address
		final ServletOutputStream out = response.getOutputStream();
		// Reassigning the response parameter means every later call, including the page writers
		// that receive it, gets the wrapper and so the UTF-8 stream.
		response = new HttpServletResponseWrapper(response) {
			// Single bytes, flush and close go straight to the container's stream captured as out;
			// only print(String) changes how text is turned into bytes.
			private ServletOutputStream utf8 = new ServletOutputStream() {
				public void write(int b) throws IOException { out.write(b); }
				// String.valueOf turns a null argument into the text null, so a null passed here
				// prints those four letters instead of failing. println, which sends its text and
				// line break through print, is encoded the same way.
				public void print(String s) throws IOException { out.write(String.valueOf(s).getBytes("UTF-8")); }
				public void flush() throws IOException { out.flush(); }
				public void close() throws IOException { out.close(); }
			};
			// Returns the same stream object on every call, so the many getOutputStream calls
			// below all append to one output.
			public ServletOutputStream getOutputStream() { return utf8; }
		};
		// Write to text file	
		response.setHeader("Content-Disposition", "attachment; filename=ExportCsv.txt");
		// getContentType returns the type fixed in the constructor, and the wrapper passes the
		// header through to the real response. The attachment disposition set just above makes a
		// browser save the body as a file rather than show it.
		response.setContentType(getContentType());
    	// The model must carry the case list under exportCases; its elements are cast to TBCase
    	// one at a time inside the loop.
    	List exportCases = (List) model.get("exportCases");
    	// Show header columns.
    	response.getOutputStream().print("Case Worker");
     	// RVCT Page 1
		response.getOutputStream().print("|Last Name");
		// Every title after the first starts with its own pipe, so the header has no leading or
		// trailing delimiter; the case rows follow the same rule.
		response.getOutputStream().print("|First Name");
		response.getOutputStream().print("|Middle Initial");
		response.getOutputStream().print("|Street Address");
		response.getOutputStream().print("|City");
		response.getOutputStream().print("|State");
		response.getOutputStream().print("|Zip Code");
		response.getOutputStream().print("|Date Reported");
		response.getOutputStream().print("|Date Submitted");
		response.getOutputStream().print("|State Case Number");
		response.getOutputStream().print("|City/County Case Number");
		response.getOutputStream().print("|Linking State Case Number 1");
		response.getOutputStream().print("|Reason 1");
		response.getOutputStream().print("|Linking State Case Number 2");
		response.getOutputStream().print("|Reason 2");
		response.getOutputStream().print("|Reporting Address City");
		response.getOutputStream().print("|Inside City Limits");
		response.getOutputStream().print("|Reporting Address County");
		response.getOutputStream().print("|Reporting Address Zip Code");
		response.getOutputStream().print("|Count as a TB Case");
		response.getOutputStream().print("|Country of Verified Case: TB treatment in another country");
		response.getOutputStream().print("|Date Counted");
		response.getOutputStream().print("|MMWR Week");
		response.getOutputStream().print("|MMWR Year");
		response.getOutputStream().print("|Previous Diagnosis of TB");
		response.getOutputStream().print("|Year of previous diagnosis");
		response.getOutputStream().print("|Birth Date");
		response.getOutputStream().print("|Patient's birth sex");
		response.getOutputStream().print("|Ethnic Group Code");
		response.getOutputStream().print("|Race Category");
		response.getOutputStream().print("|Detailed Race");
		response.getOutputStream().print("|US Citizen");
		response.getOutputStream().print("|Country of Birth");
		response.getOutputStream().print("|Date Arrived in US");
		response.getOutputStream().print("|Patient lived outside US for greater than 2 months");
		response.getOutputStream().print("|Countries lived in");
		response.getOutputStream().print("|Primary Guardian 1 Birth Country");
		response.getOutputStream().print("|Primary Guardian 2 Birth Country");
		response.getOutputStream().print("|Status of TB diagnosis");
		response.getOutputStream().print("|Date of death");
		response.getOutputStream().print("|TB cause of death");
		response.getOutputStream().print("|Site of Disease");
		// Both page 1 closing columns can hold several values joined with ^, built by
		// getSiteOfDisease and getOtherAnatomicCodes.
		response.getOutputStream().print("|Other: anatomic codes");
		// Page 2
		response.getOutputStream().print("|Sputum Smear");
		response.getOutputStream().print("|Date Sputum Smear Collected");
		response.getOutputStream().print("|Sputum Culture");
		response.getOutputStream().print("|Sputum Culture Date Collected");
		response.getOutputStream().print("|Sputum Culture Date Reported");
		response.getOutputStream().print("|Sputum Culture Reporting Laboratory Type");
		response.getOutputStream().print("|Smear/Pathology/Cytology of Tissue and Other Body Fluids");
		response.getOutputStream().print("|Smear/Pathology/Cytology of Tissue Date Collected");
		response.getOutputStream().print("|Smear/Pathology/Cytology of Tissue Anatomic Code");
		response.getOutputStream().print("|Type of Exam");
		response.getOutputStream().print("|Culture of Tissue and Other Body Fluids");
		response.getOutputStream().print("|Culture of Tissue and Other Body Fluids Date Collected");
		response.getOutputStream().print("|Culture of Tissue and Other Body Fluids Anatomic Code");
		response.getOutputStream().print("|Culture of Tissue and Other Body Fluids Date Reported");
		response.getOutputStream().print("|Culture of Tissue and Other Body Fluids Laboratory Type");
		response.getOutputStream().print("|Nucleic Acid Amplification Test Result");
		response.getOutputStream().print("|NAA Date Collected");
		response.getOutputStream().print("|Specimen Type");
		response.getOutputStream().print("|Specimen Type Not Sputum");
		response.getOutputStream().print("|NAA Date Reported");
		response.getOutputStream().print("|Reporting Laboratory Type");
		response.getOutputStream().print("|Chest X-ray Results");
		response.getOutputStream().print("|Abnormal Chest X-ray evidence of Cavity");
		response.getOutputStream().print("|Abnormal Chest X-ray evidence of Milliary TB");
		response.getOutputStream().print("|Initial Chest CT scan or Other Chest Imaging Study");
		response.getOutputStream().print("|Initial Chest CT Imaging Study - Evidence of Cavity");
		response.getOutputStream().print("|Initial Chest CT Imaging Study - Evidence of Milliary TB");
		response.getOutputStream().print("|Skin Test at diagnosis");
		response.getOutputStream().print("|Date Tuberculin Skin Test (TST) Placed");
		response.getOutputStream().print("|Millimeters of Induration");
		response.getOutputStream().print("|IGRA for Mycobacterium tuberculosis at diagnosis");
		response.getOutputStream().print("|IGRA Date Collected");
		response.getOutputStream().print("|Test Type");
		response.getOutputStream().print("|Primary Reason Evaluated for TB Disease");
		
		// Page 3
		response.getOutputStream().print("|HIV Status at Time of diagnosis");
		// These two patient number columns and the HIV status before them are the ones
		// writeRvctPage3 masks for users who may not view HIV data.
		response.getOutputStream().print("|State HIV/AIDS Patient Number");
		response.getOutputStream().print("|City/County HIV/AIDS Patient Number");
		response.getOutputStream().print("|Homeless Within Past Year");
		response.getOutputStream().print("|Resident of Correctional Facility at Time if Diagnosis");
		response.getOutputStream().print("|Type of Correctional Facility");
		response.getOutputStream().print("|Under custody of Immigration and Customs Enforcement");
		response.getOutputStream().print("|Resident of Long-Term Care Facility at Time of Diagnosis");
		response.getOutputStream().print("|Type Long-Term Care Facility");
		response.getOutputStream().print("|Employment Status");
		response.getOutputStream().print("|Injecting Drug Use Within Past Year");
		response.getOutputStream().print("|Non-Injecting Drug Use Within Past Year");
		response.getOutputStream().print("|Excessive Alcohol Use Within Past Year");
		response.getOutputStream().print("|Additional TB Risk Factors");
		response.getOutputStream().print("|Other Specify");
		response.getOutputStream().print("|Immigration Status at First Entry to the US");
		response.getOutputStream().print("|Date Therapy Started");
		response.getOutputStream().print("|Isoniazid therapy");
		response.getOutputStream().print("|Rifampin therapy");
		response.getOutputStream().print("|Pyrazinamide therapy");
		response.getOutputStream().print("|Ethambutol therapy");
		response.getOutputStream().print("|Streptomycin therapy");
		response.getOutputStream().print("|Rifabutin therapy");
		response.getOutputStream().print("|Rifapentine therapy");
		response.getOutputStream().print("|Ethioamide therapy");
		response.getOutputStream().print("|Amikacin therapy");
		response.getOutputStream().print("|Kanamycin therapy");
		response.getOutputStream().print("|Capreomycin therapy");
		response.getOutputStream().print("|Ciprofloxacin therapy");
		response.getOutputStream().print("|Levofloxacin therapy");
		response.getOutputStream().print("|Ofloxacin therapy");
		response.getOutputStream().print("|Moxifloxacin therapy");
		response.getOutputStream().print("|Cycloserine therapy");
		response.getOutputStream().print("|Para-Amino Salicylic Acid therapy");
		response.getOutputStream().print("|Initial Drug Regimen Other 1");
		response.getOutputStream().print("|Initial Drug Regimen Other 1 Specify");
		response.getOutputStream().print("|Initial Drug Regimen Other 2");
		response.getOutputStream().print("|Initial Drug Regimen Other 2 Specify");
		
		// F1 page 1
		response.getOutputStream().print("|Isolate submitted for genotyping");
		response.getOutputStream().print("|If Yes  genotyping accession number for episode");
		response.getOutputStream().print("|Was drug susceptibility testing done");
		response.getOutputStream().print("|Date First Isolate Collected");
		response.getOutputStream().print("|Sputum");
		response.getOutputStream().print("|If not Sputum  enter anatomic code");
		response.getOutputStream().print("|Isoniazid initial susceptibility");
		response.getOutputStream().print("|Rifampin initial susceptibility");
		response.getOutputStream().print("|Pyrazinamide initial susceptibility");
		response.getOutputStream().print("|Ethambutol initial susceptibility");
		response.getOutputStream().print("|Streptomycin initial susceptibility");
		response.getOutputStream().print("|Rifabutin initial susceptibility");
		response.getOutputStream().print("|Rifapentine initial susceptibility");
		response.getOutputStream().print("|Ethioamide initial susceptibility");
		response.getOutputStream().print("|Amikacin initial susceptibility");
		response.getOutputStream().print("|Kanamycin initial susceptibility");
		response.getOutputStream().print("|Capreomycin initial susceptibility");
		response.getOutputStream().print("|Ciprofloxacin initial susceptibility");
		response.getOutputStream().print("|Levofloxacin initial susceptibility");
		response.getOutputStream().print("|Ofloxacin initial susceptibility");
		response.getOutputStream().print("|Moxifloxacin initial susceptibility");
		response.getOutputStream().print("|Other Quinolones initial susceptibility");
		response.getOutputStream().print("|Cycloserine initial susceptibility");
		response.getOutputStream().print("|Para-Amino Salicylic Acid initial susceptibility");
		response.getOutputStream().print("|Other initial susceptibility 1");
		response.getOutputStream().print("|Other initial susceptibility Specify 1");
		response.getOutputStream().print("|Other initial susceptibility 2");
		response.getOutputStream().print("|Other initial susceptibility Specify 2");
		
		// F2 page one
		response.getOutputStream().print("|Culture Conversion Documented");
		response.getOutputStream().print("|Date of First Consistently Negative Culture");
		response.getOutputStream().print("|Reason for not documenting sputum culture conversion");
		response.getOutputStream().print("|Reason for not documenting Other Specify");
		response.getOutputStream().print("|Patient move during TB therapy");
		response.getOutputStream().print("|In state  out of jurisdiction");
		response.getOutputStream().print("|Move City1");
		response.getOutputStream().print("|Move County1");
		response.getOutputStream().print("|Move City2");
		response.getOutputStream().print("|Move County2");
		response.getOutputStream().print("|Out of state");
		response.getOutputStream().print("|State1");
		response.getOutputStream().print("|State2");
		response.getOutputStream().print("|Out of US");
		response.getOutputStream().print("|Country 1");
		response.getOutputStream().print("|Country 2");
		response.getOutputStream().print("|If moved out of the US transnational referral");
		response.getOutputStream().print("|Date Therapy Stopped");
		response.getOutputStream().print("|Reason Therapy Stopped");
		response.getOutputStream().print("|Reason Therapy Stopped if patient died");
		response.getOutputStream().print("|Reason Therapy Extended > 12 months");
		response.getOutputStream().print("|Extended Other Specify");
		response.getOutputStream().print("|Type of Health Care Provider");
		response.getOutputStream().print("|Directly Observed Therapy");
		response.getOutputStream().print("|Number of weeks of directly observed therapy (DOT)");
		
		// F2 page 2
		response.getOutputStream().print("|Follow-up drug susceptibility testing");
		response.getOutputStream().print("|Follow-up drug susceptibility testing Date");
		response.getOutputStream().print("|Sputum Specimen");
		response.getOutputStream().print("|FDS Testing If not Sputum  enter anatomic code");
		response.getOutputStream().print("|Isoniazid final susceptibility");
		response.getOutputStream().print("|Rifampin final susceptibility");
		response.getOutputStream().print("|Pyrazinamide final susceptibility");
		response.getOutputStream().print("|Ethambutol final susceptibility");
		response.getOutputStream().print("|Streptomycin final susceptibility");
		response.getOutputStream().print("|Rifabutin final susceptibility");
		response.getOutputStream().print("|Rifapentine final susceptibility");
		response.getOutputStream().print("|Ethioamide final susceptibility");
		response.getOutputStream().print("|Amikacin final susceptibility");
		response.getOutputStream().print("|Kanamycin final susceptibility");
		response.getOutputStream().print("|Capreomycin final susceptibility");
		response.getOutputStream().print("|Ciprofloxacin final susceptibility");
		response.getOutputStream().print("|Levofloxacin final susceptibility");
		response.getOutputStream().print("|Ofloxacin final susceptibility");
		response.getOutputStream().print("|Moxifloxacin final susceptibility");
		response.getOutputStream().print("|Other Quinolones final susceptibility");
		response.getOutputStream().print("|Cycloserine final susceptibility");
		response.getOutputStream().print("|Para-Amino Salicylic Acid final susceptibility");
		response.getOutputStream().print("|Other final susceptibility 1");
		response.getOutputStream().print("|Other final susceptibility Specify 1");
		response.getOutputStream().print("|Other final susceptibility 2");
		response.getOutputStream().print("|Other final susceptibility Specify 2");

		// The three comment columns always close the header; the loop writes their values last,
		// after cleaning line breaks and pipes out of them.
		response.getOutputStream().print("|RVCT Comments");
		response.getOutputStream().print("|F1 Comments");
		response.getOutputStream().print("|F2 Comments");

		// Write cases to text file
		Iterator exportIter = exportCases.iterator();
		while (exportIter.hasNext()) {
			TBCase tbCase = (TBCase) exportIter.next();
			// The line break is written before each row rather than after it, so the header stays
			// on its own line and the output ends right after the last case's final comment field.
			response.getOutputStream().println("");
			// Page 1 comes straight from the TBCase; it starts with the case worker name, which
			// has no leading pipe because it is the row's first field.
			writeRvctPage1(tbCase, request, response);			

			// Each section is fetched separately by the case id, so one case costs four service
			// calls here.
			TestResult testResult = ervctService.getTestResult(tbCase.getCaseId());
			// Without a test result, the run of bare pipes stands in for the page 2 columns so
			// page 3 still lines up under its titles; its length must match the number of fields
			// writeRvctPage2 prints.
			if (testResult != null)
				writeRvctPage2(testResult, request, response);
			else 
				response.getOutputStream().print("||||||||||||||||||||||||||||||||||");

			// Same rule for page 3: the pipe run must match the fields writeRvctPage3 prints. The
			// risk profile is also kept for the RVCT comments column at the end of the row.
			RiskProfile riskProfile = ervctService.getRiskProfile(tbCase.getCaseId());
			if (riskProfile != null)
				writeRvctPage3(riskProfile, request, response);	
			else 
				response.getOutputStream().print("||||||||||||||||||||||||||||||||||||||");
			
			// Same rule for follow-up 1, whose pipe run must match writeFollowup1; the record is
			// kept for the F1 comments column.
			Followup1 followup1 = ervctService.getFollowup1(tbCase.getCaseId());
			if (followup1 != null)
				writeFollowup1(followup1, request, response);	
			else 
				response.getOutputStream().print("||||||||||||||||||||||||||||");

			// Same rule for follow-up 2, whose pipe run must match writeFollowup2; the record also
			// supplies the F2 comments column.
			Followup2 followup2 = ervctService.getFollowup2(tbCase.getCaseId());
			if (followup2 != null)
				writeFollowup2(followup2, request, response);	
			else 
				response.getOutputStream().print("|||||||||||||||||||||||||||||||||||||||||||||||||||");
			
			// Opens the RVCT comments field. All three comment fields are opened even when their
			// record is missing or its text is null or empty, leaving them blank so the row keeps
			// its width.
			response.getOutputStream().print("|");
			// Each line break (CRLF, CR or LF) and each pipe is turned into a space, so a comment
			// stays on its case's row and in its column.
			Pattern p = Pattern.compile("\r\n|[\r\n|]");
			// The RVCT comments column takes its text from the risk profile, not the TBCase.
			// Because CRLF is tried before the single-character class, it becomes one space, not
			// two: "a", CRLF, "b|c" becomes "a b c".
			if (riskProfile != null && !CommonUtils.isNullOrEmpty(riskProfile.getComments()))
				response.getOutputStream().print(p.matcher(riskProfile.getComments()).replaceAll(" "));
			response.getOutputStream().print("|");
			if (followup1 != null && !CommonUtils.isNullOrEmpty(followup1.getComments()))
				response.getOutputStream().print(p.matcher(followup1.getComments()).replaceAll(" "));
			response.getOutputStream().print("|");
			// The F2 column reads getFollowUp2bComments, cleaned with the same pattern.
			if (followup2 != null && !CommonUtils.isNullOrEmpty(followup2.getFollowUp2bComments()))
				response.getOutputStream().print(p.matcher(followup2.getFollowUp2bComments()).replaceAll(" "));
		}
		
		// Flushing and closing pass through the wrapper to the container's stream; nothing can be
		// written to the response after this.
		response.getOutputStream().flush();
		response.getOutputStream().close();		
	}
	
	/**
	 * Prints the case worker name and then each page 1 field from the map Hl7MessageModel builds
	 * for the case, each field with its own leading pipe. The map holds PhinCode objects for coded
	 * answers, Strings for free text, Integers for the MMWR week and year, and formattable values
	 * for dates; each key must go to the helper that matches its value type, because writeDispName
	 * and writeTextValue cast.
	 */
	@SuppressWarnings("unchecked")
	private void writeRvctPage1(TBCase tbCase, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Hl7MessageModel hl7m = new Hl7MessageModel();
		Map page1Map = hl7m.convertRvctPage1ToMap(tbCase, this.commonCodeListService);
		
		// A null worker name reaches the wrapper's print, where String.valueOf writes it as the
		// word null.
		response.getOutputStream().print(tbCase.getCaseWorkerName());
		writeTextValue("lastName", page1Map, response);
		writeTextValue("firstName", page1Map, response);
		writeTextValue("middleNameInitial", page1Map, response);
		writeTextValue("patientAddress", page1Map, response);
		writeTextValue("patientCityName", page1Map, response);
		// The map holds the state as a code; getStateName looks up its display name and prints the
		// whole field, pipe included.
		getStateName("patientStateCode", page1Map, response);
		writeTextValue("patientZip", page1Map, response);
		// Dates print as MM/dd/yyyy, or as an empty field when the entry is missing.
		response.getOutputStream().print("|"+formatDate(page1Map.get("dateReported")));
		response.getOutputStream().print("|"+formatDate(page1Map.get("dateSubmitted")));
		writeTextValue("stateCaseNo", page1Map, response);
		writeTextValue("cityCaseNo", page1Map, response);
		writeTextValue("linkingStateCaseNo1", page1Map, response);
		writeDispName("reasonCode1", page1Map, response);
		writeTextValue("linkingStateCaseNo2", page1Map, response);
		writeDispName("reasonCode2", page1Map, response);
		writeDispName("rptCity", page1Map, response);
		writeDispName("rptCityLimit", page1Map, response);
		writeDispName("rptCounty", page1Map, response);
		// Zip and optional extension share one field: rptZip 12345 with rptZip4 6789 prints |12345
		// - 6789, an empty or missing extension leaves |12345, and a missing zip with no extension
		// leaves an empty field.
		response.getOutputStream().print("|"+(page1Map.get("rptZip")==null?"":page1Map.get("rptZip"))+ (CommonUtils.isNullOrEmpty((String)page1Map.get("rptZip4"))?"":" - "+page1Map.get("rptZip4")));
		writeDispName("countStatus", page1Map, response);
		writeDispName("initTreatmentCountry", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("dateCounted")));
		// MMWR week and year are printed only when the map holds them as Integer objects; see
		// writeIntValue.
		writeIntValue("mmwrWeek", page1Map, response);
		writeIntValue("mmwrYear", page1Map, response);
		writeDispName("prevTB", page1Map, response);
		writeTextValue("prevTBYear", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("birthDate")));
		writeDispName("birthSex", page1Map, response);
		writeDispName("ethnicity", page1Map, response);
		// Race is a multi-select: each present category is joined with ^ in the fixed order of
		// getRaceCategory, and detailed race follows in its own column.
		response.getOutputStream().print("|"+getRaceCategory(page1Map));
		response.getOutputStream().print("|"+getDetailedRace(page1Map));
		writeDispName("usBorn", page1Map, response);
		writeDispName("birthCountry", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("arrivedUsDate")));
		writeDispName("livedOutsideUsa", page1Map, response);
		// Countries lived in are a list of PhinCode joined with "^ " (caret and space), unlike the
		// bare ^ of the other multi-value columns: names A and B print as |A^ B. A missing list
		// and an empty list both still print the pipe, so the column stays in place.
		if(page1Map.get("livedOutsideCountries") != null){
			List<PhinCode> countriesLive =  (List<PhinCode>) page1Map.get("livedOutsideCountries");
			Iterator iter = countriesLive.iterator();
			String lived = "";
			int count = 0;
			while (iter.hasNext()) {
				PhinCode country = (PhinCode) iter.next();
				// The first name starts the text and each later one follows a separator, so the
				// field never begins with one.
				if(count == 0)
					lived = country.getName();
				else
					lived = lived + "^ "+ country.getName();
				count++;
			}
			response.getOutputStream().print("|"+lived);
		}else{
			response.getOutputStream().print("|");
		
		}
		writeDispName("guardian1Nationality", page1Map, response);
		writeDispName("guardian2Nationality", page1Map, response);
		writeDispName("lifeStatus", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("dateOfDeath")));
		writeDispName("tbCausedDeath", page1Map, response);
		response.getOutputStream().print("|"+getSiteOfDisease(page1Map));
		// Up to three other anatomic codes, printed by PhinCode name and joined with ^.
		response.getOutputStream().print("|"+getOtherAnatomicCodes(page1Map));
	}

	/**
	 * Prints the 34 page 2 fields from the test result map, in header order from Sputum Smear to
	 * Primary Reason Evaluated for TB Disease; each path through it prints one leading pipe per
	 * field, which is what the placeholder run in renderMergedOutputModel stands in for.
	 */
	private void writeRvctPage2(TestResult testResult, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Hl7MessageModel hl7m = new Hl7MessageModel();
		// Key names below must match those convertRvctPage2ToMap produces; a mismatched key does
		// not fail but prints an empty field, because every helper treats a missing entry as
		// empty.
		Map page1Map = hl7m.convertRvctPage2ToMap(testResult, this.commonCodeListService);
		
		writeDispName("sputumSmear", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("sputumSmearCollectedDate")));
		writeDispName("sputumCulture", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("sputumCultureCollectedDate")));
		response.getOutputStream().print("|"+formatDate(page1Map.get("sputumCultureResultReportedDate")));
		writeDispName("sputumReportingLabType", page1Map, response);
		
		writeDispName("tissueSmearResult", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("tissueSmearCollectDate")));
		writeDispName("tissueSmearAnatomicCode", page1Map, response);
		
		// Type of Exam is built from two keys: both present print Smear^Pathology/Cytology, one
		// prints its own label, neither leaves the field empty. The pipe comes first so the field
		// exists in all four cases.
		response.getOutputStream().print("|");
		if(page1Map.get("examSmear")!= null && page1Map.get("examPathCytology")!= null){
			response.getOutputStream().print("Smear^Pathology/Cytology");
		}else if (page1Map.get("examSmear")!= null) {
			response.getOutputStream().print("Smear");
		}else if (page1Map.get("examPathCytology")!= null) {
			response.getOutputStream().print("Pathology/Cytology");
		}
		
		writeDispName("tissueCultureResult", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("tissueCultureCollectDate")));
		writeDispName("tissueCultureAnatomicCode", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("tissueCultureReportDate")));
		writeDispName("tissueCultureReportingLabType", page1Map, response);
		
		writeDispName("naaTestResult", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("naaCollectDate")));
		writeDispName("specimenTypeSputum", page1Map, response);
		writeDispName("specimenAnatomicCode", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("naaResultReportDate")));
		writeDispName("naaReportingLabType", page1Map, response);
		
		writeDispName("chestXRay", page1Map, response);
		writeDispName("chestXRayAbnormalCavity", page1Map, response);
		writeDispName("chestXRayAbnormalMiliary", page1Map, response);
		writeDispName("chestCtScan", page1Map, response);
		writeDispName("chestCtScanAbnormalCavity", page1Map, response);
		writeDispName("chestCtScanAbnormalMiliary", page1Map, response);
		
		writeDispName("skinTestResult", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("skinTestDate")));
		// Induration goes through writeTextValue, so the map must hold the millimeter value as a
		// String.
		writeTextValue("induration", page1Map, response);
		writeDispName("igraMtbResult", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("igraMtbCollectDate")));
		writeTextValue("igraMtbTestType", page1Map, response);
		writeDispName("evaluatedReason", page1Map, response);
	}

	/**
	 * Prints the page 3 fields: HIV status and patient numbers, living situation and risk factors,
	 * immigration status, therapy start date and the initial drug regimen answers. It reads the
	 * session's UserSecurity first and may overwrite HIV entries in the map, so masking has to
	 * happen before any HIV field is printed.
	 */
	@SuppressWarnings("unchecked")
	private void writeRvctPage3(RiskProfile riskProfile,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Hl7MessageModel hl7m = new Hl7MessageModel();
		Map page1Map = hl7m.convertRvctPage3ToMap(riskProfile, this.commonCodeListService);
		
		// Expects the session attribute userSecurity to hold a UserSecurity; its flag decides
		// whether HIV data is masked for this export.
		UserSecurity security = (UserSecurity) request.getSession().getAttribute("userSecurity");
		// For a user who may not view HIV data the real values are replaced in the map rather than
		// skipped, so the three HIV columns still print, filled with asterisks instead of being
		// dropped.
		if (!security.getCanViewHivData()) {
			// hivStatus is written by its PhinCode name, so its mask is a PhinCode too.
			PhinCode maskedHivStatus = new PhinCode();
			maskedHivStatus.setName("************");
			page1Map.put("hivStatus", maskedHivStatus);
			// The patient numbers are plain text entries, so their masks are plain strings for
			// writeTextValue.
			page1Map.put("stateHivAidsPatientNumber", "**********");
			page1Map.put("cityHivAidsPatientNumber", "**********");
			page1Map.put("hiddenHivDataMsg", "* There may be data not viewable due to security reason.");
        }

		// Printed after any masking: a masked status shows the asterisk name, otherwise the code's
		// own name.
		writeDispName("hivStatus", page1Map, response);
		writeTextValue("stateHivAidsPatientNumber", page1Map, response);
		writeTextValue("cityHivAidsPatientNumber", page1Map, response);
		writeDispName("homeless", page1Map, response);
		writeDispName("correctionalFacilityResident", page1Map, response);
		writeDispName("correctionalFacilityType", page1Map, response);
		writeDispName("insCustody", page1Map, response);
		writeDispName("longTermFacilityResident", page1Map, response);
		writeDispName("longTermFacilityType", page1Map, response);
		writeDispName("occupation", page1Map, response);
		writeDispName("injDrugUse", page1Map, response);
		writeDispName("nonInjDrugUse", page1Map, response);
		writeDispName("alcoholUse", page1Map, response);
		// Additional risk factors are separate flags in the map, joined into one field with ^ by
		// getAdditionalTbRiskFactors.
		response.getOutputStream().print("|"+getAdditionalTbRiskFactors(page1Map));
		writeTextValue("tbRiskOtherSpecify", page1Map, response);
		writeDispName("immigrationStatus", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("therapyStartDate")));
		writeDispName("idrIsoniazid", page1Map, response);
		writeDispName("idrRifampin", page1Map, response);
		writeDispName("idrPyrazinamide", page1Map, response);
		writeDispName("idrEthambuto", page1Map, response);
		writeDispName("idrStreptomycin", page1Map, response);
		writeDispName("idrRifabutin", page1Map, response);
		writeDispName("idrRifapentine", page1Map, response);
		writeDispName("idrEthionamide", page1Map, response);
		writeDispName("idrAmikacin", page1Map, response);
		writeDispName("idrKanamycin", page1Map, response);
		writeDispName("idrCapreomycin", page1Map, response);
		writeDispName("idrCiprofloxacin", page1Map, response);
		writeDispName("idrLevofloxacin", page1Map, response);
		writeDispName("idrOfloxacin", page1Map, response);
		writeDispName("idrMoxifloxacin", page1Map, response);
		writeDispName("idrCycloserine", page1Map, response);
		writeDispName("idrParaAminoSalicylicAcid", page1Map, response);
		writeDispName("idrOther1", page1Map, response);
		writeTextValue("idrOther1Specify", page1Map, response);
		writeDispName("idrOther2", page1Map, response);
		writeTextValue("idrOther2Specify", page1Map, response);
	}

	/**
	 * Prints the 28 follow-up 1 fields: genotyping submission and accession number, whether
	 * susceptibility testing was done with its collection date and specimen, then the initial
	 * susceptibility result for each drug and two other-drug slots with their specify text.
	 */
	@SuppressWarnings("unchecked")
	private void writeFollowup1(Followup1 followup1,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Hl7MessageModel hl7m = new Hl7MessageModel();
		Map page1Map = hl7m.convertFollowup1ToMap(followup1, this.commonCodeListService);

		writeDispName("isolateSubmitted", page1Map, response);
		writeTextValue("genotypingAccessionNumber", page1Map, response);
		writeDispName("isusTest", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("isusCollectDate")));
		writeDispName("followup1specimenTypeSputum", page1Map, response);
		writeDispName("followup1specimenAnatomicCode", page1Map, response);
		writeDispName("idsrIsoniazid", page1Map, response);
		writeDispName("idsrRifampin", page1Map, response);
		writeDispName("idsrPyrazinamide", page1Map, response);
		writeDispName("idsrEthambuto", page1Map, response);
		writeDispName("idsrStreptomycin", page1Map, response);
		writeDispName("idsrRifabutin", page1Map, response);
		writeDispName("idsrRifapentine", page1Map, response);
		writeDispName("idsrEthionamide", page1Map, response);
		writeDispName("idsrAmikacin", page1Map, response);
		writeDispName("idsrKanamycin", page1Map, response);
		writeDispName("idsrCapreomycin", page1Map, response);
		writeDispName("idsrCiprofloxacin", page1Map, response);
		writeDispName("idsrLevofloxacin", page1Map, response);
		writeDispName("idsrOfloxacin", page1Map, response);
		writeDispName("idsrMoxifloxacin", page1Map, response);
		writeDispName("idsrOtherQuinolones", page1Map, response);
		writeDispName("idsrCycloserine", page1Map, response);
		writeDispName("idsrParaAminoSalicylicAcid", page1Map, response);
		writeDispName("idsrOther1", page1Map, response);
		writeTextValue("idsrOther1Specify", page1Map, response);
		writeDispName("idsrOther2", page1Map, response);
		writeTextValue("idsrOther2Specify", page1Map, response);
	}

	/**
	 * Prints the 51 follow-up 2 fields: culture conversion, moves during therapy, stop date and
	 * reasons, provider type and directly observed therapy, then the final susceptibility block
	 * that mirrors the follow-up 1 drug list.
	 */
	@SuppressWarnings("unchecked")
	private void writeFollowup2(Followup2 followup2,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Hl7MessageModel hl7m = new Hl7MessageModel();
		// Key names must match those convertFollowup2ToMap produces; as on the other pages, a
		// mismatched key just prints an empty field.
		Map page1Map = hl7m.convertFollowup2ToMap(followup2, this.commonCodeListService);
		
		writeDispName("sputumCultConvDoc", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("sputumNegativeDate")));
		writeDispName("noDocReason", page1Map, response);
		writeTextValue("noDocReasonOtherSpecify", page1Map, response);
		writeDispName("patientMoved", page1Map, response);
		writeDispName("patientMovedInState", page1Map, response);
		writeDispName("patientMovedInStateCity1", page1Map, response);
		writeDispName("patientMovedInStateCounty1", page1Map, response);
		writeDispName("patientMovedInStateCity2", page1Map, response);
		writeDispName("patientMovedInStateCounty2", page1Map, response);
		writeDispName("patientMovedOutOfState", page1Map, response);
		writeDispName("patientMovedOutOfStateSpecify1", page1Map, response);
		writeDispName("patientMovedOutOfStateSpecify2", page1Map, response);
		writeDispName("patientMovedOutOfUsa", page1Map, response);
		writeDispName("patientMovedOutOfUsaSpecify1", page1Map, response);
		writeDispName("patientMovedOutOfUsaSpecify2", page1Map, response);
		writeDispName("transnationalReferral", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("dateTherapyStopped")));
		writeDispName("reasonTherapyStopped", page1Map, response);
		writeDispName("causeOfDeath", page1Map, response);
		// Reasons for extended therapy and provider types are multi-select flags, each group
		// joined with ^ into one field by its helper.
		response.getOutputStream().print("|"+getExtended12Months(page1Map));
		writeTextValue("rteOtherSpecify", page1Map, response);
		response.getOutputStream().print("|"+getTypeOfHealthCare(page1Map));
		writeDispName("directlyObservedTherapy", page1Map, response);
		// Weeks of DOT goes through writeTextValue, so it must be stored as a String in the map.
		writeTextValue("weeksOfDot", page1Map, response);
		
		writeDispName("finalSusTest", page1Map, response);
		response.getOutputStream().print("|"+formatDate(page1Map.get("finalSusCollectDate")));
		writeDispName("finalSusSpecimenTypeSputum", page1Map, response);
		writeDispName("finalSusSpecimenAnatomicCode", page1Map, response);
		writeDispName("finalSusIsoniazid", page1Map, response);
		writeDispName("finalSusRifampin", page1Map, response);
		writeDispName("finalSusPyrazinamide", page1Map, response);
		writeDispName("finalSusEthambutol", page1Map, response);
		writeDispName("finalSusStreptomycin", page1Map, response);
		writeDispName("finalSusRifabutin", page1Map, response);
		writeDispName("finalSusRifapentine", page1Map, response);
		writeDispName("finalSusEthionamide", page1Map, response);
		writeDispName("finalSusAmikacin", page1Map, response);
		writeDispName("finalSusKanamycin", page1Map, response);
		writeDispName("finalSusCapreomycin", page1Map, response);
		writeDispName("finalSusCiprofloxacin", page1Map, response);
		writeDispName("finalSusLevofloxacin", page1Map, response);
		writeDispName("finalSusOfloxacin", page1Map, response);
		writeDispName("finalSusMoxifloxacin", page1Map, response);
		writeDispName("finalOtherQuinolones", page1Map, response);
		writeDispName("finalSusCycloserine", page1Map, response);
		writeDispName("finalSusParaAminoSalicylicAcid", page1Map, response);
		writeDispName("finalSusOther1", page1Map, response);
		writeTextValue("finalSusOther1Specify", page1Map, response);
		writeDispName("finalSusOther2", page1Map, response);
		writeTextValue("finalSusOther2Specify", page1Map, response);
	}

	/**
	 * Prints a coded answer by its PhinCode name, always with one leading pipe. A missing key
	 * prints an empty field; a present value must be a PhinCode or the cast throws.
	 */
	private void writeDispName(String key, Map model, HttpServletResponse response) throws IOException{
		String dispName = "";
		if (model.get(key) != null){
			// The name is printed as it is, so a PhinCode with a null name shows the text null
			// after the pipe.
			dispName = ((PhinCode) model.get(key)).getName();
		}
		response.getOutputStream().print("|"+dispName );
	}

	/**
	 * Prints a free-text entry with its leading pipe; a missing entry prints an empty field, and a
	 * present one must be a String.
	 */
	private void writeTextValue(String key, Map model, HttpServletResponse response) throws IOException{
		String disptext = "";
		if (model.get(key) != null){
			disptext = (String) model.get(key);
		}
		response.getOutputStream().print("|"+disptext );
	}
	/**
	 * Prints an integer entry only when its runtime class is exactly Integer; a Long, a String
	 * such as "12" or any other type prints an empty field rather than failing, so the column is
	 * kept either way.
	 */
	private void writeIntValue(String key, Map model, HttpServletResponse response) throws IOException{
		Integer intdisp;
		String disptext = "";
		if (model.get(key) != null){
			if (java.lang.Integer.class == model.get(key).getClass()) {
				intdisp = (Integer) model.get(key);
				if (intdisp != null) disptext = intdisp.toString();
			}
		}
		response.getOutputStream().print("|"+disptext );
	}
	
	/**
	 * Fixes the content type once; renderMergedOutputModel copies it onto each response it writes.
	 */
	public ErvctCsvView() {
		// This content type is set on the response before the first row is written.
		setContentType("text/csv;charset=UTF-8");
	}

	/**
	 * Injection point for the service that supplies the four per-case sections; it must be set
	 * before the view renders.
	 */
	public void setErvctService(ErvctService ervctService) {
		this.ervctService = ervctService;
	}

	/**
	 * Formats a date as two-digit month, two-digit day and four-digit year separated by slashes,
	 * or returns an empty string for null. A new SimpleDateFormat per call keeps one formatter
	 * from being shared across concurrent renders, since that class holds mutable state. The value
	 * must be something SimpleDateFormat can format, such as a java.util.Date or a Number read as
	 * epoch milliseconds; anything else throws IllegalArgumentException.
	 */
	private String formatDate(Object dt) {
		if (dt==null) return "";
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		return sdf.format(dt);
	}

	/**
	 * Looks the state code up in the StatesGroup list and prints the first matching StateCode's
	 * display name with a leading pipe. A missing key or a code with no match prints an empty
	 * field; the scan is linear and runs once per exported case.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getStateName(String key, Map model, HttpServletResponse response) throws IOException{
		String stateName = "";
		if (model.get(key) != null){
			String stateCode = (String) model.get(key);
			
			// The common code list is read on every call; StatesGroup must be present in it and
			// hold StateCode objects.
			List<StateCode> statesGroup = (List) commonCodeListService.getCommonCodeList().get("StatesGroup");
			for (int i=0;i<statesGroup.size();i++) {
				StateCode st = statesGroup.get(i);
				// The map's code is the receiver of equals and is known to be non-null here, so a
				// StateCode with a null code simply never matches.
				if (stateCode.equals(st.getStateCode())) {
					stateName = st.getDisplayName();
					break;
				}
			}
		}
		response.getOutputStream().print("|"+stateName );
	}
	
	/**
	 * Builds the additional risk factors field from eleven flag keys: each present key adds ^ and
	 * a fixed label, in the order written here rather than the order the answers were chosen. Only
	 * presence counts; the flag's value is never read.
	 */
	private String getAdditionalTbRiskFactors(Map page3map) {
		StringBuffer additionalRisk = new StringBuffer();
		if (page3map.get("tbRiskContactMDRTBPatient") != null)
			additionalRisk.append("^" + "Contact of MDR-TB Patient (2 years or less)");
		if (page3map.get("tbRiskContactInfectiousTBPatient") != null)
			additionalRisk.append("^" + "Contact of Infectious TB Patient (2 years or less)");
		if (page3map.get("tbRiskMissedContact") != null)
			additionalRisk.append("^" + "Missed Contact (2 years or less)");
		if (page3map.get("tbRiskIncompleteLTBITherapy") != null)
			additionalRisk.append("^" + "Incomplete LTBI Therapy");
		if (page3map.get("tbRiskTNFAntagonistTherapy") != null)
			additionalRisk.append("^" + "TNF - Antagonist Therapy");
		if (page3map.get("tbRiskPostOrganTransplantation") != null)
			additionalRisk.append("^" + "Post-Organ Transplantation");
		if (page3map.get("tbRiskDiabetesMellitus") != null)
			additionalRisk.append("^" + "Diabetis Mellitus");
		if (page3map.get("tbRiskEndStageRenalDisease") != null)
			additionalRisk.append("^" + "End-Stage Renal Disease");
		if (page3map.get("tbRiskImmunosuppression") != null)
			additionalRisk.append("^" + "Immunosupression (not HIV/AIDS)");
		if (page3map.get("tbRiskOther") != null)
			additionalRisk.append("^" + "Other");
		if (page3map.get("tbRiskNone") != null)
			additionalRisk.append("^" + "None");
		String additionalRiskStr = additionalRisk.toString();
		// Every label is longer than one character, so a non-empty buffer is always longer than 2
		// and loses its leading ^, while an empty one stays empty: Other and None flags give
		// ^Other^None, printed as Other^None.
		if (additionalRiskStr.length() > 2)
			additionalRiskStr = additionalRiskStr.substring(1);
		return additionalRiskStr;
	}

	/**
	 * Same flag-to-label scheme for the six reasons therapy was extended beyond 12 months, read
	 * from the follow-up 2 map: rteFailure and rteOther present give Failure^Other.
	 */
	private String getExtended12Months(Map page3map) {
		StringBuffer extended12Months = new StringBuffer();
		if (page3map.get("rteRifampinResistance") != null)
			extended12Months.append("^" + "Rifampin resistance");
		if (page3map.get("rteAdverseDrugReaction") != null)
			extended12Months.append("^" + "Adverse Drug Reaction");
		if (page3map.get("rteNonAdherence") != null)
			extended12Months.append("^" + "Non-adherence");
		if (page3map.get("rteFailure") != null)
			extended12Months.append("^" + "Failure");
		if (page3map.get("rteClinicallyIndicated") != null)
			extended12Months.append("^" + "Clinically indicated - other reasons");
		if (page3map.get("rteOther") != null)
			extended12Months.append("^" + "Other");
		String additionalRiskStr = extended12Months.toString();
		if (additionalRiskStr.length() > 2)
			additionalRiskStr = additionalRiskStr.substring(1);
		return additionalRiskStr;
	}

	/**
	 * Same scheme for the seven provider type flags; several may be present and they print in the
	 * order below, so private and unknown flags give Unknown^Private because Unknown is checked
	 * first.
	 */
	private String getTypeOfHealthCare(Map page3map) {
		StringBuffer healthCare = new StringBuffer();
		if (page3map.get("typeOhcpLocalStateHealthDepartment") != null)
			healthCare.append("^" + "Local/State Health Department (HD)");
		if (page3map.get("typeOhcpIhsTribalHD") != null)
			healthCare.append("^" + "IHS tribal HD, or Tribal Corporation");
		if (page3map.get("typeOhcpInpatientCareOnly") != null)
			healthCare.append("^" + "Inpatient Care Only");
		if (page3map.get("typeOhcpUnknown") != null)
			healthCare.append("^" + "Unknown");
		if (page3map.get("typeOhcpPrivate") != null)
			healthCare.append("^" + "Private");
		if (page3map.get("typeOhcpInstitutionalCorrectional") != null)
			healthCare.append("^" + "Institutional/Correctional");
		if (page3map.get("typeOhcpOther") != null)
			healthCare.append("^" + "Other");	
		String healthCareStr = healthCare.toString();
		if (healthCareStr.length() > 2)
			healthCareStr = healthCareStr.substring(1);
		return healthCareStr;
	}
	
	/**
	 * Same scheme for the five race categories from page 1: Asian and White flags give
	 * Asian^White, and no flags give an empty field.
	 */
	private String getRaceCategory(Map page1map) {
		StringBuffer race = new StringBuffer();
		if (page1map.get("raceNative") != null)
			race.append("^" + "American Indian or Alaskan Native");
		if (page1map.get("raceAsian") != null)
			race.append("^" + "Asian");
		if (page1map.get("raceBlack") != null)
			race.append("^" + "Black or African American");
		if (page1map.get("racePacificIslander") != null)
			race.append("^" + "Native Hawaiian or Pacific Islander");
		if (page1map.get("raceWhite") != null)
			race.append("^" + "White");
		String raceStr = race.toString();
		if (raceStr.length() > 2)
			raceStr = raceStr.substring(1);
		return raceStr;
	}

	/**
	 * Combines the Asian and Pacific Islander subgroup answers, each a PhinCode read by name. Both
	 * present gives the two names joined by space, caret, space; one gives it alone; neither gives
	 * an empty string. A subgroup whose name is null or empty counts as absent, so no stray
	 * separator appears.
	 */
	private String getDetailedRace(Map page1map) {
		String raceAsianSubgroups = "";
		if (page1map.get("raceAsianSubgroups") != null) {
			raceAsianSubgroups = ((PhinCode) page1map.get("raceAsianSubgroups")).getName();
		}
		String racePacificIslanderSubgroups = "";
		if (page1map.get("racePacificIslanderSubgroups") != null)
			racePacificIslanderSubgroups = ((PhinCode) page1map.get("racePacificIslanderSubgroups")).getName();
		if (!CommonUtils.isNullOrEmpty(raceAsianSubgroups) && !CommonUtils.isNullOrEmpty(racePacificIslanderSubgroups))
			return raceAsianSubgroups + " ^ "+ racePacificIslanderSubgroups;
		else if ( !CommonUtils.isNullOrEmpty(raceAsianSubgroups))
			return raceAsianSubgroups;
		else if ( !CommonUtils.isNullOrEmpty(racePacificIslanderSubgroups))
			return racePacificIslanderSubgroups;
		else
			return "";
	}
	/**
	 * Same flag-to-label scheme for thirteen disease site flags: a case marked pulmonary and
	 * pleural prints Pulmonary^Pleural, in the order listed here.
	 */
	private String getSiteOfDisease(Map pagemap) {
		StringBuffer siteOfDisease = new StringBuffer();
		if (pagemap.get("tbSitePulmonary") != null)
			siteOfDisease.append("^" + "Pulmonary");
		if (pagemap.get("tbSitePleura") != null)
			siteOfDisease.append("^" + "Pleural");
		if (pagemap.get("tbSiteLymphaticCervical") != null)
			siteOfDisease.append("^" + "Lymphatic Cervical");
		if (pagemap.get("tbSiteLymphaticIntrathoracic") != null)
			siteOfDisease.append("^" + "Lymphatic Intrathracic");
		if (pagemap.get("tbSiteLymphaticAxillary") != null)
			siteOfDisease.append("^" + "Lymphatic Axiliary");
		if (pagemap.get("tbSiteLymphaticOther") != null)
			siteOfDisease.append("^" + "Lymphatic Other");
		if (pagemap.get("tbSiteLymphaticUnknown") != null)
			siteOfDisease.append("^" + "Lymphatic Unknown");
		if (pagemap.get("tbSiteLaryngeal") != null)
			siteOfDisease.append("^" + "Laryngeal");
		if (pagemap.get("tbSiteBoneJoint") != null)
			siteOfDisease.append("^" + "Bone and/or Joint");
		if (pagemap.get("tbSiteGenitourinary") != null)
			siteOfDisease.append("^" + "Genitourinary");
		if (pagemap.get("tbSiteMeningeal") != null)
			siteOfDisease.append("^" + "Meningeal");
		if (pagemap.get("tbSitePeritoneal") != null)
			siteOfDisease.append("^" + "Peritoneal");
		if (pagemap.get("tbSiteNotStated") != null)
			siteOfDisease.append("^" + "Site not Stated");
		String siteDisease = siteOfDisease.toString();
		if (siteDisease.length() > 2)
			siteDisease = siteDisease.substring(1);
		return siteDisease;
	}

	/**
	 * Joins up to three other anatomic site codes by PhinCode name with ^. A separator is added
	 * only when the buffer already holds text, so a missing first code leaves no leading caret:
	 * codes 2 and 3 alone give name2^name3, and no codes give an empty string.
	 */
	private String getOtherAnatomicCodes(Map pagemap) {
		StringBuffer otherAnaCode = new StringBuffer();
		
		if (pagemap.get("tbSiteOtherAnaCode1") != null)
			otherAnaCode.append(((PhinCode) pagemap.get("tbSiteOtherAnaCode1")).getName());
		if (pagemap.get("tbSiteOtherAnaCode2") != null){
			if(otherAnaCode.toString().length() > 0)
				otherAnaCode.append("^");
			otherAnaCode.append(((PhinCode) pagemap.get("tbSiteOtherAnaCode2")).getName());
		}
		if (pagemap.get("tbSiteOtherAnaCode3") != null){
			if(otherAnaCode.toString().length() > 0)
				otherAnaCode.append("^");
			otherAnaCode.append(((PhinCode) pagemap.get("tbSiteOtherAnaCode3")).getName());
		}

		return otherAnaCode.toString();
	}

	/**
	 * Injection point for the code lists used by every page conversion and by the state lookup; it
	 * must be set before the view renders.
	 */
	public void setCommonCodeListService(CommonCodeListService commonCodeListService) {
		this.commonCodeListService = commonCodeListService;
	}
}
