package gov.pelraro.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLPeerUnverifiedException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

/**
 * Stand-in for the SDN sign-in server (certificate and challenge phrase) that the messaging client
 * signs in to before it reaches a protected receiver or viewer. Its users are the lines
 * "CN=challenge phrase" of sdn-users.properties in the data directory, CN being the subject common
 * name of the user's client certificate.
 * <ul>
 * <li>GET /sdn/login.asp?TARGET=url: 403 without a client certificate; otherwise the sign-in page,
 * with the cookie user_key when the certificate's CN is a user.</li>
 * <li>POST /sdn/login.fcc (USER, PASSWORD, TARGET): the right challenge phrase gets a session
 * cookie SMSESSION and a redirect to TARGET; a wrong one a redirect back to the sign-in page.
 * After three wrong phrases in a row the user is locked out: each later post gets a redirect back
 * to the sign-in page with SMAUTHREASON=24, until the stand-in restarts.</li>
 * </ul>
 */
class SignInServer implements HttpHandler {

	private static final int LOCKED_AFTER = 3;

	private final StandInServer server;
	/** Wrong challenge phrases in a row, by user */
	private final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();

	SignInServer(StandInServer server) {
		this.server = server;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/login.asp")) {
			signInPage(ex);
		} else if (path.endsWith("/login.fcc") && "POST".equals(ex.getRequestMethod())) {
			signIn(ex);
		} else {
			StandInServer.respond(ex, 404, "text/plain", new byte[0]);
		}
	}

	private void signInPage(HttpExchange ex) throws IOException {
		X509Certificate cert = null;
		try {
			Certificate[] chain = ((HttpsExchange) ex).getSSLSession().getPeerCertificates();
			cert = (X509Certificate) chain[0];
		} catch (SSLPeerUnverifiedException e) {
			server.log("sign-in: no client certificate");
			StandInServer.respond(ex, 403, "text/plain", "A client certificate is required".getBytes("UTF-8"));
			return;
		}
		String user;
		try {
			user = EbxmlReceiver.commonName(cert);
		} catch (Exception e) {
			user = "";
		}
		boolean known = users().getProperty(user) != null;
		server.log("sign-in: certificate of " + cert.getSubjectX500Principal().getName()
			+ (known ? "" : ", not a user"));
		if (known) {
			ex.getResponseHeaders().add("Set-Cookie", "user_key=" + URLEncoder.encode(user, "UTF-8") + "; Path=/");
		}
		StandInServer.respond(ex, 200, "text/html", ("<html><body><form method=\"post\" action=\"login.fcc\">"
			+ "Challenge phrase: <input type=\"password\" name=\"PASSWORD\"/></form></body></html>").getBytes("UTF-8"));
	}

	private void signIn(HttpExchange ex) throws IOException {
		Map<String, String> form = StandInServer.form(new String(StandInServer.body(ex), "ISO-8859-1"), "ISO-8859-1");
		String user = URLDecoder.decode(String.valueOf(form.get("USER")), "UTF-8");
		String target = form.get("TARGET");
		String phrase = users().getProperty(user);
		Integer failed = failures.get(user);
		if (failed != null && failed >= LOCKED_AFTER) {
			server.log("sign-in: " + user + " is locked out");
			ex.getResponseHeaders().set("Location", server.getSignInPage() + "?SMAUTHREASON=24&TARGET=" + target);
		} else if (phrase != null && phrase.equals(form.get("PASSWORD")) && target != null) {
			String session = UUID.randomUUID().toString();
			server.sessions.put(session, user);
			failures.remove(user);
			server.log("sign-in: " + user + " signed in for " + target);
			ex.getResponseHeaders().add("Set-Cookie", "SMSESSION=" + session + "; Path=/");
			ex.getResponseHeaders().set("Location", target);
		} else {
			server.log("sign-in: wrong challenge phrase for " + user);
			failures.put(user, failed == null ? 1 : failed + 1);
			ex.getResponseHeaders().set("Location", server.getSignInPage() + "?TARGET=" + target);
		}
		StandInServer.respond(ex, 302, "text/plain", new byte[0]);
	}

	private Properties users() throws IOException {
		Properties users = new Properties();
		File f = new File(server.getDir(), "sdn-users.properties");
		if (f.exists()) {
			InputStream in = new FileInputStream(f);
			try {
				users.load(in);
			} finally {
				in.close();
			}
		}
		return users;
	}
}
