/*
 * Per-class id counters keyed by class name: putNew seeds a class's counter with its first id, and
 * get hands out ids from it, throwing if the class was never seeded.
 */
package com.core.db;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  与VO相关的Id分配
 *
 */
public class LongId {
	private static Logger logger = LoggerFactory.getLogger(LongId.class);
	private static Map<String, AtomicLong> idMap = new HashMap<>();

	public static long get(Class<?> tableClass) {
		AtomicLong atoId = idMap.get(tableClass.getName());
		if (atoId == null) {
			throw new NullPointerException("cant found atoId with " + tableClass);
		}
		// getAndIncrement returns the value before adding one, so after putNew(c, 100) successive
		// calls return 100, 101, 102.
		return atoId.getAndIncrement();
	}
	
	public static void putNew(Class<?> tableClass, long initId) {
		// Seeding again replaces the counter and logs an error with the old and new values.
		AtomicLong oldId = idMap.put(tableClass.getName(), new AtomicLong(initId));
		if (oldId != null) {
			logger.error("reload atoId set {} to {} with {}", oldId.get(), initId, tableClass);
		}
	}	
}
