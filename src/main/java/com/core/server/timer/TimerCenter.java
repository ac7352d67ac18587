/*
 * Wraps one Quartz scheduler that runs work on cron schedules. While classes are scanned, findOne
 * creates an instance of each class annotated with ITimer and schedules it. Each firing runs
 * JobImpl, which reads the work back from the trigger's data map and submits it. Triggers and jobs
 * are keyed by the work's simple class name, so scheduling the same class again replaces its
 * trigger, and deleteTimerWork removes it by that name.
 */
package com.core.server.timer;

import com.core.general.GenericsUtils;
import com.core.general.loader.DynamicFind;
import com.core.server.work.QueueWork;
import com.core.server.work.Work;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.MutableTrigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimerCenter implements DynamicFind {
	private static Logger logger = LoggerFactory.getLogger(TimerCenter.class);
	/**
	 * Data-map key shared with JobImpl for the work to run.
	 */
	public static String WORK_ENTITY = "WORK_ENTITY";

	private static TimerCenter timerCenter = new TimerCenter();
	public static TimerCenter instance() {
		return timerCenter;
	}
	
	private Scheduler scheduler;
	
	/**
	 * Because the single instance is created statically, a failure here surfaces when the class is
	 * first loaded.
	 */
	private TimerCenter() {
	    try {
			scheduler = StdSchedulerFactory.getDefaultScheduler();
		} catch (SchedulerException e) {
			throw new RuntimeException("init timeCenter error!");
		}
	}
	
	public void start() {
		try {
			scheduler.start();
			logger.debug("TimerCenter start!");
		} catch (SchedulerException e) {
			throw new RuntimeException("start timeCenter error!");
		}
	}
	
	public void shutdown() {
		try {
			// Passing true makes shutdown wait for running jobs to finish.
			scheduler.shutdown(true);
			logger.debug("TimerCenter shutdown!");
		} catch (SchedulerException e) {
			throw new RuntimeException("shutdown timeCenter error!");
		}
	}

	@Override
	public void findOne(Class<?> clz) throws Exception {
		ITimer iTimer = clz.getAnnotation(ITimer.class);
		if (iTimer != null) {
			if (!GenericsUtils.checkInterface(clz, QueueWork.class)) {
				throw new RuntimeException("timerWork not extends QueueWork! " + clz.getSimpleName());
			}

			if (StringUtils.isEmpty(iTimer.cron())) {
				throw new RuntimeException("cron = null, clz = " + clz.getSimpleName());
			}
			// The instance is created through its no-argument constructor and stored with the
			// trigger.
			schedueWork(iTimer.cron(), (QueueWork) clz.newInstance());
		}
		
	}

	@Override
	public boolean validate(Class<?> clz) {
		if (clz.getAnnotation(ITimer.class) != null)
			return true;
		else
			return false;
	}

	@Override
	public void findOver() {
	}
	
	/**
	 * Puts the work into the trigger's data map before registering it; JobImpl casts it to
	 * QueueWork when the trigger fires. If a trigger with this key exists, it is swapped for this
	 * one. Otherwise a new JobImpl job is created under the trigger's job key. Scheduler errors
	 * are rethrown unchecked.
	 */
	public <T extends Work> void schedueWork(Trigger trigger, T work) {
		try {
			TriggerKey key = trigger.getKey();
			trigger.getJobDataMap().put(WORK_ENTITY, work);
			
			if (scheduler.checkExists(key))
				scheduler.rescheduleJob(key, trigger);
			else {
				JobDetail jobDetail= JobBuilder.newJob(JobImpl.class).withIdentity(trigger.getJobKey()).build();
				scheduler.scheduleJob(jobDetail, trigger);
			}
		} catch (SchedulerException e) {
			throw new RuntimeException("schedueWork", e);
		}
	}
	
	/**
	 * Both keys take the work's simple class name in Quartz's default group; a class named Daily,
	 * for example, gets trigger and job keys named Daily. An invalid cron expression throws before
	 * anything is scheduled.
	 */
	public <T extends Work> void schedueWork(String cron, T work) {
		MutableTrigger trigger = CronScheduleBuilder.cronSchedule(cron).build(); 
		trigger.setKey(new TriggerKey(work.getClass().getSimpleName()));
		trigger.setJobKey(new JobKey(work.getClass().getSimpleName()));
		schedueWork(trigger, work);
	}

	public void deleteTimerWork(JobKey jobKey) {
		try {
			scheduler.deleteJob(jobKey);
		} catch (SchedulerException e) {
			throw new RuntimeException("deleteTimerWork", e);
		}
	}
	
	/**
	 * Looks up the job by the class's simple name, matching the key built by schedueWork(String,
	 * T); deleting the job also removes its triggers.
	 */
	public <T extends Work> void deleteTimerWork(Class<T> clz) {
		try {
			scheduler.deleteJob(new JobKey(clz.getSimpleName()));
		} catch (SchedulerException e) {
			throw new RuntimeException("schedueWork", e);
		}
	}
}
