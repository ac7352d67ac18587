/*
 * Exercises four small helpers: weighted random picks in RatioHelper, the RepeatSubmit guard, the
 * sensitive-word filter with its name rules, and SingletonFactory. Each test calls static entry
 * points and checks only what comes back. The filter test loads its word list from a temporary
 * properties file first, because every later filtContent call depends on that static setup.
 */
package com.core.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RulesTest {

    /**
     * Gives the picker a fixed weight; RatioHelper reads it only through getRatio.
     */
    static class Item implements RatioHelper.Ratio {
        final String name;
        final int ratio;

        Item(String name, int ratio) {
            this.name = name;
            this.ratio = ratio;
        }

        public int getRatio() {
            return ratio;
        }
    }

    @Test
    public void randomPicksInProportionToRatio() {
        // The weights are 0, 1 and 3. The zero-weight item must never come out, and a should win
        // about one draw in four.
        Item a = new Item("a", 1), b = new Item("b", 3), never = new Item("never", 0);
        List<Item> items = Arrays.asList(never, a, b);
        int countA = 0;
        for (int i = 0; i < 4000; i++) {
            Item item = RatioHelper.random(items);
            assertTrue(item == a || item == b);
            countA += item == a ? 1 : 0;
        }
        // The expected count of a is 4000 × 1/4 = 1000. The 800 to 1200 window leaves room for
        // random spread.
        assertTrue("a drawn " + countA, countA > 800 && countA < 1200);
        // The array overload returns exactly num picks, with repeats allowed, and still skips the
        // zero-weight item.
        List<Item> picks = RatioHelper.random(new Item[] {never, a, b}, 50);
        assertEquals(50, picks.size());
        assertFalse(picks.contains(never));
        // When every weight is zero, the list draw has nothing to pick and returns null.
        assertNull(RatioHelper.random(Arrays.asList(never)));
        try {
            RatioHelper.random(items, 0);
            fail();
        } catch (IllegalArgumentException e) {
            // num must be positive
        }
    }

    @Test
    public void repeatSubmitUntilSubmitted() {
        // The first isRepeat call returns false. Every later call returns true until submit resets
        // the guard.
        RepeatSubmit repeatSubmit = new RepeatSubmit();
        assertFalse(repeatSubmit.isRepeat());
        assertTrue(repeatSubmit.isRepeat());
        assertTrue(repeatSubmit.isRepeat());
        repeatSubmit.submit();
        assertFalse(repeatSubmit.isRepeat());
    }

    @Test
    public void sensitiveWordsAndNames() throws Exception {
        File words = File.createTempFile("words", ".properties");
        words.deleteOnExit();
        // Two listed words, the second written as unicode escapes in properties syntax.
        // filtContent returns false when the content holds a listed word.
        Files.writeString(words.toPath(), "bad=1\n\\u574f\\u86cb=1\n");
        SensitiveWordFilter.initSensitiveWord(words.getPath());
        assertFalse(SensitiveWordFilter.filtContent("b1a.2d"));
        assertFalse(SensitiveWordFilter.filtContent("你是坏-3蛋"));
        assertTrue(SensitiveWordFilter.filtContent("good 好人"));
        // Empty content is also rejected.
        assertFalse(SensitiveWordFilter.filtContent(""));
        // Letters, Chinese characters and digits pass checkName; "!" and "," fail it.
        assertTrue(SensitiveWordFilter.checkName("ann中文12"));
        assertFalse(SensitiveWordFilter.checkName("ann!"));
        assertFalse(SensitiveWordFilter.filtContent("b,a,d"));
        assertFalse(SensitiveWordFilter.checkName("ann,bob"));
        // Each Chinese character counts as 2, so 1 + 1 + 2 + 2 = 6.
        assertEquals(6, SensitiveWordFilter.length("ab中文"));
        SensitiveWordFilter.main(new String[0]);
    }

    @Test
    public void oneSingletonPerClass() {
        assertSame(SingletonFactory.getSingleton(ArrayList.class), SingletonFactory.getSingleton(ArrayList.class));
        // The test expects null for Integer, which has no no-argument constructor.
        assertNull(SingletonFactory.getSingleton(Integer.class));
    }
}
