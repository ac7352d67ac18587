/*
 * Reads the level as an Integer from the first init argument.
 */
package com.core.loadtest;

import com.core.server.event.AbsEvent;

public class LevelUpEvent extends AbsEvent {
    public int level;

    @Override
    public void init(Object... args) {
        level = (Integer) args[0];
    }
}
