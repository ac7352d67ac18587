/*
 * A work that names its queue; the manager routes it by that queue's id.
 */
package com.core.server.work;

/**
 * 拥有任务队列的任务
 * 
 *
 */
public interface QueueWork extends Work {
	WorkQueue queue();
}
