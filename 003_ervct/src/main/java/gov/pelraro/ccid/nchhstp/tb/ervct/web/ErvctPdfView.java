/*
 * Fills a PDF form template with one TB case's data and sends the result as an encrypted,
 * flattened PDF download. renderMergedOutputModel builds the patient address, opens the template
 * named by the view URL, and hands a PdfStamper to mergePdfDocument. mergePdfDocument calls one
 * merge method per model object (case, test result, risk profile and two follow-ups) to write
 * AcroForm fields. Those merge methods write through four helpers: setField for whole values,
 * setCheckBoxes for choice fields, and setCharField and setDateField for values split across
 * numbered one-character boxes. Code-to-name lookups go through CommonUtils over lists stored as
 * servlet-context attributes. The only instance field is a per-thread date formatter.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.view.AbstractUrlBasedView;

/**
 * Spring view whose URL is the location of the PDF form template, not a page to forward to. The
 * template is reread from that URL on every render, so each request stamps a fresh copy.
 */
public class ErvctPdfView extends AbstractUrlBasedView {
	private static final Logger log = Logger.getLogger(ErvctPdfView.class);
	
	public ErvctPdfView() {
		super();
		// The content type set here is read back through getContentType() when the response is
		// written.
		setContentType("application/pdf");
	}
	
	/**
	 * Output is built fully in memory and only then copied to the response. This lets the exact
	 * Content-Length be set before any body bytes are sent.
	 */
	public void renderMergedOutputModel(Map model, HttpServletRequest request, 
			HttpServletResponse response) throws Exception {
		log.info("renderMergedOutputModel");
		
		log.info("getUrl: "+getUrl());
		// The model must hold a TBCase under "tbCase". It is dereferenced on the next line, so a
		// null case fails here with an exception before any PDF work starts.
		TBCase tbCase = (TBCase) model.get("tbCase");
		log.info("tbCase: "+tbCase.getFirstName());
		log.info("caseId: "+request.getParameter("caseId"));
		
		/* Set Patient Address Information */
		String patientAddress = tbCase.getAddress() != null ? tbCase.getAddress() : "";
		// Each part that is present is appended after ", ", so the address, city and state name
		// end up comma-joined in that order. A null address gives an empty start.
		patientAddress += (tbCase.getCityName() != null) ? ", " + tbCase.getCityName() : "";
		if (tbCase.getState() != null) {
			// The state value is resolved to its display name against the "StatesGroup" list kept
			// in the servlet context. The name, not the stored value, goes into the address.
			List StatesGroup = (List)getServletContext().getAttribute("StatesGroup");
			patientAddress += ", " + CommonUtils.getStateCode(StatesGroup, tbCase.getState()).getName();
		}
		// The joined address is stored back on the case so that mergervctPage1 can write it, in
		// upper case, into the patientAddress field.
		tbCase.setPatientAddress(patientAddress);
		
		// The stamper writes into a byte buffer rather than into the response stream, so the final
		// size is known before sending.
		PdfReader reader = new PdfReader(getUrl());
        ByteArrayOutputStream baosPDF = new ByteArrayOutputStream();
        PdfStamper stamper = new PdfStamper(reader, baosPDF);
        
        // All field values, encryption, flattening and the Content-disposition header are applied
        // here. The header must be set before the response stream is obtained and written below.
        mergePdfDocument(model,stamper,request,response);
        // Closing the stamper is what writes the finished, encrypted PDF into baosPDF. The size
        // read below would be wrong if this ran later.
        stamper.close();
        
        // Flush to the ServletOutputStream
        response.setContentType(getContentType());
        response.setContentLength(baosPDF.size());
        ServletOutputStream sos = response.getOutputStream();
        baosPDF.writeTo(sos);
        sos.flush();
	}
	

	/**
	 * Reads the model objects under the keys "tbCase", "testResult", "riskProfile",
	 * "userSecurity", "followup1" and "followup2". Each page method returns early when its own
	 * object is null, leaving those fields as the template has them. Encryption and flattening are
	 * only recorded on the stamper and take effect when the caller closes it.
	 */
	public void mergePdfDocument(Map model, PdfStamper stamper, HttpServletRequest request, 
			HttpServletResponse response) throws Exception {
		// Set Encryption and strength
        stamper.setEncryption(true, null, "ervct", PdfWriter.ALLOW_PRINTING);
        
        TBCase tbCase = (TBCase) model.get("tbCase");
        AcroFields form = stamper.getAcroFields();
        mergervctPage1(tbCase, form);
        
        TestResult testResult = (TestResult) model.get("testResult");
        mergervctPage2(testResult, form);
        
        RiskProfile riskProfile = (RiskProfile) model.get("riskProfile");
        UserSecurity security = (UserSecurity) model.get("userSecurity");
        // The security object is only consulted when a risk profile is present. It decides whether
        // HIV data is written or masked.
        mergervctPage3(riskProfile, form, security);
        
        Followup1 followup1 = (Followup1) model.get("followup1");
        mergeFollowup1(followup1, form);
        
        Followup2 followup2 = (Followup2) model.get("followup2");
        mergeFollowup2(followup2, form);
        
        // Flattening turns the filled fields into static page content, so the downloaded form
        // can't be edited. It must be set before the stamper is closed.
        stamper.setFormFlattening(true);
        
		// The case id makes up the download file name, for example a case id of 42 gives
		// "ervct-42.pdf".
		String pdfName = "ervct-"+tbCase.getCaseId()+".pdf";
        response.setHeader("Content-disposition", "attachment;  filename="+pdfName);
	}
	
	/**
	 * SimpleDateFormat keeps mutable state and is not thread-safe, and a view instance can serve
	 * concurrent requests. Each thread therefore gets its own formatter with the "MM/dd/yyyy"
	 * pattern that setDateField depends on.
	 */
	private ThreadLocal<DateFormat> df = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy"));

	/**
	 * Writes the case demographics, reporting location, counting status and disease sites. Names
	 * and the address are upper-cased before writing, and coded values are turned into display
	 * names through the servlet-context lists.
	 */
	public void mergervctPage1(TBCase tbCase, AcroFields form) throws Exception {
		if (tbCase == null) return;
		if (tbCase.getLastName() != null)			form.setField("lastName",tbCase.getLastName().toUpperCase());
		if (tbCase.getFirstName() != null)			form.setField("firstName",tbCase.getFirstName().toUpperCase());
		if (tbCase.getMiddleNameInitial() != null)	form.setField("middleNameInitial",tbCase.getMiddleNameInitial().toUpperCase());
		if (tbCase.getPatientAddress() != null)		form.setField("patientAddress",tbCase.getPatientAddress().toUpperCase());
		form.setField("patientZip",tbCase.getZip());
		setDateField(form, "dateReported", tbCase.getDateReported());
		setDateField(form, "dateSubmitted", tbCase.getDateSubmitted());
		// The state case number is written both as one character per box and as a single whole
		// field named "stateCaseNo". The template may hold either layout.
		setCharField(form, "stateCaseNo", tbCase.getStateCaseNo());
		setField(form, "stateCaseNo", tbCase.getStateCaseNo());
		setCharField(form, "cityCaseNo", tbCase.getCityCaseNo());
		setCharField(form, "linkingStateCaseNo1", tbCase.getLinkingStateCaseNo1());
		setCharField(form, "linkingStateCaseNo2", tbCase.getLinkingStateCaseNo2());
		
		List linkingReasonGroup = (List)getServletContext().getAttribute("LinkingReasonGroup");
		// A reason left empty writes nothing. Only the first character of the looked-up display
		// name is written into the reason box.
		if (!CommonUtils.isNullOrEmpty(tbCase.getLinkingStateCaseNoReason1())) {
			setField(form, "reasonCode1", CommonUtils.getPhinCode(linkingReasonGroup, 
					tbCase.getLinkingStateCaseNoReason1()).getDisplayName().substring(0, 1));
		}
		if (!CommonUtils.isNullOrEmpty(tbCase.getLinkingStateCaseNoReason2())) {
			setField(form, "reasonCode2", CommonUtils.getPhinCode(linkingReasonGroup, 
					tbCase.getLinkingStateCaseNoReason2()).getDisplayName().substring(0, 1));
		}
				
		List citiesGroup = (List)getServletContext().getAttribute("CitiesGroup");
		// The reporting city code is turned into an upper-case name and then spread one letter per
		// box (rptCity0, rptCity1, ...). The county below is handled the same way.
		if (tbCase.getRptCity()!=null) setCharField(form, "rptCity", CommonUtils.getName(citiesGroup, tbCase.getRptCity()).toUpperCase());
		setCheckBoxes(form, "rptCityLimit", tbCase.getRptCityLimit());
		List countyGroup = (List)getServletContext().getAttribute("CountyGroup");
		if (tbCase.getRptCounty()!=null) setCharField(form, "rptCounty", CommonUtils.getName(countyGroup, tbCase.getRptCounty()).toUpperCase());
		setCharField(form, "rptZip", tbCase.getRptZip());
		setCharField(form, "rptZip4", tbCase.getRptZip4());
		setCheckBoxes(form, "countStatus", tbCase.getCountStatus());
		List countries = (List)getServletContext().getAttribute("CountriesGroup");
		// Unlike most writes in this class, this one and the two guardian nationalities below call
		// form.setField directly, so they skip the null guard in setField.
		form.setField("initTreatmentCountry", CommonUtils.getName(countries, tbCase.getInitTreatmentCountry()));
		setDateField(form, "dateCounted", tbCase.getDateCounted());
		setCheckBoxes(form, "prevTB", tbCase.getPrevTB());
		setCharField(form, "prevTBYear", tbCase.getPrevTBYear());
		
		setDateField(form, "birthDate", tbCase.getBirthDate());
		setCheckBoxes(form, "birthSex", tbCase.getBirthSex());
		setCheckBoxes(form, "ethnicity", tbCase.getEthnicity());
		setCheckBoxes(form, "raceAsian", tbCase.getRaceAsian());
		setCheckBoxes(form, "raceBlack", tbCase.getRaceBlack());
		setCheckBoxes(form, "raceNative", tbCase.getRaceNative());
		setCheckBoxes(form, "racePacificIslander", tbCase.getRacePacificIslander());
		setCheckBoxes(form, "raceWhite", tbCase.getRaceWhite());
		List raceAsianSubgroups = (List)getServletContext().getAttribute("RaceAsianSubGroup");
		List racePacificIslanderSubGroup = (List)getServletContext().getAttribute("RacePacificIslanderSubGroup");
		setField(form, "raceAsianSubgroups", CommonUtils.getName(raceAsianSubgroups, tbCase.getRaceAsianSubgroups()));
		setField(form, "racePacificIslanderSubgroups", CommonUtils.getName(racePacificIslanderSubGroup, 
				tbCase.getRacePacificIslanderSubgroups()));
		setCheckBoxes(form, "usBorn", tbCase.getUsBorn());
		setField(form, "birthCountry", CommonUtils.getName(countries, tbCase.getBirthCountry()));
		setDateField(form, "arrivedUsDate", tbCase.getArrivedUsDate());
		setCheckBoxes(form, "livedOutsideUsa", tbCase.getLivedOutsideUsa());
		
		// Country ids are turned into names and joined with ", ". A separator is added after a
		// name only when the iterator has another element, and null or empty ids add nothing.
		if (tbCase.getLivedOutsideCountries()!=null && !tbCase.getLivedOutsideCountries().isEmpty()){
			String countriesLived="";
			Iterator it=tbCase.getLivedOutsideCountries().iterator();
			while (it.hasNext()){
				String id = (String) it.next();
				if (!CommonUtils.isNullOrEmpty(id)) {
					countriesLived+=CommonUtils.getName(countries, id);
					if (it.hasNext()){
						countriesLived+=", ";
					}
				}
			}
			setField(form, "livedOutsideCountries", countriesLived);
		}
		form.setField("guardian1Nationality", CommonUtils.getName(countries, tbCase.getGuardian1Nationality()));
		form.setField("guardian2Nationality", CommonUtils.getName(countries, tbCase.getGuardian2Nationality()));
		setCheckBoxes(form, "lifeStatus", tbCase.getLifeStatus());
		setDateField(form, "dateOfDeath", tbCase.getDateOfDeath());
		setCheckBoxes(form, "tbCausedDeath", tbCase.getTbCausedDeath());
		
		setField(form, "tbSitePulmonary", tbCase.getTbSitePulmonary());
		setField(form, "tbSitePleura", tbCase.getTbSitePleura());
		setField(form, "tbSiteLymphaticCervical", tbCase.getTbSiteLymphaticCervical());
		setField(form, "tbSiteLymphaticIntrathoracic", tbCase.getTbSiteLymphaticIntrathoracic());
		setField(form, "tbSiteLymphaticAxillary", tbCase.getTbSiteLymphaticAxillary());
		setField(form, "tbSiteLymphaticOther", tbCase.getTbSiteLymphaticOther());
		setField(form, "tbSiteLymphaticUnknown", tbCase.getTbSiteLymphaticUnknown());
		setField(form, "tbSiteLaryngeal", tbCase.getTbSiteLaryngeal());
		setField(form, "tbSiteBoneJoint", tbCase.getTbSiteBoneJoint());
		setField(form, "tbSiteGenitourinary", tbCase.getTbSiteGenitourinary());
		setField(form, "tbSiteMeningeal", tbCase.getTbSiteMeningeal());
		setField(form, "tbSitePeritoneal", tbCase.getTbSitePeritoneal());
		
		// Derived flag: "1" when any of the three other-site codes is non-empty, otherwise "0".
		// For example, codes null, "" and a non-empty third give "1". Unlike the other site fields
		// it is always written.
		int tbSiteOther=0;
		if ((tbCase.getTbSiteOtherAnaCode1()!=null && tbCase.getTbSiteOtherAnaCode1().length() > 0) ||
				(tbCase.getTbSiteOtherAnaCode2()!=null && tbCase.getTbSiteOtherAnaCode2().length() > 0) ||
				(tbCase.getTbSiteOtherAnaCode3()!=null && tbCase.getTbSiteOtherAnaCode3().length() > 0)){
			tbSiteOther=1;
		}
		setField(form, "tbSiteOther", String.valueOf(tbSiteOther));
		setField(form, "tbSiteNotStated", tbCase.getTbSiteNotStated());
		
		List AdditionalTBDiseaseSitesGroup = (List)getServletContext().getAttribute(
				"AdditionalTBDiseaseSitesGroup");
		// The three other-site codes are shown by display name from
		// "AdditionalTBDiseaseSitesGroup", not by their raw codes.
		setField(form, "tbSiteOtherAnaCode1", CommonUtils.getDisplayName(AdditionalTBDiseaseSitesGroup, 
				tbCase.getTbSiteOtherAnaCode1()));
		setField(form, "tbSiteOtherAnaCode2", CommonUtils.getDisplayName(AdditionalTBDiseaseSitesGroup, 
				tbCase.getTbSiteOtherAnaCode2()));
		setField(form, "tbSiteOtherAnaCode3", CommonUtils.getDisplayName(AdditionalTBDiseaseSitesGroup, 
				tbCase.getTbSiteOtherAnaCode3()));
	}
	
	/**
	 * Writes the lab, imaging, skin test and IGRA results. Anatomic site codes are resolved to
	 * display names through "MicroscopicExamCultureSiteGroup".
	 */
	private void mergervctPage2(TestResult testResult, AcroFields form) throws Exception {
		if (testResult == null) return;
		setCheckBoxes(form, "sputumSmear", testResult.getSputumSmear());
		setDateField(form, "sputumSmearCollectedDate", testResult.getSputumSmearCollectedDate());
		setCheckBoxes(form, "sputumCulture", testResult.getSputumCulture());
		setDateField(form, "sputumCultureCollectedDate", testResult.getSputumCultureCollectedDate());
		setDateField(form, "sputumCultureResultReportedDate", testResult.getSputumCultureResultReportedDate());
		setCheckBoxes(form, "sputumReportingLabType", testResult.getSputumReportingLabType());
		setCheckBoxes(form, "tissueSmearResult", testResult.getTissueSmearResult());
		setDateField(form, "tissueSmearCollectDate", testResult.getTissueSmearCollectDate());
		List microscopicExamCultureSiteGroup = (List)getServletContext().getAttribute(
				"MicroscopicExamCultureSiteGroup");
		setField(form, "tissueSmearAnatomicCode", CommonUtils.getDisplayName(microscopicExamCultureSiteGroup, 
				testResult.getTissueSmearAnatomicCode()));
		setField(form, "examSmear", testResult.getExamSmear());
		setField(form, "examPathCytology", testResult.getExamPathCytology());
		setCheckBoxes(form, "tissueCultureResult", testResult.getTissueCultureResult());
		setDateField(form, "tissueCultureCollectDate", testResult.getTissueCultureCollectDate());
		setDateField(form, "tissueCultureReportDate", testResult.getTissueCultureReportDate());
		setField(form, "tissueCultureAnatomicCode", CommonUtils.getDisplayName(microscopicExamCultureSiteGroup, 
				testResult.getTissueCultureAnatomicCode()));
		setCheckBoxes(form, "tissueCultureReportingLabType", testResult.getTissueCultureReportingLabType());
		setCheckBoxes(form, "naaTestResult", testResult.getNaaTestResult());
		setDateField(form, "naaCollectDate", testResult.getNaaCollectDate());
		setField(form, "specimenTypeSputum", testResult.getSpecimenTypeSputum());
		
		setField(form, "specimenAnatomicCode", 
				CommonUtils.getDisplayName(microscopicExamCultureSiteGroup,	testResult.getSpecimenAnatomicCode()));
		setDateField(form, "naaResultReportDate", testResult.getNaaResultReportDate());
		setCheckBoxes(form, "naaReportingLabType", testResult.getNaaReportingLabType());
		setCheckBoxes(form, "chestXRay", testResult.getChestXRay());
		setCheckBoxes(form, "chestXRayAbnormalCavity", testResult.getChestXRayAbnormalCavity());
		setCheckBoxes(form, "chestXRayAbnormalMiliary", testResult.getChestXRayAbnormalMiliary());
		setCheckBoxes(form, "chestCtScan", testResult.getChestCtScan());
		setCheckBoxes(form, "chestCtScanAbnormalCavity", testResult.getChestCtScanAbnormalCavity());
		setCheckBoxes(form, "chestCtScanAbnormalMiliary", testResult.getChestCtScanAbnormalMiliary());
		setCheckBoxes(form, "skinTestResult", testResult.getSkinTestResult());
		setDateField(form, "skinTestDate", testResult.getSkinTestDate());
		// Induration is padded to two characters to fill its two boxes. For example, 7 becomes
		// "07" and is written as induration0="0" and induration1="7", while 12 is written
		// unchanged.
		if (testResult.getInduration()!=null){
			String induration=String.valueOf(testResult.getInduration());			
			induration=induration.length()==1 ? "0"+induration : induration;
			setCharField(form, "induration" , induration);
		}
		setCheckBoxes(form, "igraMtbResult", testResult.getIgraMtbResult());
		setDateField(form, "igraMtbCollectDate", testResult.getIgraMtbCollectDate());
		setField(form, "igraMtbTestType", testResult.getIgraMtbTestType());
		setCheckBoxes(form, "evaluatedReason", testResult.getEvaluatedReason());
	}
	
	/**
	 * Writes the HIV status, risk factors, immigration status, therapy start date, initial drug
	 * regimen and comments. HIV fields depend on the caller's security object.
	 */
	private void mergervctPage3(RiskProfile riskProfile, AcroFields form, UserSecurity security) throws Exception {
		if (riskProfile == null) return;
		
		/* Hide HIV information if User does not have ViewHivData security */
		if (security.getCanViewHivData()) {
			setCheckBoxes(form, "hivStatus", riskProfile.getHivStatus());
			setCharField(form, "stateHivAidsPatientNumber", riskProfile.getStateHivAidsPatientNumber());
			setCharField(form, "cityHivAidsPatientNumber", riskProfile.getCityHivAidsPatientNumber());
		} else {
			setCheckBoxes(form, "hivStatus", "************");
			setCharField(form, "stateHivAidsPatientNumber", "**********");
			setCharField(form, "cityHivAidsPatientNumber", "**********");
			setField(form, "hiddenHivDataMsg", "* There may be data not viewable due to security reason.");
		}
		
		setCheckBoxes(form, "homeless", riskProfile.getHomeless());
		
		setCheckBoxes(form, "correctionalFacilityResident", riskProfile.getCorrectionalFacilityResident());
		setCheckBoxes(form, "correctionalFacilityType", riskProfile.getCorrectionalFacilityType());
		setCheckBoxes(form, "insCustody", riskProfile.getInsCustody());
		
		setCheckBoxes(form, "longTermFacilityResident", riskProfile.getLongTermFacilityResident());
		setCheckBoxes(form, "longTermFacilityType", riskProfile.getLongTermFacilityType());
		
		setCheckBoxes(form, "occupation", riskProfile.getOccupation());
		
		setCheckBoxes(form, "injDrugUse", riskProfile.getInjDrugUse());
		setCheckBoxes(form, "nonInjDrugUse", riskProfile.getNonInjDrugUse());
		setCheckBoxes(form, "alcoholUse", riskProfile.getAlcoholUse());
		
		setField(form, "tbRiskContactMDRTBPatient", riskProfile.getTbRiskContactMDRTBPatient());
		setField(form, "tbRiskContactInfectiousTBPatient", riskProfile.getTbRiskContactInfectiousTBPatient());
		setField(form, "tbRiskMissedContact", riskProfile.getTbRiskMissedContact());
		setField(form, "tbRiskIncompleteLTBITherapy", riskProfile.getTbRiskIncompleteLTBITherapy());
		setField(form, "tbRiskTNFAntagonistTherapy", riskProfile.getTbRiskTNFAntagonistTherapy());
		setField(form, "tbRiskPostOrganTransplantation",riskProfile.getTbRiskPostOrganTransplantation());
		setField(form, "tbRiskDiabetesMellitus", riskProfile.getTbRiskDiabetesMellitus());
		setField(form, "tbRiskEndStageRenalDisease", riskProfile.getTbRiskEndStageRenalDisease());
		setField(form, "tbRiskImmunosuppression", riskProfile.getTbRiskImmunosuppression());
		setField(form, "tbRiskOther", riskProfile.getTbRiskOther());
		setField(form, "tbRiskNone", riskProfile.getTbRiskNone());
		setField(form, "tbRiskOtherSpecify", riskProfile.getTbRiskOtherSpecify());
		
		setCheckBoxes(form, "immigrationNotApplicable", riskProfile.getImmigrationNotApplicable());
		setCheckBoxes(form, "immigrationStatus", riskProfile.getImmigrationStatus());
		
		setDateField(form, "therapyStartDate", riskProfile.getTherapyStartDate());
		
		setCheckBoxes(form, "idrIsoniazid", riskProfile.getIdrIsoniazid());
		setCheckBoxes(form, "idrEthionamide", riskProfile.getIdrEthionamide());
		setCheckBoxes(form, "idrMoxifloxacin", riskProfile.getIdrMoxifloxacin());
		setCheckBoxes(form, "idrRifampin", riskProfile.getIdrRifampin());
		setCheckBoxes(form, "idrAmikacin", riskProfile.getIdrAmikacin());
		setCheckBoxes(form, "idrCycloserine", riskProfile.getIdrCycloserine());
		setCheckBoxes(form, "idrPyrazinamide", riskProfile.getIdrPyrazinamide());
		setCheckBoxes(form, "idrKanamycin", riskProfile.getIdrKanamycin());
		setCheckBoxes(form, "idrParaAminoSalicylicAcid", riskProfile.getIdrParaAminoSalicylicAcid());
		setCheckBoxes(form, "idrEthambuto", riskProfile.getIdrEthambuto());
		setCheckBoxes(form, "idrCapreomycin", riskProfile.getIdrCapreomycin());
		setCheckBoxes(form, "idrOther1", riskProfile.getIdrOther1());
		setCheckBoxes(form, "idrStreptomycin", riskProfile.getIdrStreptomycin());
		setCheckBoxes(form, "idrCiprofloxacin", riskProfile.getIdrCiprofloxacin());
		setCheckBoxes(form, "idrOther2", riskProfile.getIdrOther2());
		setCheckBoxes(form, "idrRifabutin", riskProfile.getIdrRifabutin());
		setCheckBoxes(form, "idrLevofloxacin", riskProfile.getIdrLevofloxacin());
		setCheckBoxes(form, "idrRifapentine", riskProfile.getIdrRifapentine());
		setCheckBoxes(form, "idrOfloxacin", riskProfile.getIdrOfloxacin());
		setField(form, "idrOther1Specify", riskProfile.getIdrOther1Specify());
		setField(form, "idrOther2Specify", riskProfile.getIdrOther2Specify());
		
		setField(form, "riskProfilecomments", riskProfile.getComments());
	}
	
	
	
	/**
	 * Writes isolate submission, genotyping number and initial susceptibility results. The
	 * anatomic code here is resolved with getName rather than getDisplayName.
	 */
	private void mergeFollowup1(Followup1 followup1, AcroFields form) throws Exception {
		if (followup1 == null) return;
		setCheckBoxes(form, "isolateSubmitted", followup1.getIsolateSubmitted());
		setCharField(form, "genotypingAccessionNumber", followup1.getGenotypingAccessionNumber());
		setCheckBoxes(form, "isusTest", followup1.getIsusTest());
		setDateField(form, "isusCollectDate", followup1.getIsusCollectDate());
		setField(form, "followup1specimenTypeSputum", followup1.getSpecimenTypeSputum());
		List microscopicExamCultureSiteGroup = (List)getServletContext().getAttribute(
				"MicroscopicExamCultureSiteGroup");
		setField(form, "followup1specimenAnatomicCode", 
				CommonUtils.getName(microscopicExamCultureSiteGroup, followup1.getSpecimenAnatomicCode()));
		
		setCheckBoxes(form, "idsrIsoniazid", followup1.getIdsrIsoniazid());
		setCheckBoxes(form, "idsrRifampin", followup1.getIdsrRifampin());
		setCheckBoxes(form, "idsrPyrazinamide", followup1.getIdsrPyrazinamide());
		setCheckBoxes(form, "idsrEthambuto", followup1.getIdsrEthambuto());
		setCheckBoxes(form, "idsrStreptomycin", followup1.getIdsrStreptomycin());
		setCheckBoxes(form, "idsrRifabutin", followup1.getIdsrRifabutin());
		setCheckBoxes(form, "idsrRifapentine", followup1.getIdsrRifapentine());
		setCheckBoxes(form, "idsrEthionamide", followup1.getIdsrEthionamide());
		setCheckBoxes(form, "idsrAmikacin", followup1.getIdsrAmikacin());
		setCheckBoxes(form, "idsrKanamycin", followup1.getIdsrKanamycin());
		setCheckBoxes(form, "idsrCapreomycin", followup1.getIdsrCapreomycin());
		setCheckBoxes(form, "idsrCiprofloxacin", followup1.getIdsrCiprofloxacin());
		setCheckBoxes(form, "idsrLevofloxacin", followup1.getIdsrLevofloxacin());
		setCheckBoxes(form, "idsrOfloxacin", followup1.getIdsrOfloxacin());
		setCheckBoxes(form, "idsrMoxifloxacin", followup1.getIdsrMoxifloxacin());
		setCheckBoxes(form, "idsrOtherQuinolones", followup1.getIdsrOtherQuinolones());
		setCheckBoxes(form, "idsrCycloserine", followup1.getIdsrCycloserine());
		setCheckBoxes(form, "idsrParaAminoSalicylicAcid", followup1.getIdsrParaAminoSalicylicAcid());
		setCheckBoxes(form, "idsrOther1", followup1.getIdsrOther1());
		setCheckBoxes(form, "idsrOther2", followup1.getIdsrOther2());
	
		setField(form, "idsrOther1Specify", followup1.getIdsrOther1Specify());
		setField(form, "idsrOther2Specify", followup1.getIdsrOther2Specify());
		
		setField(form, "followup1comments", followup1.getComments());
	}
	
	/**
	 * Writes sputum conversion, moves, therapy stop, care provider, directly observed therapy and
	 * final susceptibility results. City, county and state names are upper-cased after lookup, but
	 * country names are written as returned.
	 */
	private void mergeFollowup2(Followup2 followup2, AcroFields form) throws Exception {
		if (followup2 == null) return;
		setCheckBoxes(form, "sputumCultConvDoc", followup2.getSputumCultConvDoc());
		setDateField(form, "sputumNegativeDate", followup2.getSputumNegativeDate());
		
		/* Why no documentation? */
		setCheckBoxes(form, "noDocReason", followup2.getNoDocReason());
		setField(form, "noDocReasonOtherSpecify", followup2.getNoDocReasonOtherSpecify());
		
		/* patient moved */
		setCheckBoxes(form, "patientMoved", followup2.getPatientMoved());
		
		/* If patient moved in state */
		setField(form, "patientMovedInState", followup2.getPatientMovedInState());
		
		List citiesGroup = (List)getServletContext().getAttribute("CitiesGroup");
		List countyGroup = (List)getServletContext().getAttribute("CountyGroup");
		// getName's result is upper-cased before the null check in setField runs, so it needs a
		// non-null name for each of these four lookups.
		setField(form, "patientMovedInStateCity1", 
				CommonUtils.getName(citiesGroup, followup2.getPatientMovedInStateCity1()).toUpperCase());
		setField(form, "patientMovedInStateCounty1", 
				CommonUtils.getName(countyGroup, followup2.getPatientMovedInStateCounty1()).toUpperCase());
		setField(form, "patientMovedInStateCity2", 
				CommonUtils.getName(citiesGroup, followup2.getPatientMovedInStateCity2()).toUpperCase());
		setField(form, "patientMovedInStateCounty2", 
				CommonUtils.getName(countyGroup, followup2.getPatientMovedInStateCounty2()).toUpperCase());
		
		/* If patient moved out of state */
		setField(form, "patientMovedOutOfState", followup2.getPatientMovedOutOfState());
		
		List stateGroup = (List)getServletContext().getAttribute("StatesGroup");
		setField(form, "patientMovedOutOfStateSpecify1", 
				CommonUtils.getName(stateGroup, followup2.getPatientMovedOutOfStateSpecify1()).toUpperCase());
		setField(form, "patientMovedOutOfStateSpecify2", 
				CommonUtils.getName(stateGroup, followup2.getPatientMovedOutOfStateSpecify2()).toUpperCase());
		
		/* If patient moved out of the country */
		setField(form, "patientMovedOutOfUsa", followup2.getPatientMovedOutOfUsa());
		
		List countriesGroup = (List)getServletContext().getAttribute("CountriesGroup");
		setField(form, "patientMovedOutOfUsaSpecify1", 
				CommonUtils.getName(countriesGroup, followup2.getPatientMovedOutOfUsaSpecify1()));
		setField(form, "patientMovedOutOfUsaSpecify2", 
				CommonUtils.getName(countriesGroup, followup2.getPatientMovedOutOfUsaSpecify2()));
		
		/* If transnational referal made to another country */
		setCheckBoxes(form, "transnationalReferral", followup2.getTransnationalReferral());

		/* What was the stop rx dt? */
		setDateField(form, "dateTherapyStopped", followup2.getDateTherapyStopped());
		
		/* Why was patient d/c therapy? */
		setCheckBoxes(form, "reasonTherapyStopped", followup2.getReasonTherapyStopped());
		
		/* What was the cause of death? */
		setCheckBoxes(form, "causeOfDeath", followup2.getCauseOfDeath());
		setField(form, "rteRifampinResistance", followup2.getRteRifampinResistance());
		setField(form, "rteAdverseDrugReaction", followup2.getRteAdverseDrugReaction());
		setField(form, "rteNonAdherence", followup2.getRteNonAdherence());
		setField(form, "rteFailure", followup2.getRteFailure());
		setField(form, "rteClinicallyIndicated", followup2.getRteClinicallyIndicated());
		setField(form, "rteOther", followup2.getRteOther());
		setField(form, "rteOtherSpecify", followup2.getRteOtherSpecify());
		
		/* What type of care was patient on? */
		setCheckBoxes(form, "typeOhcpLocalStateHealthDepartment", followup2.getTypeOhcpLocalStateHealthDepartment());
		setCheckBoxes(form, "typeOhcpIhsTribalHD", followup2.getTypeOhcpIhsTribalHD());
		setCheckBoxes(form, "typeOhcpInpatientCareOnly", followup2.getTypeOhcpInpatientCareOnly());
		setCheckBoxes(form, "typeOhcpUnknown", followup2.getTypeOhcpUnknown());
		setCheckBoxes(form, "typeOhcpPrivate", followup2.getTypeOhcpPrivate());
		setCheckBoxes(form, "typeOhcpInstitutionalCorrectional", followup2.getTypeOhcpInstitutionalCorrectional());
		setCheckBoxes(form, "typeOhcpOther", followup2.getTypeOhcpOther());
		setField(form, "followUp2aComments", followup2.getFollowUp2aComments());
		
		/* Directly Observed Therapy? */
		setCheckBoxes(form, "directlyObservedTherapy", followup2.getDirectlyObservedTherapy());
		// Weeks of DOT are zero-padded to three characters for three boxes. For example, 5 becomes
		// "005" by the first branch alone, since its length is then 3. 12 becomes "012", and
		// values of three or more digits pass unchanged.
		if (followup2.getWeeksOfDot()!=null) {
			String weeksOfDot=String.valueOf(followup2.getWeeksOfDot());
			if (weeksOfDot.length() == 1){
				weeksOfDot="00"+weeksOfDot;
			}
			if (weeksOfDot.length() == 2){
				weeksOfDot="0"+weeksOfDot;
			}
			setCharField(form, "weeksOfDot", weeksOfDot);
		}
		
		/* Was there an isu test done on the final isolate? */
		setCheckBoxes(form, "finalSusTest", followup2.getFinalSusTest());
		
		/* When was final isolate collected? */
		setDateField(form, "finalSusCollectDate", followup2.getFinalSusCollectDate());
		
		/* Where specimen come from */
		setField(form, "finalSusSpecimenTypeSputum", followup2.getFinalSusSpecimenTypeSputum());
		
		List microscopicExamCultureSiteGroup = (List)getServletContext().getAttribute(
				"MicroscopicExamCultureSiteGroup");
		setField(form, "finalSusSpecimenAnatomicCode",
				CommonUtils.getName(microscopicExamCultureSiteGroup, followup2.getFinalSusSpecimenAnatomicCode()));
		
		/* what was isu results of final isolate? */
		setCheckBoxes(form, "finalSusIsoniazid", followup2.getFinalSusIsoniazid());
		setCheckBoxes(form, "finalSusRifampin", followup2.getFinalSusRifampin());
		setCheckBoxes(form, "finalSusPyrazinamide", followup2.getFinalSusPyrazinamide());
		setCheckBoxes(form, "finalSusEthambutol", followup2.getFinalSusEthambutol());
		setCheckBoxes(form, "finalSusStreptomycin", followup2.getFinalSusStreptomycin());
		setCheckBoxes(form, "finalSusRifabutin", followup2.getFinalSusRifabutin());
		setCheckBoxes(form, "finalSusRifapentine", followup2.getFinalSusRifapentine());
		setCheckBoxes(form, "finalSusEthionamide", followup2.getFinalSusEthionamide());
		setCheckBoxes(form, "finalSusAmikacin", followup2.getFinalSusAmikacin());
		setCheckBoxes(form, "finalSusKanamycin", followup2.getFinalSusKanamycin());
		setCheckBoxes(form, "finalSusCapreomycin", followup2.getFinalSusCapreomycin());
		setCheckBoxes(form, "finalSusCiprofloxacin", followup2.getFinalSusCiprofloxacin());
		setCheckBoxes(form, "finalSusLevofloxacin", followup2.getFinalSusLevofloxacin());
		setCheckBoxes(form, "finalSusOfloxacin", followup2.getFinalSusOfloxacin());
		setCheckBoxes(form, "finalSusMoxifloxacin", followup2.getFinalSusMoxifloxacin());
		setCheckBoxes(form, "finalOtherQuinolones", followup2.getFinalOtherQuinolones());
		setCheckBoxes(form, "finalSusCycloserine", followup2.getFinalSusCycloserine());
		setCheckBoxes(form, "finalSusParaAminoSalicylicAcid", followup2.getFinalSusParaAminoSalicylicAcid());
		setCheckBoxes(form, "finalSusOther1", followup2.getFinalSusOther1());
		setCheckBoxes(form, "finalSusOther2", followup2.getFinalSusOther2());
		setField(form, "finalSusOther1Specify", followup2.getFinalSusOther1Specify());
		setField(form, "finalSusOther2Specify", followup2.getFinalSusOther2Specify());
		setField(form, "followUp2bComments", followup2.getFollowUp2bComments());
	}
	
	/* Set String Data Directly */
	private void setField(AcroFields form, String fieldName, Object value) throws Exception {
		if (value == null) return;
		form.setField(fieldName, String.valueOf(value));
	}
	
	/* Set CheckBox Fields */
	private void setCheckBoxes(AcroFields form, String fieldName, Object value) throws Exception {
		if (value == null) {
			form.setField(fieldName, "");
		}else{
			form.setField(fieldName, String.valueOf(value));
		}
	}
	
	/* Set Data to Appear in Character Boxes */
	private void setCharField(AcroFields form, String fieldName, String value) throws Exception {
		if (value == null) return;
		for (int i=0;i<value.length();i++) {	// string index at 0	
			form.setField(fieldName+i, String.valueOf(value.charAt(i)));
		}
	}
	
	/* Set Date Formated Data to Appear Accordingly in Character Boxes of the 
	 Format mm/dd/yyyy*/
	private void setDateField(AcroFields form, String fieldName, Date value)
			throws Exception {
		if (value == null)
			return;
		// The pattern always yields ten characters with slashes at indexes 2 and 5. The digits
		// therefore go to boxes 0, 1, 3, 4 and 6 to 9, and no boxes 2 or 5 are written.
		String dtString = df.get().format(value);
		for (int i = 0; i < dtString.length(); i++) { // string index at 0
			// matches("/") is true only for a single slash character, so only the separators are
			// skipped.
			if (!String.valueOf(dtString.charAt(i)).matches("/")) {
				form.setField(fieldName + i, String.valueOf(dtString.charAt(i)));
			}
		}
	}
	
	/**
	 * Has an empty body. All PDF output comes from stamping the template in
	 * renderMergedOutputModel.
	 */
	protected void buildPdfDocument(Map model, Document document, PdfWriter writer,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
	}
}
