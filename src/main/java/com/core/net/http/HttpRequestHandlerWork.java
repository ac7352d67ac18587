/*
 * Base for queued work that answers one HTTP request. init takes the channel context and the
 * request from Args, and run passes them to the subclass's handler. The subclass writes its own
 * response through ctx.
 */
package com.core.net.http;

import com.core.server.work.Args;
import com.core.server.work.QueueWork;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpRequestHandlerWork implements QueueWork {

    protected static Logger logger = LoggerFactory.getLogger(HttpRequestHandlerWork.class);

    private ChannelHandlerContext ctx;
    private HttpRequest httpRequest;

    @Override
    public void init(Args args) throws ClassCastException {
        // The reads must follow the order the arguments were packed in: context first, then
        // request. A wrong type throws ClassCastException.
        ctx = (ChannelHandlerContext) args.read();
        httpRequest = (HttpRequest) args.read();
    }

    @Override
    public void run() {
        // A failing handler is logged and answered with 500, then the channel closes.
        try {
            handler(ctx, httpRequest);
        } catch (Exception e) {
            logger.error("handler httprequest error!", e);
            // The 500 response has no body. CLOSE shuts the channel once the write completes.
            ctx.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.INTERNAL_SERVER_ERROR))
                    .addListener(ChannelFutureListener.CLOSE);
        }
    }

    public abstract void handler(ChannelHandlerContext ctx, HttpRequest httpRequest);
}
