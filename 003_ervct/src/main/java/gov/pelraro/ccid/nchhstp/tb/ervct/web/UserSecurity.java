/*
 * Derives a user's permissions from the numeric role id on a UserProfile and checks request paths
 * against them. Most getCan methods resolve in the same order: a null role denies, the Admin,
 * SysAdmin and Supervisor roles grant, ReadOnly denies, and any other role falls back to the
 * profile's own per-user flag. Edit, user setup and app config ignore the per-user flags and
 * decide by role alone. isRoleBreached chains these getters, pairing each protected action path
 * prefix with the permission it needs.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;

public class UserSecurity {

	/**
	 * Role ids as stored on UserProfile; the getters compare only against these values, so any
	 * other id is treated like DataEntry and relies on the per-user flags.
	 */
	public static final int ROLE_SysAdmin = 1;
	public static final int ROLE_Admin = 2;
	public static final int ROLE_Supervisor = 3;
	public static final int ROLE_DataEntry = 4;
	public static final int ROLE_ReadOnly = 5;

	private UserProfile userProfile;

	public UserSecurity(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	public Boolean getCanNotify() {
		if (userProfile.getRoleId() == null)
			return new Boolean(false);
		if (userProfile.getRoleId().intValue() == ROLE_Admin
				|| userProfile.getRoleId().intValue() == ROLE_SysAdmin
				|| userProfile.getRoleId().intValue() == ROLE_Supervisor)
			return new Boolean(true);
		if (userProfile.getRoleId().intValue() == ROLE_ReadOnly)
			return new Boolean(false);
		return userProfile.getCanNotify();
	}

	public Boolean getCanDelete() {
		if (userProfile.getRoleId() == null)
			return new Boolean(false);
		if (userProfile.getRoleId().intValue() == ROLE_Admin
				|| userProfile.getRoleId().intValue() == ROLE_SysAdmin
				|| userProfile.getRoleId().intValue() == ROLE_Supervisor)
			return new Boolean(true);
		if (userProfile.getRoleId().intValue() == ROLE_ReadOnly)
			return new Boolean(false);
		return userProfile.getCanDelete();
	}

	public Boolean getCanEditHivData() {
		if (userProfile.getRoleId() == null)
			return new Boolean(false);
		if (userProfile.getRoleId().intValue() == ROLE_Admin
				|| userProfile.getRoleId().intValue() == ROLE_SysAdmin
				|| userProfile.getRoleId().intValue() == ROLE_Supervisor)
			return new Boolean(true);
		if (userProfile.getRoleId().intValue() == ROLE_ReadOnly)
			return new Boolean(false);
		return userProfile.getCanEditHivData();
	}

	public Boolean getCanExport() {
		if (userProfile.getRoleId() == null)
			return new Boolean(false);
		if (userProfile.getRoleId().intValue() == ROLE_Admin
				|| userProfile.getRoleId().intValue() == ROLE_SysAdmin
				|| userProfile.getRoleId().intValue() == ROLE_Supervisor)
			return new Boolean(true);
		// There is no ReadOnly check here, unlike the other flag-based getters, so a ReadOnly user
		// (role 5) gets whatever the profile's export flag holds.
		return userProfile.getCanExport();
	}

	public Boolean getCanTransfer() {
		if (userProfile.getRoleId() == null)
			return new Boolean(false);
		if (userProfile.getRoleId().intValue() == ROLE_Admin
				|| userProfile.getRoleId().intValue() == ROLE_SysAdmin
				|| userProfile.getRoleId().intValue() == ROLE_Supervisor)
			return new Boolean(true);
		if (userProfile.getRoleId().intValue() == ROLE_ReadOnly)
			return new Boolean(false);
		return userProfile.getCanTransfer();

	}

	public Boolean getCanViewHivData() {
		if (userProfile.getRoleId() == null)
			return new Boolean(false);
		if (userProfile.getRoleId().intValue() == ROLE_Admin
				|| userProfile.getRoleId().intValue() == ROLE_SysAdmin
				|| userProfile.getRoleId().intValue() == ROLE_Supervisor)
			return new Boolean(true);
		if (userProfile.getRoleId().intValue() == ROLE_ReadOnly)
			return new Boolean(false);
		return userProfile.getCanViewHivData();
	}

	/**
	 * Decided by role alone: Admin, SysAdmin, Supervisor and DataEntry may edit, while ReadOnly,
	 * unknown roles and a null role all get false whatever their profile flags say.
	 */
	public Boolean getCanEdit() {
		if (userProfile.getRoleId() == null)
			return new Boolean(false);
		if (userProfile.getRoleId().intValue() == ROLE_Admin
				|| userProfile.getRoleId().intValue() == ROLE_SysAdmin
				|| userProfile.getRoleId().intValue() == ROLE_Supervisor
				|| userProfile.getRoleId().intValue() == ROLE_DataEntry)
			return new Boolean(true);
		else
			return new Boolean(false);
	}

	/**
	 * Only Admin (1 and 2) may manage users; Supervisor (3) is denied here although it holds every
	 * flag-based right.
	 */
	public Boolean getCanSetupUser() {
		if (userProfile.getRoleId() == null)
			return new Boolean(false);
		if (userProfile.getRoleId().intValue() == ROLE_Admin
				|| userProfile.getRoleId().intValue() == ROLE_SysAdmin)
			return new Boolean(true);
		else
			return new Boolean(false);
	}

	public Boolean getCanConfigApp() {

		if (userProfile.getRoleId() == null)
			return new Boolean(false);

		if (userProfile.getRoleId().intValue() == ROLE_Admin
				|| userProfile.getRoleId().intValue() == ROLE_SysAdmin)
			return new Boolean(true);
		else
			return new Boolean(false);
	}
	
	
	/*
	 * Return true if there is security breach
	 */
	public boolean isRoleBreached(String action) {
		
		// A null action has no path to match, so it is reported as no breach.
		if (action == null)
			return false;

		// Admin and SysAdmin skip every check below; the null test comes first because intValue on
		// a null role id would throw.
		if(userProfile.getRoleId() != null && (userProfile.getRoleId().intValue() == ROLE_Admin
				|| userProfile.getRoleId().intValue() == ROLE_SysAdmin))
			return false;

		// Each block pairs a missing permission with the action prefixes it guards, and startsWith
		// means anything after the path still matches. Example: a DataEntry user (4) asking for
		// /exportCsv.action passes the edit and setup checks, then getCanExport falls back to the
		// profile's export flag; if that flag is false the method returns true.
		if (
				(!getCanEdit()) && (action.startsWith("/rvctPage1.action") ||
						action.startsWith("/rvctPage2.action") ||
						action.startsWith("/rvctPage3.action") ||
						action.startsWith("/followup1.action") ||
						action.startsWith("/followup2.action") ||
						action.startsWith("/countVerification.action") ) ) {
			return true;
		}

		if ((!getCanSetupUser()) && (action.startsWith("/editUser.action")
				|| action.startsWith("/userList.action"))) {
			return true;
		}

		if ((!getCanConfigApp()) && action.startsWith("/applicationConfig.action")) {
			return true;
		}

		if ((!getCanExport()) && action.startsWith("/exportCsv.action") ) 
			return true;
		
		if ((!getCanDelete()) && action.startsWith("/deleteInvestigation.action")) 
			return true;
		
		if ((!getCanNotify()) && action.startsWith("/notification.action"))
			return true;

		// Reached when no guarded prefix matched, or when the user held the permission for the
		// prefix that did.
		return false;

	}

	public UserProfile getUserProfile() {
		return userProfile;
	}
}
