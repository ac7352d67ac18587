package com.core.server.service;

import com.core.general.GenericsUtils;
import com.core.general.loader.DynamicFind;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceManager implements DynamicFind {
	private static Logger logger = LoggerFactory.getLogger(ServiceManager.class);
	private static ServiceManager serviceManager = new ServiceManager();
	private Map<String, Object> serviceMap;
	
	public static ServiceManager instance() {
		return serviceManager;
	}
	
	// when true, a reloaded service takes over the field values of the instance it replaces
	private boolean distractValue = false;
	
	private ServiceManager() {
		this.serviceMap = new HashMap<String, Object>();
	}

	@Override
	public void findOne(Class<?> clz) throws Exception {
		IService iService = clz.getAnnotation(IService.class);
		if (iService != null) {
			String className = clz.getSimpleName();
			Object newService = clz.newInstance();
			// The key is the simple name less a trailing "Impl", so "FooServiceImpl" is stored as
			// "FooService". A later class with the same key replaces the earlier one.
			Object old = serviceMap.put(StringUtils.removeEnd(className, "Impl"), newService);
			if (old != null) {
				// Copies fields from the old instance into the new one only when distractValue is
				// set. Otherwise the old state is dropped.
				if (distractValue)
					GenericsUtils.distractField(old, newService);
				else {
					logger.warn("reload iService not distract value, the old value will be lost, class:" + className);
				}
			}
		}
	}

	@Override
	public boolean validate(Class<?> clz) {
		if (clz.getAnnotation(IService.class) != null) {
			return true;
		}
		return false;
	}

	@Override
	public void findOver() {
		logger.info("------------------------- service start -------------------------");
		for (String name : serviceMap.keySet()) {
			logger.info(name);
		}
		logger.info("------------------------- service end -------------------------");
	}
	
	/**
	 * Looks up by simple name, so passing FooService finds FooServiceImpl. Unknown classes return
	 * null.
	 */
	public <T> T getService(Class<?> serviceClass) {
		return (T) serviceMap.get(serviceClass.getSimpleName());
	}
	
	public static <T> T get(Class<?> serviceClass) {
		return serviceManager.getService(serviceClass);
	}

	public boolean isDistractValue() {
		return distractValue;
	}

	public void setDistractValue(boolean distractValue) {
		this.distractValue = distractValue;
	}

}
