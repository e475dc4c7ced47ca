package com.ibm.xml.xkms;

/**
 * The answer to a Validate request.
 */
public interface XkmsValidateResult extends XkmsResult {
}
