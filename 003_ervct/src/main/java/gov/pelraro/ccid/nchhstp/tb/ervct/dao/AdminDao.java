/*
 * Declares the persistence operations for user accounts, the single application configuration
 * record and per-user password history; AdminDaoImpl in the hibernate package implements them with
 * Hibernate.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.dao;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.ApplicationConfig;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Password;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;

import java.util.List;

public interface AdminDao {

    public List getUsers(String userId);

    public UserProfile getUserProfile(Integer s2UserId);

    /**
     * In the implementation, returns the first profile whose userId and password both equal the
     * arguments, or null when none does.
     */
    public UserProfile getUserProfile(String userId, String password);

    public List getUsers();

    public List getCaseWorkers();

    public void saveUserProfile(UserProfile userProfile);
    
    public void updateUserProfile(UserProfile userProfile);

    public void deleteUser(UserProfile user);

    public ApplicationConfig getApplicationConfig();

    public void saveApplicationConfig(ApplicationConfig applicationConfig);

    public List getPwdHistory(Integer s2UserId);

    public void savePwdHistory(Password pwd);
    
}
