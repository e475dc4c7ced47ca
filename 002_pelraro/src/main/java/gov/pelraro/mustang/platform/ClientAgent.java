package gov.pelraro.mustang.platform;

import gov.pelraro.ebxml.Channel;
import gov.pelraro.ebxml.ClientContext;
import gov.pelraro.ebxml.MustangChannel;
import gov.pelraro.ebxml.Service;
import gov.pelraro.ebxml.configuration.Activation;
import gov.pelraro.mustang.util.ValidationErrors;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class that operates on client-side CPM Object
 *
 */
public class ClientAgent {

	protected static Log log = LogFactory.getLog(ClientAgent.class);

	public static final String PROP_INSTALL_ACTIVATION = "install.activation.key" ;
	public static final String PROP_INSTALL_ID = "install.id" ;
	public static final String PROP_INSTALL_OID = "install.facility.id" ;
	public static final String PROP_INSTALL_IDENTITY = "install.facility.recipientUid" ;
	
	//Name of the property where default route from viewer is stored
	static final String PROP_DEFAULT_ROUTE = "comm.default.recipient";

	// Names for properties used to persist Cert Password and File
	public static final String PROP_CERT_FILE = "comm.cert.file" ;
	public static final String PROP_CERT_PASS = "comm.cert.password" ;
	public static final String PROP_CERT_CHALLENGE = "comm.cert.sdnPassword" ;

	// Proxy properties
	private static final String PROP_PROXY_ENABLED = "comm.proxy.enabled" ;
	private static final String PROP_PROXY_SERVER = "comm.proxy.server" ;
	private static final String PROP_PROXY_PORT = "comm.proxy.port" ;
	public static final String PROP_PROXY_USERNAME = "comm.proxy.username" ;
	public static final String PROP_PROXY_PASSWORD = "comm.proxy.password" ;
	public static final String PROP_PROXY_REALM = "comm.proxy.realm" ;

	private IProperties properties;
	ClientContext context = new ClientContext(this);

	private String clientNameVersion;
	
	private Identity identity;

	/**
	 * properties must be assigned first because loadProxy and loadCertificate read from it. The
	 * channel is initialized last with the client name and version.
	 */
	Identity init(Properties specified, IProperties persisted, String clientVersion, boolean allServices) throws RuntimeException {
		properties = persisted;
		
		clientNameVersion = clientVersion;
		loadProxy();
		loadCertificate();
		
		String activationKey = specified.getProperty (CNBuilder.NODE_ACTIVATION);
		String organizationId = specified.getProperty (CNBuilder.NODE_OID);
		// May return null, which the caller treats as a build failure.
		this.identity = Identity.load (persisted, activationKey, organizationId, null, allServices);
		
		context.initChannel (clientNameVersion);
		return this.identity;
	}
	
	public SDNCredentials getCertificate() {
		return context.getCredentials() ;
	}
	
	public Activation getActivation() {
		return identity == null ? null : identity.getActivation() ;
	}
	
	/**
	 * A null proxy or null port counts as valid. "8080" passes, while "0", "-1", "abc" and " 80"
	 * fail, because parseInt does not trim.
	 */
	private boolean validatePort(Proxy proxy) {
		if (proxy != null && proxy.getPort() != null) {
			try {
				// check for valid digit
				int i = Integer.parseInt(proxy.getPort());
				return i > 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Validate the passed in values for proxy
	 * 
	 * @param proxy
	 * @return true if values for proxy passed validation require server and
	 *         port to be set, username and password optional
	 * @throws RuntimeException
	 *             otherwise
	 */
	public void validateProxy(Proxy proxy) throws RuntimeException {
		// A disabled proxy passes whatever its other fields hold. A null proxy is not handled
		// here.
		if (!proxy.isEnabled()) {
			return;
		}
		if (proxy.getServer() == null || proxy.getPort() == null) {
			throw new RuntimeException(
					"Proxy failed validation: Both server and port must be specified");
		}
		
		if(!validatePort(proxy)) {
			throw new RuntimeException(
					"Proxy failed validation: Port must be an integer greater than 0");
		}
	}

	public void testAndSaveProxy(Proxy proxy) {
		// Login Test will fail if there proxy values are not valid.
		// This allows the proxy password field to be optional if it was already
		// provided
		// by a previous save
		Proxy origProxy = context.getProxy();
		// Only null counts as missing, so an empty password replaces the saved one.
		if (proxy.getPassword() == null && origProxy.getPassword() != null) {
			proxy.setPassword(origProxy.getPassword());
		}

		// An enabled proxy is saved only after testProxy succeeds, and any failure becomes a
		// RuntimeException. When disabled, the incoming fields are dropped and the stored proxy is
		// saved with enabled set to false.
		if (proxy.isEnabled()) {
			try {
				// If the information is not enough to get us through the proxy,
				// we won't be able to save the proxy settings
				context.testProxy(proxy);
				saveProxy(proxy);
			} catch (IOException ioe) {
				throw new RuntimeException("Proxy settings not saved: "
						+ ioe.getMessage(), ioe);
			} catch (Exception e) {
				throw new RuntimeException(
						"Proxy settings not saved: Problem connecting to proxy server: "
								+ e.getMessage(), e);
			}
		} else {
			// setting the proxi disable, no proxy settings invalid
			origProxy.setEnabled(false);
			saveProxy(origProxy);
		}
	}

	// Load the properties into the PHINms data structure
	private void loadProxy() {
		Proxy proxy = context.getProxy();
		// Only the exact string "true" enables the proxy; a missing or differently cased value
		// disables it.
		proxy
				.setEnabled("true".equals(properties
						.getProperty(PROP_PROXY_ENABLED)));
		proxy.setServer(properties.getProperty(PROP_PROXY_SERVER));
		proxy.setPort(properties.getProperty(PROP_PROXY_PORT));
		proxy.setUsername(properties.getProperty(PROP_PROXY_USERNAME));
		// Passwords are stored encrypted and decrypted on load.
		proxy.setPassword(StringEncrypter
				.decryptForDatabase(properties.getProperty(PROP_PROXY_PASSWORD)));
		proxy.setRealm(properties.getProperty(PROP_PROXY_REALM));

		// If the port can't be cast to an integer, remove it from the
		// properties and from the proxy object.  Registration won't work if
		// the port is "bob" so we don't care what it is beyond that.
		String portOrig = proxy.getPort();
		String port = properties.getProperty(PROP_PROXY_PORT);
		if (!validatePort(proxy)) {
			log.error("Could not parse the value ("
					+ port + ") of property ("
					+ PROP_PROXY_PORT
					+ ").");
			log.error("Removing property");
			// Removing the stored port keeps the invalid value from being read on the next start.
			properties.removeProperty(PROP_PROXY_PORT);
			port = portOrig;
		}
		
		proxy.setPort(port);
		context.configProxy(proxy);
	}

	// Save the properties from the PHINmsProxy object
	// This enables the proxy if attributes are not null
	public void saveProxy(Proxy proxy) {
		context.setProxy(proxy);

		properties
				.setProperty(PROP_PROXY_ENABLED, proxy.isEnabled() ? "true"
						: "false");

		// Other fields are written only when enabled. Disabling keeps the previously stored
		// server, port and credentials.
		if (proxy.isEnabled()) {
			properties.setProperty(PROP_PROXY_SERVER, proxy.getServer());
			properties.setProperty(PROP_PROXY_PORT, proxy.getPort());
			properties.setProperty(PROP_PROXY_USERNAME, proxy.getUsername());
			properties.setProperty(PROP_PROXY_PASSWORD, StringEncrypter
					.encryptForDatabase(proxy.getPassword()));
			properties.setProperty(PROP_PROXY_REALM, proxy.getRealm());
		}

		context.configProxy(proxy);
	}

	// Load the certificate and challenge passwords
	// There should be both of them and the file
	private void loadCertificate() {
		// The passwords are stored encrypted. The keystore is stored in chunks and read back as
		// one byte array.
		SDNCredentials cred = context
				.getCredentials();
		cred.setSdnPassword(StringEncrypter.decryptForDatabase(properties
				.getProperty(PROP_CERT_CHALLENGE)));
		cred.setCertPassword(StringEncrypter.decryptForDatabase(properties
				.getProperty(PROP_CERT_PASS)));
		cred.setKeyStore(properties.getChunkedPropertyAsByteArray(PROP_CERT_FILE));
		try {
			// A failure is logged only when cred.isNull() reports true. Otherwise it is silent and
			// startup continues.
			cred.loadCertificate();
		} catch (Exception e) {
			// should fail if no props were found, which is perfectly OK
			if (cred.isNull()) {
				log.error("Could not load certificate: " + e.getMessage()) ;
			}
		}
	}

	/*
	 * Validates whether the certificate and passwords are valid to act as a
	 * certificate, and thus if it can be used by the Agent without fatal errors
	 * CertPath validation is not part of decoding at this level
	 */
	public ValidationErrors validateCertificate(SDNCredentials cert) {

		// Stops at the first problem. An empty result means the certificate opened with its
		// password and isValid returned true.
		ValidationErrors errors = new ValidationErrors();
		if (cert == null) {
			errors.addError("Certificate parameters required");
			return errors;
		}
		String certPassword = cert.getCertPassword();
		if (certPassword == null || "".equals(certPassword)) {
			errors.addError("Certificate password required");
			return errors;
		}
		try {
			cert.loadCertificate(cert.getKeyStore(),
					certPassword);
			if (cert.isValid()) {
				return errors;
			} else {
				errors.addError("Certificate is not valid for use");
				return errors;
			}
		} catch (Exception e) {
			// The error message should start with the envelope problem that was
			// encountered (e.g. decryptionKeyAlgorithm),
			// followed by the lower level exception thrown, if any
			errors.addError(e.getMessage());
			return errors;
		}
	}

	/**
	 * Throwing variant with checks in a fixed order: presence, password, opening the keystore,
	 * then isValid.
	 */
	public void validateCertificate2(SDNCredentials cert) {
		if (cert == null) {
			throw new RuntimeException("Certificate parameters required");
		}
		String certPassword = cert.getCertPassword();
		if (certPassword == null || "".equals(certPassword)) {
			throw new RuntimeException("Certificate password required");
		}
		try {
			cert.loadCertificate(cert.getKeyStore(),
					certPassword);
		} catch (Exception e) {
			throw new RuntimeException("Certificate cannot be openned: " + e.getMessage());
		}
		if(!cert.isValid()) {
			throw new RuntimeException("Certificate is invalid: outside of dates of valid use");
		}
	}

	protected void initCertificate(SDNCredentials certificate) {
		context.setCertificate(certificate);
	}

	/*
	 * Use the passwords included in the certificate. Only proceed if no errors
	 * occurred during upload. Pass the certificate on to the agent but don't
	 * try it yet.
	 */
	public void saveCertificate(SDNCredentials certificate) {
		// Stores the encrypted passwords and the keystore, then hands the certificate to the
		// context. The transport is not re-initialized here.
		properties.setProperty(PROP_CERT_CHALLENGE, StringEncrypter
				.encryptForDatabase(certificate.getSdnPassword()));
		properties.setProperty(PROP_CERT_PASS, StringEncrypter
				.encryptForDatabase(certificate.getCertPassword()));
		properties.setChunkedProperty(PROP_CERT_FILE, certificate.getKeyStore());
		initCertificate(certificate);
	}
	
	public void initTransport() {
		context.init();
	}

	/*
	 * This is used by clients to gain access to the network under if it has
	 * been assigned. If not configured it would be "" or null
	 */
	public boolean isConfigured() {
		// Only null counts as unconfigured here.
		return context.getViewerNetworkId() != null;
	}

	// For EbxmlChannel
	// A messageId corresponds to a given OID or to "NS" ("Not set") if no OID
	// was set
	public String createMessageId() {
		String id = context == null ? null : context.getViewerNetworkId() ;
		// Example: viewer network id "ABC" at 1700000000000 ms gives "ABC-1700000000000"; with no
		// id it gives "NS-1700000000000".
		return (id == null ? "NS" : id) + "-" + System.currentTimeMillis();
	}

	public void addService(Service service) {
		context.addService(service);
	}
	
	public Channel getChannel(Service s) {
		return context.getChannel(s);
	}

	public Proxy getProxy() {
		return context.getProxy();
	}

	public void testProxy(Proxy proxy) throws IOException {
		context.testProxy(proxy);
	}
	
	public IProperties getProperties() {
		return properties;
	}

	public void setProperties(IProperties properties) {
		this.properties = properties;
	}

	public void setClientNameVersion(String nameVersion) {
		this.clientNameVersion = nameVersion;
	}
	
	public MustangChannel getFederatingHomeChannel() {
		return context.getFederatingHomeChannel() ;
	}
	
	public Identity getIdentity() {
		return identity ;
	}
}
