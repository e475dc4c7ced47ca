import gov.pelraro.mustang.platform.CNBuilder;
import gov.pelraro.mustang.platform.ClientNode;
import gov.pelraro.mustang.platform.SDNCredentials;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's example of the messaging client: build a client node from a properties file, set
 * its credentials (a PKCS12 certificate, its password and the challenge phrase), send a message.
 * Arguments: [properties file] [PKCS12 file] [certificate password] [challenge phrase].
 */
public class SendExample {

	public static void main(String[] args) throws Exception {
		String properties = args.length > 0 ? args[0] : "example/clientnode.properties";
		String certificate = args.length > 1 ? args[1] : "target/demo-lab.p12";
		String password = args.length > 2 ? args[2] : "changeit";
		String phrase = args.length > 3 ? args[3] : "demo phrase";

		ClientNode node = new CNBuilder().loadProperties(properties).build();
		node.setCredentials(new SDNCredentials(phrase, password, Files.readAllBytes(Paths.get(certificate))));
		String id = node.send("MSH|^~\\&|DEMO|2.999.1|||20260101||ORU^R01|1|P|2.5\r".getBytes("ISO-8859-1"));
		System.out.println("Sent message " + id);
	}
}
