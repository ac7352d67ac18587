/*
 * Marks a QueueWork class for TimerCenter to schedule by this Quartz cron expression; empty is
 * rejected.
 */
package com.core.server.timer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ITimer {
	String cron();
}
