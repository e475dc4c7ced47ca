package gov.pelraro.ccid.nchhstp.tb.ervct.utils;

/**
 * Simple utility class for String encryption/decryption - Encrypts a string
 * using a specific bit maniplation - Decrypts a string using the same
 */

public class CryptoSimple {

  final static String cipherKey = "";
  

  // Routine meant to bit maniplate a string using the cipher keyword

  public static String encrypt(String s) {
    // The final return string
    StringBuffer cipher = new StringBuffer(s);

    int lenStr = s.length();
    int lenKey = CryptoSimple.cipherKey.length();

    for (int i = 0, k = 0; i < lenStr; i++ , k++ ) {
      // Reset the k keyword counter if at end of cipher
      if (k >= lenKey) {
        k = 0;
      }
      cipher.setCharAt(i, (char) (s.charAt(i) ^ CryptoSimple.cipherKey.charAt(k)));
    }
    // Convert the cipher into HEX code
    return CryptoSimple.convertToHex(cipher.toString());

  }

  // Converts a string to HEX code

  private static String convertToHex(String s) {

    // Turn the String into a Byte Array
    byte[] b = s.getBytes();

    // New StringBuffer that will store the HEX values
    StringBuffer hex = new StringBuffer();

    // For each byte in the string
    for (int i = 0; i < b.length; i++ ) {
      int x = b[i];
      // two uppercase hex digits per byte
      hex.append(Integer.toHexString(0xf00 | b[i]).substring(1).toUpperCase());
    }// End For i

    // Returning the Hex String
    return hex.toString();

  }// End convertToHex()

  // Converts HEX code back to a String

  private static String convertFromHex(String s) {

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

  // Decrypts an encrypted String

  public static String decrypt(String s) {

    s = convertFromHex(s);
    s = encrypt(s);
    s = convertFromHex(s);
    return s;

  }// End decrypt()

  public static void main(String[] args) {
    String s1 = "";
    String s2 = encrypt(s1);

    System.out.println("Original string:  " + s1);
    System.out.println("Encrypted string: " + s2);

    String s3 = decrypt(s2);

    System.out.println("Decrypted string: " + s3);

  }

}// End CryptoSimple
