/*
 * The loader gets the condition manager as a DynamicFind before the package is loaded, and work
 * threads are started first so that event works can run. Each test then checks what one manager
 * built from the loaded classes and that bad classes are refused.
 */
package com.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.core.general.loader.DynamicFind;
import com.core.loadtest.Recorder;
import com.core.loadtest.Role;
import com.core.server.code.CodeManager;
import com.core.server.code.ICode;
import com.core.server.code.NetWork;
import com.core.server.condition.Condition;
import com.core.server.condition.ConditionManager;
import com.core.server.condition.ICondition;
import com.core.server.event.EventManager;
import com.core.server.work.WorkManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** CodeManager, EventManager and a ConditionManager over the classes of com.core.loadtest. */
public class ManagersTest {
    /**
     * Fixes the checked object to Role and the type of the deduct argument, such as "shop", to
     * String.
     */
    static class RoleConditions extends ConditionManager<Role, String> {
    }

    private static final RoleConditions CONDITIONS = new RoleConditions();

    @BeforeClass
    public static void load() throws Exception {
        WorkManager.instance().start();
        MyClassLoader.instance().registerDynamicFind(CONDITIONS);
        MyClassLoader.instance().load("com.core.loadtest", false);
    }

    /**
     * Each of these three classes must be refused: a code of 0, a code on a class that is not a
     * NetWork, and a condition type on a class that is not a Condition.
     */
    @ICode(0)
    static class ZeroCode {
    }

    @ICode(503)
    static class NotANetWork {
    }

    @ICondition(type = 9)
    static class NotACondition {
    }

    /**
     * Passes when findOne throws any Exception; fail throws an AssertionError, which the catch
     * does not take, so an accepted class still fails the test.
     */
    private static void refused(DynamicFind find, Class<?> clz) {
        try {
            find.findOne(clz);
            fail(clz.getSimpleName() + " must be refused");
        } catch (Exception e) {
            // refused
        }
    }

    @Test
    public void codeManagerBuildsANewNetWorkPerCode() throws Exception {
        // Each call builds a fresh instance of the loaded class registered for 501; 502 has no
        // class and gives null.
        NetWork<?> first = CodeManager.instance().buildNetWork(501);
        assertEquals("com.core.loadtest.LoadedNetWork", first.getClass().getName());
        assertNotSame(first, CodeManager.instance().buildNetWork(501));
        assertNull(CodeManager.instance().buildNetWork(502));
        refused(CodeManager.instance(), ZeroCode.class);
        refused(CodeManager.instance(), NotANetWork.class);
    }

    @Test
    public void submitEventRunsEveryWorkOfItsType() throws Exception {
        // Event type 7 has two works, mail and rank; they may finish in either order, hence the
        // set.
        EventManager.instance().submitEvent(7, 5);
        HashSet<String> runs = new HashSet<>();
        runs.add(Recorder.RUNS.poll(5, TimeUnit.SECONDS));
        runs.add(Recorder.RUNS.poll(5, TimeUnit.SECONDS));
        assertEquals(new HashSet<>(Arrays.asList("mail 7 level 5", "rank 7 level 5")), runs);

        EventManager.instance().submitEvent(8, 5);
        // Type 8 has no works, so nothing is recorded within 300 ms.
        assertNull(Recorder.RUNS.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void conditionsParseCheckAndDeduct() {
        // Entries are "type:value" pairs joined by ";"; type 3 parses to LevelCondition.
        assertEquals("LevelCondition", CONDITIONS.parseOne("3:10").getClass().getSimpleName());
        List<Condition<Role, String>> parsed = CONDITIONS.parseArray("1:10;2:5");
        // Type 1 gives a null entry that keeps its place, so the gold condition stays at index 1.
        assertNull(parsed.get(0));
        assertEquals("GoldCondition", parsed.get(1).getClass().getSimpleName());

        // Needs level 10 and 50 gold; Role(5, 10) fails both, yet only one alert, "level 10", is
        // recorded.
        List<Condition<Role, String>> needs = CONDITIONS.parseArray("3:10;2:50");
        Role poor = new Role(5, 10);
        assertFalse(CONDITIONS.check(poor, true, needs));
        assertEquals(Arrays.asList("level 10"), poor.alerts);
        // With the check flag set, a failing deduct takes nothing and gold stays 10.
        assertFalse(CONDITIONS.deduct(poor, "shop", true, false, needs));
        assertEquals(10, poor.gold);

        Role rich = new Role(20, 80);
        assertTrue(CONDITIONS.check(rich, true, needs));
        assertTrue(rich.alerts.isEmpty());
        assertTrue(CONDITIONS.deduct(rich, "shop", true, true, needs));
        // 80 - 50 leaves 30.
        assertEquals(30, rich.gold);
        // With the check flag off, the deduct goes through anyway: 10 - 50 = -40.
        assertTrue(CONDITIONS.deduct(poor, "shop", false, false, needs));
        assertEquals(-40, poor.gold);

        refused(CONDITIONS, NotACondition.class);
    }
}
