package com.core.server.work;

/** 工作队列 **/
public interface WorkQueue {
	/**
	 * 队列id
	 * 
	 * @return
	 */
	public long queueId();
}
