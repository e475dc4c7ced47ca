package com.ibm.xml.enc;

/**
 * Signals that no key could be found to encrypt with.
 */
public class KeyInfoResolvingException extends Exception {

    public KeyInfoResolvingException(String message) {
        super(message);
    }
}
