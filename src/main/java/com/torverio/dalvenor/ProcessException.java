/*
 * Carries a message, optionally with a cause, by handing both to the superclass constructors.
 */
package com.torverio.dalvenor;

/**
 * Wrapper Exception Class
 * 
 */
public class ProcessException extends ChainedException {

	public ProcessException(String msg) {
		super(msg);
	}

	public ProcessException(String msg, Throwable objThrowable) {
		super(msg, objThrowable);
	}
}
