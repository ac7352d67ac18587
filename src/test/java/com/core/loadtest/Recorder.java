/*
 * A blocking queue lets tests wait with a timeout for entries added on worker threads.
 */
package com.core.loadtest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** What the loaded classes did, for the tests to read. */
public class Recorder {
    public static final BlockingQueue<String> RUNS = new LinkedBlockingQueue<>();
}
