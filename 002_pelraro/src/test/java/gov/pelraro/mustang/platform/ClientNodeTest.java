package gov.pelraro.mustang.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.pelraro.ebxml.TransportException;
import gov.pelraro.stubs.StandInServer;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A client node built from a properties file, with its credentials, sending to the stand-in
 * receiver, and keeping its settings in its data directory.
 */
public class ClientNodeTest {

	@ClassRule
	public static TemporaryFolder keys = new TemporaryFolder();

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static File certificate;
	private static File expired;
	private StandInServer server;

	@BeforeClass
	public static void makeCertificates() throws Exception {
		certificate = StandIn.keystore(keys.getRoot(), "lab-1", null, 30);
		expired = StandIn.keystore(keys.getRoot(), "lab-1", "-10d", 2);
	}

	@Before
	public void startStandIn() throws Exception {
		server = new StandInServer(dir.newFolder("standin"), 0, 0).start();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	@Test
	public void sendsThePayloadAndASecondBuildFindsTheStoredSettings() throws Exception {
		String properties = StandIn.properties(dir.getRoot(), server);
		ClientNode node = new CNBuilder().loadProperties(properties).build();
		node.setCredentials(StandIn.credentials(certificate, "phrase one"));
		byte[] payload = "MSH|^~\\&|LAB|2.999.1|||20260101||ORU^R01|7|P|2.5\r".getBytes("ISO-8859-1");
		String id = node.send(payload);

		List<File> received = StandIn.files(server, "received", "-" + id + ".payload");
		assertEquals(1, received.size());
		assertArrayEquals(payload, Files.readAllBytes(received.get(0).toPath()));
		assertTrue(StandIn.read(new File(server.getDir(), "standin.log")).contains("Ping from 2.999.1"));

		Properties stored = new Properties();
		stored.load(new StringReader(StandIn.read(new File(dir.getRoot(), "node/clientnode.properties"))));
		assertTrue(stored.getProperty("comm.cert.password").startsWith("crypt:"));
		assertTrue(stored.getProperty("comm.cert.sdnPassword").startsWith("crypt:"));
		assertEquals(server.getUrl("/receiver"), stored.getProperty("ebxml.receiver.url"));

		ClientNode again = new CNBuilder().loadProperties(properties).build();
		SDNCredentials found = again.clientAgent.getCertificate();
		assertEquals(StandIn.PASSWORD, found.getCertPassword());
		assertEquals("phrase one", found.getSdnPassword());
		assertArrayEquals(Files.readAllBytes(certificate.toPath()), found.getKeyStore());
		assertEquals("lab-1", found.getName());
		again.send(payload);
		assertEquals(2, StandIn.files(server, "received", ".payload").size());
	}

	@Test
	public void refusesAnExpiredCertificateAndKeepsNothing() throws Exception {
		String properties = StandIn.properties(dir.getRoot(), server);
		ClientNode node = new CNBuilder().loadProperties(properties).build();
		try {
			node.setCredentials(StandIn.credentials(expired, "phrase one"));
			fail("an expired certificate was taken");
		} catch (RuntimeException e) {
			assertEquals("Certificate is invalid: outside of dates of valid use", e.getMessage());
		}
		assertFalse(StandIn.read(new File(dir.getRoot(), "node/clientnode.properties")).contains("comm.cert"));
	}

	@Test
	public void reportsAStoppedReceiver() throws Exception {
		ClientNode node = new CNBuilder().loadProperties(StandIn.properties(dir.getRoot(), server)).build();
		server.stop();
		try {
			node.setCredentials(StandIn.credentials(certificate, "phrase one"));
			fail("credentials were taken without a receiver");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Could not reach PHINms Receiver: Connection refused"));
		}
		try {
			node.send("data".getBytes());
			fail("sent without a receiver");
		} catch (TransportException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Connection refused"));
		}
	}
}
