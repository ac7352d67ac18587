/*
 * version marks which compiled class is loaded; count shows whether state carried over.
 */
package com.core.hotload;

/** Implemented by HotServiceImpl, which ClassLoadTest writes and rewrites. */
public interface HotService {
    int version();

    int count();

    void increment();
}
