package com.ibm.xml.enc;

/**
 * Signals an encryption template, or data to encrypt, that lacks a part the work needs.
 */
public class StructureException extends Exception {

    public StructureException(String message) {
        super(message);
    }
}
