package com.core.net.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One per channel: wraps it in a NettyConnection and passes its events to the INettyHandler.
 */
public class NettyHandler extends ChannelInboundHandlerAdapter {
	private static Logger logger = LoggerFactory.getLogger(NettyHandler.class);

	private INettyHandler handler;
	private NettyConnection connection;

	public NettyHandler(INettyHandler handler) {
		this.handler = handler;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		connection = new NettyConnection(ctx);
		handler.connectionCreated(connection);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		try {
			connection.checkReceive();
			handler.messageReceived(connection, (ByteBuf) msg);
		} finally {
			// A work that keeps the buf has retained it in NetWork.setMessage.
			ReferenceCountUtil.release(msg);
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		handler.connectionClosed(connection);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		logger.error("netty error, " + connection, cause);
		ctx.close();
	}
}
