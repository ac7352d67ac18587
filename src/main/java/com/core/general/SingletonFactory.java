/*
 * Caches one instance per class, built through the no-arg constructor. The method is synchronized,
 * so two threads cannot both construct the same class.
 */
package com.core.general;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SingletonFactory {
	private static Map<Class<?>, Object> singletonMap = new ConcurrentHashMap<Class<?>, Object>();

	@SuppressWarnings("unchecked")
	public static synchronized <T> T getSingleton(Class<T> clazz) {
		Object singleton = singletonMap.get(clazz);
		if (singleton == null) {
			try {
				singleton = clazz.newInstance();
				singletonMap.put(clazz, singleton);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed construction caches nothing, so the next call tries again.
				return null;
			}
		}
		return (T) singleton;
	}

}
