/*
 * Class-level marker pairing a type with its VO class, and naming its primary-key field in pk.
 */
package com.core.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  与其他工程的VO对应, 用于联动插入数据库
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface IEntity {
	Class<?> voClass(); 
	String pk();        //主键Id字段
}
