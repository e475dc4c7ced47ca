package com.ibm.xml.xkms;

/**
 * An XKMS service: Locate, Validate and Register. The implementation is chosen by its
 * type, the name of its class.
 */
public abstract class XkmsService {
	// result codes
	public static final int SUCCESS = 0;
	public static final int NO_MATCH = 1;

	public static XkmsService getInstance(String type) throws Exception {
		return (XkmsService)Class.forName(type).newInstance();
	}

	public abstract XkmsLocateParam createXkmsLocateParam();
	public abstract XkmsValidateParam createXkmsValidateParam();
	public abstract XkmsRegisterParam createXkmsRegisterParam();

	public abstract XkmsLocateResult locate(XkmsLocateParam param) throws Exception;
	public abstract XkmsValidateResult validate(XkmsValidateParam param) throws Exception;
	public abstract XkmsRegisterResult register(XkmsRegisterParam param) throws Exception;
}
