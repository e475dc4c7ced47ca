package com.tivoli.pki.pklog;

import java.text.MessageFormat;

/**
 * Stand-in for Tivoli PKI's PkLog: prints trace lines and exceptions on System.err.
 */
public class PkLog {

	public void text(int level, long type, Object source, String method, String pattern, Object arg) {
		System.err.println(source.getClass().getName() + "." + method + ": " +
				MessageFormat.format(pattern, new Object[] { arg }));
	}

	public void exception(long type, Object source, String method, Exception e) {
		System.err.println(source.getClass().getName() + "." + method + ": " + e);
	}
}
