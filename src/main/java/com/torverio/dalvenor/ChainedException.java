package com.torverio.dalvenor;

/**
 * Base Exception Class that keeps the message and the cause
 * 
 */
public class ChainedException extends Exception {

	public ChainedException(String msg) {
		super(msg);
	}

	public ChainedException(String msg, Throwable objThrowable) {
		super(msg, objThrowable);
	}
}
