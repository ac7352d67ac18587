/*
 * Evaluation stores the first child, in add order, that evaluates true as currentNode; tick needs
 * that prior successful evaluation, runs the child, and clears it once finished.
 */
package com.core.bevtree;

//优先级选择，按照添加顺序评估，当第一个可执行的被评估后就选中并执行
public class BevNodePrioritySelector<T> extends BevNodeSelector<T> {
	@Override
	protected boolean doChildEvaluate(T data) {
		for (BevNode<T> node : childList) {
			if (node.evaluate(data)) {
				currentNode = node;
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean tick(T data) {
		if (currentNode.tick(data)) {
			currentNode = null;
			return true;
		}

		return false;
	}
}
