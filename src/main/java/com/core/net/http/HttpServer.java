/*
 * Singleton HTTP server that runs Netty on a thread of its own. bind stores the port and the work
 * class and starts that thread. run builds one NIO event loop group and installs a request
 * decoder, a response encoder and a handler that hands each request to the work class. It then
 * blocks until the server channel closes. isOK reports whether the port is bound. close shuts the
 * channel, which ends run and releases the group.
 */
package com.core.net.http;

import com.core.general.IServerLoad;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpServer implements Runnable, IServerLoad {

    private static Logger logger = LoggerFactory.getLogger(HttpServer.class);

    private static HttpServer httpServer = new HttpServer();

    public static HttpServer instance() {
        return httpServer;
    }

    private HttpServer() {

    }

    /**
     * These are volatile because run sets them on the server thread while close and isOK read them
     * from other threads.
     */
    private volatile boolean isRunning = false;
    private volatile ChannelFuture serverChannel;
    private Class<? extends HttpRequestHandlerWork> handlerClass;
    private int port;

    public boolean bind(int port, Class<? extends HttpRequestHandlerWork> handlerClass) {
        this.port = port;
        this.handlerClass = handlerClass;

        Thread serverThread = new Thread(this);
        serverThread.start();

        // Returns before the port is bound; isOK() turns true once it is, a bind failure is only
        // logged on the server thread.
        return true;
    }

    @Override
    public void run() {
        EventLoopGroup workerGroup = new NioEventLoopGroup();

        try {
            ServerBootstrap server = new ServerBootstrap();
            // The same group serves both to accept connections and to handle their traffic.
            server.group(workerGroup, workerGroup).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        public void initChannel(SocketChannel ch) throws Exception {
                            ch.pipeline().addLast(new HttpRequestDecoder());
                            ch.pipeline().addLast(new HttpResponseEncoder());
                            ch.pipeline().addLast(new HttpRequestHandler(handlerClass));
                        }
                    }).childOption(ChannelOption.SO_KEEPALIVE, false);
            // isRunning is set once the port is bound; a failed bind throws here.
            serverChannel = server.bind(port);
            serverChannel.sync();
            isRunning = true;
            logger.info("http server open! port = " + port);

            // Blocks the server thread until the channel closes, for example through close().
            serverChannel.channel().closeFuture().sync();
        } catch (Exception e) {
            logger.error("start server error! ", e);
        } finally {
            // Runs after a normal close and after a failed bind alike, so the event loop threads
            // stop in both cases.
            workerGroup.shutdownGracefully();
        }
    }

    public void close() {
        // If close is called before run has assigned serverChannel, it only logs and isRunning is
        // left unchanged.
        if (serverChannel != null) {
            serverChannel.channel().close();

            isRunning = false;
        }

        logger.warn("http server close!");
    }

    @Override
    public boolean isOK() {
        return isRunning;
    }
}
