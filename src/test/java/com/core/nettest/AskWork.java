/*
 * Client-side work that has no code of its own and runs on queue 4. It records the answer string,
 * prefixed with "answer ", in TestClient.RECEIVED so a test can match it to its callback request.
 */
package com.core.nettest;

import com.core.net.BufTool;
import com.core.net.netty.NettyConnection;
import com.core.server.code.ByteBufNetWork;
import com.core.server.work.WorkQueue;

import io.netty.buffer.ByteBuf;

/** Sent with a callback request; runs with the answer. */
public class AskWork extends ByteBufNetWork {

    @Override
    public WorkQueue defaultQueue() {
        return () -> 4L;
    }

    @Override
    public void handle(NettyConnection connection, ByteBuf message) {
        TestClient.RECEIVED.add("answer " + BufTool.readUTF(message));
    }
}
