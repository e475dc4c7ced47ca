package com.ibm.xml.xkms;

/**
 * The answer to a Locate request.
 */
public interface XkmsLocateResult extends XkmsResult {
}
