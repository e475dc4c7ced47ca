package com.tivoli.pki.util;

import com.tivoli.pki.base.PkPipe;

import java.util.Properties;

/**
 * Stand-in for Tivoli PKI's PkConnector: joins an end entity to the pipes of its request;
 * run() passes the end entity's request through them, in their order, and prints the outcome.
 */
public class PkConnector {
	private final PkPipe endEntity;
	private final PkPipe[] pipes;

	private PkConnector(PkPipe endEntity, PkPipe[] pipes) {
		this.endEntity = endEntity;
		this.pipes = pipes;
	}

	public static PkConnector connect(PkPipe endEntity, PkPipe[] pipes) {
		return new PkConnector(endEntity, pipes);
	}

	public void run() throws Exception {
		Properties request = endEntity.process(new Properties());
		for (int i = 0; i < pipes.length; i++)
			request = pipes[i].process(request);
		System.out.println("certificate " + request.getProperty("serialNumber") + " of " +
				request.getProperty("issuer") + ": " + request.getProperty("status"));
	}
}
