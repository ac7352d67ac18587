package com.core.example;

import com.core.net.netty.NettyConnection;
import com.core.server.code.ICode;
import com.core.server.work.LoginWork;
import com.core.server.work.WorkQueue;
import com.google.protobuf.StringValue;

@ICode(ExampleServer.LOGIN)
public class ExampleLoginWork extends LoginWork<StringValue, StringValue.Builder> {

    @Override
    public StringValue.Builder createProtoBufMessage() {
        return StringValue.newBuilder();
    }

    @Override
    public WorkQueue defaultQueue() {
        return ExampleServer.QUEUE;
    }

    @Override
    public void handle(NettyConnection connection, StringValue name) {
        ExampleServer server = ExampleServer.instance();
        ExamplePlayer player = new ExamplePlayer(server.nextPlayerId(), name.getValue(), connection);
        connection.set(server.CONTROLER_KEY, player);
        server.addControler(player);
        player.sendMsg(ExampleServer.WELCOME, StringValue.newBuilder().setValue("welcome " + player.getName()));
    }
}
