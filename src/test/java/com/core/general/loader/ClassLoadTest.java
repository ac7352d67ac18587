/*
 * Drives MyClassLoader through a package scan, a reload after a class file is rewritten, and a
 * reload triggered by a file watch, recording everything it hands to one registered DynamicFind.
 * Tests run in name order, so the scan test runs before the reload tests, and the shared found
 * list and over counter build up across them. writeHotService compiles a fresh HotServiceImpl with
 * the system compiler, copies it over the class on the test classpath and moves its modification
 * time forward, which is the change reload has to notice. hot() fetches whatever instance
 * ServiceManager currently holds.
 */
package com.core.general.loader;

import static com.core.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.core.hotload.HotService;
import com.core.server.MyClassLoader;
import com.core.server.service.IService;
import com.core.server.service.ServiceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.tools.ToolProvider;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClassLoadTest {
    /**
     * validate accepts every class, findOne records each class name, and findOver counts finished
     * passes. The concurrent types let these calls come from any thread.
     */
    static class RecordingFind implements DynamicFind {
        final List<String> found = new CopyOnWriteArrayList<>();
        final AtomicInteger over = new AtomicInteger();

        public boolean validate(Class<?> dynamicClass) {
            return true;
        }

        public void findOne(Class<?> dynamicClass) {
            found.add(dynamicClass.getName());
        }

        public void findOver() {
            over.incrementAndGet();
        }
    }

    /**
     * One instance is registered once, in register. Its records therefore persist from test to
     * test.
     */
    private static final RecordingFind FIND = new RecordingFind();
    /**
     * Holds the last modification time given to the rewritten class file.
     */
    private static long stamp = System.currentTimeMillis();

    @BeforeClass
    public static void register() {
        MyClassLoader.instance().registerDynamicFind(FIND);
    }

    /** Compiles a HotServiceImpl that answers version and writes it over the class file in place. */
    private static void writeHotService(int version) throws Exception {
        // The class is overwritten in the test output directory so the loader finds it on its
        // normal path. IService's location supplies the main classes for compiling.
        Path testClasses = Paths.get(HotService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path mainClasses = Paths.get(IService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The source goes in a fresh temporary directory and is compiled there. The class reaches
        // the test classpath only when it is copied explicitly below.
        Path source = Files.createTempDirectory("hot").resolve("HotServiceImpl.java");
        Files.writeString(source, "package com.core.hotload;\n@com.core.server.service.IService\n"
                + "public class HotServiceImpl implements HotService {\n  private int count;\n"
                + "  public int version() { return " + version + "; }\n  public int count() { return count; }\n"
                + "  public void increment() { count++; }\n}\n");
        // Both class directories are on the classpath so HotService and the IService annotation
        // resolve. run returns 0 on success.
        int result = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", source.getParent().toString(),
                "-cp", testClasses + File.pathSeparator + mainClasses, source.toString());
        assertEquals(0, result);
        File classFile = testClasses.resolve("com/core/hotload/HotServiceImpl.class").toFile();
        // Creates the package directory in case it does not exist yet.
        classFile.getParentFile().mkdirs();
        Files.write(classFile.toPath(), Files.readAllBytes(source.getParent().resolve("com/core/hotload/HotServiceImpl.class")));
        // Each new time is at least one second after the previous one. Two writes in the same
        // millisecond t get stamps t and t + 1000, so a modification-time comparison always sees
        // the file as newer.
        stamp = Math.max(System.currentTimeMillis(), stamp + 1000);
        classFile.setLastModified(stamp);
    }

    private static HotService hot() {
        return ServiceManager.get(HotService.class);
    }

    @Test
    public void loadHandsConcreteClassesToTheFinders() throws Exception {
        // false means no file watch here; the watch test passes true.
        MyClassLoader.instance().load("com.core.loadtest", false);
        assertTrue(FIND.found.contains("com.core.loadtest.ArgsWork"));
        assertTrue(FIND.found.contains("com.core.loadtest.Holder"));
        // Member carries IDynamicFindMemberClass and is found. The plain nested class and the
        // abstract one are not.
        assertTrue(FIND.found.contains("com.core.loadtest.Holder$Member"));
        assertFalse(FIND.found.contains("com.core.loadtest.Holder$Plain"));
        assertFalse(FIND.found.contains("com.core.loadtest.Holder$Skipped"));
        // One scan ends with exactly one findOver call.
        assertEquals(1, FIND.over.get());
    }

    @Test
    public void reloadKeepsServiceStateOnlyWithDistractValue() throws Exception {
        writeHotService(1);
        MyClassLoader.instance().load("com.core.hotload", false);
        assertFalse("interfaces are skipped", FIND.found.contains(HotService.class.getName()));
        HotService first = hot();
        assertEquals(1, first.version());
        first.increment();
        first.increment();

        // A reload with no changed file adds no findOne for HotServiceImpl, yet still ends with
        // one more findOver.
        int overBefore = FIND.over.get();
        MyClassLoader.instance().reload();
        assertEquals("an unchanged file is not loaded again", 1,
                Collections.frequency(FIND.found, "com.core.hotload.HotServiceImpl"));
        assertEquals(overBefore + 1, FIND.over.get());

        writeHotService(2);
        // With the distract value true, the new class keeps the old state: count is still 2 from
        // the two increments, version is now 2, and the class object differs.
        ServiceManager.instance().setDistractValue(true);
        MyClassLoader.instance().reload();
        assertEquals(2, hot().version());
        assertEquals(2, hot().count());
        assertNotSame(first.getClass(), hot().getClass());

        writeHotService(3);
        // With the distract value false, the reloaded instance starts over at count 0.
        ServiceManager.instance().setDistractValue(false);
        MyClassLoader.instance().reload();
        assertEquals(3, hot().version());
        assertEquals(0, hot().count());
    }

    @Test
    public void watchReloadsAChangedClassFile() throws Exception {
        // If the native library is missing, Assume marks the test as skipped instead of failed.
        try {
            System.loadLibrary("jnotify");
        } catch (UnsatisfiedLinkError e) {
            Assume.assumeTrue("watch not tested: missing native library libjnotify (" + e.getMessage() + ")", false);
        }
        writeHotService(30);
        MyClassLoader.instance().load("com.core.hotload", true);
        assertEquals(30, hot().version());
        writeHotService(31);
        // Polls for up to 10 seconds, since the watcher reloads asynchronously after the file
        // changes.
        assertTrue(await(() -> hot().version() == 31, 10000));
    }
}
