/*
 * Reads and writes strings on a Netty ByteBuf as a 4-byte int length followed by that many UTF-8
 * bytes. writeUTF writes length 0 for both null and the empty string, so readUTF returns null for
 * either.
 */
package com.core.net;

import io.netty.buffer.ByteBuf;

import java.io.UnsupportedEncodingException;

public class BufTool {

    public static String readUTF(ByteBuf buf) {
        try {
            int len = buf.readInt();
            if (len == 0) {
                return null;
            }
            // A negative length, or one larger than the bytes left, is rejected before the array
            // is allocated.
            if (len < 0 || len > buf.readableBytes()) {
                throw new IndexOutOfBoundsException("string length " + len + " exceeds readable bytes " + buf.readableBytes());
            }
            byte[] data = new byte[len];
            buf.readBytes(data);
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static void writeUTF(ByteBuf byteBuf, String value) {
        try {
            if (value == null || value.isEmpty()) {
                byteBuf.writeInt(0);
            } else {
                byte[] data = value.getBytes("UTF-8");
                byteBuf.writeInt(data.length);
                byteBuf.writeBytes(data, 0, data.length);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

    }

}
