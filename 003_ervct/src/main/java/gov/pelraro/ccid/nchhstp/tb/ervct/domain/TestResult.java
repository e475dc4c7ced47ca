package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

import java.util.Date;

public class TestResult {
	public static final String  posNegNotDoneUnkGroup_NotDone = "385660001";
	public static final String  posNegNotDoneUnkGroup_NEG = "260385009";
	public static final String  posNegNotDoneUnkGroup_POS = "10828004";
	public static final String  posNegNotDoneUnkGroup_UNK = "UNK";
	
	public static final String  LabTestInterpretation_NotDone = "385660001";
	public static final String  LabTestInterpretation_NEG = "260385009";
	public static final String  LabTestInterpretation_POS = "10828004";
	public static final String  LabTestInterpretation_UNK = "UNK";
	public static final String  LabTestInterpretation_INTERMDIATE = "82334004";
		
	public static final String ChestXRayResultGroup_Abnormal = "A";

	
	private Long caseId;
	// Sputum Smear
	private String sputumSmear;
	private Date sputumSmearCollectedDate;
	private String sputumSmearCollectedDateAccuracy;
	// Sputum culture
	private String sputumCulture;
	private Date sputumCultureCollectedDate;
	private String sputumCultureCollectedDateAccuracy;
	private Date sputumCultureResultReportedDate;
	private String sputumCultureResultReportedDateAccuracy;
	private String sputumReportingLabType;
	// Tissue smear
	private String tissueSmearResult;
	private Date tissueSmearCollectDate;
	private String tissueSmearCollectDateAccuracy;
	private String tissueSmearAnatomicCode;
	
	private String examSmear;
	private String examPathCytology;
	
	
	private String tissueCultureResult;
	private Date tissueCultureCollectDate;
	private String tissueCultureCollectDateAccuracy;
	private String tissueCultureAnatomicCode;
	private Date tissueCultureReportDate;
	private String tissueCultureReportDateAccuracy;
	private String tissueCultureReportingLabType;
	
	private String naaTestResult;
	private Date naaCollectDate;
	private String naaCollectDateAccuracy;
	// Sputum specimen type
	private String specimenTypeSputum;
	private String specimenAnatomicCode;
	private Date naaResultReportDate;
	private String naaResultReportDateAccuracy;
	private String naaReportingLabType;
	private String chestXRay;
	private String chestXRayAbnormalCavity;
	private String chestXRayAbnormalMiliary;
	
	private String chestCtScan;
	private String chestCtScanAbnormalCavity;
	private String chestCtScanAbnormalMiliary;

	private String skinTestResult;
	private Date skinTestDate;
	private String skinTestDateAccuracy;
	private Integer induration;

	private String igraMtbResult;
	private Date igraMtbCollectDate;
	private String igraMtbCollectDateAccuracy;
	private String igraMtbTestType;
	
	private String evaluatedReason;
    private String createUser;
	private String updateUser;
	private Date createDate;
	private Date updateDate;

	
	
	public TestResult() {

	}
	
	
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}


	/**
	 * @return the caseId
	 */
	public Long getCaseId() {
		return caseId;
	}

	/**
	 * @param caseId the caseId to set
	 */
	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	/**
	 * @return the chestCtScan
	 */
	public String getChestCtScan() {
		return chestCtScan;
	}

	/**
	 * @param chestCtScan the chestCtScan to set
	 */
	public void setChestCtScan(String chestCtScan) {
		this.chestCtScan = chestCtScan;
	}

	/**
	 * @return the chestCtScanAbnormalCavity
	 */
	public String getChestCtScanAbnormalCavity() {
		return chestCtScanAbnormalCavity;
	}

	/**
	 * @param chestCtScanAbnormalCavity the chestCtScanAbnormalCavity to set
	 */
	public void setChestCtScanAbnormalCavity(String chestCtScanAbnormalCavity) {
		this.chestCtScanAbnormalCavity = chestCtScanAbnormalCavity;
	}

	/**
	 * @return the chestCtScanAbnormalMiliary
	 */
	public String getChestCtScanAbnormalMiliary() {
		return chestCtScanAbnormalMiliary;
	}

	/**
	 * @param chestCtScanAbnormalMiliary the chestCtScanAbnormalMiliary to set
	 */
	public void setChestCtScanAbnormalMiliary(String chestCtScanAbnormalMiliary) {
		this.chestCtScanAbnormalMiliary = chestCtScanAbnormalMiliary;
	}

	/**
	 * @return the chestXRay
	 */
	public String getChestXRay() {
		return chestXRay;
	}

	/**
	 * @param chestXRay the chestXRay to set
	 */
	public void setChestXRay(String chestXRay) {
		this.chestXRay = chestXRay;
	}

	/**
	 * @return the chestXRayAbnormalCavity
	 */
	public String getChestXRayAbnormalCavity() {
		return chestXRayAbnormalCavity;
	}

	/**
	 * @param chestXRayAbnormalCavity the chestXRayAbnormalCavity to set
	 */
	public void setChestXRayAbnormalCavity(String chestXRayAbnormalCavity) {
		this.chestXRayAbnormalCavity = chestXRayAbnormalCavity;
	}

	/**
	 * @return the chestXRayAbnormalMiliary
	 */
	public String getChestXRayAbnormalMiliary() {
		return chestXRayAbnormalMiliary;
	}

	/**
	 * @param chestXRayAbnormalMiliary the chestXRayAbnormalMiliary to set
	 */
	public void setChestXRayAbnormalMiliary(String chestXRayAbnormalMiliary) {
		this.chestXRayAbnormalMiliary = chestXRayAbnormalMiliary;
	}

	/**
	 * @return the evaluatedReason
	 */
	public String getEvaluatedReason() {
		return evaluatedReason;
	}

	/**
	 * @param evaluatedReason the evaluatedReason to set
	 */
	public void setEvaluatedReason(String evaluatedReason) {
		this.evaluatedReason = evaluatedReason;
	}

	/**
	 * @return the examPathCytology
	 */
	public String getExamPathCytology() {
		return examPathCytology;
	}

	/**
	 * @param examPathCytology the examPathCytology to set
	 */
	public void setExamPathCytology(String examPathCytology) {
		this.examPathCytology = examPathCytology;
	}

	/**
	 * @return the examSmear
	 */
	public String getExamSmear() {
		return examSmear;
	}

	/**
	 * @param examSmear the examSmear to set
	 */
	public void setExamSmear(String examSmear) {
		this.examSmear = examSmear;
	}

	/**
	 * @return the igraMtbCollectDate
	 */
	public Date getIgraMtbCollectDate() {
		return igraMtbCollectDate;
	}

	/**
	 * @param igraMtbCollectDate the igraMtbCollectDate to set
	 */
	public void setIgraMtbCollectDate(Date igraMtbCollectDate) {
		this.igraMtbCollectDate = igraMtbCollectDate;
	}

	/**
	 * @return the igraMtbCollectDateAccuracy
	 */
	public String getIgraMtbCollectDateAccuracy() {
		return getIgraMtbCollectDate() ==null ? null : this.igraMtbCollectDateAccuracy ;
	}

	/**
	 * @param igraMtbCollectDateAccuracy the igraMtbCollectDateAccuracy to set
	 */
	public void setIgraMtbCollectDateAccuracy(String igraMtbCollectDateAccuracy) {
		this.igraMtbCollectDateAccuracy = igraMtbCollectDateAccuracy;
	}

	/**
	 * @return the igraMtbResult
	 */
	public String getIgraMtbResult() {
		return igraMtbResult;
	}

	/**
	 * @param igraMtbResult the igraMtbResult to set
	 */
	public void setIgraMtbResult(String igraMtbResult) {
		this.igraMtbResult = igraMtbResult;
	}

	/**
	 * @return the igraMtbTestType
	 */
	public String getIgraMtbTestType() {
		return igraMtbTestType;
	}

	/**
	 * @param igraMtbTestType the igraMtbTestType to set
	 */
	public void setIgraMtbTestType(String igraMtbTestType) {
		this.igraMtbTestType = igraMtbTestType;
	}

	/**
	 * @return the induration
	 */
	public Integer getInduration() {
		return induration;
	}

	/**
	 * @param induration the induration to set
	 */
	public void setInduration(Integer induration) {
		this.induration = induration;
	}

	/**
	 * @return the naaCollectDate
	 */
	public Date getNaaCollectDate() {
		return naaCollectDate;
	}

	/**
	 * @param naaCollectDate the naaCollectDate to set
	 */
	public void setNaaCollectDate(Date naaCollectDate) {
		this.naaCollectDate = naaCollectDate;
	}

	/**
	 * @return the naaCollectDateAccuracy
	 */
	public String getNaaCollectDateAccuracy() {
		return getNaaCollectDate() ==null ? null: this.naaCollectDateAccuracy;
	}

	/**
	 * @param naaCollectDateAccuracy the naaCollectDateAccuracy to set
	 */
	public void setNaaCollectDateAccuracy(String naaCollectDateAccuracy) {
		this.naaCollectDateAccuracy = naaCollectDateAccuracy;
	}

	/**
	 * @return the naaReportingLabType
	 */
	public String getNaaReportingLabType() {
		return naaReportingLabType;
	}

	/**
	 * @param naaReportingLabType the naaReportingLabType to set
	 */
	public void setNaaReportingLabType(String naaReportingLabType) {
		this.naaReportingLabType = naaReportingLabType;
	}

	/**
	 * @return the naaResultReportDate
	 */
	public Date getNaaResultReportDate() {
		return naaResultReportDate;
	}

	/**
	 * @param naaResultReportDate the naaResultReportDate to set
	 */
	public void setNaaResultReportDate(Date naaResultReportDate) {
		this.naaResultReportDate = naaResultReportDate;
	}

	/**
	 * @return the naaResultReportDateAccuracy
	 */
	public String getNaaResultReportDateAccuracy() {
		return getNaaResultReportDate() ==null ? null: this.naaResultReportDateAccuracy;
	}

	/**
	 * @param naaResultReportDateAccuracy the naaResultReportDateAccuracy to set
	 */
	public void setNaaResultReportDateAccuracy(String naaResultReportDateAccuracy) {
		this.naaResultReportDateAccuracy = naaResultReportDateAccuracy;
	}

	/**
	 * @return the naaTestResult
	 */
	public String getNaaTestResult() {
		return naaTestResult;
	}

	/**
	 * @param naaTestResult the naaTestResult to set
	 */
	public void setNaaTestResult(String naaTestResult) {
		this.naaTestResult = naaTestResult;
	}

	/**
	 * @return the skinTestDate
	 */
	public Date getSkinTestDate() {
		return skinTestDate;
	}

	/**
	 * @param skinTestDate the skinTestDate to set
	 */
	public void setSkinTestDate(Date skinTestDate) {
		this.skinTestDate = skinTestDate;
	}

	/**
	 * @return the skinTestDateAccuracy
	 */
	public String getSkinTestDateAccuracy() {
		return getSkinTestDate()==null ? null: this.skinTestDateAccuracy ;
	}

	/**
	 * @param skinTestDateAccuracy the skinTestDateAccuracy to set
	 */
	public void setSkinTestDateAccuracy(String skinTestDateAccuracy) {
		this.skinTestDateAccuracy = skinTestDateAccuracy;
	}

	/**
	 * @return the skinTestResult
	 */
	public String getSkinTestResult() {
		return skinTestResult;
	}

	/**
	 * @param skinTestResult the skinTestResult to set
	 */
	public void setSkinTestResult(String skinTestResult) {
		this.skinTestResult = skinTestResult;
	}

	/**
	 * @return the specimenAnatomicCode
	 */
	public String getSpecimenAnatomicCode() {
		return specimenAnatomicCode;
	}

	/**
	 * @param specimenAnatomicCode the specimenAnatomicCode to set
	 */
	public void setSpecimenAnatomicCode(String specimenAnatomicCode) {
		this.specimenAnatomicCode = specimenAnatomicCode;
	}

	/**
	 * @return the specimenTypeSputum
	 */
	public String getSpecimenTypeSputum() {
		return specimenTypeSputum;
	}

	/**
	 * @param specimenTypeSputum the specimenTypeSputum to set
	 */
	public void setSpecimenTypeSputum(String specimenTypeSputum) {
		this.specimenTypeSputum = specimenTypeSputum;
	}

	/**
	 * @return the sputumCulture
	 */
	public String getSputumCulture() {
		return sputumCulture;
	}

	/**
	 * @param sputumCulture the sputumCulture to set
	 */
	public void setSputumCulture(String sputumCulture) {
		this.sputumCulture = sputumCulture;
	}

	/**
	 * @return the sputumCultureCollectedDate
	 */
	public Date getSputumCultureCollectedDate() {
		return sputumCultureCollectedDate;
	}

	/**
	 * @param sputumCultureCollectedDate the sputumCultureCollectedDate to set
	 */
	public void setSputumCultureCollectedDate(Date sputumCultureCollectedDate) {
		this.sputumCultureCollectedDate = sputumCultureCollectedDate;
	}

	/**
	 * @return the sputumCultureCollectedDateAccuracy
	 */
	public String getSputumCultureCollectedDateAccuracy() {
		return getSputumCultureCollectedDate()==null ?null:this.sputumCultureCollectedDateAccuracy ;
	}

	/**
	 * @param sputumCultureCollectedDateAccuracy the sputumCultureCollectedDateAccuracy to set
	 */
	public void setSputumCultureCollectedDateAccuracy(
			String sputumCultureCollectedDateAccuracy) {
		this.sputumCultureCollectedDateAccuracy = sputumCultureCollectedDateAccuracy;
	}

	/**
	 * @return the sputumCultureResultReportedDate
	 */
	public Date getSputumCultureResultReportedDate() {
		return sputumCultureResultReportedDate;
	}

	/**
	 * @param sputumCultureResultReportedDate the sputumCultureResultReportedDate to set
	 */
	public void setSputumCultureResultReportedDate(
			Date sputumCultureResultReportedDate) {
		this.sputumCultureResultReportedDate = sputumCultureResultReportedDate;
	}

	/**
	 * @return the sputumCultureResultReportedDateAccuracy
	 */
	public String getSputumCultureResultReportedDateAccuracy() {
		return getSputumCultureResultReportedDate() ==null ? null: this.sputumCultureResultReportedDateAccuracy ;
	}

	/**
	 * @param sputumCultureResultReportedDateAccuracy the sputumCultureResultReportedDateAccuracy to set
	 */
	public void setSputumCultureResultReportedDateAccuracy(
			String sputumCultureResultReportedDateAccuracy) {
		this.sputumCultureResultReportedDateAccuracy = sputumCultureResultReportedDateAccuracy;
	}

	/**
	 * @return the sputumReportingLabType
	 */
	public String getSputumReportingLabType() {
		return sputumReportingLabType;
	}

	/**
	 * @param sputumReportingLabType the sputumReportingLabType to set
	 */
	public void setSputumReportingLabType(String sputumReportingLabType) {
		this.sputumReportingLabType = sputumReportingLabType;
	}

	/**
	 * @return the sputumSmear
	 */
	public String getSputumSmear() {
		return sputumSmear;
	}

	/**
	 * @param sputumSmear the sputumSmear to set
	 */
	public void setSputumSmear(String sputumSmear) {
		this.sputumSmear = sputumSmear;
	}

	/**
	 * @return the sputumSmearCollectedDate
	 */
	public Date getSputumSmearCollectedDate() {
		return sputumSmearCollectedDate;
	}

	/**
	 * @param sputumSmearCollectedDate the sputumSmearCollectedDate to set
	 */
	public void setSputumSmearCollectedDate(Date sputumSmearCollectedDate) {
		this.sputumSmearCollectedDate = sputumSmearCollectedDate;
	}

	/**
	 * @return the sputumSmearCollectedDateAccuracy
	 */
	public String getSputumSmearCollectedDateAccuracy() {
		return getSputumSmearCollectedDate() ==null ?null: this.sputumSmearCollectedDateAccuracy ;
	}

	/**
	 * @param sputumSmearCollectedDateAccuracy the sputumSmearCollectedDateAccuracy to set
	 */
	public void setSputumSmearCollectedDateAccuracy(
			String sputumSmearCollectedDateAccuracy) {
		this.sputumSmearCollectedDateAccuracy = sputumSmearCollectedDateAccuracy;
	}

	/**
	 * @return the tissueCultureAnatomicCode
	 */
	public String getTissueCultureAnatomicCode() {
		return tissueCultureAnatomicCode;
	}

	/**
	 * @param tissueCultureAnatomicCode the tissueCultureAnatomicCode to set
	 */
	public void setTissueCultureAnatomicCode(String tissueCultureAnatomicCode) {
		this.tissueCultureAnatomicCode = tissueCultureAnatomicCode;
	}

	/**
	 * @return the tissueCultureCollectDate
	 */
	public Date getTissueCultureCollectDate() {
		return tissueCultureCollectDate;
	}

	/**
	 * @param tissueCultureCollectDate the tissueCultureCollectDate to set
	 */
	public void setTissueCultureCollectDate(Date tissueCultureCollectDate) {
		this.tissueCultureCollectDate = tissueCultureCollectDate;
	}

	/**
	 * @return the tissueCultureCollectDateAccuracy
	 */
	public String getTissueCultureCollectDateAccuracy() {
		return getTissueCultureCollectDate() ==null ? null:this.tissueCultureCollectDateAccuracy ;
	}

	/**
	 * @param tissueCultureCollectDateAccuracy the tissueCultureCollectDateAccuracy to set
	 */
	public void setTissueCultureCollectDateAccuracy(
			String tissueCultureCollectDateAccuracy) {
		this.tissueCultureCollectDateAccuracy = tissueCultureCollectDateAccuracy;
	}

	/**
	 * @return the tissueCultureReportDate
	 */
	public Date getTissueCultureReportDate() {
		return tissueCultureReportDate;
	}

	/**
	 * @param tissueCultureReportDate the tissueCultureReportDate to set
	 */
	public void setTissueCultureReportDate(Date tissueCultureReportDate) {
		this.tissueCultureReportDate = tissueCultureReportDate;
	}

	/**
	 * @return the tissueCultureReportDateAccuracy
	 */
	public String getTissueCultureReportDateAccuracy() {
		return getTissueCultureReportDate() ==null ? null:this.tissueCultureReportDateAccuracy ;
	}

	/**
	 * @param tissueCultureReportDateAccuracy the tissueCultureReportDateAccuracy to set
	 */
	public void setTissueCultureReportDateAccuracy(
			String tissueCultureReportDateAccuracy) {
		this.tissueCultureReportDateAccuracy = tissueCultureReportDateAccuracy;
	}

	/**
	 * @return the tissueCultureReportingLabType
	 */
	public String getTissueCultureReportingLabType() {
		return tissueCultureReportingLabType;
	}

	/**
	 * @param tissueCultureReportingLabType the tissueCultureReportingLabType to set
	 */
	public void setTissueCultureReportingLabType(
			String tissueCultureReportingLabType) {
		this.tissueCultureReportingLabType = tissueCultureReportingLabType;
	}

	/**
	 * @return the tissueCultureResult
	 */
	public String getTissueCultureResult() {
		return tissueCultureResult;
	}

	/**
	 * @param tissueCultureResult the tissueCultureResult to set
	 */
	public void setTissueCultureResult(String tissueCultureResult) {
		this.tissueCultureResult = tissueCultureResult;
	}

	/**
	 * @return the tissueSmearAnatomicCode
	 */
	public String getTissueSmearAnatomicCode() {
		return tissueSmearAnatomicCode;
	}

	/**
	 * @param tissueSmearAnatomicCode the tissueSmearAnatomicCode to set
	 */
	public void setTissueSmearAnatomicCode(String tissueSmearAnatomicCode) {
		this.tissueSmearAnatomicCode = tissueSmearAnatomicCode;
	}

	/**
	 * @return the tissueSmearCollectDate
	 */
	public Date getTissueSmearCollectDate() {
		return tissueSmearCollectDate;
	}

	/**
	 * @param tissueSmearCollectDate the tissueSmearCollectDate to set
	 */
	public void setTissueSmearCollectDate(Date tissueSmearCollectDate) {
		this.tissueSmearCollectDate = tissueSmearCollectDate;
	}

	/**
	 * @return the tissueSmearCollectDateAccuracy
	 */
	public String getTissueSmearCollectDateAccuracy() {
		return getTissueSmearCollectDate() ==null ? null:this.tissueSmearCollectDateAccuracy ;
	}

	/**
	 * @param tissueSmearCollectDateAccuracy the tissueSmearCollectDateAccuracy to set
	 */
	public void setTissueSmearCollectDateAccuracy(
			String tissueSmearCollectDateAccuracy) {
		this.tissueSmearCollectDateAccuracy = tissueSmearCollectDateAccuracy;
	}

	/**
	 * @return the tissueSmearResult
	 */
	public String getTissueSmearResult() {
		return tissueSmearResult;
	}

	/**
	 * @param tissueSmearResult the tissueSmearResult to set
	 */
	public void setTissueSmearResult(String tissueSmearResult) {
		this.tissueSmearResult = tissueSmearResult;
	}
	
	
}
