package gov.pelraro.ccid.nchhstp.tb.ervct.service;

import gov.pelraro.ccid.nchhstp.tb.ervct.dao.AdminDao;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.ApplicationConfig;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Password;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.PasswordHash;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Business logic for admin
 */
public class AdminService {
	
	public static final long MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;
		
	private AdminDao adminDao;
	
	private long expirationDays;
	
	private long expirationAlertDays;
	
	protected final Logger logger = Logger.getLogger(AdminService.class);

    /**
     * Deletes a user. 
     * @param s2UserId
     */
    public void deleteUser(String s2UserId) {
        UserProfile user = adminDao.getUserProfile(Integer
                .valueOf(s2UserId));
        if (user != null) {
            adminDao.deleteUser(user);
        }
    }

    /**
     * Deletes a user. 
     * @param user object to be deleted
     */
    public void deleteUser(UserProfile user) {
        adminDao.deleteUser(user);
    }

    /**
     * Retrieves a user object based on a userId
     * @param s2UserId
     * @return (@link UserProfile)
     */
    public UserProfile getUserProfile(Integer s2UserId) {
        return adminDao.getUserProfile(s2UserId);
    }

    /**
     * Gets a list of @link UserProfile objects.
     * @param userId user id to search for
     * @return List &lt;UserProfile&gt;
     */
    public List getUsers(String userId) {
        return adminDao.getUsers(userId);
    }

	/**
	 * Retrieves a user object based on authentication.
	 * @param userId
	 * @param password
	 * @return (@link UserProfile)
	 */
	public UserProfile getUserProfile(String userId, String password) {		
		List users = adminDao.getUsers(userId);
		for (int i = 0; users != null && i < users.size(); i++) {
			if (PasswordHash.matches(password, ((UserProfile) users.get(i)).getPassword()))
				return (UserProfile) users.get(i);
		}
		return null;
	}	


    
    /**
     * Gets a list of @link UserProfile objects
     * @return List &lt;UserProfile&gt;
     */    
    public List getUsers() {
		return adminDao.getUsers();
    }
    
    /**
     * Gets a list of case worker @link UserProfile objects to populate dropdown box.
     * @return List &lt;UserProfile&gt;
     */
    public List getCaseWorkers() {
		return adminDao.getCaseWorkers();            
    	
    }
    
    /**
     * Inserts or updates a @link UserProfile object to the DB
     * @param userProfile
     */
    public void saveUserProfile(UserProfile userProfile) {
		String password = userProfile.getPassword();
		// a password still in its stored form (sent back unchanged) is not hashed a second time
		UserProfile stored = userProfile.isNew() ? null : adminDao.getUserProfile(userProfile.getS2UserId());
		if (stored == null || password == null || !password.equals(stored.getPassword()))
			password = PasswordHash.hash(password);
        userProfile.setPassword(password);
        if (userProfile.isNew()) {
            adminDao.saveUserProfile(userProfile);
        } else {
            adminDao.updateUserProfile(userProfile);
        }
    }
    

    
    /**
     * Updates a @link UserProfile to locked state
     * @param userProfile
     */
    public void lockUser(UserProfile userProfile) {
        userProfile.setStatus("Lockout");            
        adminDao.updateUserProfile(userProfile);
    }

    /**
     * Updates a @link UserProfile to force a password change
     * @param userProfile
     */
    public void forcePwdChange(UserProfile userProfile) {
    	if(userProfile.getPwdChangeReq()){
    		return;
    	}
    	
        userProfile.setPwdChangeReq(true);            
        adminDao.updateUserProfile(userProfile);
    }

    /**
     * Updates a @link UserProfile to lastPwdChanged to current date. 
     * @param userProfile
     */
    public void updateUserLastPwdChanged(UserProfile userProfile) {
        userProfile.setLastPwdChanged(new Date());            
        adminDao.saveUserProfile(userProfile);
    }

    /**
     * Gets a list of @link UserProfile objects/password history
     * @return List &lt;Password&gt;
     */    
    public List getPwdHistory(Integer s2UserId) {
        return adminDao.getPwdHistory(s2UserId);
    }

    /**
     * Save a record of @link Password to the password history. 
     * @param pwd
     */
    public void savePwdHistory(Password pwd) {
        adminDao.savePwdHistory(pwd);
    }
    
    public AdminDao getAdminDao(){
    	return this.adminDao;
    }

    /**
     * Sets the DAO
     * @param dao the DAO to set
     */
    public void setAdminDao(AdminDao dao) {
        this.adminDao = dao;
    }

    /**
     * Retrieves the application config record
     * @return (@link ApplicationConfig)
     */
    public ApplicationConfig getApplicationConfig() {
        return adminDao.getApplicationConfig();
    }
    
    /**
     * Save the application config record
     */
    public void saveApplicationConfig(ApplicationConfig applicationConfig) {
    	adminDao.saveApplicationConfig(applicationConfig);
    }

	/**
	 * @return the expirationAlertDays
	 */
	public long getExpirationAlertDays() {
		return expirationAlertDays;
	}

	/**
	 * @param expirationAlertDays the expirationAlertDays to set
	 */
	public void setExpirationAlertDays(long expirationAlertDays) {
		this.expirationAlertDays = expirationAlertDays;
	}

	/**
	 * @return the expirationDays
	 */
	public long getExpirationDays() {
		return expirationDays;
	}

	/**
	 * @param expirationDays the expirationDays to set
	 */
	public void setExpirationDays(long expirationDays) {
		this.expirationDays = expirationDays;
	}

}
