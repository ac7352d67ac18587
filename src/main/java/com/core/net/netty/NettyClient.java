/*
 * Opens a TCP client connection on a background thread and keeps reconnecting while the reconnect
 * flag holds. connect stores the target, builds a bootstrap whose pipeline is encoder, decoder,
 * then a NettyHandler wrapping this client, and starts a thread that runs run. run blocks on the
 * connect, marks the client up, blocks until the channel closes, then loops; a failed attempt
 * sleeps five seconds before the next try. Subclasses supply the INettyHandler callbacks.
 */
package com.core.net.netty;

import com.core.general.IServerLoad;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NETTY CLIENT, 建立连接后的实现需要扩展
 * 
 */
public abstract class NettyClient implements INettyHandler, Runnable, IServerLoad{
	private static Logger logger = LoggerFactory.getLogger(NettyClient.class);
	/**
	 * 重连
	 */
	private static int DEFAULT_RECONNECT_SPACE = 5000;
	// 连接地址
	private String host;
	// 连接端口
	private int port;
	// 是否连接上
	private volatile boolean connect = false;

	private Thread clientThread;

	private Bootstrap bootstrap;

	private EventLoopGroup workerGroup;

	// 重连次数
	private int reConnectTime;
	// 是否需要重连
	private volatile boolean reconnect = true;

	/**
	 * Always returns true; connection failures show up only in the log and in isOK.
	 */
	public boolean connect(String host, int port, boolean reconnect) {
		this.host = host;
		this.port = port;
		this.reconnect = reconnect;

		workerGroup = createEventLoopGroup();
		bootstrap = new Bootstrap();
		bootstrap.group(workerGroup);
		bootstrap.channel(NioSocketChannel.class);
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
		bootstrap.handler(new ChannelInitializer<SocketChannel>() {
			@Override
			public void initChannel(SocketChannel ch) throws Exception {
				ch.pipeline().addLast(new ByteBufEncoder());
				ch.pipeline().addLast(new ByteBufDecoder());
				ch.pipeline().addLast(new NettyHandler(NettyClient.this));

			}
		}).option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
		// The bootstrap must be fully configured before this thread starts, since run uses it
		// straight away.
		clientThread = new Thread(this);
		clientThread.start();
		return true;
	}

	@Override
	public void run() {
		// 连接工作
		do {
			try {
				ChannelFuture f = bootstrap.connect(host, port).sync();
				connect = true;
				// Blocks until either side closes the channel; after a clean close the loop
				// reconnects at once, without the five-second delay, if reconnect is still true.
				f.channel().closeFuture().sync();
				connect = false;
			} catch (Exception e) {
				connect = false;
				reConnectTime++;
				try {
					// Interrupting the thread during this wait leaves the loop without logging
					// this failure and goes straight to shutting the group down.
					Thread.sleep(DEFAULT_RECONNECT_SPACE);
				} catch (InterruptedException e1) {
					break;
				}
				logger.error("client connect error! IP: {}, port: {}, reConnectTime = {} ,{}", host, port,
						reConnectTime, e);
				e.printStackTrace();
			}

		} while (reconnect);
		// Reached when reconnect is false after an attempt ends, or on interrupt; only here is the
		// event loop group released.
		workerGroup.shutdownGracefully();
	}

	@Override
	public boolean isOK() {
		return connect;
	}

	/**
	 * A cleared flag takes effect only when the current attempt ends, because run checks it after
	 * each close or failure.
	 */
	public void setReconnect(boolean reconnect) {
		this.reconnect = reconnect;
	}

	/**
	 * Subclasses may override this to supply another group; it is called once per connect call.
	 */
	public EventLoopGroup createEventLoopGroup() {
		return new NioEventLoopGroup();
	}

}
