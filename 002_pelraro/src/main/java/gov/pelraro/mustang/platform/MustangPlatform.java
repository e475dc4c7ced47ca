package gov.pelraro.mustang.platform;

import javax.sql.DataSource;

/**
 * The entry point into MUSTANG's platform capabilities.
 * Use this class to access communications and other platform services
 */
public class MustangPlatform {

    /**
     * Starts false and changes only through setActivated.
     */
    private boolean activated = false;


    /**
     * Constructs a new platform instance
     *
     * @param activationKey an encoded activation key; may be null
     */
    public MustangPlatform(String activationKey) {

    }

    /**
     * Constructs a new DataSource-aware MustangPlatform instance
     *
     * @param datasource the data source
     */
    public MustangPlatform(DataSource datasource) {

    }

    /**
     * Triggers the activation attempt
     *
     * @param activationKey the activation key
     *
     * @throws PlatformException if an error occurs during activation
     */
    public void activate(String activationKey) throws PlatformException {

    }

    public ClientNode getCommunications() {
        return null;
    }

    public Version getVersion() {
        return null;
    }

    public Identity getIdentity() {
        return null;
    }


    public boolean isActivated() {
        return activated;
    }

    /**
     * Package-private, so only classes in this package change the activation state.
     */
    void setActivated(boolean activated) {
        this.activated = activated;
    }
}
