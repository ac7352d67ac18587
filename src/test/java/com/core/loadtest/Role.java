/*
 * Conditions read level and gold, GoldCondition lowers gold, and alerts collects the messages the
 * conditions write.
 */
package com.core.loadtest;

import java.util.ArrayList;
import java.util.List;

/** The body the test conditions check. */
public class Role {
    public int level;
    public int gold;
    public List<String> alerts = new ArrayList<>();

    public Role(int level, int gold) {
        this.level = level;
        this.gold = gold;
    }
}
