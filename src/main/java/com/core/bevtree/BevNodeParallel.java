/*
 * Evaluation passes only if every child passes; tick ticks all children on each call (&= does not
 * short-circuit) and returns true only when every one returned true.
 */
package com.core.bevtree;

public class BevNodeParallel<T> extends BevNodeSelector<T> {
	@Override
	protected boolean doChildEvaluate(T data) {
		for (BevNode<T> node : childList) {
			if (!node.evaluate(data)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean tick(T data) {
		boolean finish = true;
		for (BevNode<T> node : childList) {
			finish &= node.tick(data);
		}
		return finish;
	}
}
