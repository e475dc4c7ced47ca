package com.tivoli.pki.config;

/**
 * Stand-in for Tivoli PKI's PkConfig, the settings of the end entity and its RA. The RA is
 * the local stand-in (PkTcpClient): nothing connects to RA_HOST, and the database settings
 * are unused.
 */
public class PkConfig {
	public static String RA_HOST = "localhost";
	public static int RA_CMP_PORT = 829;
	public static String RA_CMP_FMT = "tcp";

	public static String EE_DEFAULT_SUFFIX = "";
	public static String EE_DEFAULT_ISSUER = "CN=XKMS Local CA";
	public static String EE_KEYSTORE_TYPE = "JKS";
	public static String EE_KEYSTORE_FILENAME = "ee.jks";
	public static String EE_KEYSTORE_PWD = "";

	public static String EE_DB_DRIVER = "";
	public static String EE_DB_NAME = "";
	public static String EE_DB_ID = "";
	public static String EE_DB_PWD = "";
	public static int EE_DB_MAX_CONNS = 1;
	public static String EE_HDR_TABLENAME = "";

	/** the revocation list, in the folder of the end entity's keystore */
	public static String CRL_FILENAME = "revoked.txt";
}
