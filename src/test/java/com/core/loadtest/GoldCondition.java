/*
 * Condition of type 2 built from a gold amount. check returns true when the role holds less gold
 * than that amount, deduct subtracts the amount from the role, and alert writes the amount into
 * the role's alerts.
 */
package com.core.loadtest;

import com.core.server.condition.Condition;
import com.core.server.condition.ICondition;

/** Blocks a role with too little gold; deducting takes the gold. */
@ICondition(type = 2)
public class GoldCondition implements Condition<Role, String> {
    private int gold;

    @Override
    public void valueOf(String conditonValue) {
        gold = Integer.parseInt(conditonValue);
    }

    @Override
    public boolean check(Role role) {
        return role.gold < gold;
    }

    @Override
    public void deduct(Role role, String source) {
        role.gold -= gold;
    }

    @Override
    public void alert(Role role) {
        role.alerts.add("gold " + gold);
    }
}
