/*
 * Starts one embedded Jetty server for the whole class, serving the web app from src/main/webapp
 * under /soap, with the javapki path property pointed at a temporary folder. Each test builds XKMS
 * request XML by string concatenation and sends it through post, which wraps it in a SOAP envelope
 * and hands back the first entry of the reply's Body. Register, Locate and Validate go over HTTP,
 * while revocation calls Revoke.main in the test's own JVM, and a later Validate is expected to
 * see its effect. All tests share the one server and PKI folder, so each uses its own key name to
 * keep bindings apart.
 */
package com.ibm.xml.xkms.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.dom.util.DOMUtil;
import com.ibm.xml.xkms.KeyBinding;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * The XKMS jobs as a client does them: SOAP requests POSTed to the service in Apache SOAP's
 * MessageRouterServlet, run from src/main/webapp (web.xml and the deployment descriptor), and
 * Revoke from its main.
 */
public class XkmsServiceTest {
	/**
	 * Default namespace plus the ds prefix, spliced into each request's opening tag: unprefixed
	 * children fall in the XKMS namespace, ds-prefixed ones in the XML signature namespace.
	 */
	private static final String XKMS = "xmlns=\"http://www.xkms.org/schema/xkms-2001-01-20\""
			+ " xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"";

	@ClassRule
	public static TemporaryFolder pki = new TemporaryFolder();

	/**
	 * Static and shared by every test; startService sets both this and url once.
	 */
	private static Server server;
	private static URL url;

	@BeforeClass
	public static void startService() throws Exception {
		// Set before server.start, so the property is already in place when the web app comes up.
		System.setProperty("com.ibm.xml.xkms.javapki.path", pki.getRoot().getPath());
		// Port 0 lets the OS pick a free port; the real port is read back once the server has
		// started.
		server = new Server(new InetSocketAddress("localhost", 0));
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/soap");
		// Parent-first loading makes the web app use the test class path's classes, the same ones
		// the test itself uses for KeyBinding and Helpers.
		webApp.setParentLoaderPriority(true);
		server.setHandler(webApp);
		server.start();
		// getLocalPort only reports the bound port after start; connector 0 is the one built from
		// the address above.
		url = new URL("http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort()
				+ "/soap/servlet/messagerouter");
	}

	@AfterClass
	public static void stopService() throws Exception {
		server.stop();
	}

	/** POSTs the request in a SOAP envelope and answers the first entry of the reply's Body. */
	private static Element post(String request) throws Exception {
		// A new connection per call, so the tests share no HTTP state.
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		// Turning on output makes HttpURLConnection send a POST once the output stream is taken.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// SOAP 1.1 wants a SOAPAction header; an empty quoted value names no action.
		connection.setRequestProperty("SOAPAction", "\"\"");
		OutputStream out = connection.getOutputStream();
		out.write(("<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>"
				+ request + "</env:Body></env:Envelope>").getBytes("UTF-8"));
		// The request must be fully written and closed before the reply is read.
		out.close();
		// getInputStream throws for a 4xx or 5xx status, so a reply sent with an error status
		// fails the test as an exception rather than a parsed element.
		Element envelope = DOMUtil.newDocumentBuilder().parse(connection.getInputStream()).getDocumentElement();
		// Takes the envelope's first child element as Body, so this relies on the reply carrying
		// no Header before it.
		return DOMUtil.getFirstChildElement(DOMUtil.getFirstChildElement(envelope));
	}

	private static String result(Element reply) {
		// The Result text is what tests compare, such as Success, NoMatch or Failure.
		return DOMUtil.getStringValue(DOMUtil.getFirstChildElementNamed(reply, "Result"));
	}

	private static String query(String keyName) {
		// The key name goes in unescaped, so it must not contain XML markup characters.
		return "<Query><ds:KeyInfo><ds:KeyName>" + keyName + "</ds:KeyName></ds:KeyInfo></Query>";
	}

	private static String status(String keyName) throws Exception {
		Element reply = post("<Validate " + XKMS + ">" + query(keyName) + "</Validate>");
		assertEquals("ValidateResult", reply.getLocalName());
		assertEquals("Success", result(reply));
		// The Validate answer's first child is parsed as a KeyBinding and its status string is
		// compared with KeyBinding.VALID or INVALID.
		return Helpers.parseKeyBinding(DOMUtil.getFirstChildElement(
				DOMUtil.getFirstChildElementNamed(reply, "Answer"))).getStatus();
	}

	/** Registers a key name for a new key pair, and reads the binding and private key back. */
	private static RegisterResult register(String keyName) throws Exception {
		// The prototype carries only a key name and pass phrase, no key value, and Respond asks
		// for the key name and the private key back.
		Element reply = post("<Register " + XKMS + "><Prototype><ds:KeyInfo><ds:KeyName>" + keyName
				+ "</ds:KeyName></ds:KeyInfo><PassPhrase>Open Sesame</PassPhrase></Prototype>"
				+ "<Respond><string>KeyName</string><string>Private</string></Respond></Register>");
		RegisterResult result = new RegisterResult();
		// The pass phrase is set on the result before fromDOM reads the reply.
		result.setPassPhrase("open sesame");
		result.fromDOM(reply);
		// fromDOM runs first, so a reply it cannot read fails as an exception before the Success
		// check.
		assertEquals("Success", result(reply));
		return result;
	}

	@Test
	public void registerAnswersTheBindingAndAPrivateKeyThatSigns() throws Exception {
		RegisterResult result = register("alice@example.com");
		assertEquals(1, result.getAnswers().size());
		KeyBinding binding = (KeyBinding)result.getAnswers().get(0);
		assertEquals("alice@example.com", binding.getKeyName());
		assertEquals(KeyBinding.VALID, binding.getStatus());

		// Signing with the returned private key and verifying with the binding's public key shows
		// the two halves belong to one pair.
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(result.getPrivateKey());
		signer.update("a message".getBytes("UTF-8"));
		byte[] signature = signer.sign();
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(binding.getKeyValue());
		verifier.update("a message".getBytes("UTF-8"));
		assertTrue(verifier.verify(signature));
	}

	@Test
	public void locateFindsTheKeyRegisteredForAKeyName() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Here the client makes the key pair and sends only the public half.
		generator.initialize(1024);
		RSAPublicKey key = (RSAPublicKey)generator.generateKeyPair().getPublic();
		Base64.Encoder base64 = Base64.getEncoder();
		Element reply = post("<Register " + XKMS + "><Prototype><ds:KeyInfo><ds:KeyName>bob@example.com"
				+ "</ds:KeyName><ds:KeyValue><ds:RSAKeyValue><ds:Modulus>"
				+ base64.encodeToString(key.getModulus().toByteArray()) + "</ds:Modulus><ds:Exponent>"
				+ base64.encodeToString(key.getPublicExponent().toByteArray()) + "</ds:Exponent>"
				+ "</ds:RSAKeyValue></ds:KeyValue></ds:KeyInfo></Prototype>"
				+ "<Respond><string>Private</string></Respond></Register>");
		assertEquals("Success", result(reply));
		// Respond asks for Private, but since the client supplied the key the reply must carry
		// none.
		assertNull("no private key for a key the client holds",
				DOMUtil.getFirstChildElementNamed(reply, "Private"));

		reply = post("<Locate " + XKMS + ">" + query("bob@example.com") + "</Locate>");
		assertEquals("Success", result(reply));
		// The Locate answer holds a KeyInfo rather than a KeyBinding, so it is wrapped in a new
		// KeyBinding element in order to reuse parseKeyBinding.
		Element keyInfo = DOMUtil.getFirstChildElement(DOMUtil.getFirstChildElementNamed(reply, "Answer"));
		Element binding = DOMUtil.newDocument().createElementNS(Helpers.XKMS_NS, "KeyBinding");
		// importNode copies the subtree deeply into the new document; a node from another document
		// can't be appended directly.
		binding.appendChild(binding.getOwnerDocument().importNode(keyInfo, true));
		assertEquals(key, Helpers.parseKeyBinding(binding).getKeyValue());
	}

	@Test
	public void revokeMakesValidateTellTheBindingInvalid() throws Exception {
		KeyBinding binding = (KeyBinding)register("carol@example.com").getAnswers().get(0);
		// A bitLength above 32 means the serial is at least 2^32; for example, 4294967296 has
		// bitLength 33.
		assertTrue("serial of 2^31 or more", binding.getSerialNumber().bitLength() > 32);
		assertEquals(KeyBinding.VALID, status("carol@example.com"));

		// The serial is given first in hex with a 0x prefix and then in decimal, so the second
		// call names the same certificate and has to report it as already revoked.
		String hexSerial = "0x" + binding.getSerialNumber().toString(16);
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Auto-flush makes each println reach the buffer right away.
		System.setOut(new PrintStream(printed, true));
		try {
			Revoke.main(new String[] { hexSerial, "carol", "secret" });
			Revoke.main(new String[] { binding.getSerialNumber().toString(), "carol", "secret" });
		} finally {
			System.setOut(stdout);
		}
		assertEquals("certificate " + binding.getSerialNumber() + " of CN=XKMS Local CA: revoked\n"
				+ "certificate " + binding.getSerialNumber() + " of CN=XKMS Local CA: already revoked\n",
				printed.toString());
		// After revocation, Validate on the same key name reports INVALID.
		assertEquals(KeyBinding.INVALID, status("carol@example.com"));
	}

	@Test
	public void locateOfAnUnknownKeyNameAnswersNoMatch() throws Exception {
		Element reply = post("<Locate " + XKMS + ">" + query("nobody@example.com") + "</Locate>");
		// Even a miss comes back as a LocateResult, with NoMatch and no Answer element at all.
		assertEquals("LocateResult", reply.getLocalName());
		assertEquals("NoMatch", result(reply));
		assertNull(DOMUtil.getFirstChildElementNamed(reply, "Answer"));
	}

	@Test
	public void malformedRequestsAnswerFailure() throws Exception {
		// A Locate with no Query and a Register whose modulus is not base64 and has no exponent
		// both come back as a Failure result, not as an HTTP error that post would throw on.
		assertEquals("Failure", result(post("<Locate " + XKMS + "><Respond/></Locate>")));
		assertEquals("Failure", result(post("<Register " + XKMS + "><Prototype><ds:KeyInfo>"
				+ "<ds:KeyValue><ds:RSAKeyValue><ds:Modulus>!</ds:Modulus></ds:RSAKeyValue></ds:KeyValue>"
				+ "</ds:KeyInfo></Prototype></Register>")));
	}
}
