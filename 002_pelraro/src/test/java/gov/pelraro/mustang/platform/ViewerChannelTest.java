package gov.pelraro.mustang.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.pelraro.ebxml.MustangChannel;
import gov.pelraro.ebxml.MustangClientResponse;
import gov.pelraro.ebxml.TransportException;
import gov.pelraro.mustang.util.ValidationErrors;
import gov.pelraro.stubs.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * A client node with a viewer: its identity from organizations.properties, the channel tests
 * through the viewer's sign-in, and the viewer channel's calls against the stand-in viewer.
 */
public class ViewerChannelTest {

	@ClassRule
	public static TemporaryFolder keys = new TemporaryFolder();

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static File certificate;
	private StandInServer server;
	/**
	 * Set by signedIn; tests that use this field must call signedIn first.
	 */
	private ClientNode node;

	@BeforeClass
	public static void makeCertificate() throws Exception {
		certificate = StandIn.keystore(keys.getRoot(), "lab-3", null, 30);
	}

	@Before
	public void startStandIn() throws Exception {
		server = new StandInServer(dir.newFolder("standin"), 0, 0).start();
		StandIn.write(new File(server.getDir(), "sdn-users.properties"), "lab-3=viewer phrase\n");
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	private ClientNode build(File base, String... lines) throws Exception {
		// Pads the given lines with two slots for the viewer URLs, so the caller's lines come
		// first and the viewer lines last.
		String[] all = Arrays.copyOf(lines, lines.length + 2);
		all[lines.length] = "viewer.url=" + server.getUrl("/viewer/");
		all[lines.length + 1] = "viewer.sdn.url=" + server.getSignInUrl();
		return new CNBuilder().loadProperties(StandIn.properties(base, server, all)).build();
	}

	private ClientNode signedIn() throws Exception {
		node = build(dir.getRoot());
		node.setCredentials(StandIn.credentials(certificate, "viewer phrase"));
		return node;
	}

	@Test
	public void takesItsIdentityFromTheOrganizationsAndRefusesAForeignActivationKey() throws Exception {
		Identity identity = build(dir.getRoot()).getIdentity();
		assertEquals("1001", identity.getViewerNetworkId());
		assertEquals("Demo Laboratory", identity.getOrganizationName());
		// A second build on the same folder keeps the instance id.
		assertEquals(identity.getInstanceId(), build(dir.getRoot()).getIdentity().getInstanceId());

		try {
			// A fresh folder, so nothing from the builds above is reused; this key must be refused
			// outright.
			build(dir.newFolder("foreign"), "clientnode.activationKey=a0QUJDREVGR0hJSktMTU5PUA");
			fail("a foreign activation key was taken");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("neither activation-key nor organization-id"));
		}
		// A key that cannot be read is not an error: the node builds with no activation key.
		identity = build(dir.newFolder("malformed"), "clientnode.activationKey=v1:not-a-key").getIdentity();
		assertNull(identity.getActivation().getKey());
	}

	@Test
	public void testsTheChannelsThroughTheViewerSignIn() throws Exception {
		ClientChannelTester tester = new ClientChannelTester(signedIn());
		assertTrue(tester.test().getErrors().isEmpty());
		String log = StandIn.read(new File(server.getDir(), "standin.log"));
		// The viewer sign-in is for the auto-update URL of network id 1001, the id the identity
		// test expects.
		assertTrue(log, log.contains("lab-3 signed in for " + server.getUrl("/viewer/AutoUpdate/client/1001/")));

		// testCertificate reports a wrong phrase as an error without replacing the context's
		// credentials.
		SDNCredentials kept = tester.context.getCredentials();
		ValidationErrors errors = tester.testCertificate(StandIn.credentials(certificate, "a wrong phrase"));
		assertEquals(Arrays.asList("Incorrect challenge phrase"), errors.getErrors());
		assertSame(kept, tester.context.getCredentials());

		HttpServer receiver = StandIn.receiverWithoutPong();
		try {
			tester = new ClientChannelTester(build(dir.newFolder("no-pong"),
				"ebxml.receiver.url=http://localhost:" + receiver.getAddress().getPort() + "/receiver"));
			errors = tester.testCertificate(StandIn.credentials(certificate, "viewer phrase"));
		} finally {
			// stop(0) in finally frees the port even when building the node throws.
			receiver.stop(0);
		}
		assertEquals(Arrays.asList("Could not reach PHINms Receiver: the ping was not answered"), errors.getMessages());
	}

	@Test
	public void sendsTheLatestUpdateLogWithAHeartbeatAndRestartsAfterAStop() throws Exception {
		// A stopped auto-update must be startable again.
		signedIn().appUpdate.stop();
		node.appUpdate.start();
		assertTrue(node.appUpdate.isStarted());

		StandIn.write(new File(dir.getRoot(), "auto-update/6/auto-update-log.txt"), "update 6 installed\n");
		// After the normal status check, the subclass attaches the latest update log, the one
		// written above, to the heartbeat.
		PlatformHeartbeat heartbeat = new PlatformHeartbeat(null) {
			protected void checkStatus() throws Exception {
				super.checkStatus();
				setAppLog(getLogs(null));
			}
		};
		heartbeat.setClientAgent(node.clientAgent);
		heartbeat.setFileAdapter(node.heartbeat.getFileAdapter());
		heartbeat.process();
		String sent = StandIn.read(StandIn.files(server, "viewer/heartbeats", "").get(0));
		// The log travels base64-encoded; the pattern takes the text up to the next tag.
		Matcher log = Pattern.compile("<appLog>([^<]*)</appLog>").matcher(sent);
		assertTrue(sent, log.find());
		assertTrue(new String(Base64.getMimeDecoder().decode(log.group(1)), "UTF-8").startsWith("update 6 installed\n"));
	}

	@Test
	public void reportsRoutesAndTakesAnUpdateApart() throws Exception {
		MustangChannel viewer = signedIn().clientAgent.getFederatingHomeChannel();
		MustangClientResponse reply = viewer.report("report-1", "a report".getBytes());
		assertTrue(new String(reply.getContent()).contains("<successful>true</successful>"));
		assertEquals(1, StandIn.files(server, "viewer/reports", "_report-1").size());

		// Posted to 1001, the node's own network id, so routeGet returns it; after the receipt
		// nothing is left.
		viewer.routePost(1001L, "message-1", "for 1001".getBytes());
		reply = viewer.routeGet();
		assertEquals("message-1", reply.getMessageId());
		assertEquals("for 1001", new String(reply.getContent()));
		viewer.routeReceipt("message-1");
		assertNull(viewer.routeGet());

		File update = new File(server.getDir(), "viewer/updates/7");
		StandIn.write(new File(update, "archive"), "PK archive bytes");
		StandIn.write(new File(update, "script"), "#!/bin/sh\nunzip -o update.zip\n");
		// The heartbeat picks up update 7 and installs its archive as update.zip and its script as
		// update-script.
		node.heartbeat.process();
		File installed = new File(dir.getRoot(), "auto-update/7");
		assertEquals("PK archive bytes", StandIn.read(new File(installed, "update.zip")));
		assertEquals("#!/bin/sh\nunzip -o update.zip\n", StandIn.read(new File(installed, "update-script")));
		assertTrue(StandIn.read(StandIn.files(server, "viewer/heartbeats", "").get(0)).contains("<oid>2.999.1</oid>"));

		viewer.updateReceipt("7");
		// The receipt is recorded under this node's instance id.
		assertTrue(new File(update, "receipts/" + node.getIdentity().getInstanceId()).exists());
		try {
			viewer.updateReceipt("8");
			fail("a receipt of an unknown update was taken");
		} catch (TransportException e) {
			assertEquals("UpdateReceipt - Unacceptable", e.getMessage());
		}
	}
}
