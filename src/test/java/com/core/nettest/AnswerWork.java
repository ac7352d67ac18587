/*
 * Server-side work for code 301 on queue 3. It reads one string from the request, appends "!" and
 * writes the result into a buffer created by the connection. NetCallbackHelper.callback then sends
 * that buffer as the callback answer on the same connection.
 */
package com.core.nettest;

import com.core.net.BufTool;
import com.core.net.netty.NettyConnection;
import com.core.server.NetCallbackHelper;
import com.core.server.code.ByteBufNetWork;
import com.core.server.code.ICode;
import com.core.server.work.WorkQueue;

import io.netty.buffer.ByteBuf;

/** Answers a callback request with the string it was asked and "!". */
@ICode(AnswerWork.CODE)
public class AnswerWork extends ByteBufNetWork {
    public static final int CODE = 301;

    @Override
    public WorkQueue defaultQueue() {
        return () -> 3L;
    }

    @Override
    public void handle(NettyConnection connection, ByteBuf message) {
        ByteBuf answer = connection.createBuf();
        BufTool.writeUTF(answer, BufTool.readUTF(message) + "!");
        NetCallbackHelper.callback(this, connection, answer);
    }
}
