/*
 * Checks that AssignThreadPool runs works and counts timeouts by each work's exact class. A quick
 * PoolWork finishes at once. A SlowPoolWork must be cut short well before its sleep ends. Its
 * count then becomes one, while the PoolWork count stays zero, and clearing the map resets it.
 * Each work signals its end through its own latch.
 */
package com.core.thread.pool;

import static com.core.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.server.work.Args;
import com.core.server.work.QueueWork;
import com.core.server.work.WorkQueue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AssignThreadPoolTest {

    static class PoolWork implements QueueWork {
        final CountDownLatch done = new CountDownLatch(1);
        final long sleep;

        PoolWork(long sleep) {
            this.sleep = sleep;
        }

        public void init(Args args) {
        }

        public WorkQueue queue() {
            return () -> 1L;
        }

        public void run() {
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                // cancelled
            }
            // The latch opens whether the sleep ended or was interrupted, so the slow work's latch
            // shows that it was stopped early.
            done.countDown();
        }
    }

    static class SlowPoolWork extends PoolWork {
        SlowPoolWork() {
            super(10000);
        }
    }

    @Test
    public void runsWorksAndCountsTimeoutsPerClass() throws Exception {
        AssignThreadPool pool = new AssignThreadPool(2);
        PoolWork quick = new PoolWork(0);
        pool.execute(quick);
        assertTrue(quick.done.await(5, TimeUnit.SECONDS));

        SlowPoolWork slow = new SlowPoolWork();
        pool.execute(slow);
        // cancelled after the 1000 ms timeout, well before its 10 s sleep ends
        assertTrue(slow.done.await(5, TimeUnit.SECONDS));
        // The count is polled rather than read once, because it need not be recorded yet at the
        // moment the latch opens.
        assertTrue(await(() -> pool.getWorkClassTimeOutCount(SlowPoolWork.class) == 1, 2000));
        // Counts are kept per exact class: the slow work's timeout is not added to its superclass.
        assertEquals(0, pool.getWorkClassTimeOutCount(PoolWork.class));
        pool.clearWorkClassTimeOutMap();
        assertEquals(0, pool.getWorkClassTimeOutCount(SlowPoolWork.class));
    }
}
