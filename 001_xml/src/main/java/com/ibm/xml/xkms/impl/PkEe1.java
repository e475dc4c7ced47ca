package com.ibm.xml.xkms.impl;

import com.tivoli.pki.base.PkPipe;

import java.math.BigInteger;
import java.util.Properties;

/**
 * The end entity that Revoke connects to the RA: it asks, as alias, for the revocation
 * of the certificate serialNumber of its issuer.
 */
class PkEe1 extends PkPipe {
	static BigInteger serialNumber = null;
	static String alias = null;
	static String password = null;

	private final String issuer;

	PkEe1(String suffix, String issuer, String ksType, String ksPath, String ksPwd) {
		this.issuer = issuer;
	}

	public Properties process(Properties request) {
		request.setProperty("serialNumber", serialNumber.toString());
		request.setProperty("issuer", issuer);
		request.setProperty("alias", alias);
		return request;
	}
}
