/*
 * Tests NetCallbackHelper over a RecordingServer with two logged-in clients. A request is sent
 * along with an AskWork; the peer answers on CALLBACK_S_CODE with the callback id, and that answer
 * runs the waiting AskWork, whose reply lands on TestClient.RECEIVED. The tests cover asks in both
 * directions, answers accepted only from the asked connection, and checkTimeout picking out
 * pending works past a limit.
 */
package com.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.core.net.BufTool;
import com.core.net.netty.NettyConnection;
import com.core.nettest.AnswerWork;
import com.core.nettest.AskWork;
import com.core.nettest.RecordingServer;
import com.core.nettest.TestClient;
import com.core.server.code.NetWork;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class NetCallbackTest {
    /**
     * A code with no handler on the client, so the test writes the answer itself.
     */
    private static final int NOBODY_ANSWERS = 399;
    private static RecordingServer server;
    private static TestClient ann;
    private static TestClient bob;

    @BeforeClass
    public static void start() throws Exception {
        server = RecordingServer.start(0, 0);
        ann = TestClient.login(server.port, "ann");
        bob = TestClient.login(server.port, "bob");
    }

    /**
     * Request layout: the code, then the value as a UTF string.
     */
    private static ByteBuf ask(NettyConnection connection, int code, String value) {
        ByteBuf buf = connection.createBuf(code);
        BufTool.writeUTF(buf, value);
        return buf;
    }

    @Test
    public void askBothWaysRound() throws Exception {
        NettyConnection annOnServer = server.getOnlineControler("ann").connection();
        NetCallbackHelper.sendCallback(new AskWork(), annOnServer, ask(annOnServer, AnswerWork.CODE, "server"));
        // The reply reads "answer server!", while the hand-written answer below gives "answer from
        // ann", so the "!" comes from the answering side.
        assertEquals("answer server!", TestClient.RECEIVED.poll(5, TimeUnit.SECONDS));

        NettyConnection toServer = ann.serverConnection();
        NetCallbackHelper.sendCallback(new AskWork(), toServer, ask(toServer, AnswerWork.CODE, "client"));
        assertEquals("answer client!", TestClient.RECEIVED.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void onlyTheAskedConnectionAnswersAndTimeoutsAreCollected() throws Exception {
        NettyConnection annOnServer = server.getOnlineControler("ann").connection();
        NetCallbackHelper.sendCallback(new AskWork(), annOnServer, ask(annOnServer, NOBODY_ANSWERS, "?"));
        // The counter already holds the next id, so the one just used is one less; nothing else
        // may send a callback in between.
        long callbackId = NetCallbackHelper.CALLBACK_ID.get() - 1;

        bob.sendMsg(answer(bob, callbackId, "from bob"));
        // bob's answer carries ann's id but comes from the wrong connection, so nothing runs.
        assertNull(TestClient.RECEIVED.poll(500, TimeUnit.MILLISECONDS));
        ann.sendMsg(answer(ann, callbackId, "from ann"));
        assertEquals("answer from ann", TestClient.RECEIVED.poll(5, TimeUnit.SECONDS));

        AskWork late = new AskWork();
        NetCallbackHelper.sendCallback(late, annOnServer, ask(annOnServer, NOBODY_ANSWERS, "?"));
        // A 10-second limit finds nothing because the callback was just sent; after 100 ms a 50 ms
        // limit returns only it, because the earlier callbacks were already answered.
        assertTrue(NetCallbackHelper.checkTimeout(10000).isEmpty());
        Thread.sleep(100);
        List<NetWork<?>> timeouts = NetCallbackHelper.checkTimeout(50);
        assertEquals(1, timeouts.size());
        assertSame(late, timeouts.get(0));
    }

    /**
     * Answer layout: CALLBACK_S_CODE, the callback id as a long, then the value as a UTF string.
     */
    private static ByteBuf answer(TestClient client, long callbackId, String value) {
        ByteBuf buf = client.createBuf(NetCallbackHelper.CALLBACK_S_CODE);
        buf.writeLong(callbackId);
        BufTool.writeUTF(buf, value);
        return buf;
    }
}
