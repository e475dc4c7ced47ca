/*
 * Reads and writes user profiles, password history and the application configuration through
 * Spring's HibernateTemplate. The configuration's certificate password is stored encrypted with
 * CryptoAes: saveApplicationConfig encrypts it before writing and getApplicationConfig decrypts it
 * after loading, so callers work with the plain value.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.dao.hibernate;

import gov.pelraro.ccid.nchhstp.tb.ervct.dao.AdminDao;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.ApplicationConfig;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Password;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CryptoAes;

import java.util.List;

import org.hibernate.FlushMode;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class AdminDaoImpl extends HibernateDaoSupport implements AdminDao {

    public AdminDaoImpl() {

    }

    public UserProfile getUserProfile(Integer s2UserId) {

        // HibernateTemplate.get returns null when no row has this id.
        return getHibernateTemplate().get(UserProfile.class, s2UserId);

    }

    public List getUsers(String userId) {

        List users = getHibernateTemplate().find(" from UserProfile where userId=?", userId);

        return users;

    }

    public UserProfile getUserProfile(String userId, String password) {

        // The two values bind to the ? placeholders in order; when several rows match, only the
        // first one the query returns is used.
        List users = getHibernateTemplate().find(" from UserProfile where userId=? and password=? ", new String[] { userId, password });

        if (users == null || users.size() == 0) {
            return null;
        } else {
            return (UserProfile) users.get(0);
        }

    }

    public List getUsers() {
        List users = getHibernateTemplate().loadAll(UserProfile.class);
        return users;
    }

    /**
     * Get list of users who are case workers.
     * 
     * @return List
     */
    public List getCaseWorkers() {
        List results = getHibernateTemplate().find(" from UserProfile where isCaseWorker = 1");
        return results;
    }

    public void saveUserProfile(UserProfile userProfile) {
        // Setting AUTO flush mode and flushing afterwards sends the insert or update to the
        // database before the method returns rather than at transaction end.
        getSession().setFlushMode(FlushMode.AUTO);
        getHibernateTemplate().saveOrUpdate(userProfile);
        getSession().flush();
    }
    
    public void updateUserProfile(UserProfile userProfile) {
        getSession().setFlushMode(FlushMode.AUTO);
        getHibernateTemplate().update(userProfile);
        getSession().flush();
    }
    public void deleteUser(UserProfile user) {

        getHibernateTemplate().delete(user);

    }

    public ApplicationConfig getApplicationConfig() {

        List appConfigs = getHibernateTemplate().loadAll(ApplicationConfig.class);

        if (appConfigs != null && !appConfigs.isEmpty()) {
            
            // Only the first loaded row is used, so the table is treated as holding one
            // configuration.
            ApplicationConfig config = (ApplicationConfig) appConfigs.get(0);
            
            if ( config.getCertificatePwd() != null ) {
                config.setCertificatePwd(new CryptoAes().decrypt(config.getCertificatePwd()));
            }
            
            return config; 
            
        } else {
            
            return null;

        }

    }

    public void saveApplicationConfig(ApplicationConfig applicationConfig) {

        // Encrypts in place, so the caller's object holds the encrypted value after this call.
        applicationConfig.setCertificatePwd(new CryptoAes().encrypt(applicationConfig.getCertificatePwd()));

        getHibernateTemplate().saveOrUpdate(applicationConfig);
        // Flushing writes the row now; clearing detaches every object in the session, so a later
        // getApplicationConfig loads from the database and decrypts again.
        getHibernateTemplate().flush();
        getHibernateTemplate().clear();

    }

    /**
     * Gets password history of a user
     * 
     * @return List
     */
    public List getPwdHistory(Integer s2UserId) {

        // Newest entries come first, ordered by SysId descending.
        List pwdHistory = getHibernateTemplate().find(" from  Password   where s2UserId = ?  order by SysId desc ", new Integer[]{s2UserId});

        return pwdHistory;

    }

    public void savePwdHistory(Password pwd) {

        getHibernateTemplate().saveOrUpdate(pwd);

    }

}
