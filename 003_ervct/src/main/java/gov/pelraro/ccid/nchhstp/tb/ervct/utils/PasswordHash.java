package gov.pelraro.ccid.nchhstp.tb.ervct.utils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted one-way hash of a user's password (PBKDF2 with HMAC-SHA256). The stored form keeps the
 * random salt and the hash together, in base64: "salt:hash".
 */
public class PasswordHash {

	private static final int ITERATIONS = 65536;

	private static final SecureRandom random = new SecureRandom();

	/**
	 * @return the stored form of the password, with a new random salt; null for null
	 */
	public static String hash(String password) {
		if (password == null)
			return null;
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(pbkdf2(password, salt));
	}

	/**
	 * @return true if the password gives the stored hash
	 */
	public static boolean matches(String password, String stored) {
		if (password == null || stored == null || stored.indexOf(':') < 0)
			return false;
		try {
			byte[] salt = Base64.getDecoder().decode(stored.substring(0, stored.indexOf(':')));
			byte[] hash = Base64.getDecoder().decode(stored.substring(stored.indexOf(':') + 1));
			return MessageDigest.isEqual(hash, pbkdf2(password, salt));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * @return the 256-bit PBKDF2 key of the secret and the salt
	 */
	static byte[] pbkdf2(String secret, byte[] salt) {
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(secret.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new SecurityException(e);
		}
	}
}
