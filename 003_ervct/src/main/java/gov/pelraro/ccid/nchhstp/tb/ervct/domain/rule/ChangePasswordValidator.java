package gov.pelraro.ccid.nchhstp.tb.ervct.domain.rule;

import org.apache.regexp.RESyntaxException;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.AdminService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;

import org.apache.log4j.Logger;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

/**
 * <br/>
 * Business rules for Change Password.
 * 
 * 
 */
public class ChangePasswordValidator implements Validator {

  private AdminService adminService;

  private static final Logger log = Logger.getLogger(ChangePasswordValidator.class);

  /**
   * Checks to see if supplied class type is allowed to be validated by this validator.
   * 
   * @param clazz
   * @return boolean : true if class is supported
   */
  public boolean supports(Class clazz) {
    return UserProfile.class.isAssignableFrom(clazz);
  }

  /**
   * @param obj (Object)
   * @param errors (Errors)
   */
  public void validate(Object obj, Errors errors) {
    log.info("validating password change.");

    UserProfile user = (UserProfile) obj;
    // This only records the error. The checks below still run.
    ValidationUtils.rejectIfEmpty(errors, "password", "err.password.required",
        "Password cannot be empty!");

    // On a mismatch the method returns, so the content, strength and history checks are skipped
    // and only this error is reported.
    if (!user.getPassword().equals(user.getConfirmPassword())) {
      errors.rejectValue("password", "err.password.confirmPassword",
          "Password does not match Confirmed Password!");
      // if entered password has not been confirmed successfully, second validation should not be
      // done.
      return;
    }

    /**
     * Validating user password: it must not contain the user's first name, last name or UserID,
     * and it must pass the password strength check.
     */
    if (!CommonUtils.isNullOrEmpty(user.getPassword())) {
      // The match ignores case, so "Xsmith9" is rejected for last name "Smith". A blank first
      // name, last name or user ID matches nothing.
      if ((!CommonUtils.isNullOrEmpty(user.getFirstName()) && user.getPassword().toUpperCase().contains(user.getFirstName().toUpperCase()))
          || (!CommonUtils.isNullOrEmpty(user.getLastName()) && user.getPassword().toUpperCase().contains(user.getLastName().toUpperCase()))
          || (!CommonUtils.isNullOrEmpty(user.getUserId()) && user.getPassword().toUpperCase().contains(user.getUserId().toUpperCase()))) {
        errors.rejectValue("password", "err.password.invalid2",
            "Password may not contain userId or any part of user name!");
      }

      try {
        if (!CommonUtils.isStrongPassword(user.getPassword())) {
          errors.rejectValue("password", "err.password.invalid");
        }
      } catch (RESyntaxException e) {
        // A pattern error inside the strength check is reported as a weak password.
        errors.rejectValue("password", "err.password.invalid");
        e.printStackTrace();
      }
    }
    /*
     * For an existing user, check the new password against the password history.
     */
    if (!user.isNew()) {

      // The history is loaded into the profile first because isPwdGoodFor10Generation reads it.
      // New users skip this check.
      user.setPwdHistory(adminService.getPwdHistory(user.getS2UserId()));
      if (!user.isPwdGoodFor10Generation()) {
        errors.rejectValue("password", "err.password.invalid3");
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
