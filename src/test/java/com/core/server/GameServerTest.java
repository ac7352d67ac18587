/*
 * Drives a RecordingServer and plain BaseServer instances with TestClient connections. It covers
 * login gating, online and offline controllers, flood limits, failed binds, disconnect-all with
 * one reconnecting client, and ServerLoadWatcher. The shared server is started once for the class,
 * so session counts in these tests assume earlier tests have let their clients go.
 */
package com.core.server;

import static com.core.TestSupport.await;
import static com.core.TestSupport.freePort;
import static com.core.TestSupport.portFree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.core.example.ExampleServer;
import com.core.general.ServerLoadWatcher;
import com.core.net.netty.NettyConnection;
import com.core.nettest.RecordingServer;
import com.core.nettest.TestClient;
import com.core.server.code.NetWork;
import com.google.protobuf.StringValue;

import io.netty.buffer.ByteBuf;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameServerTest {
    private static RecordingServer server;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        // Only this server is started with a nonzero first argument; the flood test relies on it
        // reporting maxPackNum when 50 packets arrive at once.
        server = RecordingServer.start(20, 0);
        port = server.port;
    }

    @Test
    public void loginEchoAndOffline() throws Exception {
        TestClient client = TestClient.connect(port, false);
        // An echo sent before login is counted in notLogin and is not run.
        client.sendMsg(client.stringBuf(ExampleServer.ECHO, "before login"));
        assertTrue(await(() -> server.notLogin.get() == 1, 5000));
        client.sendMsg(client.createBuf(999));

        // Login goes through the client's own server connection with a protobuf StringValue body;
        // the reply "welcome tom" lands on the shared RECEIVED queue.
        client.serverConnection().sendMsg(ExampleServer.LOGIN, StringValue.newBuilder().setValue("tom"));
        assertEquals("welcome tom", TestClient.RECEIVED.poll(5, TimeUnit.SECONDS));
        assertEquals(1, server.onlineSize());
        assertNotNull(server.getOnlineControler("tom"));
        assertEquals(1, server.getSessionCount());

        client.sendMsg(client.stringBuf(ExampleServer.ECHO, "hi"));
        // the echo sent before login was never run
        assertEquals("hi", TestClient.RECEIVED.poll(5, TimeUnit.SECONDS));

        client.disConnect();
        // Closing the connection moves tom from the online map to the offline one; the session
        // count is polled because it falls separately from the offline notice.
        assertEquals("tom", server.offline.poll(5, TimeUnit.SECONDS));
        assertNotNull(server.getOfflineControler("tom"));
        assertNull(server.getOnlineControler("tom"));
        assertTrue(await(() -> server.getSessionCount() == 0, 5000));
    }

    @Test
    public void floodCallsMaxPackNumWithTheCode() throws Exception {
        TestClient client = TestClient.login(port, "flood");
        for (int i = 0; i < 50; i++) {
            client.sendMsg(client.createBuf(998));
        }
        // The server hands the offending code, 998, to its maxPackNum hook and then closes the
        // client.
        assertEquals(Integer.valueOf(998), server.maxPackCodes.poll(5, TimeUnit.SECONDS));
        assertTrue(await(() -> client.closed.get() == 1, 5000));
    }

    /**
     * BaseServer with no-op hooks whose validity check lets every code through, so these tests see
     * only connection handling.
     */
    private static BaseServer plainServer() {
        return new BaseServer(0) {
            protected void connectionCreated1(NettyConnection connection) {}
            protected void connectionClosed1(NettyConnection connection) {}
            public void connectionMaxPackNum(NettyConnection connection, int packNum) {}
            protected boolean validity(NettyConnection connection, int code, NetWork<?> netWork) {
                return true;
            }
        };
    }

    @Test
    public void bindToAHeldPortIsNeverOK() throws Exception {
        // The held socket keeps the ephemeral port taken for the whole try block.
        try (ServerSocket held = new ServerSocket(0)) {
            BaseServer taken = plainServer();
            // bind does not throw on a taken port; the failure shows only through isOK after a
            // wait.
            taken.bind(held.getLocalPort());
            Thread.sleep(1000);
            assertFalse(taken.isOK());
        }
    }

    @Test
    public void disConnectAllReconnectAndClose() throws Exception {
        BaseServer plain = plainServer();
        int plainPort = freePort();
        plain.bind(plainPort);
        // Binding and opening come before the watcher, which blocks until the server reports OK.
        plain.open(0);
        ServerLoadWatcher watcher = new ServerLoadWatcher();
        watcher.addLoad(plain);
        watcher.watch();
        // One client reconnects after a drop and one does not, so disConnectAll can be told apart
        // from a plain close.
        TestClient reconnecting = TestClient.connect(plainPort, true);
        TestClient once = TestClient.connect(plainPort, false);
        assertTrue(await(() -> plain.getSessionCount() == 2, 5000));

        plain.disConnectAll();
        assertTrue(await(() -> once.closed.get() == 1 && reconnecting.closed.get() == 1, 5000));
        assertTrue(await(() -> !once.isOK(), 5000));
        ByteBuf dropped = once.createBuf(5);
        // Sending on a closed client releases the buffer, leaving its reference count at 0.
        once.sendMsg(dropped);
        assertEquals(0, dropped.refCnt());
        // only the reconnecting client comes back
        assertTrue(await(() -> plain.getSessionCount() == 1 && reconnecting.isOK(), 5000));
        // A further wait with the count still 1 shows the non-reconnecting client did not come
        // back late.
        Thread.sleep(300);
        assertEquals(1, plain.getSessionCount());

        // Reconnect is turned off first so the client does not reopen a session while the server
        // closes and frees the port.
        reconnecting.setReconnect(false);
        plain.close();
        assertFalse(plain.isOK());
        assertTrue(await(() -> portFree(plainPort), 5000));
    }

    @Test
    public void watcherWaitsForServerAndClient() throws Exception {
        TestClient client = new TestClient();
        client.connect("127.0.0.1", port, false);
        ServerLoadWatcher watcher = new ServerLoadWatcher();
        // watch returns only once every added load is OK, so the client is connected when it ends.
        watcher.addLoad(server, client);
        watcher.watch();
        assertTrue(client.isOK());

        ServerLoadWatcher never = new ServerLoadWatcher();
        // A load that always answers false makes watch give up with a RuntimeException.
        never.addLoad(server, () -> false);
        try {
            never.watch();
            fail("a load that is never OK must end the watch");
        } catch (RuntimeException e) {
            assertEquals("ServerLoadWatcher outtime!", e.getMessage());
        }
    }
}
