/*
 * Timer work whose cron expression fires every second. Each run records the thread it ran on,
 * using queue 12.
 */
package com.core.loadtest;

import com.core.server.timer.ITimer;
import com.core.server.work.Args;
import com.core.server.work.QueueWork;
import com.core.server.work.WorkQueue;

@ITimer(cron = "* * * * * ?")
public class EverySecondTimer implements QueueWork {

    @Override
    public void init(Args args) {
    }

    @Override
    public WorkQueue queue() {
        return () -> 12L;
    }

    @Override
    public void run() {
        Recorder.RUNS.add("timer on " + Thread.currentThread().getName());
    }
}
