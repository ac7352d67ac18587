package com.core.net.netty;

import io.netty.handler.codec.LengthFieldPrepender;

/**
 * Writes each packet as an int length followed by that many bytes.
 */
public class ByteBufEncoder extends LengthFieldPrepender {

	public ByteBufEncoder() {
		super(4);
	}
}
