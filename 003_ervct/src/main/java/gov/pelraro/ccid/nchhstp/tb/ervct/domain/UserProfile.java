/*
 * Holds one user account as a mutable bean: login and numeric ids, names, role, permission flags,
 * account status and password data. isAdminUser classifies the role against the SysAdmin and Admin
 * constants, and isPwdGoodFor10Generation compares the current password field against stored
 * entries in pwdHistory through PasswordHash.matches. The status constants are plain strings, and
 * setStatus accepts any value without checking them.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

import gov.pelraro.ccid.nchhstp.tb.ervct.utils.PasswordHash;

import java.util.Date;
import java.util.List;

public class UserProfile {
	/**
	 * Admin role ids; isAdminUser compares against them with equals, so any Integer holding 1 or 2
	 * matches, not only these instances.
	 */
	public static final Integer SysAdmin = new Integer(1);
	public static final Integer Admin = new Integer(2);	
	public static final String StatusActive = "Active";
	public static final String StatusInActive = "Inactive";
	public static final String StatusLockout = "Lockout";
	public static final String StatusExpired  = "Expired";	
	private Integer s2UserId;
	private String userId;
	private String password;
	private String confirmPassword;
	private String firstName;
	private String lastName;
	private Integer preferenceId;
	private Integer isCaseWorker;
	
	private Integer roleId;
	private String roleName;
	private Boolean canNotify; 
	private Boolean canDelete;
	private Boolean canTransfer;
	private Boolean canViewHivData;
	private Boolean canEditHivData;
	private Boolean canExport;
	private Boolean pwdChangeReq;
	private String status;
	private Date lastPwdChanged;
	/**
	 * Raw list; isPwdGoodFor10Generation casts every element it reads to Password, so elements of
	 * any other type cause a ClassCastException there.
	 */
	private List pwdHistory;
	

	/**
	 * Defaults to false until setNew is called.
	 */
	private boolean isNew;
	
	public UserProfile() {
		
		
	}
	
	public Integer getS2UserId() {
		return s2UserId;
	}

	public void setS2UserId(Integer userId) {
		s2UserId = userId;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public Integer getPreferenceId() {
		return preferenceId;
	}

	public void setPreferenceId(Integer preferenceId) {
		this.preferenceId = preferenceId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public Integer getIsCaseWorker() {
		return isCaseWorker;
	}

	public void setIsCaseWorker(Integer isCaseWorker) {
		this.isCaseWorker = isCaseWorker;
	}
	
	public String getDisplayName(){
		
		// String.valueOf and StringBuilder.append both render null as the text "null", so first
		// name "Ann" with a null last name gives "Ann null".
		return  new StringBuilder(String.valueOf(firstName)).append(" ").append(lastName).toString();
	}



	/**
	 * @return the canDelete
	 */
	public Boolean getCanDelete() {
		return canDelete;
	}



	/**
	 * @param canDelete the canDelete to set
	 */
	public void setCanDelete(Boolean canDelete) {
		this.canDelete = canDelete;
	}



	/**
	 * @return the canEditHivData
	 */
	public Boolean getCanEditHivData() {
		return canEditHivData;
	}



	/**
	 * @param canEditHivData the canEditHivData to set
	 */
	public void setCanEditHivData(Boolean canEditHivData) {
		this.canEditHivData = canEditHivData;
	}



	/**
	 * @return the canExport
	 */
	public Boolean getCanExport() {
		return canExport;
	}



	/**
	 * @param canExport the canExport to set
	 */
	public void setCanExport(Boolean canExport) {
		this.canExport = canExport;
	}



	/**
	 * @return the canNotify
	 */
	public Boolean getCanNotify() {
		return canNotify;
	}



	/**
	 * @param canNotify the canNotify to set
	 */
	public void setCanNotify(Boolean canNotify) {
		this.canNotify = canNotify;
	}



	/**
	 * @return the canTransfer
	 */
	public Boolean getCanTransfer() {
		return canTransfer;
	}



	/**
	 * @param canTransfer the canTransfer to set
	 */
	public void setCanTransfer(Boolean canTransfer) {
		this.canTransfer = canTransfer;
	}



	/**
	 * @return the canViewHivData
	 */
	public Boolean getCanViewHivData() {
		return canViewHivData;
	}



	/**
	 * @param canViewHivData the canViewHivData to set
	 */
	public void setCanViewHivData(Boolean canViewHivData) {
		this.canViewHivData = canViewHivData;
	}




	/**
	 * @return the pwdChangeReq
	 */
	public Boolean getPwdChangeReq() {
		return pwdChangeReq;
	}

	/**
	 * @param pwdChangeReq the pwdChangeReq to set
	 */
	public void setPwdChangeReq(Boolean pwdChangeReq) {
		this.pwdChangeReq = pwdChangeReq;
	}
	
	/**
	 * Returns true only for role id 1 or 2; a null roleId throws NullPointerException, so the role
	 * must be set before calling.
	 */
	public boolean isAdminUser(){
		if(getRoleId().equals(UserProfile.SysAdmin) || getRoleId().equals( UserProfile.Admin)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the lastPwdChanged
	 */
	public Date getLastPwdChanged() {
		return lastPwdChanged;
	}

	/**
	 * @param lastPwdChanged the lastPwdChanged to set
	 */
	public void setLastPwdChanged(Date lastPwdChanged) {
		this.lastPwdChanged = lastPwdChanged;
	}

	public List getPwdHistory() {
		return pwdHistory;
	}

	public void setPwdHistory(List pwdHistory) {
		this.pwdHistory = pwdHistory;
	}
	
	/**
	 * Expects the password field to hold the candidate password; each history entry's stored
	 * password is passed to PasswordHash.matches as the second argument. Returns false on the
	 * first match, and true when history is null, empty, or has no match among the entries
	 * checked.
	 */
	public boolean isPwdGoodFor10Generation(){
		
		if(pwdHistory == null){
			return true;
		}
		for(int i = 0; i < pwdHistory.size(); i++){
			// Entries at index 10 and later are never compared: with 12 entries, indexes 0 to 9
			// are checked and the loop returns true at index 10. Which passwords count as the
			// latest ten depends on the order the caller stored them in.
			if (i >= 10){  // only the first 10 history entries are checked
				return true;
			}
			Password pwd = (Password)pwdHistory.get(i); 
			if(PasswordHash.matches(this.password, pwd.getPassword())){
				return false;
			}
		}
			
		return true;
	}
}
