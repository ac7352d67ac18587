/*
 * Base for events: an event type number and a creation time, plus a reflective factory that builds
 * a subclass instance and passes the remaining arguments to its init.
 */
package com.core.server.event;

public abstract class AbsEvent {
	protected int eventType;
	protected long birthTime;
	
	protected AbsEvent() {}
	
	// fills the event from the arguments passed to create()
	public abstract void init(Object... args);
	
	/**
	 * Creates clz through its no-argument constructor and sets type and current time in
	 * milliseconds before calling init, so init can already read both.
	 */
	public static <T extends AbsEvent> T create(int eventType, Class<T> clz, Object... args) throws InstantiationException, IllegalAccessException {
		T event = clz.newInstance();
		event.setEventType(eventType);
		event.setBirthTime(System.currentTimeMillis());
		event.init(args);
		return event;
	}
	
	public long getBirthTime() {
		return birthTime;
	}
	
	public void setBirthTime(long birthTime) {
		this.birthTime = birthTime;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	
}
