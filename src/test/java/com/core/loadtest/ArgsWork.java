/*
 * Queue work that reads a name, then a count, from its Args in that order. It records both with
 * the running thread's name, on queue 10.
 */
package com.core.loadtest;

import com.core.server.work.Args;
import com.core.server.work.QueueWork;
import com.core.server.work.WorkQueue;

public class ArgsWork implements QueueWork {
    private String name;
    private int times;

    @Override
    public void init(Args args) {
        name = (String) args.read();
        times = (Integer) args.read();
    }

    @Override
    public WorkQueue queue() {
        return () -> 10L;
    }

    @Override
    public void run() {
        Recorder.RUNS.add(name + " x" + times + " on " + Thread.currentThread().getName());
    }
}
