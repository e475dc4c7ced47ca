package com.ibm.xml.enc;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

/**
 * Maps the W3C XML Encryption algorithm URIs to the JCE ciphers and key generators that do the
 * work: triple-DES in CBC mode for data, and RSA with PKCS#1 v1.5 padding for key transport.
 */
public class AlgorithmFactoryExtn {

    public static final String TRIPLEDES_CBC = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
    public static final String RSA_1_5 = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";

    /**
     * Returns the cipher for the algorithm URI.
     */
    public Cipher getCipher(String algorithm)
        throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (TRIPLEDES_CBC.equals(algorithm))
            return Cipher.getInstance("DESede/CBC/PKCS5Padding");
        if (RSA_1_5.equals(algorithm))
            return Cipher.getInstance("RSA/ECB/PKCS1Padding");
        throw new NoSuchAlgorithmException("Unsupported encryption algorithm: " + algorithm);
    }

    /**
     * Returns a generator of keys for a block encryption algorithm URI.
     */
    public KeyGenerator getKeyGenerator(String algorithm) throws NoSuchAlgorithmException {
        if (TRIPLEDES_CBC.equals(algorithm)) {
            KeyGenerator generator = KeyGenerator.getInstance("DESede");
            generator.init(168);
            return generator;
        }
        throw new NoSuchAlgorithmException("No key generator for algorithm: " + algorithm);
    }

    /**
     * True for the block ciphers, whose cipher value starts with the initialization vector.
     */
    public boolean isBlockEncryption(String algorithm) {
        return TRIPLEDES_CBC.equals(algorithm);
    }
}
