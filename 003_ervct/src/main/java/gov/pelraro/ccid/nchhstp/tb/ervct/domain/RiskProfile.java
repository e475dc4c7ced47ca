/*
 * Holds one case's risk-factor answers, initial drug regimen flags, therapy start date and audit
 * stamps, nearly all as String codes behind plain getter/setter pairs. Two members add logic.
 * getNumOfYesInitialDrugRegimens counts how many of the nineteen regimen flags equal the "Y"
 * constant. getTherapyStartDateAccuracy hides the stored accuracy whenever no therapy start date
 * is set. No setter validates or links values, so pairs such as a flag and its specify text stay
 * consistent only if callers keep them so.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

import java.util.Date;

/**
 * No constructor is declared, so Java supplies a no-argument one and every field starts null. Each
 * getter can therefore return null until its setter runs, and the count method treats such nulls
 * as not Yes.
 */
public class RiskProfile {

    /**
     * Boxed Long, so an unknown case id can be held as null; nothing in this class assigns it
     * except setCaseId.
     */
    private Long caseId;
    private String hivStatus;
    /**
     * Held as a String rather than a number, so leading zeros or letters in the patient number are
     * kept exactly as set.
     */
    private String stateHivAidsPatientNumber;
    private String cityHivAidsPatientNumber;
    /**
     * The answers from here down are free String codes that this class does not restrict to any
     * fixed set, so any code testing them must match the exact stored text, as the count method
     * does with "Y".
     */
    private String homeless;
    private String correctionalFacilityResident;
    /**
     * Kept apart from the resident flag; setting the resident answer does not touch the type, so
     * callers must change both together.
     */
    private String correctionalFacilityType;
    private String insCustody;
    private String longTermFacilityResident;
    private String longTermFacilityType;
    private String occupation;
    private String injDrugUse;
    private String nonInjDrugUse;
    private String alcoholUse;
    private String tbRiskContactMDRTBPatient;
    private String tbRiskContactInfectiousTBPatient;
    private String tbRiskMissedContact;
    private String tbRiskIncompleteLTBITherapy;
    private String tbRiskTNFAntagonistTherapy;
    private String tbRiskPostOrganTransplantation;
    private String tbRiskDiabetesMellitus;
    private String tbRiskEndStageRenalDisease;
    private String tbRiskImmunosuppression;
    private String tbRiskOther;
    private String tbRiskNone;
    /**
     * Free text for the other risk; it is independent of tbRiskOther, which holds the flag itself,
     * and neither setter reads the other field.
     */
    private String tbRiskOtherSpecify;
    /**
     * Separate from immigrationStatus; setting one neither clears nor checks the other.
     */
    private String immigrationNotApplicable;
    private String immigrationStatus;
    /**
     * The accuracy getter reads this field, so clearing the date to null also makes
     * getTherapyStartDateAccuracy return null.
     */
    private Date therapyStartDate;
    /**
     * Stored as given, but read through getTherapyStartDateAccuracy, which returns it only while
     * therapyStartDate is non-null.
     */
    private String therapyStartDateAccuracy;
    private String markYes;
    private String markNo;
    /**
     * Each idr flag from here through idrOther2 is counted by getNumOfYesInitialDrugRegimens when
     * it equals "Y" exactly; a new regimen field needs its own check there to be counted.
     */
    private String idrIsoniazid;
    private String idrRifampin;
    private String idrPyrazinamide;
    private String idrEthambuto;
    private String idrStreptomycin;
    private String idrRifabutin;
    private String idrRifapentine;
    private String idrEthionamide;
    private String idrAmikacin;
    private String idrKanamycin;
    private String idrCapreomycin;
    private String idrCiprofloxacin;
    private String idrLevofloxacin;
    private String idrOfloxacin;
    private String idrMoxifloxacin;
    private String idrCycloserine;
    private String idrParaAminoSalicylicAcid;
    /**
     * Counted like the named drugs on its flag alone; the matching Specify text is never read by
     * the count.
     */
    private String idrOther1;
    private String idrOther1Specify;
    private String idrOther2;
    private String idrOther2Specify;
    private String comments;

    /**
     * Audit stamps carried as plain values; this class never fills them in itself, only through
     * their setters.
     */
    private String createUser;
    private String updateUser;
    private Date   createDate;
    private Date   updateDate;

    /**
     * Compared with String.equals, so the match is case-sensitive and exact: "y", "Yes" or " Y" do
     * not count as Yes.
     */
    public static final String yesNoUnkGroup_YES       = "Y";
 

    /** Computes the number of Yes wrt initial drug regimen */
    public int getNumOfYesInitialDrugRegimens() {
        // Starts at zero and gains one per matching flag across nineteen independent checks, so
        // the result lies between 0 and 19. The checks do not depend on each other, so their order
        // does not affect the total.
        int numOfIdrYes = 0;
         
        // The constant sits on the left of equals so a null flag yields false rather than a
        // NullPointerException. Example: isoniazid "Y", rifampin "Y", pyrazinamide "N" and every
        // other flag null give 1 + 1 + 0 = 2.
        if (yesNoUnkGroup_YES.equals(getIdrIsoniazid()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrRifampin()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrPyrazinamide()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrEthambuto()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrStreptomycin()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrRifabutin()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrRifapentine()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrEthionamide()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrAmikacin()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrKanamycin()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrCapreomycin()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrCiprofloxacin()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrLevofloxacin()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrOfloxacin()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrMoxifloxacin()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrCycloserine()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrParaAminoSalicylicAcid()))
            numOfIdrYes++;
        // Other1 and Other2 each count as one drug when flagged, even if their Specify text is
        // empty or null.
        if (yesNoUnkGroup_YES.equals(getIdrOther1()))
            numOfIdrYes++;
        if (yesNoUnkGroup_YES.equals(getIdrOther2()))
            numOfIdrYes++;
        
        // Zero means no flag was exactly "Y", which covers all-null, all-"N" and unknown answers
        // alike; the count cannot tell those cases apart.
        return numOfIdrYes;
    }

    /**
     * Getters here return the stored field directly, null included; only
     * getTherapyStartDateAccuracy applies a condition.
     */
    public String getAlcoholUse() {
        return alcoholUse;
    }

    /**
     * Like every setter in this class, stores the argument as given, with no trimming, validation
     * or null check.
     */
    public void setAlcoholUse(String alcoholUse) {
        this.alcoholUse = alcoholUse;
    }

    public Long getCaseId() {
        return caseId;
    }

    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

    public String getCityHivAidsPatientNumber() {
        return cityHivAidsPatientNumber;
    }

    public void setCityHivAidsPatientNumber(String cityHivAidsPatientNumber) {
        this.cityHivAidsPatientNumber = cityHivAidsPatientNumber;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCorrectionalFacilityResident() {
        return correctionalFacilityResident;
    }

    public void setCorrectionalFacilityResident(String correctionalFacilityResident) {
        this.correctionalFacilityResident = correctionalFacilityResident;
    }

    public String getCorrectionalFacilityType() {
        return correctionalFacilityType;
    }

    public void setCorrectionalFacilityType(String correctionalFacilityType) {
        this.correctionalFacilityType = correctionalFacilityType;
    }

    public String getHivStatus() {
        return hivStatus;
    }

    public void setHivStatus(String hivStatus) {
        this.hivStatus = hivStatus;
    }

    public String getHomeless() {
        return homeless;
    }

    public void setHomeless(String homeless) {
        this.homeless = homeless;
    }

    public String getIdrAmikacin() {
        return idrAmikacin;
    }

    public void setIdrAmikacin(String idrAmikacin) {
        this.idrAmikacin = idrAmikacin;
    }

    public String getIdrCapreomycin() {
        return idrCapreomycin;
    }

    public void setIdrCapreomycin(String idrCapreomycin) {
        this.idrCapreomycin = idrCapreomycin;
    }

    public String getIdrCiprofloxacin() {
        return idrCiprofloxacin;
    }

    public void setIdrCiprofloxacin(String idrCiprofloxacin) {
        this.idrCiprofloxacin = idrCiprofloxacin;
    }

    public String getIdrCycloserine() {
        return idrCycloserine;
    }

    public void setIdrCycloserine(String idrCycloserine) {
        this.idrCycloserine = idrCycloserine;
    }

    public String getIdrEthambuto() {
        return idrEthambuto;
    }

    public void setIdrEthambuto(String idrEthambuto) {
        this.idrEthambuto = idrEthambuto;
    }

    public String getIdrEthionamide() {
        return idrEthionamide;
    }

    public void setIdrEthionamide(String idrEthionamide) {
        this.idrEthionamide = idrEthionamide;
    }

    public String getIdrIsoniazid() {
        return idrIsoniazid;
    }

    public void setIdrIsoniazid(String idrIsoniazid) {
        this.idrIsoniazid = idrIsoniazid;
    }

    public String getIdrKanamycin() {
        return idrKanamycin;
    }

    public void setIdrKanamycin(String idrKanamycin) {
        this.idrKanamycin = idrKanamycin;
    }

    public String getIdrLevofloxacin() {
        return idrLevofloxacin;
    }

    public void setIdrLevofloxacin(String idrLevofloxacin) {
        this.idrLevofloxacin = idrLevofloxacin;
    }

    public String getIdrMoxifloxacin() {
        return idrMoxifloxacin;
    }

    public void setIdrMoxifloxacin(String idrMoxifloxacin) {
        this.idrMoxifloxacin = idrMoxifloxacin;
    }

    public String getIdrOfloxacin() {
        return idrOfloxacin;
    }

    public void setIdrOfloxacin(String idrOfloxacin) {
        this.idrOfloxacin = idrOfloxacin;
    }

    public String getIdrOther1() {
        return idrOther1;
    }

    public void setIdrOther1(String idrOther1) {
        this.idrOther1 = idrOther1;
    }

    public String getIdrOther1Specify() {
        return idrOther1Specify;
    }

    public void setIdrOther1Specify(String idrOther1Specify) {
        this.idrOther1Specify = idrOther1Specify;
    }

    public String getIdrOther2() {
        return idrOther2;
    }

    public void setIdrOther2(String idrOther2) {
        this.idrOther2 = idrOther2;
    }

    public String getIdrOther2Specify() {
        return idrOther2Specify;
    }

    public void setIdrOther2Specify(String idrOther2Specify) {
        this.idrOther2Specify = idrOther2Specify;
    }

    public String getIdrParaAminoSalicylicAcid() {
        return idrParaAminoSalicylicAcid;
    }

    public void setIdrParaAminoSalicylicAcid(String idrParaAminoSalicylicAcid) {
        this.idrParaAminoSalicylicAcid = idrParaAminoSalicylicAcid;
    }

    public String getIdrPyrazinamide() {
        return idrPyrazinamide;
    }

    public void setIdrPyrazinamide(String idrPyrazinamide) {
        this.idrPyrazinamide = idrPyrazinamide;
    }

    public String getIdrRifabutin() {
        return idrRifabutin;
    }

    public void setIdrRifabutin(String idrRifabutin) {
        this.idrRifabutin = idrRifabutin;
    }

    public String getIdrRifampin() {
        return idrRifampin;
    }

    public void setIdrRifampin(String idrRifampin) {
        this.idrRifampin = idrRifampin;
    }

    public String getIdrRifapentine() {
        return idrRifapentine;
    }

    public void setIdrRifapentine(String idrRifapentine) {
        this.idrRifapentine = idrRifapentine;
    }

    public String getIdrStreptomycin() {
        return idrStreptomycin;
    }

    public void setIdrStreptomycin(String idrStreptomycin) {
        this.idrStreptomycin = idrStreptomycin;
    }

    public String getImmigrationStatus() {
        return immigrationStatus;
    }

    public void setImmigrationStatus(String immigrationStatus) {
        this.immigrationStatus = immigrationStatus;
    }

    public String getInjDrugUse() {
        return injDrugUse;
    }

    public void setInjDrugUse(String injDrugUse) {
        this.injDrugUse = injDrugUse;
    }

    public String getInsCustody() {
        return insCustody;
    }

    public void setInsCustody(String insCustody) {
        this.insCustody = insCustody;
    }

    public String getLongTermFacilityResident() {
        return longTermFacilityResident;
    }

    public void setLongTermFacilityResident(String longTermFacilityResident) {
        this.longTermFacilityResident = longTermFacilityResident;
    }

    public String getLongTermFacilityType() {
        return longTermFacilityType;
    }

    public void setLongTermFacilityType(String longTermFacilityType) {
        this.longTermFacilityType = longTermFacilityType;
    }

    public String getNonInjDrugUse() {
        return nonInjDrugUse;
    }

    public void setNonInjDrugUse(String nonInjDrugUse) {
        this.nonInjDrugUse = nonInjDrugUse;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getStateHivAidsPatientNumber() {
        return stateHivAidsPatientNumber;
    }

    public void setStateHivAidsPatientNumber(String stateHivAidsPatientNumber) {
        this.stateHivAidsPatientNumber = stateHivAidsPatientNumber;
    }

    public String getTbRiskContactInfectiousTBPatient() {
        return tbRiskContactInfectiousTBPatient;
    }

    public void setTbRiskContactInfectiousTBPatient(String tbRiskContactInfectiousTBPatient) {
        this.tbRiskContactInfectiousTBPatient = tbRiskContactInfectiousTBPatient;
    }

    public String getTbRiskContactMDRTBPatient() {
        return tbRiskContactMDRTBPatient;
    }

    public void setTbRiskContactMDRTBPatient(String tbRiskContactMDRTBPatient) {
        this.tbRiskContactMDRTBPatient = tbRiskContactMDRTBPatient;
    }

    public String getTbRiskDiabetesMellitus() {
        return tbRiskDiabetesMellitus;
    }

    public void setTbRiskDiabetesMellitus(String tbRiskDiabetesMellitus) {
        this.tbRiskDiabetesMellitus = tbRiskDiabetesMellitus;
    }

    public String getTbRiskEndStageRenalDisease() {
        return tbRiskEndStageRenalDisease;
    }

    public void setTbRiskEndStageRenalDisease(String tbRiskEndStageRenalDisease) {
        this.tbRiskEndStageRenalDisease = tbRiskEndStageRenalDisease;
    }

    public String getTbRiskImmunosuppression() {
        return tbRiskImmunosuppression;
    }

    public void setTbRiskImmunosuppression(String tbRiskImmunosuppression) {
        this.tbRiskImmunosuppression = tbRiskImmunosuppression;
    }

    public String getTbRiskIncompleteLTBITherapy() {
        return tbRiskIncompleteLTBITherapy;
    }

    public void setTbRiskIncompleteLTBITherapy(String tbRiskIncompleteLTBITherapy) {
        this.tbRiskIncompleteLTBITherapy = tbRiskIncompleteLTBITherapy;
    }

    public String getTbRiskMissedContact() {
        return tbRiskMissedContact;
    }

    public void setTbRiskMissedContact(String tbRiskMissedContact) {
        this.tbRiskMissedContact = tbRiskMissedContact;
    }

    public String getTbRiskNone() {
        return tbRiskNone;
    }

    public void setTbRiskNone(String tbRiskNone) {
        this.tbRiskNone = tbRiskNone;
    }

    public String getTbRiskOther() {
        return tbRiskOther;
    }

    public void setTbRiskOther(String tbRiskOther) {
        this.tbRiskOther = tbRiskOther;
    }

    public String getTbRiskOtherSpecify() {
        return tbRiskOtherSpecify;
    }

    public void setTbRiskOtherSpecify(String tbRiskOtherSpecify) {
        this.tbRiskOtherSpecify = tbRiskOtherSpecify;
    }

    public String getTbRiskPostOrganTransplantation() {
        return tbRiskPostOrganTransplantation;
    }

    public void setTbRiskPostOrganTransplantation(String tbRiskPostOrganTransplantation) {
        this.tbRiskPostOrganTransplantation = tbRiskPostOrganTransplantation;
    }

    public String getTbRiskTNFAntagonistTherapy() {
        return tbRiskTNFAntagonistTherapy;
    }

    public void setTbRiskTNFAntagonistTherapy(String tbRiskTNFAntagonistTherapy) {
        this.tbRiskTNFAntagonistTherapy = tbRiskTNFAntagonistTherapy;
    }

    public Date getTherapyStartDate() {
        return therapyStartDate;
    }

    /**
     * Setting null here hides the accuracy from its getter without erasing it. Setting a date
     * again later makes the earlier accuracy visible once more.
     */
    public void setTherapyStartDate(Date therapyStartDate) {
        this.therapyStartDate = therapyStartDate;
    }

    public String getTherapyStartDateAccuracy() {
        // Checked at read time, so the order in which date and accuracy are set does not matter.
        // Example: accuracy "X" with a null date returns null; after setTherapyStartDate with any
        // non-null date, the same call returns "X".
        return getTherapyStartDate() == null ? null : therapyStartDateAccuracy;
    }

    /**
     * Accepts a value even while no date is set; the getter, not this setter, enforces the link to
     * therapyStartDate.
     */
    public void setTherapyStartDateAccuracy(String therapyStartDateAccuracy) {
        this.therapyStartDateAccuracy = therapyStartDateAccuracy;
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

    public String getImmigrationNotApplicable() {
        return immigrationNotApplicable;
    }

    public void setImmigrationNotApplicable(String immigrationNotApplicable) {
        this.immigrationNotApplicable = immigrationNotApplicable;
    }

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
