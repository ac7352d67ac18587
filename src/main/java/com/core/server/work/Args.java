package com.core.server.work;

/**
 * Arguments handed to Work.init; read() returns them one by one in the order given.
 */
public class Args {
	private Object[] args;
	private int index;

	private Args(Object[] args) {
		this.args = args;
	}

	public static Args valueOf(Object... args) {
		return new Args(args == null ? new Object[0] : args);
	}

	/**
	 * Reading past the last argument throws ArrayIndexOutOfBoundsException.
	 */
	public Object read() throws ArrayIndexOutOfBoundsException {
		if (index >= args.length) {
			throw new ArrayIndexOutOfBoundsException("args length " + args.length + ", read " + index);
		}
		return args[index++];
	}
}
