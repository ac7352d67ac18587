/*
 * Runs children in add order: evaluation checks only the current child, starting at the first;
 * each finished tick advances to the next, and the last child's finish resets to the start and
 * returns true.
 */
package com.core.bevtree;

//顺序执行，优先添加的优先
public class BevNodeSequence<T> extends BevNodeSelector<T> {
	int index = 0;
	
	@Override
	protected boolean doChildEvaluate(T data) {
		if (currentNode == null) {
			currentNode = childList.get(0);
			index = 0;
		}
			
		if (currentNode != null) {
			if (currentNode.evaluate(data)) {
				return true;
			}
		}
				
		return false;
	}

	@Override
	public boolean tick(T data) {
		if (currentNode.tick(data)) {
			if (index == childList.size() - 1) {
				currentNode = null;
				index = 0;
				return true;
			}
			currentNode = childList.get(++index);
		}
		return false;
	}
}
