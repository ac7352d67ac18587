/*
 * Quartz job that, on each trigger firing, takes the work stored in that trigger's data map under
 * WORK_ENTITY and submits it to WorkManager.
 */
package com.core.server.timer;

import com.core.server.work.QueueWork;
import com.core.server.work.WorkManager;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class JobImpl implements Job {

	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		QueueWork queueWork = (QueueWork) context.getTrigger().getJobDataMap().get(TimerCenter.WORK_ENTITY);
		WorkManager.instance().submit(queueWork);
	}

}
