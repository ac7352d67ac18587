/*
 * Runs a server whose second start argument is 1000 with two clients: one sends code 999 every 300
 * ms while the other stays silent. The silent one first receives code 0 and is later closed, while
 * the busy one stays active and ends as the only session.
 */
package com.core.server;

import static com.core.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.nettest.RecordingServer;
import com.core.nettest.TestClient;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class HeartbeatTest {

    @Test
    public void idleClientIsPingedThenDroppedWhileABusyOneStays() throws Exception {
        RecordingServer server = RecordingServer.start(0, 1000);
        TestClient idle = TestClient.connect(server.port, false);
        TestClient busy = TestClient.connect(server.port, false);

        long start = System.currentTimeMillis();
        boolean dropped = false;
        // The loop doubles as the busy client's traffic and as a poll for the idle client's close,
        // giving up after 10 seconds.
        while (!dropped && System.currentTimeMillis() - start < 10000) {
            busy.sendMsg(busy.createBuf(999));
            Thread.sleep(300);
            dropped = idle.closed.get() == 1;
        }
        assertTrue("idle client dropped", dropped);
        // The first code the idle client got is 0, the ping sent before the drop.
        assertEquals(Integer.valueOf(0), idle.codes.poll(1, TimeUnit.SECONDS));
        // dropped no sooner than interval + timeout after it last sent
        assertTrue(System.currentTimeMillis() - start >= 3000 - 500);
        assertEquals(0, busy.closed.get());
        assertTrue(busy.serverConnection().isActive());
        assertTrue(await(() -> server.getSessionCount() == 1, 5000));
    }
}
