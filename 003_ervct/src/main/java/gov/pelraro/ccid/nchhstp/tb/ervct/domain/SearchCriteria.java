/*
 * Carries the optional filters for a case search as nullable fields behind getters and setters,
 * with null meaning the filter is unset. clear resets every filter to null so one instance can be
 * reused between searches. getDateType turns a blank date type into null, so callers see unset and
 * blank the same way.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

import java.util.Date;

public class SearchCriteria {
	
	private String firstName;
	private String lastName;
	private String stateCaseNo;

	private String rptCounty;
	/**
	 * Boxed Integer, so an absent case worker is null rather than zero.
	 */
	private Integer caseWorker;
	private String createUser;
	
	private String vercrit;
	private String caseStatus;

	private String dateType;
	private Date   beginDate;
	private Date   endDate;

	private String  cityCaseNo;
	
	private String countStatus;
	
	
	/**
	 * Names one dateType value; setDateType stores any string and does not check it against this
	 * constant.
	 */
	public static final String DateType_dateCounted  = "dateCounted";
	
	public String getCaseStatus() {
		return caseStatus;
	}
	
	public String getCityCaseNo() {
		return cityCaseNo;
	}

	public void setCityCaseNo(String cityCaseNo) {
		this.cityCaseNo = cityCaseNo;
	}

	public void setCaseStatus(String caseStatus) {
		this.caseStatus = caseStatus;
	}
	
	public String getRptCounty() {
		return rptCounty;
	}

	public void setRptCounty(String rptCounty) {
		this.rptCounty = rptCounty;
	}

	public String getVercrit() {
		return vercrit;
	}

	public void setVercrit(String vercrit) {
		this.vercrit = vercrit;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getDateType() {
		// Empty or whitespace-only values read as null, but a non-blank value is returned
		// untrimmed: "  " gives null, while " dateCounted" comes back with its leading space.
		return (dateType == null || dateType.trim().length() == 0) ? null : dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date deginDate) {
		this.beginDate = deginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getStateCaseNo() {
		return stateCaseNo;
	}

	public void setStateCaseNo(String stateCaseNo) {
		this.stateCaseNo = stateCaseNo;
	}

	public Integer getCaseWorker() {
		return caseWorker;
	}

	public void setCaseWorker(Integer caseWorker) {
		this.caseWorker = caseWorker;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCountStatus() {
		return countStatus;
	}

	public void setCountStatus(String countStatus) {
		this.countStatus = countStatus;
	}

	/**
	 * Resets all thirteen instance fields to null and leaves the static constant untouched. A
	 * field added later must be reset here too, or it will keep its old value after clear.
	 */
	public void clear() {
		firstName    = null;
		lastName     = null;
		stateCaseNo  = null;

		rptCounty    = null;
		caseWorker   = null;
		createUser   = null;
		
		vercrit      = null;
		caseStatus   = null;

		dateType     = null;
		beginDate    = null;
		endDate      = null;

		cityCaseNo   = null;
		
		countStatus  = null;
	}

	@Override
	public String toString() {
		// Delegates to Object.toString, which gives the class name and hash code, not the filter
		// values.
		return super.toString();
	}
}
