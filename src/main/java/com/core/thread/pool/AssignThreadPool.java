/*
 * Runs each queued work item on a worker pool under a time limit, with a second pool of watcher
 * threads that submit the work and wait for its result. A watcher logs the elapsed time when the
 * work finishes and logs the error when it fails. When the limit passes, it cancels the work with
 * interruption and adds one to a per-class timeout count that callers can read or clear.
 */
package com.core.thread.pool;

import com.core.server.work.QueueWork;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* 任务执行线程池.
*/
public class AssignThreadPool implements IThreadPool {
    
    private static Logger _log = LoggerFactory.getLogger(AssignThreadPool.class);
    
    private ExecutorService workerService;
    
    private ExecutorService watcherService;
    
    private int workerTimeOut = 1000;
    
    private Map<Class<?>, Integer> timeOutClassMap = new ConcurrentHashMap<Class<?>, Integer>();
    
    public AssignThreadPool() {
        // Two threads per available processor; even one processor gives 2, so the fixed pools are
        // used.
        this(Math.max(1, Runtime.getRuntime().availableProcessors() * 2));
    }
    
    public AssignThreadPool(int threadMax) {
        // A limit of 1 or less gives single-thread executors, which do not use the named thread
        // factory.
        if (threadMax <= 1) {
            workerService = Executors.newSingleThreadExecutor();
            watcherService = Executors.newSingleThreadExecutor();
        } else {
            workerService = Executors.newFixedThreadPool(threadMax, new CustomThreadFactory("worker"));
            watcherService = Executors.newFixedThreadPool(threadMax, new CustomThreadFactory("watcher"));
        }
    }
    
    /**
     * 加入任务.
     */
    @Override
    public void execute(QueueWork work) throws Exception {
        Watcher watcher = new Watcher(work);
        watcherService.execute(watcher);
    }
    
    public int getWorkClassTimeOutCount(Class<?> clz) {
        return timeOutClassMap.getOrDefault(clz, 0);
    }
    
    public void clearWorkClassTimeOutMap() {
        timeOutClassMap.clear();
    }

    class Watcher implements Runnable {
        
        private QueueWork work;
        
        public Watcher(QueueWork work) {
            this.work = work;
        }
        
        @Override
        public void run() {
            // Each watcher blocks until its work ends or times out, so the watcher pool size
            // bounds how many items are awaited at once. The limit starts at get, so time spent
            // queued in the worker pool counts against it.
            Future<?> future = workerService.submit(work);
            try {
                long base = System.currentTimeMillis();
                future.get(workerTimeOut, TimeUnit.MILLISECONDS);
                int runTime = (int) (System.currentTimeMillis() - base);
                _log.warn(work.getClass() + " run time:" + runTime);
            } catch (InterruptedException | ExecutionException e) {
                _log.error(work.getClass().getName(), e);
            } catch (TimeoutException e) {
                boolean cancel = future.cancel(true);
                // The count is read before the merge, so the logged count leaves out this timeout;
                // merge adds 1 per class atomically.
                int timeOutCount = getWorkClassTimeOutCount(work.getClass());
                timeOutClassMap.merge(work.getClass(), 1, Integer::sum);
                _log.error(work.getClass() + " is TimeOut, cancel:" + cancel + ", count:" + timeOutCount, e);
            }
        }
        
    }
}
