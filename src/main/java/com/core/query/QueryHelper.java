/*
 * Filters a list by one IQuery or by several, keeping each element that passes every given IQuery,
 * in input order, in a new LinkedList; the input list is left unchanged.
 */
package com.core.query;

import java.util.LinkedList;
import java.util.List;

public final class QueryHelper {

    /** 筛选条件: 满足IQuery的 */
    public static <T> List<T> query(List<T> all, IQuery<T> query) {
        List<T> ts = new LinkedList<>();
        for (T t : all) {
            if (query.isPass(t)) {
                ts.add(t);
            }
        }
        return ts;
    }

    /** 筛选条件: 满足所有IQuery的 */
    public static <T> List<T> query(List<T> all, List<IQuery<T>> querys) {
        List<T> ts = new LinkedList<>();
        for (T t : all) {
            boolean pass = true;
            // Stops at the first failing query, and an empty query list keeps every element.
            for (IQuery<T> query : querys) {
                if (!query.isPass(t)) {
                    pass = false;
                    break;
                }
            }
            if (pass) {
                ts.add(t);
            }
        }
        return ts;
    }
}
