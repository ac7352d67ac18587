package com.core.example;

import com.core.net.BufTool;
import com.core.net.netty.NettyConnection;
import com.core.server.code.ByteBufNetWork;
import com.core.server.code.ICode;
import com.core.server.work.WorkQueue;

import io.netty.buffer.ByteBuf;

@ICode(ExampleServer.ECHO)
public class ExampleEchoWork extends ByteBufNetWork {

    @Override
    public WorkQueue defaultQueue() {
        return ExampleServer.QUEUE;
    }

    @Override
    public void handle(NettyConnection connection, ByteBuf message) {
        ByteBuf answer = connection.createBuf(ExampleServer.ECHO_BACK);
        BufTool.writeUTF(answer, BufTool.readUTF(message));
        connection.sendMsg(answer);
    }
}
