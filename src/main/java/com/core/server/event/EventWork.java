/*
 * Base for event handlers that run as queued work: init takes the event from Args, run hands it to
 * onEvent, and any exception thrown by onEvent is logged instead of propagated.
 */
package com.core.server.event;

import com.core.server.work.Args;
import com.core.server.work.QueueWork;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EventWork<Event extends AbsEvent> implements QueueWork {
	private static Logger logger = LoggerFactory.getLogger(EventWork.class);
	private Event event;

	@Override
	public final void init(Args args) throws ClassCastException, ArrayIndexOutOfBoundsException {
		Event event = (Event) args.read();
		setEvent(event);
	}
	
	public abstract void onEvent(Event event);
	
	@Override
	public void run() {
		try {
			onEvent(event);
		} catch (Exception e) {
			logger.error("on event {} error! ", event, e);
		}
	}
	
	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}
	
	
}
