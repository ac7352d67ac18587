package com.core.general.loader;

/**
 * Defines changed classes anew; every other class still comes from the parent, the loader of
 * DynamicClassFactory.
 */
public class DynamicClassLoader extends ClassLoader {

	public DynamicClassLoader() {
		super(DynamicClassFactory.class.getClassLoader());
	}

	public Class<?> load(String name, byte[] bytes) {
		return defineClass(name, bytes, 0, bytes.length);
	}
}
