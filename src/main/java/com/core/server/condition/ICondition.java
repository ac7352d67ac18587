/*
 * Runtime annotation giving a Condition class its type number, used by ConditionManager when
 * registering scanned classes.
 */
package com.core.server.condition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ICondition {
  public int type();
}
