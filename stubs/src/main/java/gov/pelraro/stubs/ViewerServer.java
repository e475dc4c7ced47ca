package gov.pelraro.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the viewer / update server of the messaging client (its viewer.url is
 * http://localhost:PORT/viewer/), under /viewer/AutoUpdate/. Its data is in the data directory's
 * folder viewer/:
 * <ul>
 * <li>POST message.data: a report, kept in reports/.</li>
 * <li>client/NET/INSTALL/networkLogin, GET: a sign-in check (StandInServer.checkSignIn).</li>
 * <li>client/NET/INSTALL/route/RECIPIENT, POST: a message put in mailbox/RECIPIENT/;
 * client/NET/INSTALL/route, GET: the oldest message of mailbox/NET/ (204 when none), which stays
 * there until a POST of routeReceipt with its Mustang-Message-Id takes it out.</li>
 * <li>client/NET/INSTALL/update, POST or GET: a heartbeat, kept in heartbeats/; the answer is the
 * first update of updates/ (a folder ID holding the files archive and script) that INSTALL has not
 * acknowledged with a POST of updateReceipt/ID, or a plain success.</li>
 * </ul>
 */
class ViewerServer implements HttpHandler {

	private static final String BASE = "/viewer/AutoUpdate/";
	private static final String MESSAGE_ID = "Mustang-Message-Id";

	private final StandInServer server;

	ViewerServer(StandInServer server) {
		this.server = server;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] p = path.startsWith(BASE + "client/") ? path.substring(BASE.length() + 7).split("/") : new String[0];
			String resource = p.length > 2 ? p[2] : "";
			String arg = p.length > 3 ? p[3] : null;
			boolean post = "POST".equals(ex.getRequestMethod());
			if (path.equals(BASE + "message.data") && post) {
				String id = ex.getRequestHeaders().getFirst(MESSAGE_ID);
				keep(ex, "reports", id);
				respondXml(ex, transportResponse("Report " + id + " received"));
			} else if ("networkLogin".equals(resource)) {
				server.checkSignIn(ex);
			} else if ("route".equals(resource) && post && arg != null) {
				keep(ex, "mailbox/" + arg, ex.getRequestHeaders().getFirst(MESSAGE_ID));
				StandInServer.respond(ex, 201, "text/plain", new byte[0]);
			} else if ("route".equals(resource)) {
				routeGet(ex, p[0]);
			} else if ("routeReceipt".equals(resource) && post) {
				File f = mailboxFile(p[0], ex.getRequestHeaders().getFirst(MESSAGE_ID));
				server.log("viewer: route receipt of " + ex.getRequestHeaders().getFirst(MESSAGE_ID) + " for " + p[0]
					+ (f == null ? ", no such message" : ""));
				StandInServer.respond(ex, f != null && f.delete() ? 200 : 406, "text/plain", new byte[0]);
			} else if ("update".equals(resource)) {
				update(ex, p[1], post);
			} else if ("updateReceipt".equals(resource) && post && arg != null) {
				File update = new File(server.getDir(), "viewer/updates/" + arg);
				boolean known = update.isDirectory();
				if (known) {
					StandInServer.write(server.file("viewer/updates/" + arg + "/receipts", p[1]), new byte[0], false);
				}
				server.log("viewer: update receipt of " + arg + " from " + p[1] + (known ? "" : ", no such update"));
				StandInServer.respond(ex, known ? 200 : 406, "text/plain", new byte[0]);
			} else {
				StandInServer.respond(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			server.log("viewer: " + e);
			StandInServer.respond(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** Keeps the part "message" of a (gzipped) multipart post in the folder */
	private void keep(HttpExchange ex, String folder, String id) throws IOException {
		byte[] message = new byte[0];
		for (StandInServer.Part part : StandInServer.parts(StandInServer.body(ex),
			ex.getRequestHeaders().getFirst("Content-Type"))) {
			if ("message".equals(part.name())) {
				message = part.body;
			}
		}
		File f = server.file("viewer/" + folder, server.next() + "_" + id);
		StandInServer.write(f, message, false);
		server.log("viewer: " + message.length + " bytes kept in " + folder + "/" + f.getName());
	}

	private void routeGet(HttpExchange ex, String network) throws IOException {
		File[] messages = mailbox(network);
		server.log("viewer: route query of " + network + ", " + messages.length + " waiting");
		if (messages.length == 0) {
			StandInServer.respond(ex, 204, "text/plain", new byte[0]);
			return;
		}
		String name = messages[0].getName();
		ex.getResponseHeaders().set(MESSAGE_ID, name.substring(name.indexOf('_') + 1));
		StandInServer.respond(ex, 200, "application/octet-stream", StandInServer.read(new FileInputStream(messages[0])));
	}

	private File[] mailbox(String network) {
		File[] files = new File(server.getDir(), "viewer/mailbox/" + network).listFiles();
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		return files;
	}

	private File mailboxFile(String network, String id) {
		for (File f : mailbox(network)) {
			if (f.getName().endsWith("_" + id)) {
				return f;
			}
		}
		return null;
	}

	private void update(HttpExchange ex, String install, boolean post) throws IOException {
		if (post) {
			keep(ex, "heartbeats", install);
		}
		File[] updates = new File(server.getDir(), "viewer/updates").listFiles();
		updates = updates == null ? new File[0] : updates;
		Arrays.sort(updates);
		for (File update : updates) {
			if (!new File(update, "receipts/" + install).exists()) {
				server.log("viewer: update " + update.getName() + " sent to " + install);
				Base64.Encoder b64 = Base64.getEncoder();
				respondXml(ex, "<gov.pelraro.mustang.message.AutoUpdate>\n"
					+ "  <version>" + update.getName() + "</version>\n"
					+ "  <archive>" + b64.encodeToString(StandInServer.read(new FileInputStream(new File(update, "archive"))))
					+ "</archive>\n"
					+ "  <script>" + b64.encodeToString(StandInServer.read(new FileInputStream(new File(update, "script"))))
					+ "</script>\n"
					+ "</gov.pelraro.mustang.message.AutoUpdate>\n");
				return;
			}
		}
		respondXml(ex, transportResponse("Heartbeat of " + install + " received"));
	}

	private static String transportResponse(String text) {
		return "<gov.pelraro.mustang.message.TransportResponse>\n  <response>" + text
			+ "</response>\n  <successful>true</successful>\n</gov.pelraro.mustang.message.TransportResponse>\n";
	}

	private static void respondXml(HttpExchange ex, String xml) throws IOException {
		StandInServer.respond(ex, 200, "text/xml", xml.getBytes("UTF-8"));
	}
}
