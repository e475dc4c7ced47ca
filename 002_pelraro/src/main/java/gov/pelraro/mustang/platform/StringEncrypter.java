package gov.pelraro.mustang.platform;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StringEncrypter  {

	protected static Log log = LogFactory.getLog(StringEncrypter.class);

	public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
	public static final String DES_ENCRYPTION_SCHEME = "DES";
	/** AES in GCM mode, with a random IV ahead of each ciphertext and a key made from the SHA-256 of the given one */
	public static final String AES_ENCRYPTION_SCHEME = "AES";
	/** Marks a database value of the AES scheme after "crypt:"; values without it are of the DES scheme */
	private static final String AES_MARK = "aes:";
	private static final int GCM_IV_LENGTH = 12;
	private static final String DEFAULT_ENCRYPTION_KEY = 
		"ENCRYPTION_KEY_PLACEHOLDER_AT_LEAST_24_CHARS";
	private static final String UTF8 = "UTF8";

	private KeySpec keySpec;
	private SecretKeyFactory keyFactory;
	private Cipher cipher;
	private SecureRandom random = new SecureRandom();

	private Base64 base64 = new Base64(); 

	/**
	 * @see StringEncrypter(String, String)
	 */
	public StringEncrypter(String encryptionScheme) throws EncryptionException {
		this(encryptionScheme, DEFAULT_ENCRYPTION_KEY);
	}

	/**
	 * Constructor used to create this object.  Responsible for setting
	 * and initializing this object's encrypter with
	 * the given input parameters.
	 * 
	 * @param encryptionScheme The encryption scheme to use 
	 * @param encryptionKey The key used to encrypt
	 */
	public StringEncrypter(String encryptionScheme, String encryptionKey) throws EncryptionException {

		if ( encryptionKey == null )
			throw new IllegalArgumentException("encryption key was null");
		if ( encryptionKey.trim().length() < 24 )
			throw new IllegalArgumentException("encryption key was less than 24 characters");

		try {
			byte[] keyAsBytes = encryptionKey.getBytes(UTF8);

			if (encryptionScheme.equals(DESEDE_ENCRYPTION_SCHEME)) {
				keySpec = new DESedeKeySpec(keyAsBytes);
			} else if (encryptionScheme.equals(DES_ENCRYPTION_SCHEME)) {
				keySpec = new DESKeySpec(keyAsBytes);
			} else if (encryptionScheme.equals(AES_ENCRYPTION_SCHEME)) {
				keySpec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(keyAsBytes), encryptionScheme);
			} else {
				throw new IllegalArgumentException("Encryption scheme not supported: " +
						encryptionScheme);
			}

			if (keySpec instanceof SecretKeySpec) {
				cipher = Cipher.getInstance(encryptionScheme + "/GCM/NoPadding");
			} else {
				keyFactory = SecretKeyFactory.getInstance(encryptionScheme);
				cipher = Cipher.getInstance(encryptionScheme);
			}

		}
		catch (InvalidKeyException e) {
			throw new EncryptionException(e);
		}
		catch (UnsupportedEncodingException e) {
			throw new EncryptionException(e);
		}
		catch (NoSuchAlgorithmException e) {
			throw new EncryptionException(e);
		}
		catch (NoSuchPaddingException e) {
			throw new EncryptionException(e);
		} 

	}
	
	public static String encryptForDatabase(String str) {
		// already encrypted values are returned unchanged
		try {
			if ("crypt:".equals(str.substring(0, "crypt:".length()))) return str;
		} catch (Exception e) {
		}
		String es = str;
		String encryptionScheme = StringEncrypter.AES_ENCRYPTION_SCHEME;
		try {
			StringEncrypter encrypter = new StringEncrypter(encryptionScheme);
			es = "crypt:"+AES_MARK+encrypter.encryptEncode(str);
		} catch (Exception e) {
			log.error(e);
		}
		return es;
	}
	
	public static String decryptForDatabase(String str) {
		String substr = null;
		try {
			substr = str.substring(0, "crypt:".length());
		} catch (Exception e) {
			substr = str;
		}
		try {
			// values without the prefix are not encrypted
			if (!"crypt:".equals(substr)) return str;
			// values stored before the AES scheme are of the DES scheme, and are still read
			String value = str.substring("crypt:".length());
			boolean aes = value.startsWith(AES_MARK);
			String encryptionScheme = aes ? AES_ENCRYPTION_SCHEME : StringEncrypter.DES_ENCRYPTION_SCHEME;
			StringEncrypter encrypter = new StringEncrypter(encryptionScheme);
			return encrypter.decryptDecode(aes ? value.substring(AES_MARK.length()) : value);
		} catch (Exception e) {
			log.error(e);
		}
		return str;
	}

	String encryptEncode(String unencryptedString) throws EncryptionException {
		if (unencryptedString == null || unencryptedString.trim().length() == 0)
			throw new IllegalArgumentException("unencrypted string was null or empty");
		try
		{
			byte[] ciphertext = encrypt(unencryptedString);
			return new String(base64.encode(ciphertext));
		}
		catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	/**
	 * Encrypts a string with this object's encrypter
	 *  and the character encoding scheme.
	 * 
	 * @param unencryptedString string to be encrypted
	 */
	public byte[] encrypt(String unencryptedString) throws EncryptionException {
		if (unencryptedString == null || unencryptedString.trim().length() == 0)
			throw new IllegalArgumentException("unencrypted string was null or empty");

		try {
			byte[] cleartext = unencryptedString.getBytes(UTF8);
			if (keyFactory == null) {
				byte[] iv = new byte[GCM_IV_LENGTH];
				random.nextBytes(iv);
				cipher.init(Cipher.ENCRYPT_MODE, (SecretKeySpec) keySpec, new GCMParameterSpec(128, iv));
				byte[] ciphertext = cipher.doFinal(cleartext);
				byte[] encrypted = new byte[iv.length + ciphertext.length];
				System.arraycopy(iv, 0, encrypted, 0, iv.length);
				System.arraycopy(ciphertext, 0, encrypted, iv.length, ciphertext.length);
				return encrypted;
			}
			SecretKey key = keyFactory.generateSecret(keySpec);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(cleartext);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}


	/**
	 * Decrypts a string with this object's encrypter
	 *  and the character encoding scheme.
	 * 
	 * @param encryptedString string to be decrypted
	 */
	public String decryptDecode(String encryptedString) throws EncryptionException {
		if (encryptedString == null || encryptedString.trim().length() <= 0)
			throw new IllegalArgumentException("encrypted string was null or empty");
		try
		{
			byte[] cleartext = base64.decode(encryptedString.getBytes());
			return decrypt(cleartext);
		}
		catch (Exception e) {
			throw new EncryptionException(e);
		} 
	}

	/**
	 * Decrypts bytes with this object's encrypter
	 *  and the character encoding scheme.
	 * 
	 * @param encrypted bytes to be decrypted
	 */
	public String decrypt(byte[] encrypted) throws EncryptionException {
		if (encrypted == null || encrypted.length == 0)
			throw new IllegalArgumentException("encrypted byte array is null or empty");
		try {
			if (keyFactory == null) {
				cipher.init(Cipher.DECRYPT_MODE, (SecretKeySpec) keySpec, new GCMParameterSpec(128, encrypted, 0, GCM_IV_LENGTH));
				return new String(cipher.doFinal(encrypted, GCM_IV_LENGTH, encrypted.length - GCM_IV_LENGTH), UTF8);
			}
			SecretKey key = keyFactory.generateSecret(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] ciphertext = cipher.doFinal(encrypted);
			return new String(ciphertext,UTF8);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public static class EncryptionException extends Exception {
		public EncryptionException(Throwable t) {
			super (t);
		}
	} 
}
