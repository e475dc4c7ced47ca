package gov.pelraro.mustang.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.pelraro.stubs.StandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

/**
 * A receiver behind the sign-in server: the client signs in with its certificate and challenge
 * phrase, and encrypts the payload for the recipient whose certificate the receiver hands out.
 */
public class SignInTest {

	/**
	 * XML Encryption namespace; the CipherValue lookup matches only because the parser is made
	 * namespace-aware.
	 */
	private static final String XMLENC = "http://www.w3.org/2001/04/xmlenc#";

	@ClassRule
	public static TemporaryFolder keys = new TemporaryFolder();

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static File certificate;
	/**
	 * A valid key store whose common name is not in sdn-users.properties, so the sign-in server
	 * refuses it.
	 */
	private static File stranger;
	private static File recipient;
	private static File recipientCertificate;
	private StandInServer server;
	private String properties;

	@BeforeClass
	public static void makeCertificates() throws Exception {
		certificate = StandIn.keystore(keys.getRoot(), "lab-2", null, 30);
		stranger = StandIn.keystore(keys.getRoot(), "lab-9", null, 30);
		recipient = StandIn.keystore(keys.getRoot(), "cdc phinms", null, 30);
		recipientCertificate = new File(keys.getRoot(), "recipient.cer");
		StandIn.exportCertificate(recipient, recipientCertificate);
	}

	@Before
	public void startStandIn() throws Exception {
		server = new StandInServer(dir.newFolder("standin"), 0, 0).start();
		// Lines are common name=phrase; lab-2 is the only user, matching the certificate made
		// above.
		StandIn.write(new File(server.getDir(), "sdn-users.properties"), "lab-2=the right phrase\n");
		new File(server.getDir(), "directory").mkdirs();
		Files.copy(recipientCertificate.toPath(), new File(server.getDir(), "directory/recipient.cer").toPath());
		properties = StandIn.properties(dir.getRoot(), server, "ebxml.receiver.sdn.url=" + server.getSignInUrl());
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	@Test
	public void signsInAndSendsThePayloadEncryptedForTheRecipient() throws Exception {
		ClientNode node = new CNBuilder().loadProperties(properties).build();
		node.setCredentials(StandIn.credentials(certificate, "the right phrase"));
		// The 2.999.1 in the message is also the node's clientnode.id, and the directory search in
		// the log is expected from it.
		byte[] payload = "MSH|^~\\&|LAB|2.999.1|||20260101||ORU^R01|8|P|2.5\r".getBytes("ISO-8859-1");
		String id = node.send(payload);

		String log = StandIn.read(new File(server.getDir(), "standin.log"));
		assertTrue(log, log.contains("lab-2 signed in for " + server.getUrl("/receiver")));
		assertTrue(log, log.contains("LDAP search for cn=cdc phinms from 2.999.1: CN=cdc phinms"));
		List<File> received = StandIn.files(server, "received", "-" + id + ".payload");
		assertEquals(1, received.size());

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// The first CipherValue is the RSA-wrapped session key, the second the encrypted payload.
		NodeList values = dbf.newDocumentBuilder().parse(received.get(0)).getElementsByTagNameNS(XMLENC, "CipherValue");
		byte[] sessionKey = Base64.getMimeDecoder().decode(values.item(0).getTextContent());
		byte[] data = Base64.getMimeDecoder().decode(values.item(1).getTextContent());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(recipient), StandIn.PASSWORD.toCharArray());
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, (PrivateKey) store.getKey("key", StandIn.PASSWORD.toCharArray()));
		Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// The first 8 bytes (one triple-DES block) are the CBC IV and the rest is ciphertext; a
		// 48-byte value gives IV bytes 0-7 and 40 bytes to decrypt.
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(sessionKey), "DESede"), new IvParameterSpec(data, 0, 8));
		assertArrayEquals(payload, des.doFinal(data, 8, data.length - 8));
	}

	@Test
	public void refusesAWrongChallengePhrase() throws Exception {
		ClientNode node = new CNBuilder().loadProperties(properties).build();
		// This first sign-in succeeds; the two refused attempts below must not replace these
		// credentials.
		node.setCredentials(StandIn.credentials(certificate, "the right phrase"));
		try {
			node.setCredentials(StandIn.credentials(certificate, "a wrong phrase"));
			fail("signed in with a wrong challenge phrase");
		} catch (RuntimeException e) {
			// endsWith because the message may carry a prefix before the receiver's reason.
			assertTrue(e.getMessage(), e.getMessage().endsWith("Could not reach PHINms Receiver: Incorrect challenge phrase"));
		}
		try {
			node.setCredentials(StandIn.credentials(stranger, "the right phrase"));
			fail("signed in with a certificate the sign-in server does not know");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Could not reach PHINms Receiver: Certificate not recognized by SDN"));
		}
		// The node's own credentials are back: it still sends
		String id = node.send("MSH|^~\\&|LAB|2.999.1|||20260101||ORU^R01|9|P|2.5\r".getBytes("ISO-8859-1"));
		assertEquals(1, StandIn.files(server, "received", "-" + id + ".payload").size());
	}

	@Test
	public void reportsALockoutAfterThreeWrongPhrases() throws Exception {
		ClientNode node = new CNBuilder().loadProperties(properties).build();
		// No sign-in has succeeded before the loop; each of the three wrong phrases is still
		// reported as incorrect, so the lock shows only on the next attempt.
		for (int i = 0; i < 3; i++) {
			try {
				node.setCredentials(StandIn.credentials(certificate, "a wrong phrase"));
				fail("signed in with a wrong challenge phrase");
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith("Incorrect challenge phrase"));
			}
		}
		try {
			// Even the right phrase is refused once the certificate is locked out.
			node.setCredentials(StandIn.credentials(certificate, "the right phrase"));
			fail("signed in while locked out");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Access to SDN is currently locked because of too many"
				+ " failed login attempts. Please try again in 1 hour."));
		}
	}
}
