package gov.pelraro.ebxml.util;

import gov.pelraro.mustang.platform.StringEncrypter;

/**
 * The activation keys' name for the platform's string encrypter; all the work is StringEncrypter's.
 */
public class Encryption extends StringEncrypter {

	public Encryption(String encryptionScheme) throws EncryptionException {
		super(encryptionScheme);
	}
}
