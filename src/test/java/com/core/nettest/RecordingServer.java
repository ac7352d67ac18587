/*
 * Example server whose hooks record what they receive into thread-safe fields that tests can wait
 * on. start sets up the stack in a fixed order: the work manager, then the example and nettest
 * packages so both server and client works are registered, then binding to a free port and opening
 * with the given heartbeat interval. Finally it waits up to five seconds for the server to report
 * ready.
 */
package com.core.nettest;

import com.core.example.ExamplePlayer;
import com.core.example.ExampleServer;
import com.core.TestSupport;
import com.core.net.netty.NettyConnection;
import com.core.server.MyClassLoader;
import com.core.server.work.WorkManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/** The example server, recording what its hooks were called with. */
public class RecordingServer extends ExampleServer {
    public final AtomicInteger notLogin = new AtomicInteger();
    public final BlockingQueue<Integer> maxPackCodes = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> offline = new LinkedBlockingQueue<>();

    /**
     * Set by start to the port it bound.
     */
    public int port;

    public RecordingServer(int maxMsgPreSec) {
        super(maxMsgPreSec);
    }

    /** Starts WorkManager, loads the example and the client works, binds a free port and opens. */
    public static RecordingServer start(int maxMsgPreSec, int heartbeatInterval) throws Exception {
        WorkManager.instance().start();
        MyClassLoader.instance().load("com.core.example", false);
        MyClassLoader.instance().load("com.core.nettest", false);
        RecordingServer server = new RecordingServer(maxMsgPreSec);
        server.port = TestSupport.freePort();
        server.bind(server.port);
        server.open(heartbeatInterval);
        TestSupport.await(server::isOK, 5000);
        return server;
    }

    @Override
    public void connectionMaxPackNum(NettyConnection connection, int code) {
        maxPackCodes.add(code);
        // The code is recorded first, then the example server's own handling still runs.
        super.connectionMaxPackNum(connection, code);
    }

    @Override
    public void connectionNotLogin(NettyConnection connection) {
        // Only counts the call; the superclass handling is not invoked.
        notLogin.incrementAndGet();
    }

    @Override
    public void controlerOffline(ExamplePlayer player) {
        offline.add(player.getName());
    }
}
