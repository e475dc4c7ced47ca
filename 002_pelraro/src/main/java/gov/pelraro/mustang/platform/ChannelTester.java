package gov.pelraro.mustang.platform;

import gov.pelraro.ebxml.ClientContext;
import gov.pelraro.ebxml.EbxmlChannel;
import gov.pelraro.ebxml.MustangChannel;
import gov.pelraro.mustang.util.ValidationErrors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tests the viewer and ebXML receiver channels of a client
 *
 */
public class ChannelTester {
	protected static Log log = LogFactory.getLog(ChannelTester.class);
	private static final String NOT_ANSWERED = "the ping was not answered";

	protected ClientAgent pcom;
	protected ClientContext context;
	protected EbxmlService ebxmlService;
	protected MustangService mustangService;
	
	/**
	 * Assumes the context returns a MustangChannel for the viewer service.
	 */
	private void testObjectChannel() throws Exception {
		MustangChannel ch = (MustangChannel) context.getChannel(mustangService);
		ch.login(true);
	}
	
	private boolean testEbxmlChannel() throws Exception {
		EbxmlChannel ch = (EbxmlChannel) context.getChannel(ebxmlService);
		return ch.ping();
	}

	/*
	 * Tests the viewer channel (login) with the existing certificate
	 */
	public ValidationErrors test() {
		// A login failure is recorded rather than thrown. An empty result means the login
		// succeeded.
		ValidationErrors errors = new ValidationErrors();
		try {
			testObjectChannel();
		} catch (Exception e) {
			errors.addError(e.getMessage());
		}
		return errors;
	}

	// HACK Test with our connection. Ignore results other than proof of
	// connection
	public void test3() {
		// Nothing is tested until the context has a viewer network id, and failures are only
		// logged.
		if (pcom.isConfigured()) {
			// If the test fails, it's probably because of the system date
			try {
				testObjectChannel();
			} catch (Exception e) {
				log.error("Could not test channel", e);
			}
		}
	}

	/**
	 * A viewer login failure restores the original certificate. An ebXML ping that fails or is not
	 * answered only adds a message and keeps the new certificate.
	 */
	public ValidationErrors testCertificate(SDNCredentials cert) {
		ValidationErrors errors = new ValidationErrors();
		// Save the current Certificate in case of errors or user cancel
		SDNCredentials originalCertificate = context
				.getCredentials();

		try {
			// Set the cert, then test the viewer (login) and the SW Receiver
			// (ping)
			context.setCertificate(cert);

			// The transport is re-initialized after each certificate change and before each
			// channel test.
			initTransport();
			testObjectChannel();
			try {
				initTransport();
				if (!testEbxmlChannel()) {
					throw new Exception(NOT_ANSWERED);
				}
			} catch (Exception e) {
				errors.addMessage("Could not reach PHINms Receiver: "
						+ e.getMessage());
			}
		} catch (Exception e) {
			// If for some reason the new certificate was found invalid or not
			// uploaded, then replace
			// the original one, that we know is good.
			errors.addError(e.getMessage());
			try {
				context.setCertificate(originalCertificate);

				initTransport();
				testObjectChannel();
			} catch (Exception e1) {
				// they should be in the same state they originally were in
			}
		}
		return errors;
	}
	
	/**
	 * Strict variant: any failure restores the original certificate and throws. The viewer is
	 * tested only when allServices is set, but the ebXML ping always runs.
	 */
	public void testCertificate2(SDNCredentials cert, boolean allServices) {
		// Save the current Certificate in case of errors or user cancel
		SDNCredentials originalCertificate = context
				.getCredentials();

		try {
			// Set the cert, then test the viewer (login) and the SW Receiver
			// (ping)
			context.setCertificate(cert);

			if(allServices) {
				initTransport();
				testObjectChannel();
			}

			try {
				initTransport();
				if (!testEbxmlChannel()) {
					throw new Exception(NOT_ANSWERED);
				}
			} catch (Exception e) {
				throw new RuntimeException("Could not reach PHINms Receiver: " + e.getMessage());
			}
		} catch (Exception e) {
			// Restore the original certificate
			try {
				context.setCertificate(originalCertificate);

				initTransport();
				if(allServices) {
					testObjectChannel();
				}
			} catch (Exception e1) {
				// they should be in the same state they originally were in
			}
			// The wrapped exception keeps the underlying failure as its cause.
			throw new RuntimeException(e);
		}
	}

	public void initTransport() {
		pcom.initTransport() ;
	}
}
