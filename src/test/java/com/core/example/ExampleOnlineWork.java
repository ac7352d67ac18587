package com.core.example;

import com.core.net.http.HttpRequestHandlerWork;
import com.core.server.work.WorkQueue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.CharsetUtil;

/** Answers every HTTP request with the number of players online. */
public class ExampleOnlineWork extends HttpRequestHandlerWork {

    @Override
    public WorkQueue queue() {
        return ExampleServer.QUEUE;
    }

    @Override
    public void handler(ChannelHandlerContext ctx, HttpRequest httpRequest) {
        ByteBuf content = Unpooled.copiedBuffer("online: " + ExampleServer.instance().onlineSize(), CharsetUtil.UTF_8);
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, content);
        response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "text/plain; charset=UTF-8");
        HttpHeaders.setContentLength(response, content.readableBytes());
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }
}
