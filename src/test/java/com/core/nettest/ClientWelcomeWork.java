/*
 * Client work for the WELCOME code that decodes a protobuf StringValue. createProtoBufMessage
 * supplies the builder the message is parsed into. The value goes into TestClient.RECEIVED, where
 * login waits for the welcome text.
 */
package com.core.nettest;

import com.core.example.ExampleServer;
import com.core.net.netty.NettyConnection;
import com.core.server.code.ICode;
import com.core.server.code.ProtoBufNetWork;
import com.core.server.work.WorkQueue;
import com.google.protobuf.StringValue;

@ICode(ExampleServer.WELCOME)
public class ClientWelcomeWork extends ProtoBufNetWork<StringValue, StringValue.Builder> {

    @Override
    public StringValue.Builder createProtoBufMessage() {
        return StringValue.newBuilder();
    }

    @Override
    public WorkQueue defaultQueue() {
        return () -> 2L;
    }

    @Override
    public void handle(NettyConnection connection, StringValue message) {
        TestClient.RECEIVED.add(message.getValue());
    }
}
