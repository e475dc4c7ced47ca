/*
 * Gathers application status, writes it as a hand-built XML heartbeat message and sends it over
 * the client agent's federating home channel, then acts on the parsed reply. process() is the
 * entry point: it does nothing until the client agent is configured, then checkStatus clears and
 * timestamps the reported fields and reportStatus builds, sends and parses. An AutoUpdate reply is
 * executed against the file adapter, and a TransportResponse reply becomes a processOK call.
 * Subclasses fill in status through checkStatus, react through processOK and can collect logs with
 * getLogs, which adds the newest auto-update log only while sentFirstHeartbeatAfterRestart is
 * false. Errors are logged rather than thrown.
 */
package gov.pelraro.mustang.platform;

import gov.pelraro.ebxml.MustangClientResponse;
import gov.pelraro.mustang.message.AutoUpdate;
import gov.pelraro.mustang.message.MessageAdapter;
import gov.pelraro.mustang.message.TransportResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlatformHeartbeat {

	protected static Log log = LogFactory.getLog(PlatformHeartbeat.class);
	/**
	 * One shared formatter for every date element in the message; the pattern includes
	 * milliseconds and the time zone name.
	 */
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz");

	/**
	 * Only reached through its getter and setter; process() does not read it.
	 */
	private transient long sleepMinutes = 5;

	private transient ClientAgent clientAgent;

	private transient FileAdapter fileAdapter;

	protected transient IProperties properties;

	/**
	 * Non-transient fields are the reported state; createMessage writes most of them, but
	 * heartbeatUid, certificateExpiration and lastMessageSent are held without being written.
	 */
	private Long heartbeatUid;
	private String oid;
	private String version = "???";
	private Date createDate;
	private boolean databaseUp;
	private boolean phinmsUp;
	/**
	 * Both counts start at -1. resetMutableFields sets numberOfLogins to 0 each cycle but leaves
	 * numberOfUserAccounts alone, so that one keeps its last set value or -1.
	 */
	private int numberOfLogins = -1;
	private int numberOfUserAccounts = -1;
	private Date certificateExpiration;
	private Date lastMessageSent;
	private String configProperties;
	private byte[] appLog;

	private transient String phinmsDownReason;
	private transient String proxyDownReason;

	/**
	 * Set only after a reply is sent and parsed; getLogs checks it to attach the auto-update log.
	 */
	protected transient boolean sentFirstHeartbeatAfterRestart;

	public PlatformHeartbeat(String ver) {
		this.version = ver;
	}

	/**
	 * Reports the direct cause when there is one, only one level deep. The stack trace is logged
	 * only when the message is null, since otherwise the message text alone is logged. The callers
	 * in this class ignore the returned throwable.
	 */
	protected Throwable handleObjectTransportException(Exception e) {

		Throwable exceptionToReportOn = e;

		if (e.getCause() != null) {
			exceptionToReportOn = e.getCause();
		}

		String message = exceptionToReportOn.getMessage();

		if (message == null) {
			log.error("problem running Heartbeat: ", exceptionToReportOn);
		}
		else {
			log.error("problem running Heartbeat: " + exceptionToReportOn.getMessage());
		}

		return exceptionToReportOn;
	}

	public void process() {
		log.debug("Gathering application status for heartbeat.");

		// clientAgent must be set before this call, as it is dereferenced here.
		if (!clientAgent.isConfigured()) {
			log.debug("Communications channel is not ready...aborting.");
			return;
		}

		try {
			checkStatus();
			reportStatus();
		} catch (Exception e) {
			handleObjectTransportException(e);
			log.trace(e);
		}
	}

	/**
	 * An override that sets fields before calling super would have them cleared again by
	 * resetMutableFields.
	 */
	protected void checkStatus() throws Exception {

		resetMutableFields();

		setCreateDate(new Date());
	}

	private MustangClientResponse sendUpdate(byte[] bytes, FileAdapter adapt) throws Exception {
		MustangClientResponse response = null;

		response = getClientAgent().getFederatingHomeChannel().update(bytes, adapt);

		log.debug(response.getObject() == null ? "No object received" : "Got object of size " + response.getSize() + " bytes");
		return response;
	}

	/**
	 * databaseUp is assumed true until a check says otherwise. oid, version, phinmsUp and
	 * numberOfUserAccounts are not reset and carry over between cycles.
	 */
	protected void resetMutableFields() {
		createDate = null;
		appLog = null;
		numberOfLogins = 0;
		certificateExpiration = null;
		lastMessageSent = null;
		configProperties = null;
		databaseUp = true;
	}

	/**
	 * Any failure while sending or parsing returns early, so process(response) below never
	 * receives a null response. The flag is set only after parsing succeeds.
	 */
	private void reportStatus() {
		MustangClientResponse response = null;
		try {
			String messageId = clientAgent.createMessageId();
			String msg = createMessage(messageId);
			response = sendUpdate(msg.getBytes(), fileAdapter);
			response.setObject(MessageAdapter.parseObject(response.getContent()));
			sentFirstHeartbeatAfterRestart = true;
		} catch (Exception e) {
			handleObjectTransportException(e);
			return;
		}
		// This runs outside the try, so errors from acting on the reply reach the catch in
		// process().
		process(response);
	}

	/**
	 * Returns true when the reply object was handled. A null object fails both instanceof tests
	 * and yields false.
	 */
	protected boolean process(MustangClientResponse r) {
		Object o = r.getObject();
		if (o instanceof AutoUpdate) {
			processAutoUpdate(r);
			return true;
		} else if (o instanceof TransportResponse) {
			process((TransportResponse) o);
			return true;
		}
		return false;
	}

	private void processAutoUpdate(MustangClientResponse response) {
		AutoUpdate u = (AutoUpdate) response.getObject();
		u.execute(response, this.fileAdapter);
	}

	/**
	 * A failed reply is logged and reported as not OK with a fixed reason text; a successful one
	 * passes a null reason.
	 */
	private void process(TransportResponse t) {
		log.debug("Response: " + t.getResponse());
		if (!t.isSuccessful()) {
			log.info("Viewer Exception: " + t.getException().getMessage());
			processOK(false, "Other end of channel reported an error while processing the last Heartbeat.");
		} else {
			processOK(true, null);
		}
	}

	/**
	 * Empty hook; subclasses override it to record whether the far end accepted the heartbeat.
	 */
	protected void processOK(boolean ok, String reason) {
	}

	/**
	 * Picks the most recently modified auto-update directory; because the comparison is strict, a
	 * tie keeps the first one seen. With an empty array it returns null. The log file itself is
	 * not checked for existence; a missing one shows up in copyFile as error text.
	 */
	private File getLatestAutoupdateLogFile() {
		File[] list = fileAdapter.getAutoupdateDirectories();
		File maxDir = null;
		for (File f : list) {
			if (maxDir == null || f.lastModified() > maxDir.lastModified()) {
				maxDir = f;
			}
		}
		if (maxDir != null) {
			return new File(maxDir, "auto-update-log.txt");
		}
		return null;
	}

	/**
	 * Copies one byte at a time. On failure the error text and stack trace go into the same
	 * buffer, so the log payload carries the problem instead of an exception. Plain text is
	 * written as a last resort.
	 */
	private static void copyFile(File file, ByteArrayOutputStream out) {
		if (out == null) {
			return;
		}
		try {
			BufferedInputStream bin = new BufferedInputStream(new FileInputStream(file));
			int bite;
			while ((bite = bin.read()) != -1) {
				out.write(bite);
			}
			bin.close();
		} catch (Exception e) {
			String error = "Problem reading file: " + file;
			log.error(error, e);
			try {
				copyStackTrace(error, e, out);
			} catch (Exception ex) {
				log.error(error, ex);
				try {
					out.write((error + ", and problem getting stack trace").getBytes());
				} catch (Exception exc) {
				}
			}
		}
	}

	private static void copyStackTrace(String mess, Exception e, ByteArrayOutputStream out) {
		if (out == null) {
			return;
		}
		// Closing the PrintStream also closes out, which has no effect on a ByteArrayOutputStream,
		// so later writes still land.
		PrintStream s = new PrintStream(out);
		s.print(mess);
		s.println();
		e.printStackTrace(s);
		s.close();
	}

	private static String LS = System.getProperty("line.separator");

	/**
	 * The output order is header and divider, then the newest auto-update log (only before the
	 * first successful heartbeat), then the wrapper log from a relative path. When the system
	 * property mustang.dev.logs equals "local" in any case, a placeholder line is written instead
	 * of the wrapper log. An exception appends its trace, and whatever was collected is still
	 * returned.
	 */
	protected byte[] getLogs(String header) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (header != null) {
				out.write(header.getBytes());
				out.write((LS + "---------------------------------------------" + LS).getBytes());
			}
			if (!sentFirstHeartbeatAfterRestart) {
				File f = getLatestAutoupdateLogFile();
				if (f != null) {
					copyFile(f, out);
					out.write((LS + "---------------------------------------------" + LS).getBytes());
				}
			}
			if ("local".equalsIgnoreCase(System.getProperty("mustang.dev.logs"))) {
				out.write("No Log files exists in development enviroment.".getBytes());
			} else {
				copyFile(new File("../logs/wrapper.log"), out);
			}
			out.close();
		} catch (Exception e) {
			String error = "Error copying log files";
			log.error(error, e);
			copyStackTrace(error, e, out);
		}
		return out.toByteArray();
	}

	/**
	 * A null tag or value returns an empty string, so the element is left out. Boolean and int
	 * arguments reach this overload by autoboxing, and the value text is inserted as toString()
	 * gives it.
	 */
	private static String toXML(String tag, Object value) {
		if (tag == null || value == null) {
			return "";
		} else {
			return "<" + tag + ">" + value.toString() + "</" + tag + ">\n";
		}
	}

	/**
	 * Chosen at compile time over the Object overload for Date arguments, so dates use
	 * DATE_FORMATTER instead of Date.toString().
	 */
	private static String toXML(String tag, Date date) {
		if (tag == null || date == null) {
			return "";
		} else {
			return "<" + tag + ">" + DATE_FORMATTER.format(date) + "</" + tag + ">\n";
		}
	}

	/**
	 * Commons Codec's chunked Base64 breaks the text into 76-character lines ending in CRLF. Only
	 * null data is checked here, not the tag.
	 */
	private static String toXML(String tag, byte[] data) {
		if (data == null) {
			return "";
		} else {
			String s = new String(Base64.encodeBase64(data, true));
			return "<" + tag + ">" + s + "</" + tag + ">\n";
		}
	}

	/**
	 * oid is written twice, as recipientOid under sendingLab and as oid under heartbeat, and
	 * createDate serves as both processingDate and createDate. Null object fields drop out, while
	 * boolean and int fields are always present.
	 */
	private String createMessage(String messageId) {
		StringBuilder sb = new StringBuilder().append("<gov.pelraro.mustang.domain.Message>\n");
		sb.append(toXML("messageId", messageId))
				.append(toXML("processingDate", createDate))
				.append("<messageType>HEARTBEAT</messageType>\n")
				.append("<sendingLab>\n")
				.append(toXML("recipientOid", oid))
				.append("</sendingLab>\n")
				.append("<direction>OUTGOING</direction>\n")
				.append("<heartbeat>\n")
				.append(toXML("oid", oid))
				.append(toXML("version", version))
				.append(toXML("createDate", createDate))
				.append(toXML("appLog", appLog))
				.append(toXML("databaseUp", databaseUp))
				.append(toXML("phinmsUp", phinmsUp))
				.append(toXML("numberOfLogins", numberOfLogins))
				.append(toXML("numberOfUserAccounts", numberOfUserAccounts))
				.append(toXML("configProperties", configProperties))
				.append("</heartbeat>\n").append("</gov.pelraro.mustang.domain.Message>");
		return sb.toString();
	}

	public Date getCertificateExpiration() {
		return certificateExpiration;
	}

	public void setCertificateExpiration(Date certificateExpiration) {
		this.certificateExpiration = certificateExpiration;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getNumberOfLogins() {
		return numberOfLogins;
	}

	public void setNumberOfLogins(int numberOfLogins) {
		this.numberOfLogins = numberOfLogins;
	}

	public int getNumberOfUserAccounts() {
		return numberOfUserAccounts;
	}

	public void setNumberOfUserAccounts(int numberOfUserAccounts) {
		this.numberOfUserAccounts = numberOfUserAccounts;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getConfigProperties() {
		return this.configProperties;
	}

	public void setConfigProperties(String configProperties) {
		this.configProperties = configProperties;
	}

	public Date getLastMessageSent() {
		return lastMessageSent;
	}

	public void setLastMessageSent(Date lastMessageSent) {
		this.lastMessageSent = lastMessageSent;
	}

	public byte[] getAppLog() {
		return appLog;
	}

	public void setAppLog(byte[] appLog) {
		this.appLog = appLog;
	}

	public long getSleepMinutes() {
		return sleepMinutes;
	}

	public void setSleepMinutes(long sleepMinutes) {
		this.sleepMinutes = sleepMinutes;
	}

	public Long getHeartbeatUid() {
		return heartbeatUid;
	}

	public void setHeartbeatUid(Long heartbeatUid) {
		this.heartbeatUid = heartbeatUid;
	}

	public boolean isDatabaseUp() {
		return databaseUp;
	}

	public void setDatabaseUp(boolean databaseUp) {
		this.databaseUp = databaseUp;
	}

	public boolean isPhinmsUp() {
		return phinmsUp;
	}

	public void setPhinmsUp(boolean phinmsUp) {
		this.phinmsUp = phinmsUp;
	}

	public ClientAgent getClientAgent() {
		return clientAgent;
	}

	/**
	 * Required before process(), which calls isConfigured on it.
	 */
	public void setClientAgent(ClientAgent ca) {
		this.clientAgent = ca;
	}

	public String getPhinmsDownReason() {
		return phinmsDownReason;
	}

	public void setPhinmsDownReason(String phinmsDownReason) {
		this.phinmsDownReason = phinmsDownReason;
	}

	public String getProxyDownReason() {
		return proxyDownReason;
	}

	public void setProxyDownReason(String proxyDownReason) {
		this.proxyDownReason = proxyDownReason;
	}

	public FileAdapter getFileAdapter() {
		return fileAdapter;
	}

	/**
	 * Used when collecting the auto-update log and when executing an AutoUpdate reply.
	 */
	public void setFileAdapter(FileAdapter fileAdapter) {
		this.fileAdapter = fileAdapter;
	}

	public IProperties getProperties() {
		return properties;
	}

	/**
	 * No method of this class reads it; it is kept for subclasses.
	 */
	public void setProperties(IProperties properties) {
		this.properties = properties;
	}


}
