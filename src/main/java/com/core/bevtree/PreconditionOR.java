/*
 * Combines two conditions, true when either holds; p2 is checked only when p1 fails.
 */
package com.core.bevtree;

public class PreconditionOR<T> implements Precondition<T> {
	Precondition<T> p1, p2;
	
	public PreconditionOR(Precondition<T> p1, Precondition<T> p2) {
		super();
		this.p1 = p1;
		this.p2 = p2;
	}

	@Override
	public boolean isTrue(T t) {
		return p1.isTrue(t) || p2.isTrue(t);
	}
}
