/*
 * Maps event type numbers to the work classes that handle them and fans each submitted event out
 * to those works. While classes are scanned, findOne registers each class annotated with IEvent
 * under its type, and findOver compacts the lists afterwards. submitEvent builds the event object
 * when given raw arguments and passes it to WorkManager once for each registered work class.
 */
package com.core.server.event;

import com.core.general.GenericsUtils;
import com.core.general.loader.DynamicFind;
import com.core.server.work.WorkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventManager implements DynamicFind {
	private static Logger logger = LoggerFactory.getLogger(EventManager.class);
	private static EventManager instance = new EventManager();
	
	public static EventManager instance() {
		return instance;
	}

	/**
	 * Ties one event type to the event class built for it and the work classes that receive it.
	 */
	class EventPackage {
		int eventType; //事件号
		Class<? extends AbsEvent> eventClass; //上下文
		ArrayList<Class<? extends EventWork<?>>> eventWorks; //处理此事件的work列表
		
		public EventPackage(int eventType, Class<? extends AbsEvent> eventClass) {
			eventWorks = new ArrayList<Class<? extends EventWork<?>>>();
			this.eventType = eventType;
			this.eventClass = eventClass;
		}
		
		public void addEventWork(Class<? extends EventWork<?>> eventWorkClass) {
			Iterator<Class<? extends EventWork<?>>> it = eventWorks.iterator();
			while (it.hasNext()) {
				Class<? extends EventWork<?>> eventClass = it.next();
				// a reloaded work class replaces the one with the same name
				if (eventClass.getName().equals(eventWorkClass.getName())) {
					it.remove();
					logger.warn("reload eventWork event: {}, class: {}", eventType, eventClass);
					break;
				}
			}
			eventWorks.add(eventWorkClass);
		}
		
		public void trimToSize() {
			eventWorks.trimToSize();
		}
		
	}

	private Map<Integer, EventPackage> eventMap;
	
	public EventManager() {
		eventMap = new HashMap<Integer, EventPackage>();
	}

	
	@Override
	public void findOne(Class<?> clz) throws Exception {
		IEvent iEvent = clz.getAnnotation(IEvent.class);
		if (iEvent != null) {
			if (!GenericsUtils.checkSuperclass(clz, EventWork.class)) {
				throw new RuntimeException("timer not extends EventWork! " + clz.getSimpleName());
			}
			int eventType = iEvent.type();
			EventPackage eventPackage = eventMap.get(eventType);
			if (eventPackage == null) {
				// The package is created for the first work class found with this type, so only
				// that class decides the event class; later works of the same type reuse it.
				Class<? extends AbsEvent> eventClass = GenericsUtils.getSuperClassGenricType(clz, 0);
				eventPackage = new EventPackage(eventType, eventClass);
				eventMap.put(eventType, eventPackage);
			}
			eventPackage.addEventWork((Class<? extends EventWork<?>>) clz);
		}
		
	}

	@Override
	public boolean validate(Class<?> clz) {
		if (clz.getAnnotation(IEvent.class) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs after scanning; trimming only frees spare list capacity and does not change dispatch.
	 */
	@Override
	public void findOver() {
		for (EventPackage eventPackage : eventMap.values()) {
			eventPackage.trimToSize();
		}
	}
	
	/**
	 * An unregistered type returns before any event object is created. Creation failures, such as
	 * an event class without an accessible no-argument constructor or an exception from its init,
	 * are logged rather than thrown.
	 */
	public void submitEvent(int eventType, Object... args) {
		EventPackage eventPackage = eventMap.get(eventType);
		if (eventPackage == null) {
			return ;
		}
		try {
			submitEvent(AbsEvent.create(eventType, eventPackage.eventClass, args));
		} catch (Exception e) {
			logger.error("submitEvent error! type = " + eventType, e);
		}
	}
	
	/**
	 * The same event instance goes to every registered work class, in list order; if one
	 * submission throws, the works after it are skipped and the error is logged.
	 */
	public void submitEvent(AbsEvent absEvent) {
		EventPackage eventPackage = eventMap.get(absEvent.getEventType());
		if (eventPackage == null) {
			return ;
		}
		try {
			for (Class<? extends EventWork<?>> eventWorkClass : eventPackage.eventWorks) {
				WorkManager.instance().submitDynamicWork(eventWorkClass, absEvent);
			}
		} catch (Exception e) {
			logger.error("submitEvent error! type = " + absEvent.getEventType(), e);
		}
	}
}
