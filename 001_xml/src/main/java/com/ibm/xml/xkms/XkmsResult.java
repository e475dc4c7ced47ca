package com.ibm.xml.xkms;

import java.util.List;

/**
 * What every XKMS answer carries: a result code (one of the codes of XkmsService)
 * and the key bindings found.
 */
public interface XkmsResult {
	void setResult(int result);
	int getResult();
	void addAnswer(KeyBinding answer);
	List getAnswers();
}
