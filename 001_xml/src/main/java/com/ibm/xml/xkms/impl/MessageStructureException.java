package com.ibm.xml.xkms.impl;

/**
 * Signals an XKMS message that lacks a part, or holds one of the wrong kind.
 */
public class MessageStructureException extends Exception {

	public MessageStructureException(String message) {
		super(message);
	}
}
