/*
 * Answers the messaging client's requests in process. handle() hands a GET to the server's sign-in
 * check and refuses a POST that is not multipart with 400. Otherwise it reads the first part as
 * the envelope and routes on its Service and Action. receive() names stored files with
 * server.next() before the message id, and any exception becomes a 500 carrying the exception's
 * text.
 */
package gov.pelraro.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the remote ebXML (PHINMS) receiver that the messaging client sends to, pings, and
 * asks for a recipient's certificate. It takes the client's multipart ebXML POSTs: a Ping gets a
 * Pong; an LDAP search gets the certificate, from the data directory's folder directory/, whose
 * subject CN is the one asked for; any other message is kept in received/ (its envelope and its
 * payload, named by the message id) and acknowledged. A GET is a sign-in check: see
 * StandInServer.checkSignIn.
 */
class EbxmlReceiver implements HttpHandler {

	private static final Pattern SERVICE = Pattern.compile("<eb:Service[^>]*>(.*?)</eb:Service>");
	private static final Pattern ACTION = Pattern.compile("<eb:Action>(.*?)</eb:Action>");
	private static final Pattern FROM = Pattern.compile("<eb:From>\\s*<eb:PartyId[^>]*>(.*?)</eb:PartyId>");
	private static final Pattern TO = Pattern.compile("<eb:To>\\s*<eb:PartyId[^>]*>(.*?)</eb:PartyId>");
	private static final Pattern CPA = Pattern.compile("<eb:CPAId>(.*?)</eb:CPAId>");
	private static final Pattern CONVERSATION = Pattern.compile("<eb:ConversationId>(.*?)</eb:ConversationId>");
	private static final Pattern EB_MESSAGE_ID = Pattern.compile("<eb:MessageId>(.*?)</eb:MessageId>");
	private static final Pattern MESSAGE_ID = Pattern.compile("<MessageId>(.*?)</MessageId>");
	private static final Pattern LDAP_CN = Pattern.compile("<publicKeyLdapDN>\\s*cn=([^,<]*)", Pattern.CASE_INSENSITIVE);

	private final StandInServer server;

	EbxmlReceiver(StandInServer server) {
		this.server = server;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				server.checkSignIn(ex);
				return;
			}
			List<StandInServer.Part> parts = StandInServer.parts(StandInServer.body(ex),
				ex.getRequestHeaders().getFirst("Content-Type"));
			if (parts.isEmpty()) {
				server.log("receiver: refused a request that is not multipart");
				StandInServer.respond(ex, 400, "text/plain", "Expected a multipart ebXML message".getBytes("UTF-8"));
				return;
			}
			String envelope = new String(parts.get(0).body, "UTF-8");
			String service = StandInServer.find(SERVICE, envelope);
			String action = StandInServer.find(ACTION, envelope);
			String from = StandInServer.find(FROM, envelope);
			if ("Ping".equals(action)) {
				server.log("receiver: Ping from " + from);
				StandInServer.multipart(ex, xml(reply(envelope, "Pong")));
			} else if ("LDAP".equals(service) && "search".equals(action)) {
				search(ex, envelope, parts);
			} else {
				receive(ex, envelope, parts);
			}
		} catch (Exception e) {
			server.log("receiver: " + e);
			StandInServer.respond(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private void receive(HttpExchange ex, String envelope, List<StandInServer.Part> parts) throws IOException {
		String messageId = StandInServer.find(MESSAGE_ID, envelope);
		String status = "InsertSucceeded";
		String error = "none";
		String stored = "";
		if (parts.size() < 2) {
			status = "InsertFailed";
			error = "The message has no payload";
		} else {
			String name = server.next() + "-" + messageId;
			StandInServer.write(server.file("received", name + ".envelope.xml"), parts.get(0).body, false);
			File payload = server.file("received", name + ".payload");
			StandInServer.write(payload, parts.get(1).body, false);
			stored = payload.getName();
		}
		server.log("receiver: " + StandInServer.find(SERVICE, envelope) + "/" + StandInServer.find(ACTION, envelope)
			+ " from " + StandInServer.find(FROM, envelope) + " to " + StandInServer.find(TO, envelope)
			+ ", message " + messageId + ": " + status + " " + stored);
		StandInServer.multipart(ex, xml(reply(envelope, "Acknowledgment")),
			xml("<response><msgid>" + messageId + "</msgid><status>" + status + "</status><error>" + error
				+ "</error><appdata>" + stored + "</appdata></response>"));
	}

	private void search(HttpExchange ex, String envelope, List<StandInServer.Part> parts) throws Exception {
		StandInServer.Part query = parts.size() > 1 ? parts.get(1) : null;
		String text = query == null ? "" : new String(query.isBase64()
			? Base64.getMimeDecoder().decode(query.body) : query.body, "UTF-8");
		String cn = StandInServer.find(LDAP_CN, text);
		X509Certificate found = null;
		File[] files = new File(server.getDir(), "directory").listFiles();
		for (File f : files == null ? new File[0] : files) {
			FileInputStream in = new FileInputStream(f);
			X509Certificate cert;
			try {
				cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
			} finally {
				in.close();
			}
			if (cn.length() > 0 && cn.equalsIgnoreCase(commonName(cert))) {
				found = cert;
			}
		}
		server.log("receiver: LDAP search for cn=" + cn + " from " + StandInServer.find(FROM, envelope) + ": "
			+ (found == null ? "not found" : found.getSubjectX500Principal().getName()));
		StandInServer.multipart(ex, xml(reply(envelope, "search")),
			xml("<response><status>" + (found == null ? "failure" : "success") + "</status></response>"),
			"Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: base64\r\n\r\n"
				+ (found == null ? "" : Base64.getEncoder().encodeToString(found.getEncoded())));
	}

	static String commonName(X509Certificate cert) throws Exception {
		for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
			if ("CN".equalsIgnoreCase(rdn.getType())) {
				return rdn.getValue().toString();
			}
		}
		return "";
	}

	private static String xml(String body) {
		return "Content-Type: text/xml\r\n\r\n" + body;
	}

	/** The receiver's envelope of its reply to the given request */
	private static String reply(String request, String action) {
		return "<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:eb=\"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd\">"
			+ "<soap-env:Header><eb:MessageHeader soap-env:mustUnderstand=\"1\" eb:version=\"2.0\">"
			+ "<eb:From><eb:PartyId eb:type=\"zz\">" + StandInServer.find(TO, request) + "</eb:PartyId></eb:From>"
			+ "<eb:To><eb:PartyId eb:type=\"zz\">" + StandInServer.find(FROM, request) + "</eb:PartyId></eb:To>"
			+ "<eb:CPAId>" + StandInServer.find(CPA, request) + "</eb:CPAId>"
			+ "<eb:ConversationId>" + StandInServer.find(CONVERSATION, request) + "</eb:ConversationId>"
			+ "<eb:Service>urn:oasis:names:tc:ebxml-msg:service</eb:Service><eb:Action>" + action + "</eb:Action>"
			+ "<eb:MessageData><eb:MessageId>" + System.currentTimeMillis() + "@stand-in</eb:MessageId>"
			+ "<eb:Timestamp>" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) + "</eb:Timestamp>"
			+ "<eb:RefToMessageId>" + StandInServer.find(EB_MESSAGE_ID, request) + "</eb:RefToMessageId>"
			+ "</eb:MessageData></eb:MessageHeader></soap-env:Header><soap-env:Body/></soap-env:Envelope>";
	}
}
