/*
 * Checks a submitted UserProfile before it is saved. It requires a login id and a password, checks
 * password strength, and requires a role unless the case-worker flag is set. It also rejects a
 * password that contains the user's names or id, and a login id already held by another user.
 * Every check runs and adds to the same Errors, so one pass can report several fields. The
 * duplicate check reads existing users through the AdminService, which has to be set before
 * validate is called.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain.rule;

import org.apache.regexp.RESyntaxException;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.AdminService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class EditUserValidator implements Validator {
	private AdminService adminService;
	private final static Logger log = Logger.getLogger(EditUserValidator.class);
	
	public boolean supports(Class clazz) {
		return UserProfile.class.isAssignableFrom(clazz);
	}

	public void validate(Object obj, Errors errors) {
		UserProfile user = (UserProfile) obj;
		
		ValidationUtils.rejectIfEmpty(errors, "userId","err.userId.required", "User Login Id is required!");
		
		//check password
		ValidationUtils.rejectIfEmpty(errors, "password", "err.password.required", "Password is required!");
		// Strength is checked only for a non-empty password, so an empty one gets just the
		// required error above. A pattern error thrown by the checker is reported as an invalid
		// password.
		if (!CommonUtils.isNullOrEmpty(user.getPassword())){
			try {
				if (!CommonUtils.isStrongPassword(user.getPassword()))
					errors.rejectValue("password", "err.password.invalid");
			} catch (RESyntaxException e) {
				errors.rejectValue("password", "err.password.invalid");
				e.printStackTrace();
			}
		}
		
		// A role is needed only when the case-worker flag is null. A role id of 0 counts as none,
		// so roleId 0 with no flag is rejected, while any non-null flag skips this check.
		if (user.getIsCaseWorker()==null && (user.getRoleId()==null || Integer.valueOf(0).equals(user.getRoleId())) )
			errors.rejectValue("roleId", "err.roleId.required","User Role is required!");
			
		// The match ignores case: first name "ab" rejects password "xABy9!". A blank name or user id
		// matches nothing.
		if (!CommonUtils.isNullOrEmpty(user.getPassword()) && (
				(!CommonUtils.isNullOrEmpty(user.getFirstName()) && user.getPassword().toUpperCase().contains(user.getFirstName().toUpperCase())) || 
				(!CommonUtils.isNullOrEmpty(user.getLastName()) && user.getPassword().toUpperCase().contains(user.getLastName().toUpperCase())) ||
				(!CommonUtils.isNullOrEmpty(user.getUserId()) && user.getPassword().toUpperCase().contains(user.getUserId().toUpperCase())))){
			errors.rejectValue("password", "err.password.invalid2", "Password may not contain userId or any part of user name!");
		}
		log.info(new StringBuilder("validating dup userId: ").append(user.getUserId()).toString());
		
		List ulist = adminService.getUsers(user.getUserId());
		// A null or empty list means the login id is free.
		if (ulist!=null && ulist.size()>0){

			log.info(new StringBuilder("validating dup ulist: ").append(ulist.size()).toString());
			if (user.isNew()){
				errors.rejectValue("userId", "err.userId.dup", new Object[] {user.getUserId()}, "The User: {0}, already existed!");
			}else{ //modification of existing user
				// For an edit, only the first match is compared. The id is a duplicate when that
				// match's S2UserId differs from the profile being saved, so a user keeping its own
				// login id passes.
				UserProfile u0 = (UserProfile)ulist.get(0);
				if(!u0.getS2UserId().equals(user.getS2UserId())) 
					errors.rejectValue("userId", "err.userId.dup", new Object[] {user.getUserId()}, "The User: {0}, already existed!");
			}
		}
		
	}

	public AdminService getAdminService() {
		return adminService;
	}

	public void setAdminService(AdminService adminService) {
		this.adminService = adminService;
	}

}
