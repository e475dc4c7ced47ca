package com.tivoli.pki.beans;

import com.tivoli.pki.base.PkPipe;

/**
 * Stand-in for Tivoli PKI's PkDbMgr, the end entity's database of requests: it keeps none
 * and hands the request on.
 */
public class PkDbMgr extends PkPipe {

	public PkDbMgr(String driver, String name, String id, String password, int maxConnections) {
	}
}
