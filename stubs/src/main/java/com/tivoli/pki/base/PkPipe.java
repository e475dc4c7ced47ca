package com.tivoli.pki.base;

import java.util.Properties;

/**
 * Stand-in for Tivoli PKI's PkPipe (the product cannot be had here): one stage that an end
 * entity's request passes through on its way to the RA. This one hands the request on as it is.
 */
public class PkPipe {

	public Properties process(Properties request) throws Exception {
		return request;
	}
}
