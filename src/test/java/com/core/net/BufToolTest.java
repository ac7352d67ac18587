/*
 * Checks BufTool's string format. A written string reads back unchanged, empty and null both read
 * back as null, and a length prefix that claims more bytes than remain throws.
 */
package com.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.Test;

public class BufToolTest {

    @Test
    public void stringsRoundTripAndEmptyComesBackNull() {
        ByteBuf buf = Unpooled.buffer();
        BufTool.writeUTF(buf, "名字 name");
        BufTool.writeUTF(buf, "");
        BufTool.writeUTF(buf, null);
        assertEquals("名字 name", BufTool.readUTF(buf));
        assertNull(BufTool.readUTF(buf));
        assertNull(BufTool.readUTF(buf));
        // Nothing is left over, so the empty and null writes each took up exactly the bytes their
        // reads consumed.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    public void lengthPastTheReadableBytesThrows() {
        // The length prefix says 10, but only 3 bytes follow it.
        ByteBuf buf = Unpooled.buffer().writeInt(10).writeBytes(new byte[3]);
        try {
            BufTool.readUTF(buf);
            fail();
        } catch (IndexOutOfBoundsException e) {
            // 7 bytes were readable before the call and 3 remain after it: the 4-byte length was
            // consumed, but none of the body.
            assertEquals(3, buf.readableBytes());
        }
    }
}
