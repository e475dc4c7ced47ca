/*
 * Starts the application the way web.xml does: the context listener builds the root context on an
 * in-memory H2 database, and the dispatcher servlet runs on top of it. A local receiver server
 * records every message it is sent. The setup order matters: the keystore is generated, the system
 * properties are set before the listener reads them, a data-entry user is saved and the
 * administrator uploads the certificate. Tests insert cases through ErvctService, trigger
 * notification through /notification.action or the batch, then read the payload files the receiver
 * stored and the record status in the database. holdBatch parks the notification scheduler's
 * thread so the scheduled batch cannot run in the middle of a test.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import static org.junit.Assert.*;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup1;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.Followup2;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.RiskProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TestResult;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.messaging.Hl7MessageManager;
import gov.pelraro.ccid.nchhstp.tb.ervct.messaging.Hl7MessageModel;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.AdminService;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.ErvctService;
import gov.pelraro.stubs.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.validation.BindingResult;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Notifying, as web.xml starts the application (on an in-memory H2 database), through the real
 * messaging client to the stand-in receiver: the configuration page with its certificate, a case
 * sent at once by an administrator or marked and sent by the scheduled batch, and the HL7 message.
 */
public class NotificationTest {

	/**
	 * Password of the generated keystore, also posted with the certificate upload.
	 */
	static final String PASSWORD = "changeit";
	/**
	 * One shared formatter, used only from the test thread.
	 */
	static final SimpleDateFormat DAY = new SimpleDateFormat("MM/dd/yyyy");

	static File dir;
	static StandInServer standIn;
	static MockServletContext servletContext;
	static ErvctDispatchServlet servlet;
	static WebApplicationContext root;
	static ErvctService ervctService;
	static byte[] certificate;
	/**
	 * The latest request sent through call, whose attributes the tests read after it returns.
	 */
	MockHttpServletRequest request;

	@BeforeClass
	public static void start() throws Exception {
		// A new working directory under target for every run, so earlier runs leave no received
		// files behind.
		dir = Files.createTempDirectory(new File("target").toPath(), "notification").toFile();
		// Port 0 lets the system pick a free port; the test reads the chosen port back to restart
		// the server on the same URL.
		standIn = new StandInServer(new File(dir, "standin"), 0, 0).start();
		File p12 = new File(dir, "lab.p12");
		// Runs the JDK's keytool to make a self-signed RSA key pair in a PKCS12 keystore, valid 30
		// days, with the subject CN=Test Lab, O=Health Dept that the configuration page later
		// shows.
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "lab", "-keyalg", "RSA", "-dname", "CN=Test Lab, O=Health Dept", "-validity",
				"30", "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", PASSWORD).inheritIO().start();
		// Exit code 0 means the keystore was written; anything else stops the whole class here.
		assertEquals(0, keytool.waitFor());
		certificate = Files.readAllBytes(p12.toPath());

		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so
		// data lasts between requests.
		System.setProperty("ervct.db.url", "jdbc:h2:mem:notification;DB_CLOSE_DELAY=-1");
		// Set only while the context starts and cleared right after, so the value is taken at
		// startup.
		System.setProperty("ervct.notification.delay", "300");
		// Rooted at the webapp directory so that WEB-INF configuration and the JSPs resolve.
		servletContext = new MockServletContext("file:src/main/webapp");
		servletContext.addInitParameter("contextConfigLocation", "/WEB-INF/applicationContext.xml");
		// The listener must create the root context before the servlet is initialised on top of
		// it.
		new ErvctServletContextListener().contextInitialized(new ServletContextEvent(servletContext));
		System.clearProperty("ervct.notification.delay");
		servlet = new ErvctDispatchServlet();
		servlet.init(new MockServletConfig(servletContext, "ervct"));
		root = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		ervctService = root.getBean(ErvctService.class);

		// A data-entry user who may notify and has no password change pending, so login goes
		// straight through.
		UserProfile dataEntry = new UserProfile();
		dataEntry.setNew(true);
		dataEntry.setUserId("entry1");
		dataEntry.setPassword("Secret#123");
		dataEntry.setRoleId(4);
		dataEntry.setCanNotify(true);
		dataEntry.setCanDelete(false);
		dataEntry.setCanExport(false);
		dataEntry.setCanTransfer(false);
		dataEntry.setCanViewHivData(false);
		dataEntry.setCanEditHivData(false);
		dataEntry.setStatus(UserProfile.StatusActive);
		dataEntry.setPwdChangeReq(false);
		dataEntry.setLastPwdChanged(new Date());
		root.getBean(AdminService.class).saveUserProfile(dataEntry);

		// A throwaway instance runs the upload because start is static; the redirect shows the
		// settings were accepted.
		MockHttpServletResponse response = new NotificationTest().uploadCertificate(PASSWORD);
		assertEquals("/applicationConfig.action", response.getRedirectedUrl());
	}

	@AfterClass
	public static void stop() {
		((ThreadPoolTaskScheduler) root.getBean("notificationScheduler")).shutdown();
		standIn.stop();
	}

	MockHttpServletResponse call(MockHttpServletRequest request, MockHttpSession session, String path,
			String... params) throws Exception {
		// Records the request so attributes can be read once the call returns.
		this.request = request;
		return WebAppTest.service(servlet, request, path, session, params);
	}

	MockHttpSession login(String userId, String password) throws Exception {
		MockHttpSession session = new MockHttpSession(servletContext);
		call(new MockHttpServletRequest(servletContext, "POST", ""), session, "/login.action", "userId", userId,
				"password", password);
		// Uses the session the request ended with rather than the one passed in, then requires it
		// to carry the logged-in user's security object.
		session = (MockHttpSession) request.getSession();
		assertNotNull(session.getAttribute("userSecurity"));
		return session;
	}

	/** The administrator saves the settings, pointed at the stand-in, with the test certificate */
	MockHttpServletResponse uploadCertificate(String password) throws Exception {
		// A multipart request whose certificate part is the generated keystore; the other settings
		// go as ordinary parameters, and uploadcert selects the upload action.
		MockMultipartHttpServletRequest upload = new MockMultipartHttpServletRequest();
		upload.addFile(new MockMultipartFile("certificate", "lab.p12", "application/x-pkcs12", certificate));
		// The receiver URL points at the local server started above.
		return call(upload, login("admin", "Ervct#2024"), "/applicationConfig.action", "facility.code", "NJ01",
				"mode", "P", "receiverUrl", standIn.getUrl("/receiver"), "receiverPartyId", "2.999.1",
				"receiverService", "TBNotification", "receiverAction", "send", "certificatePwd", password,
				"sdnChallengePhrase", "phrase", "uploadcert", "Upload Certificate");
	}

	/** A case saved as the first case page saves it, in the given record status */
	TBCase newCase(String lastName, String recordStatus) throws Exception {
		// Built directly and inserted through the service, without the web pages; the lowercase
		// middle initial and the birth date accuracy show up in the PID segment as Q and 19700500.
		TBCase tbCase = new TBCase();
		tbCase.setLastName(lastName);
		tbCase.setFirstName("Jane");
		tbCase.setMiddleNameInitial("q");
		// The case number is made from the last name, and each test uses its own name, so cases
		// and messages never mix.
		tbCase.setStateCaseNo("NJ-" + lastName);
		tbCase.setBirthDate(DAY.parse("05/17/1970"));
		tbCase.setBirthDateAccuracy("2");
		tbCase.setBirthSex("F");
		tbCase.setEthnicity("2186-5");
		tbCase.setRaceAsian("2028-9");
		tbCase.setRptCounty("34001");
		tbCase.setDateSubmitted(DAY.parse("03/02/2024"));
		// A null record status is a fresh case that has never been marked or sent.
		tbCase.setRecordStatus(recordStatus);
		ervctService.insertTBCase(tbCase);
		return tbCase;
	}

	MockHttpServletResponse notify(MockHttpSession session, TBCase tbCase) throws Exception {
		// The notification action takes its case from caseId in the session.
		session.setAttribute("caseId", tbCase.getCaseId());
		return call(new MockHttpServletRequest(servletContext, "GET", ""), session, "/notification.action");
	}

	/** The payloads the stand-in received whose HL7 message is of the case */
	List<String> received(TBCase tbCase) throws Exception {
		List<String> messages = new ArrayList<String>();
		// listFiles gives null while the received directory does not exist yet, which counts as no
		// messages.
		File[] files = new File(standIn.getDir(), "received").listFiles();
		for (File f : files == null ? new File[0] : files) {
			// ISO-8859-1 maps every byte to one character, so any payload reads without decoding
			// errors.
			String message = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
			// Matching the case id followed by ^ in the PID segment keeps id 12 from matching a
			// message for case 123.
			if (f.getName().endsWith(".payload") && message.contains("\rPID|1||" + tbCase.getCaseId() + "^"))
				messages.add(message);
		}
		return messages;
	}

	String recordStatus(TBCase tbCase) {
		TBCase stored = ervctService.getTBCase(tbCase.getCaseId());
		// A case the batch removed reads as "deleted" instead of failing on null.
		return stored == null ? "deleted" : stored.getRecordStatus();
	}

	void awaitRecordStatus(TBCase tbCase, String status) throws Exception {
		// Polls up to 100 times, 100 ms apart (about 10 s), then asserts once more so a timeout
		// fails with the last status seen.
		for (int i = 0; i < 100 && !status.equals(recordStatus(tbCase)); i++)
			Thread.sleep(100);
		assertEquals(status, recordStatus(tbCase));
	}

	/** Holds the scheduler's only thread until the returned latch is counted down */
	static CountDownLatch holdBatch() throws InterruptedException {
		// held shows the task is running on the scheduler's thread; release lets that task end.
		final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		((ThreadPoolTaskScheduler) root.getBean("notificationScheduler")).execute(new Runnable() {
			public void run() {
				held.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		// Waits until the task is running, so the thread is surely taken once this returns.
		held.await();
		return release;
	}

	@Test
	public void configurationShowsTheCertificateAndRefusesAWrongPassword() throws Exception {
		// the certificate password is stored encrypted with a new salt and IV at each save
		JdbcTemplate jdbc = new JdbcTemplate(root.getBean(DataSource.class));
		// Reads the stored value before a second save with the same password.
		String stored = jdbc.queryForObject("select CERTIFICATE_PWD from APPLICATION_CONFIG", String.class);
		assertEquals("/applicationConfig.action", uploadCertificate(PASSWORD).getRedirectedUrl());
		assertFalse(stored.equals(jdbc.queryForObject("select CERTIFICATE_PWD from APPLICATION_CONFIG", String.class)));
		// a save with no facility is refused
		assertEquals("/WEB-INF/jsp/applicationConfig.jsp", call(new MockHttpServletRequest(servletContext, "POST", ""),
				login("admin", "Ervct#2024"), "/applicationConfig.action", "facility.code", "", "mode", "P").getForwardedUrl());
		// The refused save left the stored facility as it was.
		assertEquals("NJ01", jdbc.queryForObject("select FACILITY_CODE from APPLICATION_CONFIG", String.class));

		// The wrong password cannot open the keystore, so the page forwards back with a field
		// error.
		assertEquals("/WEB-INF/jsp/applicationConfig.jsp", uploadCertificate("wrong").getForwardedUrl());
		BindingResult result = (BindingResult) request.getAttribute(BindingResult.MODEL_KEY_PREFIX + "applicationConfig");
		assertEquals("error.certificate.inValid", result.getFieldError("certificate").getCode());

		MockHttpServletResponse page = call(new MockHttpServletRequest(servletContext, "GET", ""),
				login("admin", "Ervct#2024"), "/applicationConfig.action");
		assertEquals("/WEB-INF/jsp/applicationConfig.jsp", page.getForwardedUrl());
		// Name and organisation come from the certificate's subject.
		assertEquals("Test Lab", request.getAttribute("name"));
		assertEquals("Health Dept", request.getAttribute("organization"));
		Date till = (Date) request.getAttribute("validtill");
		// At least 29 days (29 × 86,400,000 ms) between the validity dates, for a certificate that
		// keytool made valid for 30 days.
		assertTrue(till.getTime() - ((Date) request.getAttribute("validfrom")).getTime() >= 29 * 86400000L);
		// Saving the settings made the receiver log a ping from 2.999.34, the same id the messages
		// carry in their MSH and PID segments.
		String log = new String(Files.readAllBytes(new File(standIn.getDir(), "standin.log").toPath()), "UTF-8");
		assertTrue(log, log.contains("receiver: Ping from 2.999.34"));
	}

	@Test
	public void administratorSendsTheCaseAtOnce() throws Exception {
		TBCase tbCase = newCase("Adams", null);
		// With the batch held, any message received must come from the administrator's direct
		// send.
		CountDownLatch release = holdBatch();
		List<String> messages;
		try {
			MockHttpServletResponse response = notify(login("admin", "Ervct#2024"), tbCase);
			assertEquals("/myInvestigations.action?fromnotify=yes", response.getRedirectedUrl());
			messages = received(tbCase);
		} finally {
			// Released in finally, so a failure never leaves the scheduler stuck for the other
			// tests.
			release.countDown();
		}
		assertEquals(1, messages.size());
		String message = messages.get(0);
		// Segments are split by carriage returns only.
		assertFalse(message.contains("\n"));
		// The PID segment holds the case id with its assigning authority, the name in upper case,
		// the birth date with its day set to 00, the sex, and the race with its code system.
		assertTrue(message, message.contains("\rPID|1||" + tbCase.getCaseId()
				+ "^^^NJ&2.999.34&ISO||ADAMS^JANE^Q||19700500|F||2028-9^Asian^2.16.840.1.113883.6.238|"));
		assertTrue(message.contains("|NJ-Adams||||||F\r"));
		TBCase sent = ervctService.getTBCase(tbCase.getCaseId());
		// After a send the case has record status 2, result status F and a first-notified date.
		assertEquals("2", sent.getRecordStatus());
		assertEquals("F", sent.getResultStatus());
		assertNotNull(sent.getDateFirstNotified());
	}

	@Test
	public void dataEntryMarksTheCaseAndTheScheduledBatchSendsIt() throws Exception {
		TBCase tbCase = newCase("Baker", null);
		CountDownLatch release = holdBatch();
		try {
			// For this user the action only marks the case with status 4; nothing is sent while
			// the batch is held.
			notify(login("entry1", "Secret#123"), tbCase);
			assertEquals("4", recordStatus(tbCase));
			assertTrue(received(tbCase).isEmpty());
		} finally {
			release.countDown();
		}
		// Once released, the scheduled batch sends the case within the polling window.
		awaitRecordStatus(tbCase, "2");
		assertEquals(1, received(tbCase).size());
	}

	@Test
	public void withTheReceiverStoppedTheCaseWaitsUntilItIsBack() throws Exception {
		TBCase tbCase = newCase("Clark", null);
		// The port is kept so the server can be restarted at the URL stored in the settings.
		int port = standIn.getPort();
		standIn.stop();
		try {
			notify(login("admin", "Ervct#2024"), tbCase);
			// The send fails while the receiver is down, and the case stays at 4 for a later try.
			Thread.sleep(1000);
			assertEquals("4", recordStatus(tbCase));
		} finally {
			// Restarted in finally on the same port and directory, so the receiver URL and
			// received() keep working.
			standIn = new StandInServer(standIn.getDir(), port, 0).start();
		}
		// The scheduled batch tries again and gets the case through.
		awaitRecordStatus(tbCase, "2");
		assertEquals(1, received(tbCase).size());
	}

	/**
	 * The batch takes the cases marked to be sent (4), deleted after a notification (3) or changed
	 * since the last one; a sent case becomes 2, a deleted one is removed, a change is a correction.
	 */
	@Test
	public void batchSendsWaitingDeletedAndChangedCases() throws Exception {
		// Holding the scheduler makes the direct sendBatchMessage call below the only batch run.
		CountDownLatch release = holdBatch();
		try {
			Date before = new Date(System.currentTimeMillis() - 60000);
			TBCase draft = newCase("Drake", "1"), fresh = newCase("Evans", null), sent = newCase("Foster", "2");
			TBCase changed = newCase("Grant", "2"), deleted = newCase("Hayes", "3"), waiting = newCase("Irwin", "4");
			// The case named sent gets a notified time a minute ahead so it counts as unchanged;
			// changed and deleted get one a minute back.
			sent.setDateNotified(new Date(System.currentTimeMillis() + 60000));
			for (TBCase notified : Arrays.asList(sent, changed, deleted)) {
				notified.setDateFirstNotified(before);
				if (notified.getDateNotified() == null)
					notified.setDateNotified(before);
				ervctService.updateMessagingStatus(notified);
			}
			List<Long> picked = new ArrayList<Long>();
			for (Object c : ervctService.getTBCaseListForMessaging())
				picked.add(((TBCase) c).getCaseId());
			assertTrue(picked.containsAll(Arrays.asList(changed.getCaseId(), deleted.getCaseId(), waiting.getCaseId())));
			// The draft (status 1), the fresh case (null status) and the unchanged sent case are
			// left out.
			for (TBCase left : Arrays.asList(draft, fresh, sent))
				assertFalse(left.getLastName(), picked.contains(left.getCaseId()));

			// Runs the batch on the test thread, so the results are checked with no polling.
			root.getBean(Hl7MessageManager.class).sendBatchMessage();
			assertEquals("2", recordStatus(waiting));
			assertEquals("F", ervctService.getTBCase(waiting.getCaseId()).getResultStatus());
			assertEquals("2", recordStatus(changed));
			// The changed case goes out as a correction, result status C.
			assertEquals("C", ervctService.getTBCase(changed.getCaseId()).getResultStatus());
			assertEquals("deleted", recordStatus(deleted));
			// The deleted case is sent with result status X and then removed from the database.
			assertTrue(received(deleted).get(0).contains("||||||X\r"));
			assertEquals("1", recordStatus(draft));
			assertTrue(received(sent).isEmpty());
		} finally {
			release.countDown();
		}
	}

	/** Every page of the case is in the message, one segment a line, coded values as HL7 codes */
	@Test
	public void messageHoldsTheCaseAndItsPages() throws Exception {
		// One value on each page, composed into a message without sending it.
		Hl7MessageModel model = new Hl7MessageModel();
		TBCase tbCase = newCase("Jones", null);
		tbCase.setDateReported(DAY.parse("02/10/2024"));
		tbCase.setDateReportedAccuracy("3");
		model.setTbCase(tbCase);
		TestResult testResult = new TestResult();
		testResult.setSputumSmear("10828004");
		testResult.setSputumCultureCollectedDate(DAY.parse("02/01/2024"));
		testResult.setInduration(7);
		model.setTestResult(testResult);
		RiskProfile riskProfile = new RiskProfile();
		riskProfile.setHivStatus("260385009");
		riskProfile.setComments("lives with family");
		model.setRiskProfile(riskProfile);
		Followup1 followup1 = new Followup1();
		followup1.setIdsrIsoniazid("30714006");
		model.setFollowup1(followup1);
		Followup2 followup2 = new Followup2();
		followup2.setWeeksOfDot(12);
		model.setFollowup2(followup2);

		String[] segments = root.getBean(Hl7MessageManager.class).composeMessage(model).split("\r");
		// Checks the MSH segment: the encoding characters, the sender ids, a 14-digit timestamp,
		// type ORU^R01, a control id made from the case id and case number plus digits and a time
		// zone offset, processing id P and version 2.5.1.
		assertTrue(segments[0].matches("MSH\\|\\^~\\\\&\\|\\^2\\.999\\.34\\.1\\^ISO\\|NJ\\^2\\.999\\.34\\^ISO\\|\\|\\|\\d{14}\\|\\|ORU\\^R01\\^ORU_R01\\|"
				+ tbCase.getCaseId() + "NJ-Jones\\d+[-+]\\d{4}\\|P\\|2\\.5\\.1"));
		// The OBR segment, third, carries the case id with the same authority; every segment after
		// it is an observation.
		assertTrue(segments[2].startsWith("OBR|1||" + tbCase.getCaseId() + "^NJ^2.999.34^ISO|"));
		List<String> observations = Arrays.asList(segments).subList(3, segments.length);
		for (int i = 0; i < observations.size(); i++)
			assertTrue(observations.get(i), observations.get(i).matches("OBX\\|" + (i + 1) + "\\|\\w\\w\\|[^|]+\\|\\|[^|]+\\|{6}F"));
		// Dates with accuracy 3 keep only the year (02/10/2024 becomes 20240000); numbers are
		// zero-padded (7 becomes 07 and 12 becomes 012); coded values carry their name and code
		// system.
		String expected[] = { "|CE|rptCounty^Reporting county^L||34001^Atlantic County^2.16.840.1.113883.6.93|",
				"|TS|dateReported^Date reported^L||20240000|", "|TS|dateSubmitted^Date submitted^L||20240302|",
				"|CE|sputumSmear^Sputum smear^L||10828004^Positive^2.16.840.1.113883.6.96|",
				"|TS|sputumCultureCollectedDate^Sputum culture collected^L||20240201|", "|NM|induration^Induration (mm)^L||07|",
				"|CE|hivStatus^HIV status^L||260385009^Negative^2.16.840.1.113883.6.96|",
				"|TX|riskProfilecomments^Comments, risk profile^L||lives with family|",
				"|CE|idsrIsoniazid^Initial susceptibility: isoniazid^L||30714006^Resistant^2.16.840.1.113883.6.96|",
				"|NM|weeksOfDot^Weeks of directly observed therapy^L||012|" };
		// toString joins the observations, so each expected fragment can match anywhere in them.
		String joined = observations.toString();
		for (String observation : expected)
			assertTrue(observation, joined.contains(observation));
		// sputumCulture was never set, so it has no OBX; "sputumCulture^" does not match
		// sputumCultureCollectedDate.
		assertFalse(joined.contains("sputumCulture^"));
	}
}
