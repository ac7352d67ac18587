/*
 * Keeps the current child while it still evaluates true; otherwise falls back to priority
 * selection in add order.
 */
package com.core.bevtree;

//不进行优先级选择
public class BevNodeNonePrioritySelector<T> extends BevNodePrioritySelector<T> {
	@Override
	protected boolean doChildEvaluate(T data) {
		if (currentNode != null) {
			if (currentNode.evaluate(data)) {
				return true;
			}
		}
		
		return super.doChildEvaluate(data);
	}
}
