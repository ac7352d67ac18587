/*
 * Inverts a wrapped condition, letting a node run only when it fails.
 */
package com.core.bevtree;

public class PreconditionNOT<T> implements Precondition<T> {
	Precondition<T> precondition;
	
	public PreconditionNOT(Precondition<T> precondition) {
		super();
		this.precondition = precondition;
	}

	@Override
	public boolean isTrue(T t) {
		return !precondition.isTrue(t);
	}
}
