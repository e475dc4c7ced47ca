package com.tivoli.pki.beans;

import com.tivoli.pki.base.PkPipe;

/**
 * Stand-in for Tivoli PKI's PkEeTableMgr, the end entity's table of request headers: it keeps
 * none and hands the request on.
 */
public class PkEeTableMgr extends PkPipe {

	public PkEeTableMgr(String tableName) {
	}
}
