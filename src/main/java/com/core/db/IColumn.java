/*
 * Marks a field that VOHelper copies to or from a VO; name gives the VO field, and empty means the
 * same field name.
 */
package com.core.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  与VO除过Id 外的标记一一对应，用于联动修改
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IColumn {
	String name() default "";
}
