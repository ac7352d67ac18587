package com.core.bevtree;

public abstract class BevNodeTerminal<T> extends BevNode<T>{
	BevRunningStatus status = BevRunningStatus.START;

	@Override
	protected boolean doEvaluate(T data) {
		return true;
	}

	@Override
	public final boolean tick(T data) {
		// doStart runs on the first tick of every run: after a FINISH, or when the previous doRun
		// returned START.
		if (status == BevRunningStatus.START) {
			doStart(data);
		}
		status = doRun(data);
		
		if (status == BevRunningStatus.FINISH) {
			doFinish(data);
			status = BevRunningStatus.START;
			return true;
		}
		return false;
	}

	protected abstract void doStart(T data);

	protected abstract BevRunningStatus doRun(T data);

	protected abstract void doFinish(T data);
}
