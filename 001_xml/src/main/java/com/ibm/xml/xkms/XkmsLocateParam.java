package com.ibm.xml.xkms;

/**
 * A Locate request: the key binding to look for (by its key name).
 */
public interface XkmsLocateParam extends XkmsParam {
	void setQuery(KeyBinding query);
	KeyBinding getQuery();
}
