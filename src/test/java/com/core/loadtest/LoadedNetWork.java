/*
 * Network work for code 501 on queue 11, with an empty handler. The com.core.loadtest scan finds
 * and registers it like any other code work.
 */
package com.core.loadtest;

import com.core.net.netty.NettyConnection;
import com.core.server.code.ByteBufNetWork;
import com.core.server.code.ICode;
import com.core.server.work.WorkQueue;

import io.netty.buffer.ByteBuf;

@ICode(501)
public class LoadedNetWork extends ByteBufNetWork {

    @Override
    public WorkQueue defaultQueue() {
        return () -> 11L;
    }

    @Override
    public void handle(NettyConnection connection, ByteBuf message) {
    }
}
