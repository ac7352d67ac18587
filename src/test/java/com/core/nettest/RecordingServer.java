package com.core.nettest;

import com.core.example.ExamplePlayer;
import com.core.example.ExampleServer;
import com.core.net.netty.NettyConnection;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/** The example server, recording what its hooks were called with. */
public class RecordingServer extends ExampleServer {
    public final AtomicInteger notLogin = new AtomicInteger();
    public final BlockingQueue<Integer> maxPackCodes = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> offline = new LinkedBlockingQueue<>();

    public RecordingServer(int maxMsgPreSec) {
        super(maxMsgPreSec);
    }

    @Override
    public void connectionMaxPackNum(NettyConnection connection, int code) {
        maxPackCodes.add(code);
        super.connectionMaxPackNum(connection, code);
    }

    @Override
    public void connectionNotLogin(NettyConnection connection) {
        notLogin.incrementAndGet();
    }

    @Override
    public void controlerOffline(ExamplePlayer player) {
        offline.add(player.getName());
    }
}
