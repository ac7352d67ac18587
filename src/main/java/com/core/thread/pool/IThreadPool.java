/*
 * Accepts one work item to be run by an implementation.
 */
package com.core.thread.pool;

import com.core.server.work.QueueWork;

public interface IThreadPool {
    
    /**
     * 加入任务.
     */
    void execute(QueueWork work) throws Exception;
}
