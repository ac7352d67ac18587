package com.core.example;

import com.core.net.netty.NettyConnection;
import com.core.server.RoleServer;
import com.core.server.work.WorkQueue;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A small game server: players log in with their name and get their strings echoed back. */
public class ExampleServer extends RoleServer<Long, ExamplePlayer> {
    private static Logger logger = LoggerFactory.getLogger(ExampleServer.class);
    /** client to server: login with a StringValue name; echo a BufTool string */
    public static final int LOGIN = 101, ECHO = 102;
    /** server to client: welcome StringValue; echoed BufTool string */
    public static final int WELCOME = 201, ECHO_BACK = 202;
    /** every player work runs on this queue */
    public static final WorkQueue QUEUE = () -> 1L;

    private static ExampleServer instance;
    private AtomicLong playerId = new AtomicLong(1);

    public ExampleServer(int maxMsgPreSec) {
        super(1024, maxMsgPreSec);
        instance = this;
    }

    public static ExampleServer instance() {
        return instance;
    }

    public long nextPlayerId() {
        return playerId.getAndIncrement();
    }

    @Override
    protected void connectionCreated1(NettyConnection connection) {
        logger.info("connected: {}", connection);
    }

    @Override
    public void connectionMaxPackNum(NettyConnection connection, int code) {
        logger.warn("too many packets, code: {}, {}", code, connection);
        connection.disconnect();
    }

    @Override
    public void connectionNotLogin(NettyConnection connection) {
        logger.warn("not login: {}", connection);
    }

    @Override
    public void controlerOffline(ExamplePlayer player) {
        logger.info("offline: {}", player.getName());
    }
}
