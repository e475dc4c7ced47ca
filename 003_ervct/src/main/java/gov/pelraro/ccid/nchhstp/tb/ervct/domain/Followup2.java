/*
 * Holds one case's second follow-up record as a mutable bean: sputum results, patient moves,
 * therapy stop and extension details, typeOhcp flags, weeks of DOT, final susceptibility results
 * and audit fields. Most members are plain getter and setter pairs that store and return values
 * without checks. A few getters filter by another field when they are read. The three
 * date-accuracy getters return null while their date is null, and getNoDocReasonOtherSpecify
 * returns an empty string unless noDocReason is "OTH". isReasonTherapyExtendedSelected derives a
 * boolean from six rte flags. Because filtering happens on read, setters may be called in any
 * order.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.util.Date;

/**
 * Has only the implicit no-argument constructor, so every field starts null. Until the fields they
 * test are set, the filtering getters return null or an empty string.
 */
public class Followup2 {

	public static final String ReasonTherapyStoppedGroup_NotTB = "PHC72";
	public static final String YesNoUnkGroup_YES = "Y";
	/**
	 * Boxed Long, so a case without an id is null. getCaseId passes that null through, and
	 * unboxing it to long throws NullPointerException.
	 */
	private Long caseId;

	private String yearCounted;

	private String sputumCultConvDoc;

	/**
	 * Gates getSputumNegativeDateAccuracy: while this is null, the accuracy reads as null whatever
	 * was stored.
	 */
	private Date sputumNegativeDate;

	/**
	 * Kept as set even when sputumNegativeDate is null. Clearing the date hides it, and setting
	 * the date again makes it visible again.
	 */
	private String sputumNegativeDateAccuracy;

	/**
	 * Read as a code: getNoDocReasonOtherSpecify compares it with "OTH" and hides the specify text
	 * for any other value.
	 */
	private String noDocReason;

	/**
	 * Stored unconditionally, but read back through a getter that hides it unless noDocReason is
	 * "OTH".
	 */
	private String noDocReasonOtherSpecify;

	/**
	 * Stored independently of the in-state, out-of-state and out-of-USA fields below; no method
	 * here clears those when this value changes.
	 */
	private String patientMoved;

	private String patientMovedInState;

	private String patientMovedInStateCity1;

	private String patientMovedInStateCity2;

	private String patientMovedInStateCounty1;

	private String patientMovedInStateCounty2;

	private String patientMovedOutOfState;

	private String patientMovedOutOfStateSpecify1;

	private String patientMovedOutOfStateSpecify2;

	private String patientMovedOutOfUsa;

	private String patientMovedOutOfUsaSpecify1;

	private String patientMovedOutOfUsaSpecify2;

	private String transnationalReferral;

	/**
	 * Gates getDateTherapyStoppedAccuracy the same way sputumNegativeDate gates its accuracy.
	 */
	private Date dateTherapyStopped;

	/**
	 * Kept even when dateTherapyStopped is null; only the getter hides it.
	 */
	private String dateTherapyStoppedAccuracy;

	/**
	 * A free string with no check against ReasonTherapyStoppedGroup_NotTB or any other code.
	 * Setting it does not clear causeOfDeath or the rte flags.
	 */
	private String reasonTherapyStopped;

	private String causeOfDeath;

	/**
	 * One of the six flags that isReasonTherapyExtendedSelected reads directly from the field
	 * rather than through a getter. Renaming, retyping or removing any of them means editing that
	 * method too.
	 */
	private String rteRifampinResistance;

	private String rteNonAdherence;

	private String rteClinicallyIndicated;

	private String rteAdverseDrugReaction;

	private String rteFailure;

	private String rteOther;

	private String rteOtherSpecify;

	/**
	 * Boxed Integer, so null stands for unset; getReasonTherapyExtended returns it as is.
	 */
	private Integer reasonTherapyExtended;

	/**
	 * Each typeOhcp field is its own string, so several may be set together. The class keeps no
	 * single-choice rule among them.
	 */
	private String typeOhcpLocalStateHealthDepartment;

	private String typeOhcpIhsTribalHD;

	private String typeOhcpInpatientCareOnly;

	private String typeOhcpUnknown;

	private String typeOhcpPrivate;

	private String typeOhcpInstitutionalCorrectional;

	private String typeOhcpOther;

	private String followUp2aComments;

	private String directlyObservedTherapy;

	/**
	 * Boxed Integer with no range check in the setter, so null, zero and negative counts are all
	 * kept as given.
	 */
	private Integer weeksOfDot;

	private String finalSusTest;

	/**
	 * Gates getFinalSusCollectDateAccuracy: while the collect date is null, the accuracy reads as
	 * null.
	 */
	private Date finalSusCollectDate;
	
	/**
	 * Stored regardless of finalSusCollectDate; only its getter applies the null check.
	 */
	private String finalSusCollectDateAccuracy;

	private String finalSusSpecimenTypeSputum;

	private String finalSusSpecimenAnatomicCode;

	/**
	 * markYes and markNo are independent fields. Nothing in this class keeps them consistent with
	 * each other, so both may be set at once.
	 */
	private String markYes;
	
	private String markNo;
	
	/**
	 * Each drug result is an independent string with no validation. Nothing here ties the results
	 * to finalSusTest or to the collect date.
	 */
	private String finalSusIsoniazid;

	private String finalSusRifampin;

	private String finalSusPyrazinamide;

	private String finalSusEthambutol;

	private String finalSusStreptomycin;

	private String finalSusRifabutin;

	private String finalSusRifapentine;

	private String finalSusEthionamide;

	private String finalSusAmikacin;

	private String finalSusKanamycin;

	private String finalSusCapreomycin;

	private String finalSusCiprofloxacin;

	private String finalSusLevofloxacin;

	private String finalSusOfloxacin;

	private String finalSusMoxifloxacin;

	private String finalOtherQuinolones;

	private String finalSusCycloserine;

	private String finalSusParaAminoSalicylicAcid;

	/**
	 * Other1 and Other2 each pair a result with a Specify text. The pairs are stored
	 * independently, and the Specify text is returned even when its result is empty.
	 */
	private String finalSusOther1;

	private String finalSusOther1Specify;

	private String finalSusOther2;

	private String finalSusOther2Specify;

	private String followUp2bComments;

	/**
	 * The four audit fields are plain storage. No method here fills them in, so they stay null
	 * unless a caller sets them.
	 */
	private String createUser;

	private String updateUser;

	/**
	 * This and the other Date fields are held by reference: the setter keeps the caller's instance
	 * and the getter hands the same one back. Mutating either object changes this record.
	 */
	private Date createDate;

	private Date updateDate;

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

	public String getFinalOtherQuinolones() {
		return finalOtherQuinolones;
	}

	public void setFinalOtherQuinolones(final String finalOtherQuinolones) {
		this.finalOtherQuinolones = finalOtherQuinolones;
	}

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(final Long caseId) {
		this.caseId = caseId;
	}

	public String getCauseOfDeath() {
		return causeOfDeath;
	}

	public void setCauseOfDeath(final String causeOfDeath) {
		this.causeOfDeath = causeOfDeath;
	}

	public Date getDateTherapyStopped() {
		return dateTherapyStopped;
	}

	public void setDateTherapyStopped(final Date dateTherapyStopped) {
		this.dateTherapyStopped = dateTherapyStopped;
	}

	/**
	 * Returns null while dateTherapyStopped is null, even if an accuracy was stored. For example,
	 * setDateTherapyStoppedAccuracy("A") followed by this call gives null; after
	 * setDateTherapyStopped(new Date()) the same call gives "A". The test goes through the getter,
	 * so a subclass overriding getDateTherapyStopped changes the result.
	 */
	public String getDateTherapyStoppedAccuracy() {
		return getDateTherapyStopped() == null ? null
				: dateTherapyStoppedAccuracy;
	}

	/**
	 * No check against the date, so this may be set before or after dateTherapyStopped with the
	 * same result on read.
	 */
	public void setDateTherapyStoppedAccuracy(
			final String dateTherapyStoppedAccuracy) {
		this.dateTherapyStoppedAccuracy = dateTherapyStoppedAccuracy;
	}

	public String getDirectlyObservedTherapy() {
		return directlyObservedTherapy;
	}

	public void setDirectlyObservedTherapy(
			final String directlyObservedTherapy) {
		this.directlyObservedTherapy = directlyObservedTherapy;
	}

	public String getFinalSusAmikacin() {
		return finalSusAmikacin;
	}

	public void setFinalSusAmikacin(final String finalSusAmikacin) {
		this.finalSusAmikacin = finalSusAmikacin;
	}

	public String getFinalSusCapreomycin() {
		return finalSusCapreomycin;
	}

	public void setFinalSusCapreomycin(final String finalSusCapreomycin) {
		this.finalSusCapreomycin = finalSusCapreomycin;
	}

	public String getFinalSusCiprofloxacin() {
		return finalSusCiprofloxacin;
	}

	public void setFinalSusCiprofloxacin(final String finalSusCiprofloxacin) {
		this.finalSusCiprofloxacin = finalSusCiprofloxacin;
	}

	public Date getFinalSusCollectDate() {
		return finalSusCollectDate;
	}

	public void setFinalSusCollectDate(final Date finalSusCollectDate) {
		this.finalSusCollectDate = finalSusCollectDate;
	}

	/**
	 * Same rule as the therapy-stopped accuracy: null whenever getFinalSusCollectDate() is null.
	 * Otherwise it returns the stored value, which may itself be null.
	 */
	public String getFinalSusCollectDateAccuracy() {
		return getFinalSusCollectDate() == null ? null
				: finalSusCollectDateAccuracy;
	}

	public void setFinalSusCollectDateAccuracy(
			final String finalSusCollectDateAccuracy) {
		this.finalSusCollectDateAccuracy = finalSusCollectDateAccuracy;
	}

	public String getFinalSusCycloserine() {
		return finalSusCycloserine;
	}

	public void setFinalSusCycloserine(final String finalSusCycloserine) {
		this.finalSusCycloserine = finalSusCycloserine;
	}

	public String getFinalSusEthionamide() {
		return finalSusEthionamide;
	}

	public void setFinalSusEthionamide(final String finalSusEthionamide) {
		this.finalSusEthionamide = finalSusEthionamide;
	}

	public String getFinalSusIsoniazid() {
		return finalSusIsoniazid;
	}

	public void setFinalSusIsoniazid(final String finalSusIsoniazid) {
		this.finalSusIsoniazid = finalSusIsoniazid;
	}

	public String getFinalSusKanamycin() {
		return finalSusKanamycin;
	}

	public void setFinalSusKanamycin(final String finalSusKanamycin) {
		this.finalSusKanamycin = finalSusKanamycin;
	}

	public String getFinalSusLevofloxacin() {
		return finalSusLevofloxacin;
	}

	public void setFinalSusLevofloxacin(final String finalSusLevofloxacin) {
		this.finalSusLevofloxacin = finalSusLevofloxacin;
	}

	public String getFinalSusMoxifloxacin() {
		return finalSusMoxifloxacin;
	}

	public void setFinalSusMoxifloxacin(final String finalSusMoxifloxacin) {
		this.finalSusMoxifloxacin = finalSusMoxifloxacin;
	}

	public String getFinalSusOfloxacin() {
		return finalSusOfloxacin;
	}

	public void setFinalSusOfloxacin(final String finalSusOfloxacin) {
		this.finalSusOfloxacin = finalSusOfloxacin;
	}

	public String getFinalSusOther1() {
		return finalSusOther1;
	}

	public void setFinalSusOther1(final String finalSusOther1) {
		this.finalSusOther1 = finalSusOther1;
	}

	public String getFinalSusOther1Specify() {
		return finalSusOther1Specify;
	}

	public void setFinalSusOther1Specify(final String finalSusOther1Specify) {
		this.finalSusOther1Specify = finalSusOther1Specify;
	}

	public String getFinalSusOther2() {
		return finalSusOther2;
	}

	public void setFinalSusOther2(final String finalSusOther2) {
		this.finalSusOther2 = finalSusOther2;
	}

	public String getFinalSusOther2Specify() {
		return finalSusOther2Specify;
	}

	public void setFinalSusOther2Specify(final String finalSusOther2Specify) {
		this.finalSusOther2Specify = finalSusOther2Specify;
	}

	public String getFinalSusParaAminoSalicylicAcid() {
		return finalSusParaAminoSalicylicAcid;
	}

	public void setFinalSusParaAminoSalicylicAcid(
			final String finalSusParaAminoSalicylicAcid) {
		this.finalSusParaAminoSalicylicAcid = finalSusParaAminoSalicylicAcid;
	}

	public String getFinalSusPyrazinamide() {
		return finalSusPyrazinamide;
	}

	public void setFinalSusPyrazinamide(final String finalSusPyrazinamide) {
		this.finalSusPyrazinamide = finalSusPyrazinamide;
	}

	public String getFinalSusRifabutin() {
		return finalSusRifabutin;
	}

	public void setFinalSusRifabutin(final String finalSusRifabutin) {
		this.finalSusRifabutin = finalSusRifabutin;
	}

	public String getFinalSusRifampin() {
		return finalSusRifampin;
	}

	public void setFinalSusRifampin(final String finalSusRifampin) {
		this.finalSusRifampin = finalSusRifampin;
	}

	public String getFinalSusRifapentine() {
		return finalSusRifapentine;
	}

	public void setFinalSusRifapentine(final String finalSusRifapentine) {
		this.finalSusRifapentine = finalSusRifapentine;
	}

	public String getFinalSusSpecimenAnatomicCode() {
		return finalSusSpecimenAnatomicCode;
	}

	public void setFinalSusSpecimenAnatomicCode(
			final String finalSusSpecimenAnatomicCode) {
		this.finalSusSpecimenAnatomicCode = finalSusSpecimenAnatomicCode;
	}

	public String getFinalSusSpecimenTypeSputum() {
		return finalSusSpecimenTypeSputum;
	}

	public void setFinalSusSpecimenTypeSputum(
			final String finalSusSpecimenTypeSputum) {
		this.finalSusSpecimenTypeSputum = finalSusSpecimenTypeSputum;
	}

	public String getFinalSusStreptomycin() {
		return finalSusStreptomycin;
	}

	public void setFinalSusStreptomycin(final String finalSusStreptomycin) {
		this.finalSusStreptomycin = finalSusStreptomycin;
	}

	public String getFinalSusTest() {
		return finalSusTest;
	}

	public void setFinalSusTest(final String finalSusTest) {
		this.finalSusTest = finalSusTest;
	}

	public String getFollowUp2aComments() {
		return followUp2aComments;
	}

	public void setFollowUp2aComments(final String followUp2aComments) {
		this.followUp2aComments = followUp2aComments;
	}

	public String getFollowUp2bComments() {
		return followUp2bComments;
	}

	public void setFollowUp2bComments(final String followUp2bComments) {
		this.followUp2bComments = followUp2bComments;
	}

	public String getNoDocReason() {
		return noDocReason;
	}

	public void setNoDocReason(final String noDocReason) {
		this.noDocReason = noDocReason;
	}

	/**
	 * Unlike the accuracy getters, this hides the value with an empty string rather than null.
	 * Callers see "" when noDocReason is null, empty or any other code. When it is "OTH", the
	 * stored text comes back, which is null if it was never set.
	 */
	public String getNoDocReasonOtherSpecify() {
		if (!"OTH".equals(noDocReason))
			return "";
		// Reached only for an exact "OTH". For example, noDocReason "OTH" with specify "lost"
		// gives "lost", while noDocReason "oth" gives "" because equals is case-sensitive.
		return noDocReasonOtherSpecify;
	}

	/**
	 * Text set while noDocReason is not "OTH" stays stored but cannot be seen through the getter
	 * until the reason becomes "OTH".
	 */
	public void setNoDocReasonOtherSpecify(
			final String noDocReasonOtherSpecify) {
		this.noDocReasonOtherSpecify = noDocReasonOtherSpecify;
	}

	public String getPatientMoved() {
		return patientMoved;
	}

	public void setPatientMoved(final String patientMoved) {
		this.patientMoved = patientMoved;
	}

	public String getPatientMovedInState() {
		return patientMovedInState;
	}

	public void setPatientMovedInState(final String patientMovedInState) {
		this.patientMovedInState = patientMovedInState;
	}

	public String getPatientMovedInStateCity1() {
		return patientMovedInStateCity1;
	}

	public void setPatientMovedInStateCity1(
			final String patientMovedInStateCity1) {
		this.patientMovedInStateCity1 = patientMovedInStateCity1;
	}

	public String getPatientMovedInStateCity2() {
		return patientMovedInStateCity2;
	}

	public void setPatientMovedInStateCity2(
			final String patientMovedInStateCity2) {
		this.patientMovedInStateCity2 = patientMovedInStateCity2;
	}

	public String getPatientMovedInStateCounty1() {
		return patientMovedInStateCounty1;
	}

	public void setPatientMovedInStateCounty1(
			final String patientMovedInStateCounty1) {
		this.patientMovedInStateCounty1 = patientMovedInStateCounty1;
	}

	public String getPatientMovedInStateCounty2() {
		return patientMovedInStateCounty2;
	}

	public void setPatientMovedInStateCounty2(
			final String patientMovedInStateCounty2) {
		this.patientMovedInStateCounty2 = patientMovedInStateCounty2;
	}

	public String getPatientMovedOutOfState() {
		return patientMovedOutOfState;
	}

	public void setPatientMovedOutOfState(final String patientMovedOutOfState) {
		this.patientMovedOutOfState = patientMovedOutOfState;
	}

	public String getPatientMovedOutOfStateSpecify1() {
		return patientMovedOutOfStateSpecify1;
	}

	public void setPatientMovedOutOfStateSpecify1(
			final String patientMovedOutOfStateSpecify1) {
		this.patientMovedOutOfStateSpecify1 = patientMovedOutOfStateSpecify1;
	}

	public String getPatientMovedOutOfStateSpecify2() {
		return patientMovedOutOfStateSpecify2;
	}

	public void setPatientMovedOutOfStateSpecify2(
			final String patientMovedOutOfStateSpecify2) {
		this.patientMovedOutOfStateSpecify2 = patientMovedOutOfStateSpecify2;
	}

	public String getPatientMovedOutOfUsa() {
		return patientMovedOutOfUsa;
	}

	public void setPatientMovedOutOfUsa(final String patientMovedOutOfUsa) {
		this.patientMovedOutOfUsa = patientMovedOutOfUsa;
	}

	public String getPatientMovedOutOfUsaSpecify1() {
		return patientMovedOutOfUsaSpecify1;
	}

	public void setPatientMovedOutOfUsaSpecify1(
			final String patientMovedOutOfUsaSpecify1) {
		this.patientMovedOutOfUsaSpecify1 = patientMovedOutOfUsaSpecify1;
	}

	public String getPatientMovedOutOfUsaSpecify2() {
		return patientMovedOutOfUsaSpecify2;
	}

	public void setPatientMovedOutOfUsaSpecify2(
			final String patientMovedOutOfUsaSpecify2) {
		this.patientMovedOutOfUsaSpecify2 = patientMovedOutOfUsaSpecify2;
	}

	public String getReasonTherapyStopped() {
		return reasonTherapyStopped;
	}

	public void setReasonTherapyStopped(final String reasonTherapyStopped) {
		this.reasonTherapyStopped = reasonTherapyStopped;
	}

	public String getRteAdverseDrugReaction() {
		return rteAdverseDrugReaction;
	}

	public void setRteAdverseDrugReaction(final String rteAdverseDrugReaction) {
		this.rteAdverseDrugReaction = rteAdverseDrugReaction;
	}

	public String getRteClinicallyIndicated() {
		return rteClinicallyIndicated;
	}

	public void setRteClinicallyIndicated(final String rteClinicallyIndicated) {
		this.rteClinicallyIndicated = rteClinicallyIndicated;
	}

	public String getRteFailure() {
		return rteFailure;
	}

	public void setRteFailure(final String rteFailure) {
		this.rteFailure = rteFailure;
	}

	public String getRteNonAdherence() {
		return rteNonAdherence;
	}

	public void setRteNonAdherence(final String rteNonAdherence) {
		this.rteNonAdherence = rteNonAdherence;
	}

	public String getRteOther() {
		return rteOther;
	}

	public void setRteOther(final String rteOther) {
		this.rteOther = rteOther;
	}

	public String getRteOtherSpecify() {
		return rteOtherSpecify;
	}

	public void setRteOtherSpecify(final String rteOtherSpecify) {
		this.rteOtherSpecify = rteOtherSpecify;
	}

	public String getRteRifampinResistance() {
		return rteRifampinResistance;
	}

	public void setRteRifampinResistance(final String rteRifampinResistance) {
		this.rteRifampinResistance = rteRifampinResistance;
	}

	public String getSputumCultConvDoc() {
		return sputumCultConvDoc;
	}

	public void setSputumCultConvDoc(final String sputumCultConvDoc) {
		this.sputumCultConvDoc = sputumCultConvDoc;
	}

	public Date getSputumNegativeDate() {
		return sputumNegativeDate;
	}

	public void setSputumNegativeDate(final Date sputumNegativeDate) {
		this.sputumNegativeDate = sputumNegativeDate;
	}

	/**
	 * Same read-time null check as the other two accuracy getters, keyed here on
	 * getSputumNegativeDate().
	 */
	public String getSputumNegativeDateAccuracy() {
		return getSputumNegativeDate() == null ? null
				: sputumNegativeDateAccuracy;
	}

	public void setSputumNegativeDateAccuracy(
			final String sputumNegativeDateAccuracy) {
		this.sputumNegativeDateAccuracy = sputumNegativeDateAccuracy;
	}

	public String getTransnationalReferral() {
		return transnationalReferral;
	}

	public void setTransnationalReferral(final String transnationalReferral) {
		this.transnationalReferral = transnationalReferral;
	}

	public String getTypeOhcpIhsTribalHD() {
		return typeOhcpIhsTribalHD;
	}

	public void setTypeOhcpIhsTribalHD(final String typeOhcpIhsTribalHD) {
		this.typeOhcpIhsTribalHD = typeOhcpIhsTribalHD;
	}

	public String getTypeOhcpInpatientCareOnly() {
		return typeOhcpInpatientCareOnly;
	}

	public void setTypeOhcpInpatientCareOnly(
			final String typeOhcpInpatientCareOnly) {
		this.typeOhcpInpatientCareOnly = typeOhcpInpatientCareOnly;
	}

	public String getTypeOhcpInstitutionalCorrectional() {
		return typeOhcpInstitutionalCorrectional;
	}

	public void setTypeOhcpInstitutionalCorrectional(
			final String typeOhcpInstitutionalCorrectional) {
		this.typeOhcpInstitutionalCorrectional = typeOhcpInstitutionalCorrectional;
	}

	public String getTypeOhcpLocalStateHealthDepartment() {
		return typeOhcpLocalStateHealthDepartment;
	}

	public void setTypeOhcpLocalStateHealthDepartment(
			final String typeOhcpLocalStateHealthDepartment) {
		this.typeOhcpLocalStateHealthDepartment = typeOhcpLocalStateHealthDepartment;
	}

	public String getTypeOhcpOther() {
		return typeOhcpOther;
	}

	public void setTypeOhcpOther(final String typeOhcpOther) {
		this.typeOhcpOther = typeOhcpOther;
	}

	public String getTypeOhcpPrivate() {
		return typeOhcpPrivate;
	}

	public void setTypeOhcpPrivate(final String typeOhcpPrivate) {
		this.typeOhcpPrivate = typeOhcpPrivate;
	}

	public String getTypeOhcpUnknown() {
		return typeOhcpUnknown;
	}

	public void setTypeOhcpUnknown(final String typeOhcpUnknown) {
		this.typeOhcpUnknown = typeOhcpUnknown;
	}

	/**
	 * May return null; assigning the result to an int unboxes it and throws NullPointerException
	 * when the field is unset.
	 */
	public Integer getWeeksOfDot() {
		return weeksOfDot;
	}

	public void setWeeksOfDot(final Integer weeksOfDot) {
		this.weeksOfDot = weeksOfDot;
	}

	public String getYearCounted() {
		return yearCounted;
	}

	public void setYearCounted(final String yearCounted) {
		this.yearCounted = yearCounted;
	}

	public String getFinalSusEthambutol() {
		return finalSusEthambutol;
	}

	public void setFinalSusEthambutol(final String finalSusEthambutol) {
		this.finalSusEthambutol = finalSusEthambutol;
	}

	public Integer getReasonTherapyExtended() {
		return reasonTherapyExtended;
	}

	public void setReasonTherapyExtended(final Integer reasonTherapyExtended) {
		this.reasonTherapyExtended = reasonTherapyExtended;
	}

	public boolean isReasonTherapyExtendedSelected() {
		// Returns true as soon as any one of the six extension flags is not blank, as judged by
		// CommonUtils.isNullOrEmpty; all six must be blank for false. Only rteRifampinResistance,
		// rteNonAdherence, rteFailure, rteClinicallyIndicated, rteAdverseDrugReaction and rteOther
		// are read here. rteOtherSpecify and the Integer reasonTherapyExtended play no part, so
		// a new flag counts only once it is added to this chain. The fields are read directly, so
		// no getter logic applies to them.
		if (CommonUtils.isNullOrEmpty(this.rteRifampinResistance) &&
			CommonUtils.isNullOrEmpty(this.rteNonAdherence) &&
			CommonUtils.isNullOrEmpty(this.rteFailure) &&
			CommonUtils.isNullOrEmpty(this.rteClinicallyIndicated) &&
			CommonUtils.isNullOrEmpty(this.rteAdverseDrugReaction) &&
			CommonUtils.isNullOrEmpty(this.rteOther))
			return false;
		// Reached when at least one flag has content. For example, rteOther "Y" with the other
		// five null gives true, while all six null returns false above.
		return true;
	}

	/**
	 * Returned as set; the class never derives it from YesNoUnkGroup_YES, markNo or any other
	 * field.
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
