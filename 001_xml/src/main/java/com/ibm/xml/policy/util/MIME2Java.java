package com.ibm.xml.policy.util;

import org.apache.xerces.util.EncodingMap;

/**
 * Converts an IANA (MIME) encoding name, as written in an XML declaration,
 * to the name Java's readers and writers use.
 */
public class MIME2Java {

    /**
     * Returns the Java encoding name for the given MIME name, or null when it has none.
     */
    public static String convert(String mimeCharsetName) {
        if (mimeCharsetName == null)
            return null;
        return EncodingMap.getIANA2JavaMapping(mimeCharsetName.toUpperCase());
    }
}
