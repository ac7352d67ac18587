/*
 * Connection lifecycle and inbound-buffer callbacks; NettyClient implements them and passes itself
 * to each channel's NettyHandler.
 */
package com.core.net.netty;

import io.netty.buffer.ByteBuf;

public interface INettyHandler {

	void messageReceived(NettyConnection nettyConnection, ByteBuf byteBuf);

	void connectionCreated(NettyConnection nettyConnection);

	void connectionClosed(NettyConnection nettyConnection);

}
