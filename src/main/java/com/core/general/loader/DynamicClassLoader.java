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
		// A class of this pass may already have resolved the name through the parent; that class
		// is kept, since defining the name again would fail.
		Class<?> loaded = findLoadedClass(name);
		if (loaded != null) {
			return loaded;
		}
		return defineClass(name, bytes, 0, bytes.length);
	}
}
