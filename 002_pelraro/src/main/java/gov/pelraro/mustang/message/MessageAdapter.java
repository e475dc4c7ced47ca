package gov.pelraro.mustang.message;

import gov.pelraro.mustang.util.XMLConverter;

import java.io.ByteArrayInputStream;

/**
 * Turns the XStream XML of a viewer reply back into its message object.
 */
public class MessageAdapter {

	/**
	 * Returns the object the XML describes; only the platform's own message types are accepted.
	 */
	public static Object parseObject(byte[] xml) {
		XMLConverter converter = new XMLConverter();
		converter.allowTypesByWildcard(new String[] { "gov.pelraro.mustang.**" });
		return converter.fromXML(new ByteArrayInputStream(xml));
	}
}
