package com.ibm.xml.xkms;

/**
 * A Validate request: the key binding whose status is asked for.
 */
public interface XkmsValidateParam extends XkmsLocateParam {
}
