/*
 * Carries one case's follow-up laboratory record: isolate and genotyping identifiers, specimen and
 * collection details, one result string per drug, two free-form other drugs with their specify
 * text, comments and audit stamps. Values are plain strings, dates and a case id, with no
 * validation and no coupling between fields. The one exception is that the collection-date
 * accuracy is reported only while a collection date is present. The class does not fill in the
 * audit fields, so callers must set the creator, updater and both dates themselves. Unlike
 * ApplicationConfig, it does not implement Serializable.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

import java.util.Date;

public class Followup1 {
	/**
	 * Boxed Long, so a record not yet tied to a case can hold null; unboxing it to long without a
	 * check throws NullPointerException.
	 */
	private Long				caseId;
	private String				isolateSubmitted;
	private String				genotypingAccessionNumber;
	private String				isusTest;
	private String				specimenTypeSputum;
	private String				specimenAnatomicCode;
	private Date				isusCollectDate;
	private String				isusCollectDateAccuracy;
	/**
	 * Kept as two independent strings: nothing here stops both markYes and markNo from being set,
	 * or neither, so any either-or rule must be enforced by callers.
	 */
	private String				markYes;
	private String 				markNo;
	/**
	 * Each idsr field stores whatever string the caller supplies; the class defines no allowed
	 * result codes and checks no field against another.
	 */
	private String				idsrIsoniazid;
	private String				idsrRifampin;
	private String				idsrPyrazinamide;
	private String				idsrEthambuto;
	private String				idsrStreptomycin;
	private String				idsrRifabutin;
	private String				idsrRifapentine;
	private String				idsrEthionamide;
	private String				idsrAmikacin;
	private String				idsrKanamycin;
	private String				idsrCapreomycin;
	private String				idsrCiprofloxacin;
	private String				idsrLevofloxacin;
	private String				idsrOfloxacin;
	private String				idsrMoxifloxacin;
	private String				idsrOtherQuinolones;
	private String				idsrCycloserine;
	private String				idsrParaAminoSalicylicAcid;
	/**
	 * idsrOther1 and idsrOther1Specify, like the Other2 pair, are set and read separately, so a
	 * value in one neither requires nor clears the other.
	 */
	private String				idsrOther1;
	private String				idsrOther1Specify;
	private String				idsrOther2;
	private String				idsrOther2Specify;
	private String				comments;
	
	/**
	 * None of the four audit values is stamped automatically, so createDate and updateDate stay
	 * null until a caller sets them.
	 */
	private String				createUser;
	private String				updateUser;
    private Date                createDate;
    private Date                updateDate;
	
    public Date getCreateDate() {
		return createDate;
	}
	/**
	 * Stores the caller's Date by reference, so later changes to that object also change this
	 * record; the same applies to updateDate and isusCollectDate.
	 */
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
	public Long getCaseId() {
		return caseId;
	}
	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getGenotypingAccessionNumber() {
		return genotypingAccessionNumber;
	}
	public void setGenotypingAccessionNumber(String genotypingAccessionNumber) {
		this.genotypingAccessionNumber = genotypingAccessionNumber;
	}
	public String getIdsrAmikacin() {
		return idsrAmikacin;
	}
	public void setIdsrAmikacin(String idsrAmikacin) {
		this.idsrAmikacin = idsrAmikacin;
	}
	public String getIdsrCapreomycin() {
		return idsrCapreomycin;
	}
	public void setIdsrCapreomycin(String idsrCapreomycin) {
		this.idsrCapreomycin = idsrCapreomycin;
	}
	public String getIdsrCiprofloxacin() {
		return idsrCiprofloxacin;
	}
	public void setIdsrCiprofloxacin(String idsrCiprofloxacin) {
		this.idsrCiprofloxacin = idsrCiprofloxacin;
	}
	public String getIdsrCycloserine() {
		return idsrCycloserine;
	}
	public void setIdsrCycloserine(String idsrCycloserine) {
		this.idsrCycloserine = idsrCycloserine;
	}
	public String getIdsrEthambuto() {
		return idsrEthambuto;
	}
	public void setIdsrEthambuto(String idsrEthambuto) {
		this.idsrEthambuto = idsrEthambuto;
	}
	public String getIdsrEthionamide() {
		return idsrEthionamide;
	}
	public void setIdsrEthionamide(String idsrEthionamide) {
		this.idsrEthionamide = idsrEthionamide;
	}
	public String getIdsrIsoniazid() {
		return idsrIsoniazid;
	}
	public void setIdsrIsoniazid(String idsrIsoniazid) {
		this.idsrIsoniazid = idsrIsoniazid;
	}
	public String getIdsrKanamycin() {
		return idsrKanamycin;
	}
	public void setIdsrKanamycin(String idsrKanamycin) {
		this.idsrKanamycin = idsrKanamycin;
	}
	public String getIdsrLevofloxacin() {
		return idsrLevofloxacin;
	}
	public void setIdsrLevofloxacin(String idsrLevofloxacin) {
		this.idsrLevofloxacin = idsrLevofloxacin;
	}
	public String getIdsrMoxifloxacin() {
		return idsrMoxifloxacin;
	}
	public void setIdsrMoxifloxacin(String idsrMoxifloxacin) {
		this.idsrMoxifloxacin = idsrMoxifloxacin;
	}
	public String getIdsrOfloxacin() {
		return idsrOfloxacin;
	}
	public void setIdsrOfloxacin(String idsrOfloxacin) {
		this.idsrOfloxacin = idsrOfloxacin;
	}
	public String getIdsrOther1() {
		return idsrOther1;
	}
	public void setIdsrOther1(String idsrOther1) {
		this.idsrOther1 = idsrOther1;
	}
	public String getIdsrOther1Specify() {
		return idsrOther1Specify;
	}
	public void setIdsrOther1Specify(String idsrOther1Specify) {
		this.idsrOther1Specify = idsrOther1Specify;
	}
	public String getIdsrOther2() {
		return idsrOther2;
	}
	public void setIdsrOther2(String idsrOther2) {
		this.idsrOther2 = idsrOther2;
	}
	public String getIdsrOther2Specify() {
		return idsrOther2Specify;
	}
	public void setIdsrOther2Specify(String idsrOther2Specify) {
		this.idsrOther2Specify = idsrOther2Specify;
	}
	public String getIdsrParaAminoSalicylicAcid() {
		return idsrParaAminoSalicylicAcid;
	}
	public void setIdsrParaAminoSalicylicAcid(String idsrParaAminoSalicylicAcid) {
		this.idsrParaAminoSalicylicAcid = idsrParaAminoSalicylicAcid;
	}
	public String getIdsrPyrazinamide() {
		return idsrPyrazinamide;
	}
	public void setIdsrPyrazinamide(String idsrPyrazinamide) {
		this.idsrPyrazinamide = idsrPyrazinamide;
	}
	public String getIdsrRifabutin() {
		return idsrRifabutin;
	}
	public void setIdsrRifabutin(String idsrRifabutin) {
		this.idsrRifabutin = idsrRifabutin;
	}
	public String getIdsrRifampin() {
		return idsrRifampin;
	}
	public void setIdsrRifampin(String idsrRifampin) {
		this.idsrRifampin = idsrRifampin;
	}
	public String getIdsrRifapentine() {
		return idsrRifapentine;
	}
	public void setIdsrRifapentine(String idsrRifapentine) {
		this.idsrRifapentine = idsrRifapentine;
	}
	public String getIdsrStreptomycin() {
		return idsrStreptomycin;
	}
	public void setIdsrStreptomycin(String idsrStreptomycin) {
		this.idsrStreptomycin = idsrStreptomycin;
	}
	public String getIsolateSubmitted() {
		return isolateSubmitted;
	}
	public void setIsolateSubmitted(String isolateSubmitted) {
		this.isolateSubmitted = isolateSubmitted;
	}
	public String getIsusTest() {
		return isusTest;
	}
	public void setIsusTest(String isusTest) {
		this.isusTest = isusTest;
	}
	public String getSpecimenAnatomicCode() {
		return specimenAnatomicCode;
	}
	public void setSpecimenAnatomicCode(String specimenAnatomicCode) {
		this.specimenAnatomicCode = specimenAnatomicCode;
	}
	public String getSpecimenTypeSputum() {
		return specimenTypeSputum;
	}
	public void setSpecimenTypeSputum(String specimenTypeSputum) {
		this.specimenTypeSputum = specimenTypeSputum;
	}
	public Date getIsusCollectDate() {
		return isusCollectDate;
	}
	/**
	 * Passing null here makes getIsusCollectDateAccuracy return null, but the stored accuracy
	 * itself is left untouched.
	 */
	public void setIsusCollectDate(Date isusCollectDate) {
		this.isusCollectDate = isusCollectDate;
	}
	/**
	 * Example: after setIsusCollectDateAccuracy("A") with no collect date set, this returns null;
	 * once setIsusCollectDate receives a date, it returns "A". The stored value is never erased,
	 * so clearing the date hides it and setting a date again brings it back.
	 */
	public String getIsusCollectDateAccuracy() {
		// the accuracy only applies when a collect date is set
		if (getIsusCollectDate() == null)
			return null;
		return isusCollectDateAccuracy;
	}
	/**
	 * Stores the value even while no collect date is set, so the two setters may be called in
	 * either order.
	 */
	public void setIsusCollectDateAccuracy(String isusCollectDateAccuracy) {
		this.isusCollectDateAccuracy = isusCollectDateAccuracy;
	}
	public String getIdsrOtherQuinolones() {
		return idsrOtherQuinolones;
	}
	public void setIdsrOtherQuinolones(String idsrOtherQuinolones) {
		this.idsrOtherQuinolones = idsrOtherQuinolones;
	}
	/**
	 * Returns the raw stored string with no reference to markNo.
	 */
	public String getMarkYes() {
		return markYes;
	}
	public void setMarkYes(String markYes) {
		this.markYes = markYes;
	}
	public String getMarkNo() {
		return markNo;
	}
	public void setMarkNo(String markNo) {
		this.markNo = markNo;
	}
	
	
}
