/*
 * Starts the web application in-process on mock servlet objects, then drives its sign-in, password
 * and user-administration pages with simulated requests. Each test checks the forwards, redirects,
 * request attributes and the H2 rows those requests leave. start() runs once for the class and
 * must finish before any test: it sets the database URL, runs the context listener, initialises
 * the dispatcher servlet, and then takes the root context and its DataSource. Every request goes
 * through call(), which keeps the latest request in the field request; login() and fieldError()
 * read that field, so they only see the last call. All tests share one database and the seeded
 * administrator, so each test adds users under ids of its own.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import static org.junit.Assert.*;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.ApplicationConfig;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.CommonCodeListService;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The web application as web.xml starts it (root context through ErvctServletContextListener, the
 * ervct DispatcherServlet on *.action), on an in-memory H2 database made from the shipped schema
 * and seed data. Each test is one job of the sign-in and user account pages.
 */
public class WebAppTest {

	/**
	 * The tests expect the seed data to hold this administrator with this password, because
	 * addUser and the user-list test sign in with it.
	 */
	static final String ADMIN = "admin", ADMIN_PWD = "Ervct#2024";

	/**
	 * Static, so the one context built in start() serves every test instance JUnit creates.
	 */
	static MockServletContext servletContext;
	static ErvctDispatchServlet servlet;
	static WebApplicationContext root;
	static JdbcTemplate jdbc;
	/**
	 * Replaced on every call(), so assertions on attributes or sessions must follow the call they
	 * are about.
	 */
	MockHttpServletRequest request;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the listener builds the context. DB_CLOSE_DELAY=-1 keeps the named H2
		// database alive when its last connection closes, so rows survive between requests and
		// between tests.
		System.setProperty("ervct.db.url", "jdbc:h2:mem:ervct;DB_CLOSE_DELAY=-1");
		// Resources resolve against the project folder, so /WEB-INF paths and JSP names only work
		// when tests run from the project root.
		servletContext = new MockServletContext("file:src/main/webapp");
		servletContext.addInitParameter("contextConfigLocation", "/WEB-INF/applicationContext.xml");
		// The listener must run before the servlet: it puts the root context in the servlet
		// context, and getRequiredWebApplicationContext throws if it is missing.
		new ErvctServletContextListener().contextInitialized(new ServletContextEvent(servletContext));
		servlet = new ErvctDispatchServlet();
		// Named ervct as in web.xml; a DispatcherServlet derives its default context file from
		// this name.
		servlet.init(new MockServletConfig(servletContext, "ervct"));
		root = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		// Uses the application's own DataSource, so the test reads and alters the same rows the
		// pages use.
		jdbc = new JdbcTemplate(root.getBean(DataSource.class));
	}

	MockHttpServletResponse call(String method, String path, MockHttpSession session, String... params)
			throws Exception {
		// A fresh request per call, so parameters and attributes never carry over from an earlier
		// call.
		request = new MockHttpServletRequest(servletContext, method, path);
		return service(servlet, request, path, session, params);
	}

	/** The request, for the path, in the session, with the parameters (name, value, ...), through the servlet */
	static MockHttpServletResponse service(ErvctDispatchServlet servlet, MockHttpServletRequest request, String path,
			MockHttpSession session, String... params) throws Exception {
		// Under an extension mapping such as *.action the servlet path is the whole path, so both
		// get the same value.
		request.setRequestURI(path);
		request.setServletPath(path);
		request.setSession(session);
		// Parameters come as name/value pairs, so ("userId","a","password","b") adds two. An odd
		// count throws at params[i + 1].
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Runs synchronously; JSPs are not rendered, and the mock response only records the
		// forwarded or redirected URL.
		servlet.service(request, response);
		return response;
	}

	/**
	 * Returns the request's session, not the one passed in: a successful sign-in invalidates the
	 * given session, and the signed-in state lives in the replacement.
	 */
	MockHttpSession login(String userId, String password) throws Exception {
		MockHttpSession session = new MockHttpSession(servletContext);
		call("POST", "/login.action", session, "userId", userId, "password", password);
		return (MockHttpSession) request.getSession();
	}

	/**
	 * The administrator adds a user with the given role and no rights ticked (the browser sends the
	 * checkboxes' markers); the new user must change the password.
	 */
	void addUser(String userId, String password, int role) throws Exception {
		// Opens the new-user form first, as a browser would, before posting Save.
		MockHttpSession admin = login(ADMIN, ADMIN_PWD);
		call("GET", "/editUser.action", admin, "pageaction", "new");
		MockHttpServletResponse response = call("POST", "/editUser.action", admin, "pageaction", "Save",
				"userId", userId, "password", password, "firstName", "Ann", "lastName", "Tester",
				"roleId", String.valueOf(role), "_canNotify", "on", "_canDelete", "on", "_canExport", "on");
		// Only a successful save redirects to the list; a validation error forwards back to
		// editUser.jsp instead, so this assertion fails on any refused input.
		assertEquals("/userList.action", response.getRedirectedUrl());
	}

	/**
	 * The binding result of a forwarded view is exposed as a request attribute under
	 * MODEL_KEY_PREFIX plus the command name. It is null after a redirect, and the field error is
	 * null when that field passed.
	 */
	FieldError fieldError(String command, String field) {
		BindingResult result = (BindingResult) request.getAttribute(BindingResult.MODEL_KEY_PREFIX + command);
		return result == null ? null : result.getFieldError(field);
	}

	@Test
	public void startPublishesCodeListsAndConfig() {
		Map<?, ?> codes = CommonCodeListService.commonCodes;
		for (String name : new String[] { "YesNoUnkGroup", "CaseVerificationGroup", "CountStatusGroup",
				"ImmigrationStatusGroup", "Facility", "StatesGroup", "CitiesGroup", "CountyGroup" }) {
			// A name that was never published gives null here and a NullPointerException, which
			// also fails the test.
			assertFalse(name, ((List<?>) servletContext.getAttribute(name)).isEmpty());
		}
		// assertSame requires the attribute to be the very list held in the map, not an equal
		// copy.
		for (Object name : codes.keySet())
			assertSame(codes.get(name), servletContext.getAttribute((String) name));
		assertEquals(5, ((List<?>) servletContext.getAttribute("S2Roles")).size());
		ApplicationConfig config = (ApplicationConfig) servletContext.getAttribute("applicationConfig");
		assertEquals("NJ", config.getFacility().getStateCode());
		assertEquals("http://localhost:8088/receiver", config.getReceiverUrl());
	}

	@Test
	public void administratorLogsInToMyInvestigations() throws Exception {
		MockHttpSession session = new MockHttpSession(servletContext);
		assertEquals("/WEB-INF/jsp/login.jsp", call("GET", "/login.action", session).getForwardedUrl());
		call("POST", "/login.action", session, "userId", ADMIN, "password", ADMIN_PWD);
		assertTrue(session.isInvalid());
		session = (MockHttpSession) request.getSession();
		assertNotNull(session.getAttribute("userSecurity"));
		MockHttpServletResponse response = call("GET", "/myInvestigations.action", session);
		assertEquals("/WEB-INF/jsp/myInvestigations.jsp", response.getForwardedUrl());
		assertNotNull(request.getAttribute("tbCaseList"));
	}

	@Test
	public void wrongPasswordIsRefusedAndTheFifthInARowLocks() throws Exception {
		addUser("lock1", "Secret#123", 4);
		MockHttpSession session = new MockHttpSession(servletContext);
		// Trace: tries 1 to 4 expect the invalid message, and try 5 expects the locked one.
		// Because every try uses a new session, the count has to be kept outside the session, or
		// no lock would ever happen.
		for (int i = 1; i <= 5; i++) {
			// each try in a new session
			MockHttpServletResponse response = call("POST", "/login.action", new MockHttpSession(servletContext), "userId", "lock1", "password", "wrong");
			assertEquals("/WEB-INF/jsp/login.jsp", response.getForwardedUrl());
			assertEquals(i < 5 ? "User Id or Password is invalid!" : "The User Id has been locked!",
					request.getAttribute("loginmessage"));
		}
		// The lock must be recorded in the USER_PROFILE row, not only reported in the message.
		assertEquals("Lockout", jdbc.queryForObject("select STATUS from USER_PROFILE where USER_ID = ?", String.class, "lock1"));
		// Even the right password is now refused, with a message different from try 5's, and no
		// profile reaches the session.
		call("POST", "/login.action", session, "userId", "lock1", "password", "Secret#123");
		assertEquals("Your account has been locked!", request.getAttribute("loginmessage"));
		assertNull(session.getAttribute("userProfile"));
	}

	@Test
	public void expiredPasswordMustBeChangedAndANearExpiryIsAnnounced() throws Exception {
		addUser("old1", "Secret#123", 4);
		addUser("old2", "Secret#123", 4);
		// The assertions fit a 90-day limit: at 100 days old1 has expired, and at 85 days old2
		// gets expAlert=5, since 90 - 85 = 5.
		jdbc.update("update USER_PROFILE set LAST_PWD_CHANGED = dateadd('DAY', -100, current_timestamp()) where USER_ID = 'old1'");
		jdbc.update("update USER_PROFILE set LAST_PWD_CHANGED = dateadd('DAY', -85, current_timestamp()) where USER_ID = 'old2'");
		MockHttpSession session = new MockHttpSession(servletContext);
		MockHttpServletResponse response = call("POST", "/login.action", session, "userId", "old1", "password", "Secret#123");
		// An expired password sends the user to the change page with expired=Yes and flags the
		// session's profile.
		assertEquals("/changePassword.action?expired=Yes", response.getRedirectedUrl());
		assertEquals(Boolean.TRUE, ((UserProfile) request.getSession().getAttribute("userProfile")).getPwdChangeReq());
		response = call("POST", "/login.action", session, "userId", "old2", "password", "Secret#123");
		assertEquals("/myInvestigations.action?expAlert=5", response.getRedirectedUrl());
	}

	@Test
	public void changePasswordChecksStrengthConfirmationAndHistory() throws Exception {
		addUser("chg1", "Secret#123", 4);
		MockHttpSession session = login("chg1", "Secret#123");
		// Each row is {password, confirmation, expected code}. The first row does not match its
		// confirmation. The second is only four characters. The third contains Tester, the last
		// name addUser gives.
		String[][] refused = { { "Other#456", "Other#457", "err.password.confirmPassword" },
				{ "Ot#4", "Ot#4", "err.password.invalid" }, { "Tester#456", "Tester#456", "err.password.invalid2" } };
		for (String[] r : refused) {
			MockHttpServletResponse response = call("POST", "/changePassword.action", session, "password", r[0],
					"confirmPassword", r[1], "Save", "Save");
			assertEquals("/WEB-INF/jsp/changePassword.jsp", response.getForwardedUrl());
			assertEquals(r[2], fieldError("userProfile", "password").getCode());
			// Each refusal code must also resolve to a message in the root context for the US
			// locale.
			assertNotNull(root.getMessage(fieldError("userProfile", "password").getCode(), null, Locale.US));
		}
		MockHttpServletResponse response = call("POST", "/changePassword.action", session, "password", "Other#456",
				"confirmPassword", "Other#456", "Save", "Save", "roleId", "1", "canExport", "true");
		assertEquals("/myInvestigations.action", response.getRedirectedUrl());
		assertEquals(4, jdbc.queryForInt("select ROLE_ID from USER_PROFILE where USER_ID = 'chg1'"));
		// A new session signs in with the new password and reaches the page, proving the change
		// was stored.
		assertEquals("/WEB-INF/jsp/myInvestigations.jsp", call("GET", "/myInvestigations.action", login("chg1", "Other#456")).getForwardedUrl());
		// The current password, posted again, must be refused as already used
		// (err.password.invalid3).
		call("POST", "/changePassword.action", session, "password", "Other#456", "confirmPassword", "Other#456", "Save", "Save");
		assertEquals("err.password.invalid3", fieldError("userProfile", "password").getCode());
	}

	@Test
	public void userFlaggedAtFirstLoginIsHeldOnChangePassword() throws Exception {
		// addUser always leaves the new user required to change the password, which is what holds
		// this user.
		addUser("new1", "Secret#123", 3);
		MockHttpSession session = login("new1", "Secret#123");
		// Every page tried redirects to the change page until the password is changed.
		for (String page : new String[] { "/myInvestigations.action", "/searchInvestigations.action" })
			assertEquals("/changePassword.action", call("GET", page, session).getRedirectedUrl());
		assertEquals("/WEB-INF/jsp/changePassword.jsp", call("GET", "/changePassword.action", session).getForwardedUrl());
		call("POST", "/changePassword.action", session, "password", "Fresh#789", "confirmPassword", "Fresh#789", "Save", "Save");
		// The same session is released once the change is saved.
		assertEquals("/WEB-INF/jsp/myInvestigations.jsp", call("GET", "/myInvestigations.action", session).getForwardedUrl());
	}

	@Test
	public void readOnlyUserIsSentHomeFromCaseEntry() throws Exception {
		addUser("read1", "Secret#123", 5);
		jdbc.update("update USER_PROFILE set PWD_CHANGE_REQ = false where USER_ID = 'read1'");
		MockHttpSession session = login("read1", "Secret#123");
		assertEquals("/myInvestigations.action", call("GET", "/rvctPage1.action", session).getRedirectedUrl());
		// A user with no role still signs in and reaches the home page.
		jdbc.update("update USER_PROFILE set ROLE_ID = null where USER_ID = 'read1'");
		assertEquals("/WEB-INF/jsp/myInvestigations.jsp", call("GET", "/myInvestigations.action", login("read1", "Secret#123")).getForwardedUrl());
	}

	@Test
	public void requestWithAScriptTagIsRefused() throws Exception {
		// A script tag in any parameter must stop the request before a controller runs: no
		// forward, no redirect and an empty body.
		MockHttpServletResponse response = call("GET", "/login.action", new MockHttpSession(servletContext),
				"userId", "<script>alert(1)</script>");
		assertNull(response.getForwardedUrl());
		assertNull(response.getRedirectedUrl());
		assertEquals("", response.getContentAsString());
	}

	@Test
	public void administratorListsAddsEditsAndDeletesUsers() throws Exception {
		addUser("crud1", "Secret#123", 4);
		addUser("crud2", "Secret#123", 4);
		Map<String, Object> row = jdbc.queryForMap("select S2_USER_ID, PASSWORD from USER_PROFILE where USER_ID = 'crud1'");
		// The stored password must differ from the text typed.
		assertFalse("Secret#123".equals(row.get("PASSWORD")));
		// salted: the same password is stored differently for each user
		assertFalse(row.get("PASSWORD").equals(jdbc.queryForObject("select PASSWORD from USER_PROFILE where USER_ID = 'crud2'", String.class)));
		String id = String.valueOf(row.get("S2_USER_ID"));
		MockHttpSession admin = login(ADMIN, ADMIN_PWD);
		// clear=clear is sent with the list request; the list then comes back as a PagedListHolder
		// whose source the loop scans.
		assertEquals("/WEB-INF/jsp/userList.jsp", call("GET", "/userList.action", admin, "clear", "clear").getForwardedUrl());
		boolean listed = false;
		for (Object user : ((org.springframework.beans.support.PagedListHolder) request.getAttribute("userList")).getSource())
			listed |= "crud1".equals(((UserProfile) user).getUserId()) && "Data Entry".equals(((UserProfile) user).getRoleName());
		assertTrue(listed);

		// Opens the edit form for that row before the save, as for a new user.
		assertEquals("/WEB-INF/jsp/editUser.jsp", call("GET", "/editUser.action", admin, "pageaction", "edit", "s2UserId", id).getForwardedUrl());
		call("POST", "/editUser.action", admin, "pageaction", "Save", "userId", "crud1", "password", "Again#456",
				"firstName", "Ann", "lastName", "Edited", "roleId", "3");
		assertEquals("Edited", jdbc.queryForObject("select LAST_NAME from USER_PROFILE where S2_USER_ID = " + id, String.class));
		// A password set by the administrator makes the user change it at the next sign-in.
		assertEquals(Boolean.TRUE, jdbc.queryForObject("select PWD_CHANGE_REQ from USER_PROFILE where S2_USER_ID = " + id, Boolean.class));
		assertNotNull(login("crud1", "Again#456").getAttribute("userProfile"));
		// the stored form sent back is kept, not hashed again
		call("GET", "/editUser.action", admin, "pageaction", "edit", "s2UserId", id);
		call("POST", "/editUser.action", admin, "pageaction", "Save", "userId", "crud1", "password",
				jdbc.queryForObject("select PASSWORD from USER_PROFILE where S2_USER_ID = " + id, String.class),
				"firstName", "Annabel", "lastName", "Edited", "roleId", "3");
		// This sign-in would fail if the returned stored form had been hashed again.
		assertNotNull(login("crud1", "Again#456").getAttribute("userProfile"));

		// Deleting goes through the list page with pageaction=delete and the row's S2_USER_ID.
		call("GET", "/userList.action", admin, "pageaction", "delete", "s2UserId", id);
		assertEquals(0, jdbc.queryForInt("select count(*) from USER_PROFILE where USER_ID = 'crud1'"));
	}

	@Test
	public void emptyRequiredFieldOnTheUserFormShowsItsMessage() throws Exception {
		MockHttpSession admin = login(ADMIN, ADMIN_PWD);
		call("GET", "/editUser.action", admin, "pageaction", "new");
		MockHttpServletResponse response = call("POST", "/editUser.action", admin, "pageaction", "Save",
				"userId", "", "password", "Secret#123", "firstName", "Ann", "lastName", "Tester", "roleId", "");
		assertEquals("/WEB-INF/jsp/editUser.jsp", response.getForwardedUrl());
		// getMessage(FieldError) resolves the error's codes against the message source, giving the
		// text shown on the form.
		assertEquals("User Login Id is required!", root.getMessage(fieldError("editingProfile", "userId"), Locale.US));
		assertEquals("User Role is required!", root.getMessage(fieldError("editingProfile", "roleId"), Locale.US));
		// no password box and no names posted
		call("GET", "/editUser.action", admin, "pageaction", "new");
		response = call("POST", "/editUser.action", admin, "pageaction", "Save", "userId", "noname1", "roleId", "4");
		assertEquals("/WEB-INF/jsp/editUser.jsp", response.getForwardedUrl());
		// With no password parameter at all, the refusal code is err.password.required rather than
		// a strength code.
		assertEquals("err.password.required", fieldError("editingProfile", "password").getCode());
	}
}
