package com.ibm.xml.xkms;

import java.util.List;

/**
 * A Register request: the prototype of the key binding to keep, the pass phrase,
 * and the parts asked for in the answer (the Respond strings, such as "Private").
 */
public interface XkmsRegisterParam extends XkmsParam {
	void setPrototype(KeyBinding prototype);
	KeyBinding getPrototype();
	void setPassPhrase(String passPhrase);
	String getPassPhrase();
	void addRespond(String respond);
	List getRespond();
}
