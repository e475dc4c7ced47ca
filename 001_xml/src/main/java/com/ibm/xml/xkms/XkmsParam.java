package com.ibm.xml.xkms;

/**
 * What every XKMS request carries beside its own parts: the service's settings
 * (the system data that the receiver copies into it before the request is served).
 */
public interface XkmsParam {
	Object setProperty(String name, String value);
	String getProperty(String name);
}
