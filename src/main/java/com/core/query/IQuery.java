/*
 * Predicate whose isPass result decides which elements QueryHelper keeps.
 */
package com.core.query;

public interface IQuery<T> {
    /** 筛选条件 */
    public boolean isPass(T t);

}
