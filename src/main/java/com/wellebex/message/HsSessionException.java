package com.wellebex.message;

/** A session that can't be made. */
public class HsSessionException extends Exception {
	/**
	 * Checked, so callers must catch it or declare it; the message holds the reason.
	 */
	public HsSessionException(String message) {
		super(message);
	}
}
