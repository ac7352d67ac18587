/*
 * Base behaviour-tree node: evaluate fails without calling doEvaluate when a set precondition is
 * false, and otherwise returns doEvaluate's answer; subclasses do their work in tick.
 */
package com.core.bevtree;

public abstract class BevNode<T> {
	Precondition<T> precondition;
	BevNode<T> parentNode;
	
	/**
	 * 
	 * @param data
	 * @return （状态）判断是否可以执行（第一次执行）
	 */
	public final boolean evaluate(T data) {
		if (precondition != null && !precondition.isTrue(data)) {
			return false;
		}

		if (!doEvaluate(data))
			return false;

		return true;
	}

    /**
     * 
     * @param data
     * @return （逻辑）判断是否可以执行(可执行多次)
     */
	protected abstract boolean doEvaluate(T data);

	public abstract boolean tick(T data);
}
