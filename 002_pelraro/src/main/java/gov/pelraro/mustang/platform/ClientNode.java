package gov.pelraro.mustang.platform;

import gov.pelraro.ebxml.EbxmlChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents a client that connects to a PHIN MS Receiver
 * 
 *         This object is instantiated and configured first.
 * 
 *         At-least one and optionally both Viewer and EBXML Receiver are
 *         mandatory for successful operation via the CNBuilder
 * 
 *         The ClientNode has a package-private constructor
 * 
 *         The CNBuilder returns the object
 */
public class ClientNode {

	protected static Log log = LogFactory.getLog(ClientNode.class);
	
	/**
	 * Handles messages, proxy, and certificate
	 */
	ClientAgent clientAgent = new ClientAgent();
	
	/**
	 * Handles periodic heartbeats
	 */
	AppUpdate appUpdate = new AppUpdate();
	/**
	 * Receives its agent, oid, file adapter and properties in CNBuilder.build.
	 */
	PlatformHeartbeat heartbeat = new PlatformHeartbeat(null);
	
	//Variables set from Builder
	IProperties properties;
	EbxmlService ebxmlService;
	MustangService mustangService;

	/**
	 * Whether both viewer and ebxml receiver are tested on certificate
	 * replacement
	 */
	boolean allServices;
	
	/**
	 * Only CNBuilder.build wires the agent, services and heartbeat; a bare instance has none of
	 * them set.
	 */
	ClientNode() {
		
	}
	
	/*************************
	 * Message Sending Methods
	 ************************/
	
	/**
	 * Sends the data through the ebxml channel under a newly created
	 * message id
	 * 
	 * @param data
	 * @return the message id
	 */
	public String send(byte[] data) {
		// Fails before any message id is created when the identity has no organization id.
		assertHasOrgId ();
		String messageId = clientAgent.createMessageId();
		// Assumes the context returns an EbxmlChannel for the ebXML service.
		EbxmlChannel ec = (EbxmlChannel)clientAgent.getChannel(ebxmlService);
		ec.send(messageId, data) ;
		return messageId;
	}

	/**
	 * Not supported; always throws UnsupportedOperationException
	 * 
	 * @return
	 */
	public String heartbeat() {
		throw new UnsupportedOperationException("This method is not supported in release 0.8.0");
	}
	
	/**
	 * ******************* Getters and Setters ******************
	 */
	/**
	 * 
	 * @return
	 */
	public Identity getIdentity() {
		return clientAgent == null ? null : clientAgent.getIdentity() ;
	}

	/**
	 * Not implemented; always throws UnsupportedOperationException
	 * 
	 * @param identity
	 */
	public void setIdentity(Identity identity)
			throws UnsupportedOperationException {
		throw new UnsupportedOperationException("This method has not been implemented");
	}

	/**
	 * Not implemented; always throws RuntimeException
	 * 
	 * @return
	 */
	public Proxy getProxy() {
		throw new RuntimeException("This method has not been implemented");
	}

	/**
	 * Not supported; always throws UnsupportedOperationException
	 * 
	 * @param proxy
	 */
	public void setProxy(Proxy proxy) throws RuntimeException {
		throw new UnsupportedOperationException("This method is not supported in release 0.8.0");
	}

	/**
	 * Not supported; always throws UnsupportedOperationException
	 */
	public void start() {
		throw new UnsupportedOperationException("This method is not supported in release 0.8.0");
	}
	
	/**
	 * Sets the credentials. Configures but does not restart the transport
	 * 
	 * @param credentials
	 * @throws RuntimeException
	 */
	public void setCredentials(SDNCredentials credentials)
			throws RuntimeException {
		saveCredentials(credentials);
	}

	/**
	 * Validates, tests and saves the credentials
	 * 
	 * @param credentials
	 */
	private void saveCredentials(SDNCredentials credentials) {
		// Both a null and a zero-length keystore are rejected before any validation.
		byte[] data = credentials.getKeyStore();
		if (data == null) {
			throw new RuntimeException(
					"No new certificate data specified");
		} else if (data.length == 0) {
			throw new RuntimeException(
					"Certificate data is empty");
		}
		// The order matters. The certificate is checked locally, then tested on live channels,
		// which restores the old certificate and throws on failure. It is saved only after both
		// pass.
		clientAgent.validateCertificate2(credentials);
		
		//Test the certificate against official channels
		new ClientChannelTester(this).testCertificate2(credentials, allServices);
		
		clientAgent.saveCertificate(credentials);
	}
	
	/**
	 * Validates, tests and saves the proxy
	 * 
	 * @param proxy
	 */
	private void saveProxy(Proxy proxy) {
		if (proxy == null) {
			throw new RuntimeException("No proxy specified");
		}
		// A disabled proxy passes validation and is then saved without a network test.
		clientAgent.validateProxy(proxy);
		
		//Test proxy by logging in
		clientAgent.testAndSaveProxy(proxy);
	}

	/**
	 * Not implemented; always throws RuntimeException
	 * 
	 * @return
	 */
	public SDNCredentials getCredentials()
			throws RuntimeException {
		throw new RuntimeException("This method has not been implemented");
	}

	// Test that an organization Id was assigned
	private void assertHasOrgId() {
		Identity i = getIdentity() ;
		if (i == null || i.getOrganizationId() == null) {
			throw new RuntimeException("Organization Id has not been set");
		}
	}
	
	// Test that organization id and viewer network id were assigned
	private void assertHasOrgIdAndViewerId() {
		// Guarantees the identity is non-null before the viewer id check.
		assertHasOrgId() ;
		Identity i = getIdentity() ;
		if (i.getViewerNetworkId() == null) {
			throw new RuntimeException("Viewer Network Id has not been set");
		}
	}
}
