package com.core.net.netty;

import com.core.general.IServerLoad;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.DefaultAttributeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NETTY SERVER, 建立连接后的实现需要扩展
 * 
 */
public abstract class NettyServer extends DefaultAttributeMap implements Runnable, INettyHandler, IServerLoad {
	private static Logger logger = LoggerFactory.getLogger(NettyServer.class);
	// 监听的端口
	private int port;
	// channel
	private volatile ChannelFuture serverChannel;
	
	private volatile boolean isRunning = false;
	
	/**
	 * Returns true at once. Binding runs on a new thread, and failures there are only logged;
	 * isOK() turns true once the port is bound.
	 */
	public boolean bind(int port) {
		this.port = port;
		Thread serverThread = new Thread(this);
		serverThread.start();
		return true;
	}
	
	// 绑定端口并等待服务关闭
	@Override
	public void run() {
		EventLoopGroup workGroup = new NioEventLoopGroup();
		try {
			
			ServerBootstrap server = new ServerBootstrap();
			// One group both accepts connections and serves the accepted channels.
			server.group(workGroup, workGroup).channel(NioServerSocketChannel.class)
			.childHandler(new ChannelInitializer<SocketChannel>() {
				@Override
				public void initChannel(SocketChannel ch) throws Exception {
					ch.pipeline().addLast(new ByteBufEncoder());
					ch.pipeline().addLast(new ByteBufDecoder());
					ch.pipeline().addLast(new NettyHandler(NettyServer.this));
				}
			})
			.option(ChannelOption.SO_TIMEOUT, 3000)
			.option(ChannelOption.SO_REUSEADDR, true)
			.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
			.childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
			.childOption(ChannelOption.SO_KEEPALIVE, true)
			.childOption(ChannelOption.TCP_NODELAY, true);
			
			// isRunning becomes true once the port is bound; a failed bind throws here. The
			// closeFuture sync then holds this thread until the server channel closes.
			serverChannel = server.bind(port);
			serverChannel.sync();
			isRunning = true;
			logger.info("net server open! port = " + port);
			serverChannel.channel().closeFuture().sync();
		} catch (Exception e) {
			logger.error("start server error! ", e);
		} finally {
			// Runs whether the server started or failed, releasing the group's threads.
			workGroup.shutdownGracefully();
		}
	}

	public void close() {
		// Closing the channel releases the sync in run, which then shuts the event loop group
		// down.
		serverChannel.channel().close();
		isRunning = false;
		logger.warn("net server close!");
	}

	@Override
	public boolean isOK() {
		return isRunning;
	}

}
