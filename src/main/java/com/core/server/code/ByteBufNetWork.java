package com.core.server.code;

import io.netty.buffer.ByteBuf;

/**
 * The message is a raw ByteBuf, released after step 0.
 */
public abstract class ByteBufNetWork extends NetWork<ByteBuf>{

}
