package gov.pelraro.mustang.platform;

import gov.pelraro.stubs.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import com.sun.net.httpserver.HttpServer;

/**
 * What the client's tests share: client node properties for the stand-in server, and key stores
 * made with the JDK's keytool.
 */
class StandIn {

	static final String PASSWORD = "changeit";

	/**
	 * A PKCS12 key store holding a key pair and a self-signed certificate for the common name,
	 * valid for the days from start (keytool's -startdate, e.g. "-10d"; null for now).
	 */
	static File keystore(File dir, String cn, String start, int days) throws Exception {
		File f = new File(dir, cn.replace(' ', '_') + (start == null ? "" : start) + ".p12");
		List<String> command = new ArrayList<String>(Arrays.asList("-genkeypair", "-alias", "key", "-keyalg", "RSA",
			"-dname", "CN=" + cn, "-validity", String.valueOf(days), "-storetype", "PKCS12",
			"-keystore", f.getPath(), "-storepass", PASSWORD));
		if (start != null) {
			command.addAll(Arrays.asList("-startdate", start));
		}
		keytool(command);
		return f;
	}

	static void exportCertificate(File keystore, File to) throws Exception {
		to.getParentFile().mkdirs();
		keytool(Arrays.asList("-exportcert", "-alias", "key", "-keystore", keystore.getPath(), "-storepass", PASSWORD,
			"-file", to.getPath()));
	}

	private static void keytool(List<String> args) throws Exception {
		List<String> command = new ArrayList<String>(args);
		command.add(0, new File(System.getProperty("java.home"), "bin/keytool").getPath());
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		Scanner output = new Scanner(p.getInputStream()).useDelimiter("\\A");
		String out = output.hasNext() ? output.next() : "";
		if (p.waitFor() != 0) {
			throw new IllegalStateException(command + ": " + out);
		}
	}

	static SDNCredentials credentials(File keystore, String phrase) throws IOException {
		return new SDNCredentials(phrase, PASSWORD, Files.readAllBytes(keystore.toPath()));
	}

	/**
	 * Writes a client node's properties file in dir: organization 2.999.1, the data folder
	 * dir/node, the stand-in's receiver, and the given lines; returns its path.
	 */
	static String properties(File dir, StandInServer server, String... lines) throws IOException {
		StringBuilder s = new StringBuilder("clientnode.id=2.999.1\nclientnode.dir.root=")
			.append(new File(dir, "node").getPath()).append("\nebxml.receiver.url=").append(server.getUrl("/receiver"))
			.append("\nebxml.receiver.partyid=standin\nebxml.receiver.service=test-service\nebxml.receiver.action=test")
			.append("\n");
		for (String line : lines) {
			s.append(line).append('\n');
		}
		File f = new File(dir, "clientnode.properties");
		write(f, s.toString());
		return f.getPath();
	}

	/**
	 * A receiver on a free port that answers every post, a ping too, with one ebXML message that is
	 * not a Pong; stop it after use.
	 */
	static HttpServer receiverWithoutPong() throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/receiver", ex -> {
			byte[] reply = "--b\r\nContent-Type: text/xml\r\n\r\n<eb:Action>MessageError</eb:Action>\r\n--b--\r\n".getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "multipart/related; type=\"text/xml\"; boundary=b");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		s.start();
		return s;
	}

	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** The files of a folder of the stand-in's data whose names end so */
	static List<File> files(StandInServer server, String folder, String ending) {
		List<File> found = new ArrayList<File>();
		File[] files = new File(server.getDir(), folder).listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().endsWith(ending)) {
				found.add(f);
			}
		}
		return found;
	}
}
