package com.wellebex.message;

/** A frame or message that can't be read. */
public class HsMessageException extends Exception {
	/**
	 * HsProtoHeader throws it for a short header or an unknown proto flag.
	 */
	public HsMessageException(String message) {
		super(message);
	}
}
