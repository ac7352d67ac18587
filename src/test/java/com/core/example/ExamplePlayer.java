package com.core.example;

import com.core.net.netty.NettyConnection;
import com.core.server.AbsControler;
import com.google.protobuf.GeneratedMessage;

/** A logged-in player of the example server. */
public class ExamplePlayer implements AbsControler<Long> {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private transient NettyConnection connection;

    public ExamplePlayer(long id, String name, NettyConnection connection) {
        this.id = id;
        this.name = name;
        this.connection = connection;
    }

    @Override
    public Long getPK() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isActive() {
        return connection.isActive();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public NettyConnection connection() {
        return connection;
    }

    @Override
    public void sendMsg(int code, GeneratedMessage.Builder<?> builder) {
        connection.sendMsg(code, builder);
    }

    @Override
    public void sendMsg(int code, byte[] data) {
        connection.sendMsg(code, data);
    }
}
