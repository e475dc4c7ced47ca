package com.ibm.xml.xkms;

import java.security.PrivateKey;

/**
 * The answer to a Register request; the private key of a key pair that the service
 * generated goes back encrypted under the pass phrase.
 */
public interface XkmsRegisterResult extends XkmsResult {
	void setPassPhrase(String passPhrase);
	String getPassPhrase();
	void setPrivateKey(PrivateKey privateKey);
	PrivateKey getPrivateKey();
}
