package com.ibm.xml.xkms.impl;

import com.ibm.xml.xkms.XkmsParam;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * The settings of the XKMS service, read from xkms.properties on the class path; a system
 * property of the same name overrides a setting, and ${user.home} in a value stands for
 * the user's home folder.
 * <ul>
 * <li>com.ibm.xml.xkms.type: the class of the XkmsService</li>
 * <li>com.ibm.xml.xkms.javapki.path: the folder of the local PKI, where the key bindings,
 * the end entity's keystore and the revocation list are kept</li>
 * <li>com.ibm.xml.xkms.issuer: the issuer named in the key bindings</li>
 * </ul>
 */
class XkmsProperty {
	static final String TYPE = "com.ibm.xml.xkms.type";
	static final String JAVAPKI_PATH = "com.ibm.xml.xkms.javapki.path";
	static final String ISSUER = "com.ibm.xml.xkms.issuer";

	private static XkmsProperty instance = null;
	private final Properties properties = new Properties();

	static synchronized XkmsProperty getInstance() throws IOException {
		if (instance == null) {
			XkmsProperty property = new XkmsProperty();
			InputStream in = XkmsProperty.class.getResourceAsStream("/xkms.properties");
			if (in != null) {
				property.properties.load(in);
				in.close();
			}
			instance = property;
		}
		return instance;
	}

	String getString(String name) {
		String value = System.getProperty(name, properties.getProperty(name));
		return value == null ? null : value.replace("${user.home}", System.getProperty("user.home"));
	}

	String getType() {
		return getString(TYPE);
	}

	/**
	 * Copies every setting into the request, for the service.
	 */
	void copyAllProperties(XkmsParam param) {
		for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
			String name = (String)iter.next();
			param.setProperty(name, getString(name));
		}
	}
}
