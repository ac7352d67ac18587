/*
 * Condition of type 3 parsed from a level number. check returns true when the role's level is
 * lower, deduct takes nothing, and alert notes the required level.
 */
package com.core.loadtest;

import com.core.server.condition.Condition;
import com.core.server.condition.ICondition;

/** Blocks a role below the level. */
@ICondition(type = 3)
public class LevelCondition implements Condition<Role, String> {
    private int level;

    @Override
    public void valueOf(String conditonValue) {
        level = Integer.parseInt(conditonValue);
    }

    @Override
    public boolean check(Role role) {
        return role.level < level;
    }

    @Override
    public void deduct(Role role, String source) {
    }

    @Override
    public void alert(Role role) {
        role.alerts.add("level " + level);
    }
}
