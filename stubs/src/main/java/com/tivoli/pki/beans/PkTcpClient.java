package com.tivoli.pki.beans;

import com.tivoli.pki.base.PkPipe;
import com.tivoli.pki.config.PkConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.util.Properties;

/**
 * Stand-in for Tivoli PKI's PkTcpClient, the CMP link to the RA, and for the RA behind it:
 * no network; it revokes locally, by adding the request's serial number to the revocation
 * list (PkConfig.CRL_FILENAME, one "serial alias" a line) in the end entity's PKI folder.
 */
public class PkTcpClient extends PkPipe {

	public PkTcpClient(String host, int port, String format, int retries) {
	}

	public Properties process(Properties request) throws Exception {
		File list = new File(new File(request.getProperty("keystore")).getAbsoluteFile().getParentFile(),
				PkConfig.CRL_FILENAME);
		BigInteger serial = new BigInteger(request.getProperty("serialNumber"));
		String status = "revoked";
		if (list.exists()) {
			BufferedReader reader = new BufferedReader(new FileReader(list));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (serial.equals(new BigInteger(line.split(" ")[0])))
					status = "already revoked";
			}
			reader.close();
		}
		if (status.equals("revoked")) {
			list.getParentFile().mkdirs();
			Writer writer = new FileWriter(list, true);
			writer.write(serial + " " + request.getProperty("alias") + "\n");
			writer.close();
		}
		request.setProperty("status", status);
		return request;
	}
}
