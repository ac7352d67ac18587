/*
 * Callback pair notified when a NettyConnection opens and when it closes.
 */
package com.core.net.netty;

public interface INettyConnectionListener {

	public void connectionOpened(NettyConnection nettyConnection);
	
	public void connectionClosed(NettyConnection nettyConnection);
}
