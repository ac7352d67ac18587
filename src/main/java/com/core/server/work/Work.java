/*
 * A runnable work that submitDynamicWork fills through init before submitting it.
 */
package com.core.server.work;

public interface Work extends Runnable {
	public void init(Args args) throws ClassCastException,
			ArrayIndexOutOfBoundsException;
}
