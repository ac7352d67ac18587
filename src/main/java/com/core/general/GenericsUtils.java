package com.core.general;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericsUtils {
	private static Logger logger = LoggerFactory.getLogger(GenericsUtils.class);

	/**
	 * clz implements type, directly, through a super-interface or through a superclass.
	 */
	public static boolean checkInterface(Class<?> clz, Class<?> type) {
		return type.isInterface() && type.isAssignableFrom(clz);
	}

	/**
	 * superClass is among the superclasses of clz, at any depth.
	 */
	public static boolean checkSuperclass(Class<?> clz, Class<?> superClass) {
		for (Class<?> parent = clz.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
			if (parent == superClass) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The class given as type argument index of the generic superclass of clz:
	 * class W extends EventWork&lt;LevelUp&gt; gives LevelUp.class.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getSuperClassGenricType(Class<?> clz, int index) {
		Type genericSuperclass = clz.getGenericSuperclass();
		if (!(genericSuperclass instanceof ParameterizedType)) {
			throw new IllegalArgumentException(clz.getSimpleName() + " superclass not parameterized!");
		}
		return (Class<T>) ((ParameterizedType) genericSuperclass).getActualTypeArguments()[index];
	}

	/**
	 * Copies every non-static field value of from into the field of the same name in to,
	 * superclasses included. A value the target field cannot hold is skipped with a warning.
	 */
	public static void distractField(Object from, Object to) throws IllegalAccessException {
		for (Class<?> fromClass = from.getClass(); fromClass != null; fromClass = fromClass.getSuperclass()) {
			for (Field fromField : fromClass.getDeclaredFields()) {
				if (Modifier.isStatic(fromField.getModifiers())) {
					continue;
				}
				Field toField = findField(to.getClass(), fromField.getName());
				if (toField == null) {
					continue;
				}
				fromField.setAccessible(true);
				toField.setAccessible(true);
				try {
					toField.set(to, fromField.get(from));
				} catch (IllegalArgumentException e) {
					logger.warn("distract field type changed, skip: {}", toField);
				}
			}
		}
	}

	private static Field findField(Class<?> clz, String name) {
		for (Class<?> checkClass = clz; checkClass != null; checkClass = checkClass.getSuperclass()) {
			for (Field field : checkClass.getDeclaredFields()) {
				if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
					return field;
				}
			}
		}
		return null;
	}
}
