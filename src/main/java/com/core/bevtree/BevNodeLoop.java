package com.core.bevtree;

public class BevNodeLoop<T> extends BevNodeParallel<T> {
	int loop;
	int currentLoop;

	public BevNodeLoop(int loop) {
		this.loop = loop;
		currentLoop = 0;
	}

	@Override
	protected boolean doChildEvaluate(T data) {
		// While loops remain, children are not evaluated again; only the first pass checks them.
		if (currentLoop > 0) {
			return true;
		}

		if (super.doChildEvaluate(data)) {
			currentLoop = loop;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean tick(T data) {
		for (BevNode<T> node : childList) {
			node.tick(data);
		}

		// With loop 3, tick returns false twice and true on the third tick, when the loop finishes.
		currentLoop--;
		if (currentLoop > 0) {
			return false;
		} else {
			return true;
		}
	}

}
