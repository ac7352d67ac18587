/*
 * Base for composite nodes: children are held in add order, plus a currentNode that subclasses
 * choose and tick. Evaluation fails at once for an empty child list and otherwise delegates to
 * doChildEvaluate. setPrecondition attaches the guard that evaluate checks first.
 */
package com.core.bevtree;

import java.util.ArrayList;
import java.util.List;

public abstract class BevNodeSelector<T> extends BevNode<T> {
	List<BevNode<T>> childList = new ArrayList<BevNode<T>>();
	BevNode<T> currentNode; 

	@Override
	protected final boolean doEvaluate(T data) {
		if (childList.size() == 0) {
			return false;
		}

		return doChildEvaluate(data);
	}
	
	/**
	 * 直接在子类实现该方法
	 * @param data
	 * @return
	 */
	protected abstract boolean doChildEvaluate(T data); 

	public BevNode<T> addChild(BevNode<T> childNode) {
		childList.add(childNode);
		return this;
	}
	
	public void setPrecondition(Precondition<T> precondition) {
		this.precondition = precondition;
	}
}
