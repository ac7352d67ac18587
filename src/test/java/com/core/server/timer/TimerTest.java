/*
 * Starts the work threads, loads com.core.loadtest so that its timer classes are scheduled, and
 * starts TimerCenter, which the class shuts down when done. Timers run as queue works on their own
 * queue, are keyed by class simple name in the Quartz default scheduler, and are refused with an
 * empty cron.
 */
package com.core.server.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.core.loadtest.EverySecondTimer;
import com.core.loadtest.Recorder;
import com.core.server.MyClassLoader;
import com.core.server.work.Args;
import com.core.server.work.QueueWork;
import com.core.server.work.WorkManager;
import com.core.server.work.WorkQueue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class TimerTest {

    @BeforeClass
    public static void start() throws Exception {
        WorkManager.instance().start();
        MyClassLoader.instance().load("com.core.loadtest", false);
        TimerCenter.instance().start();
    }

    @AfterClass
    public static void shutdown() {
        TimerCenter.instance().shutdown();
    }

    /**
     * A queue work on queue 1 that does nothing; it only gives the scheduler a job named after its
     * class.
     */
    public static class Nightly implements QueueWork {
        public void init(Args args) {
        }

        public WorkQueue queue() {
            return () -> 1L;
        }

        public void run() {
        }
    }

    /**
     * An empty cron that findOne must refuse.
     */
    @ITimer(cron = "")
    public static class NoCron extends Nightly {
    }

    @Test
    public void timerRunsOnItsQueueUntilDeleted() throws Exception {
        // EverySecondTimer's queue is 12, so it runs on the worker named Worker-12.
        assertEquals("timer on Worker-12", Recorder.RUNS.poll(5, TimeUnit.SECONDS));
        TimerCenter.instance().deleteTimerWork(EverySecondTimer.class);
        // The wait lets a run already fired finish before the queue is cleared, so only later runs
        // would count.
        Thread.sleep(200);
        Recorder.RUNS.clear();
        assertNull(Recorder.RUNS.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void sameTriggerKeyReschedulesAndEmptyCronIsRefused() throws Exception {
        Nightly second = new Nightly();
        // Both works share the simple name "Nightly", so the second call replaces the first
        // trigger rather than adding one.
        TimerCenter.instance().schedueWork("0 0 3 * * ?", new Nightly());
        TimerCenter.instance().schedueWork("0 0 4 * * ?", second);
        List<? extends Trigger> triggers = StdSchedulerFactory.getDefaultScheduler().getTriggersOfJob(new JobKey("Nightly"));
        assertEquals(1, triggers.size());
        // The trigger's data map holds the work instance under WORK_ENTITY.
        assertSame(second, triggers.get(0).getJobDataMap().get(TimerCenter.WORK_ENTITY));
        try {
            TimerCenter.instance().findOne(NoCron.class);
            fail("empty cron");
        } catch (RuntimeException e) {
            // refused
        }
    }
}
