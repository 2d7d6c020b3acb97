package com.eldelor.client.applet.exception;

/**
 * Stand-in for the security module's exception (the maker's module is not available here).
 */
public class EldeLorException extends Exception {

	public EldeLorException(String message) {
		super(message);
	}
}
