/*
 * Client work for the example server's ECHO_BACK code, on queue 2. It reads one string from the
 * message and puts it unchanged into the shared TestClient.RECEIVED queue for the test thread to
 * poll.
 */
package com.core.nettest;

import com.core.example.ExampleServer;
import com.core.net.BufTool;
import com.core.net.netty.NettyConnection;
import com.core.server.code.ByteBufNetWork;
import com.core.server.code.ICode;
import com.core.server.work.WorkQueue;

import io.netty.buffer.ByteBuf;

@ICode(ExampleServer.ECHO_BACK)
public class ClientEchoBackWork extends ByteBufNetWork {

    @Override
    public WorkQueue defaultQueue() {
        return () -> 2L;
    }

    @Override
    public void handle(NettyConnection connection, ByteBuf message) {
        TestClient.RECEIVED.add(BufTool.readUTF(message));
    }
}
