/*
 * Test client on BaseClient. connect waits until the connection is usable, and login also sends
 * LOGIN and waits for the matching welcome. RECEIVED is static and shared by every client and
 * client work, so a test with several clients has to poll in the order it expects messages; codes
 * and closed are kept per client.
 */
package com.core.nettest;

import com.core.TestSupport;
import com.core.example.ExampleServer;
import com.core.net.BufTool;
import com.core.net.netty.NettyConnection;
import com.core.server.BaseClient;
import com.google.protobuf.StringValue;

import io.netty.buffer.ByteBuf;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A game client; its works put what they get into RECEIVED. */
public class TestClient extends BaseClient {
    public static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

    /** every code the client got, pings included */
    public final BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
    public final AtomicInteger closed = new AtomicInteger();

    public static TestClient connect(int port, boolean reconnect) throws InterruptedException {
        TestClient client = new TestClient();
        client.connect("127.0.0.1", port, reconnect);
        // Waits up to 5 seconds for both conditions and throws if they are not met.
        if (!TestSupport.await(() -> client.isOK() && client.serverConnection() != null, 5000)) {
            throw new IllegalStateException("client not connected to " + port);
        }
        return client;
    }

    /** Connects and logs in with the name; the welcome has been received. */
    public static TestClient login(int port, String name) throws InterruptedException {
        TestClient client = connect(port, false);
        client.serverConnection().sendMsg(ExampleServer.LOGIN, StringValue.newBuilder().setValue(name));
        // poll removes whatever arrives first. Any other message ahead of the welcome is consumed
        // and makes login fail.
        if (!("welcome " + name).equals(RECEIVED.poll(5, TimeUnit.SECONDS))) {
            throw new IllegalStateException(name + " not welcomed");
        }
        return client;
    }

    @Override
    protected void connectionCreated1(NettyConnection connection) {
    }

    @Override
    protected void connectionClosed1(NettyConnection connection) {
        closed.incrementAndGet();
    }

    @Override
    public void messageReceived(NettyConnection connection, ByteBuf byteBuf) {
        // getInt at readerIndex peeks at the leading code without moving the reader index, so
        // super still reads the whole message.
        codes.add(byteBuf.getInt(byteBuf.readerIndex()));
        super.messageReceived(connection, byteBuf);
    }

    public ByteBuf stringBuf(int code, String value) {
        // The string is written right after whatever createBuf puts first for the code.
        ByteBuf buf = createBuf(code);
        BufTool.writeUTF(buf, value);
        return buf;
    }
}
