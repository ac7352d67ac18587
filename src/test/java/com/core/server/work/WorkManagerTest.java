/*
 * Tests WorkManager's per-queue worker threads: works on one queue run in order on one thread
 * named Worker-<id>, works on other queues run in parallel, and plain works run elsewhere. init
 * sets, in order, the waiting limit per queue, the run timeout in ms, the timeouts allowed per
 * class and the idle time before a worker is removed, as the tests below use them. checkWorkOver
 * stops all workers, so tests calling it start the manager again.
 */
package com.core.server.work;

import static com.core.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.core.loadtest.ArgsWork;
import com.core.loadtest.Recorder;
import com.core.net.netty.NettyConnection;
import com.core.server.MyClassLoader;
import com.core.server.code.ByteBufNetWork;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WorkManagerTest {
    /**
     * One singleton serves every test, so limits are reset before each test and stopped workers
     * are restarted.
     */
    private static final WorkManager MANAGER = WorkManager.instance();

    @BeforeClass
    public static void start() throws Exception {
        MANAGER.start();
        MyClassLoader.instance().load("com.core.loadtest", false);
    }

    @Before
    public void defaults() {
        // Restores the defaults a test may have lowered: a waiting limit of 1000, a 1000 ms
        // timeout, 3 timeouts allowed and no idle removal.
        MANAGER.init(1000, 1000, 3, 0);
    }

    /**
     * Queue work whose queue id and body are fixed at construction; WorkQueue is used as a lambda
     * returning the id.
     */
    static class TestWork implements QueueWork {
        final long queueId;
        final Runnable body;

        TestWork(long queueId, Runnable body) {
            this.queueId = queueId;
            this.body = body;
        }

        public void init(Args args) {
        }

        public WorkQueue queue() {
            return () -> queueId;
        }

        public void run() {
            body.run();
        }
    }

    /**
     * A separate class on queue 40 so its timeouts are counted apart from TestWork's.
     */
    static class SlowWork extends TestWork {
        SlowWork(Runnable body) {
            super(40, body);
        }
    }

    /**
     * Wraps the checked InterruptedException so it can be called from Runnable lambdas.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void oneQueueRunsInOrderOnOneThreadOtherQueuesInParallel() throws Exception {
        List<String> runs = new CopyOnWriteArrayList<>();
        CountDownLatch otherQueueRan = new CountDownLatch(1);
        AtomicReference<Boolean> parallel = new AtomicReference<>();
        // The first queue-1 work blocks until the queue-2 work runs; if the queues shared a thread
        // it would wait 5 s and record false.
        MANAGER.submit(new TestWork(1, () -> parallel.set(waitFor(otherQueueRan))));
        for (int i = 0; i < 5; i++) {
            int n = i;
            MANAGER.submit(new TestWork(1, () -> runs.add(n + " " + Thread.currentThread().getName())));
        }
        MANAGER.submit(new TestWork(2, otherQueueRan::countDown));
        AtomicReference<String> plainThread = new AtomicReference<>();
        // The cast picks the submit taking a plain Work rather than a QueueWork.
        MANAGER.submit((Work) new Work() {
            public void init(Args args) {
            }

            public void run() {
                plainThread.set(Thread.currentThread().getName());
            }
        });
        assertTrue(await(() -> runs.size() == 5, 5000));
        assertTrue(parallel.get());
        for (int i = 0; i < 5; i++) {
            assertEquals(i + " Worker-1", runs.get(i));
        }
        assertTrue(await(() -> plainThread.get() != null, 5000));
        assertFalse(plainThread.get().startsWith("Worker-"));
    }

    /**
     * True if the latch opened within 5 s; false on timeout or interrupt.
     */
    private static boolean waitFor(CountDownLatch latch) {
        try {
            return latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Test
    public void submitDynamicWorkBuildsTheLoadedClassWithItsArgs() throws Exception {
        // build returns an instance of the class MyClassLoader loaded, a different Class object
        // from the test's own ArgsWork.
        assertNotSame(ArgsWork.class, MANAGER.build(ArgsWork.class).getClass());
        MANAGER.submitDynamicWork(ArgsWork.class, "sam", 3);
        // ArgsWork's queue is 10; "x3" shows the second argument reached it.
        assertEquals("sam x3 on Worker-10", Recorder.RUNS.poll(5, TimeUnit.SECONDS));
        try {
            // The missing argument throws in the caller's thread, so init runs during submit and
            // nothing is queued.
            MANAGER.submitDynamicWork(ArgsWork.class, "sam");
            fail("too few args");
        } catch (ArrayIndexOutOfBoundsException e) {
            // not submitted
        }
    }

    @Test
    public void busyQueueRefusesPastWaitWorkMax() throws Exception {
        // With a waiting limit of 2, the blocked queue ends with 3 works waiting, and exactly
        // those 3 run after release; the other two were dropped at submit.
        MANAGER.init(2, 1000, 3, 0);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger ran = new AtomicInteger();
        MANAGER.submit(new TestWork(3, () -> {
            started.countDown();
            waitFor(release);
        }));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 5; i++) {
            MANAGER.submit(new TestWork(3, ran::incrementAndGet));
        }
        assertEquals(3, MANAGER.getWorkSize(() -> 3L));
        release.countDown();
        assertTrue(await(() -> ran.get() == 3, 5000));
        Thread.sleep(100);
        assertEquals(3, ran.get());
    }

    @Test
    public void timedOutWorkerIsReplacedAndItsClassRefusedPastTheCount() throws Exception {
        // A 200 ms timeout with only 1 timeout allowed per class.
        MANAGER.init(1000, 200, 1, 0);
        AtomicInteger slowStarted = new AtomicInteger();
        List<Thread> slowThreads = new CopyOnWriteArrayList<>();
        List<Thread> fastThreads = new CopyOnWriteArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        // The first slow run blocks until released; later ones sleep 1000 ms, which is past the
        // timeout too.
        Runnable slow = () -> {
            slowThreads.add(Thread.currentThread());
            if (slowStarted.incrementAndGet() == 1) {
                waitFor(release);
            } else {
                sleep(1000);
            }
        };
        MANAGER.submit(new SlowWork(slow));
        assertTrue(await(() -> slowStarted.get() == 1, 5000));
        // These two queue-40 works can run only once the stuck worker is replaced by a new thread.
        MANAGER.submit(new TestWork(40, () -> fastThreads.add(Thread.currentThread())));
        MANAGER.submit(new TestWork(40, () -> fastThreads.add(Thread.currentThread())));

        assertTrue(await(() -> fastThreads.size() == 2, 3000));
        assertNotSame(slowThreads.get(0), fastThreads.get(0));
        assertEquals(1, MANAGER.getTimeOut(SlowWork.class));
        // the stuck work ends before its worker is stopped, and must not run the moved works again
        release.countDown();

        // The second slow run also times out, raising SlowWork's count to 2.
        MANAGER.submit(new SlowWork(slow));
        assertTrue(await(() -> MANAGER.getTimeOut(SlowWork.class) == 2, 3000));
        // With the count past the allowed 1, this third SlowWork is refused and never starts.
        MANAGER.submit(new SlowWork(slow));
        // past the 1 timeout allowed, and the stuck workers were stopped: nothing ran twice
        Thread.sleep(1500);
        assertEquals(2, slowStarted.get());
        assertEquals(2, fastThreads.size());
        assertFalse(slowThreads.get(0).isAlive());
    }

    @Test
    public void idleWorkerIsRemoved() throws Exception {
        // A 200 ms idle time: the worker thread ends after its only work, and the next work on
        // queue 5 gets a new thread.
        MANAGER.init(1000, 1000, 3, 200);
        List<Thread> threads = new CopyOnWriteArrayList<>();
        MANAGER.submit(new TestWork(5, () -> threads.add(Thread.currentThread())));
        assertTrue(await(() -> threads.size() == 1 && !threads.get(0).isAlive(), 3000));
        MANAGER.submit(new TestWork(5, () -> threads.add(Thread.currentThread())));
        assertTrue(await(() -> threads.size() == 2, 3000));
        assertNotSame(threads.get(0), threads.get(1));
    }

    @Test
    public void aRunningWorkIsNeitherIdleNorOver() throws Exception {
        // The slow work sleeps 500 ms, longer than the 200 ms idle time and shorter than the 1000
        // ms timeout.
        MANAGER.init(1000, 1000, 3, 200);
        List<String> runs = new CopyOnWriteArrayList<>();
        Runnable slow = () -> {
            sleep(500);
            runs.add("slow " + Thread.currentThread().getId());
        };
        MANAGER.submit(new TestWork(33, slow));
        MANAGER.submit(new TestWork(33, () -> runs.add("next " + Thread.currentThread().getId())));
        assertTrue(await(() -> runs.size() == 2, 3000));
        // Both works report the same thread id, so the worker was not removed or replaced during
        // the slow run.
        assertEquals(runs.get(0).replace("slow", "next"), runs.get(1));

        MANAGER.submit(new TestWork(33, slow));
        // Waits out the third slow run on queue 33, so it has finished when this returns true.
        assertTrue(MANAGER.checkWorkOver(2000, () -> 33L));
        assertEquals(3, runs.size());
        // checkWorkOver stopped every worker: start again for the other tests
        MANAGER.start();
    }

    /**
     * A net work on queue 21 whose handler runs step 0 and then asks for the next step on queue
     * 22.
     */
    static class JumpWork extends ByteBufNetWork {
        final List<String> steps = new CopyOnWriteArrayList<>();

        public WorkQueue defaultQueue() {
            return () -> 21L;
        }

        public void handle(NettyConnection connection, ByteBuf message) {
            runStep(0);
            jumpQueue(() -> 22L);
        }

        public void runStep(int step) {
            steps.add(step + " " + Thread.currentThread().getName());
        }
    }

    @Test
    public void jumpQueueRunsTheNextStepOnTheOtherQueue() throws Exception {
        JumpWork work = new JumpWork();
        ByteBuf packet = Unpooled.buffer();
        // Unpooled.buffer starts at 1; setMessage's reference brings it to 2 and the release after
        // the last step brings it back to 1.
        work.setMessage(packet);
        MANAGER.submit(work);
        assertTrue(await(() -> work.steps.size() == 2, 5000));
        assertEquals("0 Worker-21", work.steps.get(0));
        assertEquals("1 Worker-22", work.steps.get(1));
        // once both steps are over, only the reference setMessage took is gone
        CountDownLatch over = new CountDownLatch(2);
        // One work per queue, run after the jump work's steps, so both queues have finished before
        // the count is read.
        MANAGER.submit(new TestWork(21, over::countDown));
        MANAGER.submit(new TestWork(22, over::countDown));
        assertTrue(over.await(5, TimeUnit.SECONDS));
        assertEquals(1, packet.refCnt());
    }

    @Test
    public void checkWorkOverWaitsForTheQueues() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        MANAGER.submit(new TestWork(31, () -> waitFor(release)));
        MANAGER.submit(new TestWork(31, () -> {
        }));
        try {
            // Queue 31 still holds a blocked work and another waiting, so 100 ms is not enough and
            // TimeoutException is thrown.
            MANAGER.checkWorkOver(100, () -> 31L);
            fail("a work still waits");
        } catch (TimeoutException e) {
            release.countDown();
        }
        // Queue 32 never had work; the call returns true once queue 31 drains after release.
        assertTrue(MANAGER.checkWorkOver(2000, () -> 31L, () -> 32L));
        // checkWorkOver stopped every worker: start again for the other tests
        MANAGER.start();
        AtomicInteger ran = new AtomicInteger();
        MANAGER.submit(new TestWork(31, ran::incrementAndGet));
        assertTrue(await(() -> ran.get() == 1, 5000));
        assertNotEquals(0, ran.get());
    }
}
