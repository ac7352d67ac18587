/*
 * Test on the data passed to a node's evaluate.
 */
package com.core.bevtree;

//评估条件
public interface Precondition<T> {
    boolean isTrue(T t);
}
