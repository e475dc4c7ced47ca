package gov.pelraro.ccid.nchhstp.tb.ervct.utils;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to provide simple encryption and decryption of a String: AES-GCM under a key derived from
 * the passphrase (PBKDF2), the random salt and IV kept before the ciphertext
 * 
 */
public class CryptoAes {
  private static String provider = "SunJCE";
  private static final SecureRandom random = new SecureRandom();
  private SecretKeySpec key;
  private Cipher encryptCipher, decryptCipher;
  private Base64.Encoder encoder = Base64.getMimeEncoder();
  private Base64.Decoder decoder = Base64.getMimeDecoder();
  private String passPhrase = "";

  public CryptoAes(String passPhrase) {

    if (passPhrase != null) {
      this.passPhrase = CryptoSimple.encrypt(passPhrase);
    }

    try {
      key = generateKey(this.passPhrase);
      encryptCipher = Cipher.getInstance("AES/GCM/NoPadding", provider);
      // reads values stored before the authenticated form
      decryptCipher = Cipher.getInstance("AES", provider);
      decryptCipher.init(Cipher.DECRYPT_MODE, key);
    } catch (InvalidKeyException e1) {
      e1.printStackTrace();
    } catch (NoSuchAlgorithmException e2) {
      e2.printStackTrace();
    } catch (NoSuchProviderException e3) {
      e3.printStackTrace();
    } catch (NoSuchPaddingException e4) {
      e4.printStackTrace();
    }
  }

  public CryptoAes() {
    this(null);
  }

  private SecretKeySpec generateKey(String passPhrase) {
    String key = CryptoSimple.decrypt(passPhrase);

    byte[] keyBytes = new byte[16];
    byte[] b = key.getBytes();
    int len = b.length;

    if (len > keyBytes.length) {
      len = keyBytes.length;
    }
    System.arraycopy(b, 0, keyBytes, 0, len);
    return new SecretKeySpec(keyBytes, "AES");
  }

  private SecretKeySpec deriveKey(byte[] salt) {
    return new SecretKeySpec(PasswordHash.pbkdf2(CryptoSimple.decrypt(passPhrase), salt), "AES");
  }

  // salt (16 bytes), IV (12 bytes) and ciphertext; a value of the former form is read with its key
  private byte[] open(byte[] data) throws Exception {
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", provider);
      cipher.init(Cipher.DECRYPT_MODE, deriveKey(Arrays.copyOf(data, 16)), new GCMParameterSpec(128, data, 16, 12));
      return cipher.doFinal(data, 28, data.length - 28);
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      return decryptCipher.doFinal(data);
    }
  }

  private String convertToHex(String s) {
    byte[] b = s.getBytes();
    StringBuffer hex = new StringBuffer();
    for (int i = 0; i < b.length; i++ ) {
      // two uppercase hex digits per byte
      hex.append(Integer.toHexString(0xf00 | b[i]).substring(1).toUpperCase());
    }// End For i

    // Returning the Hex String
    return hex.toString();

  }// End convertToHex()

  private String convertFromHex(String s) {

    // New StringBuffer object
    StringBuffer ascii = new StringBuffer();

    // For each pair of hex value, convert it to Ascii
    for (int i = 0; i < s.length(); i += 2) {

      // Substring i to 2
      String hex = s.substring(i, i + 2);
      // Convert to Base 10 Decimal
      int ii = Integer.parseInt(hex, 16);
      // Append new char
      ascii.append(new Character((char) ii).toString());

    }// End For i

    return ascii.toString();

  }// End convertFromHex()

  public synchronized String encrypt(String s) throws SecurityException {
    if ((s == null) || (s.trim().length() == 0)) {
      return s;
    }
    try {
      byte[] utf8 = s.getBytes("UTF8");
      byte[] salt = new byte[16], iv = new byte[12];
      random.nextBytes(salt);
      random.nextBytes(iv);
      encryptCipher.init(Cipher.ENCRYPT_MODE, deriveKey(salt), new GCMParameterSpec(128, iv));
      byte[] enc = encryptCipher.doFinal(utf8);
      return convertToHex(encoder.encodeToString(ByteBuffer.allocate(28 + enc.length).put(salt).put(iv).put(enc).array()));
    } catch (Exception e) {
      throw new SecurityException("EncryptionException");
    }
  }

  public synchronized String decrypt(String s) throws SecurityException {
    if ((s == null) || (s.trim().length() == 0)) {
      return s;
    }
    try {
      // data is in Hex format and
      // needs to be converted back before decoding
      byte[] dec = decoder.decode(convertFromHex(s));
      byte[] utf8 = open(dec);
      return new String(utf8, "UTF8");
    } catch (Exception e) {
      // fall back to data that is not in Hex format
      try {
        byte[] dec = decoder.decode(s);
        byte[] utf8 = open(dec);
        return new String(utf8, "UTF8");
      } catch (SecurityException see) {
        throw new SecurityException("DencryptionException");
      } catch (Exception e1) {
        throw new SecurityException("DencryptionException");
      }
    }
  }
}
