package com.core.net.http;

import com.core.server.work.WorkManager;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequestHandler extends ChannelInboundHandlerAdapter {

    private Logger logger = LoggerFactory.getLogger(HttpRequestHandler.class);

    private Class<? extends HttpRequestHandlerWork> handlerWorkClass;

    public HttpRequestHandler(Class<? extends HttpRequestHandlerWork> handlerWorkClass) {
        this.handlerWorkClass = handlerWorkClass;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Only the request head is passed on; the body parts the decoder emits are released
        // here. The work runs off the event loop with ctx, so it writes its own response.
        if (msg instanceof HttpRequest) {
            WorkManager.instance().submitDynamicWork(handlerWorkClass, ctx, msg);
            logger.debug("httpRequest by {}", ctx.channel().remoteAddress());
        } else {
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        // Flushes only what has been written so far; a response the work writes later is not
        // flushed by this.
        ctx.flush();
    }
}
