package com.tivoli.pki.beans;

import com.tivoli.pki.base.PkPipe;

import java.util.Properties;

/**
 * Stand-in for Tivoli PKI's PkKeyStore, the end entity's keystore: it signs nothing, and
 * tells the request where the end entity's PKI folder (the keystore's folder) is.
 */
public class PkKeyStore extends PkPipe {
	private final String path;

	public PkKeyStore(String type, String path, String password) {
		this.path = path;
	}

	public Properties process(Properties request) {
		request.setProperty("keystore", path);
		return request;
	}
}
