package gov.pelraro.ebxml;

import gov.pelraro.mustang.platform.ClientAgent;
import gov.pelraro.mustang.platform.Identity;
import gov.pelraro.mustang.platform.Proxy;
import gov.pelraro.mustang.platform.SDNCredentials;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.params.HttpParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.util.ParameterParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides a context in which client applications configure their connections to services.
 *
 */
public class ClientContext {

	protected static Log log = LogFactory.getLog(ClientContext.class);

	/**
	 * Amount of time, in seconds, to wait for the server to send data after
	 * a connection has been established.
	 */
	private static final int timeoutSeconds = 15;

	private static String REASON_CERTIFICATE_NOT_PRESENT = "Certificate required but not present";

	private String notReadyReason;

	private TransportConnectionManager connectionManager = new TransportConnectionManager();

	private TestChannel testChannel = new TestChannel();

	private HashMap<String,Service> services = new HashMap<String,Service>();

	private ClientAgent agent;

	/**
	 * Proxy configuration used for outgoing connections.
	 *
	 * @see #setProxy(Proxy)
	 */

    Proxy proxy = new Proxy();

	SDNCredentials certificate = new SDNCredentials();

	private String activationKey;

	/** The browser emulation string used while communicating with the sdn */
	private String userAgent;

	/**
	 * Creates a new context for use by a client application. Initially,
	 * the context uses an empty {@link #setProxy(Proxy) proxy configuration}
	 * and empty {@link #setCertificate(SDNCredentials) credentials}, and must be {@link #init()}.
   * 
   * @param agent client application
	 */
	public ClientContext(ClientAgent agent) {
		this.agent = agent;
	}

	/**
	 * Sets the user agent string used by the client application.
	 *
	 * @param ua user agent string for the client application
	 */
	public void initChannel(String ua) {
		this.userAgent = ua;
	}

	/**
	 * Adds a Service to this context.
	 * @param service Service to add to this context
	 */
	public void addService(Service service) {
		// Services are keyed by name. A second service with the same name is ignored and does not
		// get this context; null is ignored too.
		if (service != null && !services.containsKey(service.getName())) {
			services.put(service.getName(), service);
			service.setContext(this);
		}
	}



	/**
	 * Retrieves the Channel of the registered Service with the same name
	 * as the supplied Service.
	 * @param s Service
	 * @return Channel for Service, or null if no service can be found
	 */
	public Channel getChannel(Service s) {
		if (s == null) {
			return null;
		}
		// The lookup is by name, so the result is the channel of the registered service, which may
		// not be the object passed in.
		Service service = services.get(s.getName());
		if (service == null) {
			return null;
		}
		return service.getChannel();
	}


   
	public MustangChannel getFederatingHomeChannel() {
		for (Service service : services.values()) {
			if ("mustang".equals(service.getName())) {
				// The cast fails with ClassCastException if the "mustang" service's channel is not
				// a MustangChannel.
				return (MustangChannel) service.getChannel();
			}
		}
		return null;
	}



	/**
	 * @return EBXML ID for this channel
	 */
	public String getEbxmlId() {
		Identity i = agent.getIdentity();

		return i == null ? null : i.getOrganizationId();
	}

    /**
     * @return proxy configuration
     */

    public Proxy getProxy() {
        return proxy;
    }

    /**
     * @param proxy Proxy to set
     */

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

	/**
	 * @return Viewer Network ID assigned to this instance
	 */
	public String getViewerNetworkId() {
		Identity i = agent.getIdentity();

		return i == null? null : i.getViewerNetworkId();
	}


	/**
	 * Returns the user agent string used to identify client
	 * requests.
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Sets the user agent string for communications.
	 *
	 * @param userAgent string identifying the requestor
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * @return credentials used to authenticate to SDN
	 */
	public SDNCredentials getCredentials() {
		return certificate;
	}

	/**
	 * @param certificate credentials used to authenticate to SDN
	 */
	public void setCertificate(SDNCredentials certificate) {
		this.certificate = certificate;
	}

	/**
	 * @return Activation key used to activate this client with the SDN, or null
	 * if none is set.
	 */
	public String getActivationKey() {
		return this.activationKey;
	}

	public String getInstallId() {
		Identity i = agent.getIdentity();

		return i == null ? null : i.getInstanceId();
	}

	/**
	 * Initializes the HTTP clients of all services and the proxy configuration. Must be called
	 * after properties have been set on the context.
	 */
	public void init() {

		if (certificate.getKeyStore() != null && certificate.getCertPassword() != null) {
			byte[] trustStore = ResourceLocator.getAsByteArray("cacerts");
			ProtocolSocketFactory psf =
			
			new AuthSSLProtocolSocketFactory(certificate.getKeyStore(),
			                                 certificate.getCertPassword(),
			                                 trustStore, "changeit");
			Protocol authhttps = new Protocol("https", psf, 443);
			// Registration is static, so every HttpClient in the JVM that uses https then presents
			// this client certificate on port 443, not just the registered services.
			Protocol.registerProtocol("https", authhttps);
		}
		for(Service service : services.values()) {
			HttpClient client = service.getChannel().client;
			// Clearing drops cookies and credentials from an earlier session. It runs before
			// configProxy(), so proxy credentials set there are not wiped here.
			client.getState().clear();
			// The socket timeout is in milliseconds: 15 seconds gives 15000.
			client.getParams().setParameter("http.socket.timeout", new Integer(timeoutSeconds*1000));
			// Sends all cookies in one Cookie header rather than one header per cookie.
			client.getParams().setParameter("http.protocol.single-cookie-header", Boolean.TRUE);
		}

		configProxy();
	}

	/**
	 * Configures the test channel's HTTP client according to the current proxy
	 * configuration of this context (as set by {@link #setProxy(Proxy)}).
	 */
	private void configProxy() {
		configProxy(proxy);
    }

	/**
	 * Configures this channel's HTTP client according to the values in a supplied proxy.
	 */
    public void configProxy(Proxy proxy) {
    	HttpClient client = testChannel.client;
    	boolean couldNotConvertPort = false;
    	String server = proxy.getServer();
    	int port = -1;
		try {
			// A null or non-numeric port throws NumberFormatException. That leaves the proxy
			// disabled below instead of failing.
			port = Integer.parseInt(proxy.getPort());
		} catch (NumberFormatException nfe) {
			couldNotConvertPort = true;
		}

		HostConfiguration hc = client.getHostConfiguration();

		if (proxy.isEnabled() && server != null && !couldNotConvertPort) {
	        //get proxy info
	        String user = proxy.getUsername() == null ? "" : proxy.getUsername();
	        String password = proxy.getPassword() == null ? "" : proxy.getPassword();
	        String realm = proxy.getRealm();
	        // A null or empty realm becomes ANY_REALM, so the credentials answer a challenge from
	        // whatever realm the proxy names.
	        realm = (null != realm && !realm.equals("")) ?realm :AuthScope.ANY_REALM;
	        // send to client for processing
	        HttpState hs = client.getState();
	        hs.setProxyCredentials(new AuthScope(server, port, realm), new UsernamePasswordCredentials(user, password));
	        hc.setProxy(server, port);
	    	client.setHostConfiguration(hc);
	    	log.debug("Configured proxy with server: '" + server + "', port: '" + port + "', realm: '" + realm + "', user: '" + user + "', pass: xxxxx");
		} else {
			// Clears any proxy left from an earlier call, so a disabled or invalid proxy does not
			// keep routing through the old one.
			hc.setProxyHost(null);
			// Only an enabled proxy with a bad port is logged as an error. A disabled one is
			// ignored silently.
			if(proxy.isEnabled() && couldNotConvertPort)
				log.error("Could not convert port '" + proxy.getPort() + "' to integer");
			if (proxy.isNull()) {
				log.debug("Using default configuration: communications without the use of a proxy");
			} else {
				log.debug("Node configured to not use proxy");
			}
		}
	}

    /**
     * Tests the state of a proxy provider.
     * &nbsp;Gives better diagnostics than a simple on/off result.
     *
     * @param proxy Proxy provider to test
     * @throws IOException if the proxy test fails.
     */
    public void testProxy(Proxy proxy) throws IOException {
    	HttpClient client = testChannel.client;
		try {
			log.debug("Testing proxy: starting.");

			configProxy(proxy);
			GetMethod get = new GetMethod("https://sdn.example");
			// Redirects are not followed, so a 302 is seen here and counts as reaching the server.
			get.setFollowRedirects(false);
			int status = client.executeMethod(get);
			log.debug("Testing proxy: status code: " + status);
			// 407 is the proxy's own authentication challenge. Any status other than 200 or 302 is
			// reported with its code.
			if (status == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
				throw new IOException("Authentication failed for proxy server. Check username, password (and possibly realm) settings.");
			} else if ((status != HttpStatus.SC_MOVED_TEMPORARILY) && (status != HttpStatus.SC_OK)){
				throw new IOException("Unexpected response from proxy server [status=" + status + "].");
			}
		} catch (ConnectException ce) {
			// Only connect failures are reworded; other IOExceptions from the request propagate
			// unchanged.
			throw new IOException("Could not connect to proxy server. Check the server and port settings.");
		} finally {
			// Always restores the context's own proxy, so the proxy under test never stays
			// configured, even after a failure.
			configProxy();
		}
    }
	/**
	 * Convenience method to set the retry properties on the method and execute it.
	 * @param method Method to execute
	 * @param retries Number of retries to attempt; if this number is 0 or less, the method
	 * will be executed without retries. If greater than 0, the method will be executed
	 * with an idempotent retry handler.
	 */
	void execute(HttpMethod method, int retries, HttpClient client) throws Exception {
		// The retry handler must be on the method before it executes.
		setRetries(method, retries);
        // Set the User-Agent header
        method.getParams().setParameter(HttpMethodParams.USER_AGENT,
                                            getUserAgent() + " Mustang/1.2");
		client.executeMethod(method);
	}

	/**
	 * Sets the retry handler on the method with the supplied number of retries, and with
	 * retrying on idempotent methods enabled if retries is greater than 0.
	 */
	private void setRetries(HttpMethod method, int retries) {
		HttpParams params = method.getParams();
		if (params == null) {
			params = new HttpMethodParams();
			method.setParams((HttpMethodParams) params);
		}
		// Negative counts are clamped, so 0 or less means a single attempt.
		if (retries < 0) {
			retries = 0;
		}
		// When retries is above 0, a request that was already fully sent may also be retried. For
		// example, 5 allows up to 5 retries after the first attempt.
		DefaultHttpMethodRetryHandler handler = new DefaultHttpMethodRetryHandler(retries, retries > 0);
		params.setParameter(HttpMethodParams.RETRY_HANDLER, handler);
	}

	/**
	 * Performs any necessary authentication required to communicate securely with the given channel.
	 *
	 * @param channel channel to authenticate against
	 * @param alternatePath alternate path to try to authenticate
	 * @param forceLogin whether to force a login (i.e., even if authentication isn't strictly required)
	 * @throws TransportException if the client is not currently authenticated to the SDN
	 */
	void login(Channel channel, String alternatePath, boolean forceLogin, HttpClient client)
	throws TransportException {
		Service host = channel.getService();
		String origPath = (alternatePath == null) ? host.getUrl() : alternatePath;

		// Without forceLogin, nothing is sent unless the channel demands certificate
		// authentication.
		if (!forceLogin && !channel.isCertAuthRequired()) {
			// We're not sure we need to log in at all, and the caller didn't ask
			return;
		}

		// Checked before any network call; notReadyReason is set by ready() and becomes the
		// exception message.
		if (!ready(channel)) {
			throw new TransportException(notReadyReason);
		}

	    GetMethod get = null;
	    try {
	    	get = new GetMethod(origPath);
	    	// The redirect must stay unfollowed so its Location header can be handed to
	    	// loginNetegrity.
	    	get.setFollowRedirects(false);
	    	execute(get, 5, client);
		} catch (Exception e) {
			if (channel.isCertAuthRequired()) {
				log.error("CHECKING ACCESS: Failed to authenticate (via certificates) to SDN: " + e);
			} else {
				log.error("CHECKING ACCESS: Failed to login: " + e);
			}
			throw new TransportException("Could not reach server", e);
		} finally {
			if (get != null) {
				get.releaseConnection();
			}
		}
		// The status code is read after releaseConnection(); it stays on the method object. 200
		// and 202 mean a session already exists. Anything else must be a 302 with a Location, or
		// loginNetegrity throws.
		switch (get.getStatusCode()) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_ACCEPTED:
			// Successful response.
			log.info("CHECKING ACCESS: already logged in");
			break;
		default:
			loginNetegrity(channel, get.getResponseHeader("Location"), get.getStatusCode(), client);
		}
	}

	/**
	 * Performs the necessary login actions using Netegrity to authenticate a user.
	 * @param channel Channel
	 * @param rd Locator header (if one exists)
	 * @param status Status code returned
	 * @throws TransportException If any errors
	 */
	private void loginNetegrity(Channel channel, Header rd, int status, HttpClient client) throws TransportException {
		Service host = channel.getService();
        String redirect = null;
        if (status != HttpStatus.SC_MOVED_TEMPORARILY || rd == null || rd.getValue() == null) {
        	log.error("CHECKING ACCESS: Unexpected response from authentication server: " + status);
			throw new TransportException("Unexpected response from authentication server");
        }
        redirect = rd.getValue();
        // grab the base netegrity login path from the redirect, if it exists
        String netegrityLoginBasePath = "";
		// Everything before "login.asp" is kept. For example, a/b/login.asp?q gives a/b/. If
		// "login.asp" is absent the base stays empty, and an empty base is contained in every
		// Location, so any later 302 counts as a failed challenge.
		if (redirect != null && redirect.indexOf("login.asp") > -1) {
			netegrityLoginBasePath = redirect.substring(0, redirect.indexOf("login.asp"));
		}
		log.info("AUTHENTICATING IN AT: " + redirect);
		GetMethod get = new GetMethod(redirect);
		try {
			execute(get, 10, client);
		} catch (Exception e) {
			log.error("AUTHENTICATING: Failed to authenticate to SDN (unknown reason): " + e);
			throw new TransportException("Failed to authenticate", e);
		} finally {
			if (get != null) {
				get.releaseConnection();
			}
		}
		// A 403 means the client certificate was not found
		if (get.getStatusCode() == HttpStatus.SC_FORBIDDEN) {
			log.error("AUTHENTICATING: Failed to authenticate to SDN: Client certificate not found");
			throw new TransportException("Client certificate not found");
		}

		// Since we got this far, let's see if we can find the user_key cookie
		String userKey = null;
		Cookie[] cookies = client.getState().getCookies();
		// Cookie names are compared case-insensitively, and the first user_key found wins.
		for (int j = 0 ; j < cookies.length ; j++) {
			if ("user_key".equalsIgnoreCase(cookies[j].getName())) {
				userKey = cookies[j].getValue();
				break;
			}
		}

		if (userKey == null)  {
			log.error("AUTHENTICATING: Failed to authenticate to SDN: not a recognized SDN user");
			throw new TransportException("Certificate not recognized by SDN");
		}
		log.info("AUTHENTICATED for user: " + userKey);
		// we made it!  we have the user key, now authenticates
		String destinationTarget = null;
		String loginUrl = host.getLoginUrl();

		// Single-factor hosts are rejected before any password is posted.
		if (host.isAuthTypeNetegritySingleFactor()) {
			log.error("LOGGED IN: Failed login: single factor not currently supported");
			throw new TransportException("Single-factor authentication not currently supported");
		}
		//we need the challenge phrase

		log.info("LOGGING IN");
		PostMethod post = new PostMethod(loginUrl);

		post.addParameter("SMENC", "ISO-8859-1");
		post.addParameter("SMLOCALE", "US-EN");
		post.addParameter("USER", userKey);

		String passwd = certificate.getSdnPassword();

		post.addParameter("PASSWORD", passwd);

		//parse query parameters and set them as post parameters

		List<NameValuePair> list = new ParameterParser().parse(get.getQueryString(), '&');
		// Copies the redirect URL's query parameters into the POST. A parameter with no value is
		// still sent, with an empty value.
		for (NameValuePair nvp : list) {
			if (nvp.getValue() == null) {
				nvp.setValue("");
			}
			post.addParameter(nvp);
		}
		try {
			execute(post, 15, client);

		} catch (Exception e) {
			log.error("LOGGING IN: Failed login for user '" + userKey + "'" + e);
			throw new TransportException("Login failed", e);
		} finally {
			post.releaseConnection();
		}
		// The lockout check runs before the challenge check, both on the POST and again on the
		// destination response: a lockout is also a 302 back to the login path, and would
		// otherwise be reported as a wrong challenge phrase.
		assertNetegrityNotLockedOut(post, userKey);
		assertNetegrityValidChallengePhraseAndActivity(channel, post, netegrityLoginBasePath, userKey);
		// follow the login redirect to the destination target
		rd = post.getResponseHeader("Location");
        // A successful POST must redirect; any other status, or a missing Location, is a failed
        // login.
        if (post.getStatusCode() != HttpStatus.SC_MOVED_TEMPORARILY || rd == null || rd.getValue() == null) {
        	log.error("LOGGING IN: Failed login for user '" + userKey + "'");
			throw new TransportException("Login failed");
        }
        destinationTarget = rd.getValue();
		get = new GetMethod(destinationTarget);
        try {
        	get.setFollowRedirects(false);
			execute(get, 5, client);
		} catch (Exception e) {
			log.error("LOGIN FAILURE: Not authorized for activity" + e);
			// A failure to reach the destination is reported as an unauthorized activity rather
			// than a generic transport error.
			throw new UnauthorizedActivityException(e);
		} finally {
			if (get != null) {
				get.releaseConnection();
			}
		}
		assertNetegrityNotLockedOut(get, userKey);
		assertNetegrityValidChallengePhraseAndActivity(channel, get, netegrityLoginBasePath, userKey);
    	log.info("LOGGED IN");
	}

	private void assertNetegrityValidChallengePhraseAndActivity(Channel channel, HttpMethod method, String loginPath, String userKey)
	  throws TransportException {
		Header rd = method.getResponseHeader("Location");
		String location = rd == null ? "" : rd.getValue() == null ? "" : rd.getValue();

		// Only a 302 whose Location contains the login base path counts as failure. If the
		// response also sets an SMSESSION or SMIDENTITY cookie, it is reported as the activity
		// being unavailable; otherwise it is reported as a wrong challenge phrase.
		if (method.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY && location.contains(loginPath)) {
			// user failed challenge
			boolean resetSession = false;
			for (Header h : method.getResponseHeaders("Set-Cookie")) {
				String value = h.getValue();
				if (value != null && (value.startsWith("SMSESSION") || value.startsWith("SMIDENTITY"))) {
					resetSession = true;
					break;
				}
			}

			if (resetSession) {
				log.error("LOGGING IN: Failed login for user '" + userKey + "': activity not available");
				throw new TransportException("Not authorized for '" + channel.getSdnActivity() + "' SDN Activity");
			}

			log.error("LOGGING IN: Failed login for user '" + userKey + "': invalid password (challenge phrase)");
			throw new TransportException("Incorrect challenge phrase");
		}
	}

	private void assertNetegrityNotLockedOut(HttpMethod method, String userKey) throws TransportException {
		Header rd = method.getResponseHeader("Location");
		String location = rd == null ? "" : rd.getValue() == null ? "" : rd.getValue();

		// A redirect carrying SMAUTHREASON=24 is treated as a certificate lockout.
		if (method.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY && location.contains("SMAUTHREASON=24")) {
			log.error("LOGGING IN: Failed login for user '" + userKey + "': certificate has been locked due to excessive login attempts");
			throw new TransportException("Access to SDN is currently locked because of too many failed login attempts. Please try again in 1 hour.");
		}
	}





	/**
	 * Checks to make sure that necessary items are in set for cert auth
	 * @return TRUE if ready to make a call to cert auth URLs, FALSE otherwise.
	 */
	boolean ready(Channel channel) {
		SDNCredentials certificate = getCredentials();
		// Only services with this auth type need a keystore. A null or zero-length keystore makes
		// login() throw with REASON_CERTIFICATE_NOT_PRESENT.
		if (channel.getService().isAuthTypeNetegrity()) {
			byte cert[] = certificate.getKeyStore();
			if (cert == null || cert.length == 0) {
				notReadyReason = REASON_CERTIFICATE_NOT_PRESENT;
				return false;
			}
		}
		// Resets the reason so a later success does not keep reporting an earlier failure.
		notReadyReason = null;
		return true;
	}

	void resetConnectionManager() {
		// Failures while closing are logged and swallowed, so a reset never throws.
		try {
			connectionManager.closeConnection();
		} catch (Exception e) {
			log.error("Could not reset connection", e);
		}
	}

	static TransportException wrapException(String m, Exception e) {
		// An existing TransportException is returned unchanged and m is ignored. With a null m,
		// only the cause is wrapped.
		if (e instanceof TransportException) {
			return (TransportException) e;
		} else if (m == null) {
			return new TransportException(e);
		}
		return new TransportException(m, e);
	}

	/** An HTTP connection manager used for transport communications */
	public static class TransportConnectionManager extends SimpleHttpConnectionManager {
		/**
		 * Closes any open connections held by the connection manager.
		 */
		public void closeConnection() {
			// httpConnection is the single connection held by SimpleHttpConnectionManager; it is
			// null until one has been opened.
			if (httpConnection != null) {
				httpConnection.close();
			}
		}
	}

	/**
	 * A fake sub-channel used to handle proxy and some other configuration.
	 */
	public static class TestChannel extends Channel {
	}
}
