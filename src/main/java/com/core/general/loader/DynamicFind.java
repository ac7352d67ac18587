/*
 * Callback set: validate selects classes, findOne receives each loaded one, and findOver marks a
 * finished pass.
 */
package com.core.general.loader;

public interface DynamicFind {
	public boolean validate(Class<?> dynamicClass);

	public void findOne(Class<?> dynamicClass) throws Exception;

	public void findOver();
}
