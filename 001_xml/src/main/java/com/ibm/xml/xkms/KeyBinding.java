package com.ibm.xml.xkms;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * An XKMS key binding: a public key bound to a key name, with the status of the binding
 * and the issuer and serial number of the certificate that backs it.
 */
public class KeyBinding {
	public static final String VALID = "Valid";
	public static final String INVALID = "Invalid";

	String status = null;
	String keyName = null;
	PublicKey keyValue = null;
	String issuerName = null;
	BigInteger serialNumber = null;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyValue(PublicKey keyValue) {
		this.keyValue = keyValue;
	}

	public PublicKey getKeyValue() {
		return keyValue;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}
}
