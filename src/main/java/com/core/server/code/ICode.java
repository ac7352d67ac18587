/*
 * Runtime annotation giving a NetWork class its nonzero message code, read by CodeManager during
 * class scanning.
 */
package com.core.server.code;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ICode {
  public int value();
}
