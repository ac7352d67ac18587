package com.core.net.netty;

import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * Waits for a whole packet (int length, then the bytes) and hands on its bytes as one ByteBuf.
 */
public class ByteBufDecoder extends LengthFieldBasedFrameDecoder {

	public ByteBufDecoder() {
		super(Integer.MAX_VALUE, 0, 4, 0, 4);
	}
}
