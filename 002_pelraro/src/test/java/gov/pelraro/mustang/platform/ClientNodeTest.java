/*
 * Builds a client node from a properties file written into a per-test folder and points it at a
 * StandInServer started fresh for each test. Certificates are made once for the class: one the
 * tests treat as valid and one they expect to be outside its validity dates. The tests check that
 * a payload reaches the receiver and that credentials are stored in clientnode.properties with
 * crypt: values a second build reads back. They also check that a refused certificate, an
 * unanswered ping or a stopped receiver leaves no comm.cert entry, and that file helpers produce
 * whole files and release their descriptors.
 */
package gov.pelraro.mustang.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.pelraro.ebxml.ResourceLocator;
import gov.pelraro.ebxml.TransportException;
import gov.pelraro.stubs.StandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * A client node built from a properties file, with its credentials, sending to the stand-in
 * receiver, and keeping its settings in its data directory.
 */
public class ClientNodeTest {

	/**
	 * Class-scoped, so the certificates made once in makeCertificates last through every test.
	 */
	@ClassRule
	public static TemporaryFolder keys = new TemporaryFolder();

	/**
	 * A new folder for each test, holding the server's directory and the node's data.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static File certificate;
	private static File expired;
	private StandInServer server;

	@BeforeClass
	public static void makeCertificates() throws Exception {
		certificate = StandIn.keystore(keys.getRoot(), "lab-1", null, 30);
		// refusesAnExpiredCertificateAndKeepsNothing relies on this keystore being outside its
		// dates of valid use.
		expired = StandIn.keystore(keys.getRoot(), "lab-1", "-10d", 2);
	}

	@Before
	public void startStandIn() throws Exception {
		server = new StandInServer(dir.newFolder("standin"), 0, 0).start();
	}

	@After
	public void stopStandIn() {
		// Runs even where the test has already stopped the server itself.
		server.stop();
	}

	@Test
	public void sendsThePayloadAndASecondBuildFindsTheStoredSettings() throws Exception {
		String properties = StandIn.properties(dir.getRoot(), server);
		ClientNode node = new CNBuilder().loadProperties(properties).build();
		node.setCredentials(StandIn.credentials(certificate, "phrase one"));
		byte[] payload = "MSH|^~\\&|LAB|2.999.1|||20260101||ORU^R01|7|P|2.5\r".getBytes("ISO-8859-1");
		String id = node.send(payload);

		// Received payload files are found by their name ending in a dash, the returned id and
		// .payload.
		List<File> received = StandIn.files(server, "received", "-" + id + ".payload");
		assertEquals(1, received.size());
		assertArrayEquals(payload, Files.readAllBytes(received.get(0).toPath()));
		assertTrue(StandIn.read(new File(server.getDir(), "standin.log")).contains("Ping from 2.999.1"));

		Properties stored = new Properties();
		stored.load(new StringReader(StandIn.read(new File(dir.getRoot(), "node/clientnode.properties"))));
		// Both passwords are stored only in crypt: form, never as plain text.
		assertTrue(stored.getProperty("comm.cert.password").startsWith("crypt:"));
		assertTrue(stored.getProperty("comm.cert.sdnPassword").startsWith("crypt:"));
		assertEquals(server.getUrl("/receiver"), stored.getProperty("ebxml.receiver.url"));

		// A second build from the same properties finds the stored credentials without another
		// setCredentials call, and send at 630 works from them.
		ClientNode again = new CNBuilder().loadProperties(properties).build();
		SDNCredentials found = again.clientAgent.getCertificate();
		assertEquals(StandIn.PASSWORD, found.getCertPassword());
		assertEquals("phrase one", found.getSdnPassword());
		assertArrayEquals(Files.readAllBytes(certificate.toPath()), found.getKeyStore());
		assertEquals("lab-1", found.getName());
		again.send(payload);
		// One payload from each node gives two files.
		assertEquals(2, StandIn.files(server, "received", ".payload").size());

		// Equal passwords are stored apart, each under its own IV; a value of the earlier DES form still reads
		again.setCredentials(StandIn.credentials(certificate, StandIn.PASSWORD));
		File file = new File(dir.getRoot(), "node/clientnode.properties");
		stored.load(new StringReader(StandIn.read(file)));
		// Equal plain passwords must still give different stored values.
		assertFalse(stored.getProperty("comm.cert.password").equals(stored.getProperty("comm.cert.sdnPassword")));
		// The dot in .* doesn't match line breaks, so only the password line is replaced and the
		// lines after it survive.
		StandIn.write(file, StandIn.read(file).replaceAll("comm.cert.password=.*", "comm.cert.password=crypt:ZbnypkfWXzHvo9QF0H51cA=="));
		assertEquals(StandIn.PASSWORD, new CNBuilder().loadProperties(properties).build().clientAgent.getCertificate().getCertPassword());
	}

	@Test
	public void refusesAnExpiredCertificateAndKeepsNothing() throws Exception {
		String properties = StandIn.properties(dir.getRoot(), server);
		ClientNode node = new CNBuilder().loadProperties(properties).build();
		try {
			node.setCredentials(StandIn.credentials(expired, "phrase one"));
			fail("an expired certificate was taken");
		} catch (RuntimeException e) {
			// The exact message is checked, so changing its wording breaks this test.
			assertEquals("Certificate is invalid: outside of dates of valid use", e.getMessage());
		}
		// A refused certificate must leave no comm.cert key behind.
		assertFalse(StandIn.read(new File(dir.getRoot(), "node/clientnode.properties")).contains("comm.cert"));
	}

	@Test
	public void refusesCredentialsWhenTheReceiverDoesNotAnswerThePing() throws Exception {
		HttpServer receiver = StandIn.receiverWithoutPong();
		try {
			// The extra property line points the receiver URL at a server that gives no Pong.
			ClientNode node = new CNBuilder().loadProperties(StandIn.properties(dir.getRoot(), server,
				"ebxml.receiver.url=http://localhost:" + receiver.getAddress().getPort() + "/receiver")).build();
			node.setCredentials(StandIn.credentials(certificate, "phrase one"));
			fail("credentials were taken without a Pong");
		} catch (RuntimeException e) {
			// Only the ending is checked, so the text before it may vary.
			assertTrue(e.getMessage(), e.getMessage().endsWith("Could not reach PHINms Receiver: the ping was not answered"));
		} finally {
			receiver.stop(0);
		}
		assertFalse(StandIn.read(new File(dir.getRoot(), "node/clientnode.properties")).contains("comm.cert"));
	}

	@Test
	public void keepsItsFilesWholeAndClosesWhatItReads() throws Exception {
		File f = dir.newFile("message.txt");
		StandIn.write(f, "MSH|^~\\&|LAB\r");
		// compress replaces the file with a zip holding a single entry that keeps the file's name.
		FileAdapter.compress(f);
		ZipInputStream zip = new ZipInputStream(new FileInputStream(f));
		assertEquals("message.txt", zip.getNextEntry().getName());
		// The \A delimiter makes the whole entry a single token.
		assertEquals("MSH|^~\\&|LAB\r", new Scanner(zip, "UTF-8").useDelimiter("\\A").next());
		zip.close();

		IProperties store = new MemoryProperties();
		// A null value in the middle must not stop the entry after it from being stored.
		store.setAllProperties(Arrays.asList(new IProperty("a", "1"), new IProperty("b", null), new IProperty("c", "3")));
		assertEquals("3", store.getProperty("c"));

		// Counts this process's open descriptors through /proc, so the check needs Linux; 100
		// rounds must leave fewer than 50 new ones open.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 100; i++) {
			assertTrue(ResourceLocator.exists(f.getPath()));
			ResourceLocator.getAsByteArray(f.getPath());
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 50);
		ResourceLocator.getIfModified(f.getPath()).close();
		// The file hasn't changed since the previous call, so getIfModified now answers null.
		assertEquals(null, ResourceLocator.getIfModified(f.getPath()));
	}

	@Test
	public void reportsAStoppedReceiver() throws Exception {
		ClientNode node = new CNBuilder().loadProperties(StandIn.properties(dir.getRoot(), server)).build();
		// Stopped before setCredentials, so its ping is refused, and the send that follows must
		// throw a TransportException.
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
