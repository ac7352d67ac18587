/*
 * Lets a queued work run in steps across queues. A jumpQueue call sets the queue and step, then
 * resubmits this same object. The manager reads queue() to route it, and run() passes the stored
 * step to run(int).
 */
package com.core.server.work;

/**
 * 支持跳转任务列表
 *
 */
public abstract class AbstractJumpWork implements QueueWork {
	private WorkQueue currentQueue;
	/**
	 * Starts at 0, so the first run gets step 0 and the one-argument jump moves it to 1.
	 */
	private int currentStep = 0;

	/**
	 * 跳转任务队列, 并将步骤加1
	 *
	 * @param nextQueue
	 */
	protected final void jumpQueue(WorkQueue nextQueue) {
		this.currentQueue = nextQueue;
		currentStep++;
		// The queue is set before submitting because submit reads queue() to pick the Worker.
		WorkManager.instance().submit(this);
	}

	/**
	 * 跳转任务队列, 并且指定步骤
	 *
	 * @param nextQueue
	 * @param nextStep
	 */
	protected final void jumpQueue(WorkQueue nextQueue, int nextStep) {
		this.currentQueue = nextQueue;
		this.currentStep = nextStep;
		WorkManager.instance().submit(this);
	}

	/**
	 * 执行
	 *
	 * @param step
	 */
	protected abstract void run(int step);

	/**
	 * 默认任务队列
	 *
	 * @return
	 */
	public abstract WorkQueue defaultQueue();

	public final WorkQueue queue() {
		// Resolved on first call only; later calls keep it until a jump replaces it.
		if (this.currentQueue == null) {
			this.currentQueue = defaultQueue();
		}
		return this.currentQueue;
	}

	public final void run() {
		this.run(currentStep);
	}
}
