package com.core.net.http;

import com.core.server.work.Args;
import com.core.server.work.QueueWork;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpRequestHandlerWork implements QueueWork {

    protected static Logger logger = LoggerFactory.getLogger(HttpRequestHandlerWork.class);

    private ChannelHandlerContext ctx;
    private HttpRequest httpRequest;

    @Override
    public void init(Args args) throws ClassCastException {
        // Arguments are read in the order HttpRequestHandler submits them: context first, then
        // request.
        ctx = (ChannelHandlerContext) args.read();
        httpRequest = (HttpRequest) args.read();
    }

    @Override
    public void run() {
        // A failing handler is only logged; nothing is sent back to the client here.
        try {
            handler(ctx, httpRequest);
        } catch (Exception e) {
            logger.error("handler httprequest error!", e);
        }
    }

    public abstract void handler(ChannelHandlerContext ctx, HttpRequest httpRequest);
}
