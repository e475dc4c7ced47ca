/*
 * Holds proxy connection settings as plain strings plus an enabled flag, with the port kept as
 * text rather than a number. DISABLED is a shared instance built by the private constructor with
 * enabled false and every string null.
 */
package gov.pelraro.mustang.platform;

/**
 * 
 * Proxy represents the proxy settings
 *
 */
public class Proxy {

    /**
     * Its isNull() returns true, the same as for an instance made with the no-arg constructor.
     */
    public static final Proxy DISABLED = new Proxy( false );

    private boolean enabled;
    private String username;
    private String password;
    private String server;
    private String port;
    private String realm;

    public Proxy() {
    }

    private Proxy( boolean enabled ) {
        this.enabled = enabled;
    }

    public Proxy( boolean enabled, String username, String password, String server, String port, String realm ) {
        this.enabled = enabled;
        this.username = username;
        this.password = password;
        this.server = server;
        this.port = port;
        this.realm = realm;
    }

    /**
     * True only when the proxy is not enabled and all five string fields are null. Setting any one
     * field, even to an empty string, makes it false.
     */
    public boolean isNull() {
        return !enabled && username == null && password == null && server == null && port == null && realm == null;
    }

    public String getPort() {
        return port;
    }

    public void setPort( String port ) {
        this.port = port;
    }

    public String getServer() {
        return server;
    }

    public void setServer( String server ) {
        this.server = server;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled( boolean proxy ) {
        enabled = proxy;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword( String ppassword ) {
        password = ppassword;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername( String pusername ) {
        username = pusername;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm( String prealm ) {
        realm = prealm;
    }
}
