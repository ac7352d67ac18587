/*
 * Covers both HTTP directions: HttpServer answering a request through a handler work, and
 * AbstractHttpRequestWork posting a signed form and passing the decoded reply to receive. The
 * class setup starts WorkManager and loads com.core.example once, so the works exist before either
 * test runs. The second test runs a JDK HttpServer endpoint that parses the posted form, stores it
 * along with the request method, and replies with a URL-encoded string. That lets the test check
 * both what was sent and how the answer was decoded.
 */
package com.core.net.http;

import static com.core.TestSupport.await;
import static com.core.TestSupport.freePort;
import static com.core.TestSupport.portFree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.core.example.ExampleOnlineWork;
import com.core.example.ExampleServer;
import com.core.net.http.request.AbstractHttpRequestWork;
import com.core.server.MyClassLoader;
import com.core.server.work.Args;
import com.core.server.work.WorkManager;
import com.core.server.work.WorkQueue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.DefaultHttpContent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpTest {

    @BeforeClass
    public static void start() throws Exception {
        WorkManager.instance().start();
        MyClassLoader.instance().load("com.core.example", false);
    }

    @Test
    public void serverRunsTheHandlerWorkAndCloses() throws Exception {
        // The example server is created but never bound. The page below expects to report 0
        // online.
        new ExampleServer(0);
        int port = freePort();
        HttpServer.instance().bind(port, ExampleOnlineWork.class);
        // The test does not assume bind has finished when it returns, so it polls isOK.
        assertTrue(await(() -> HttpServer.instance().isOK(), 5000));

        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/online").openConnection();
        // A read timeout makes a hung server fail the test instead of blocking it.
        connection.setReadTimeout(5000);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertEquals("online: 0", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // a request body is not handed on, and its buffer goes back
        ByteBuf body = Unpooled.buffer().writeInt(7);
        // EmbeddedChannel runs the handler on this thread. A plain content chunk must be released,
        // dropping its count from 1 to 0.
        new EmbeddedChannel(new HttpRequestHandler(ExampleOnlineWork.class)).writeInbound(new DefaultHttpContent(body));
        assertEquals(0, body.refCnt());

        HttpServer.instance().close();
        assertFalse(HttpServer.instance().isOK());
        // The port is polled because it becomes free some time after close.
        assertTrue(await(() -> portFree(port), 5000));
    }

    /**
     * The params include a space and an ampersand, so encoding is checked on both sides. received
     * passes the answer from the worker thread to the test.
     */
    static class PostWork extends AbstractHttpRequestWork {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final String key;
        final String url;

        PostWork(String key, String url) {
            this.key = key;
            this.url = url;
            putParam("role", "7");
            putParam("text", "a b&c");
        }

        @Override
        public void init(Args args) {
        }

        @Override
        public WorkQueue queue() {
            return () -> 1L;
        }

        @Override
        protected String secretKey() {
            return key;
        }

        @Override
        protected String getUrl() {
            return url;
        }

        @Override
        protected void init(Map<String, String> param) {
        }

        @Override
        protected void receive(String content) {
            received.add(content);
        }
    }

    @Test
    public void requestWorkPostsSignedParamsAndReceivesTheDecodedAnswer() throws Exception {
        BlockingQueue<Map<String, String>> forms = new LinkedBlockingQueue<>();
        com.sun.net.httpserver.HttpServer endpoint = com.sun.net.httpserver.HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Pairs are split on the first '=' only, so a value containing '=' stays whole. Decoding
        // turns the encoded '&' in text back into a literal one.
        endpoint.createContext("/pay", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "utf-8"), URLDecoder.decode(kv[1], "utf-8"));
            }
            form.put("method", exchange.getRequestMethod());
            forms.add(form);
            // The work must decode this reply: %21 becomes '!' and '+' becomes a space, giving
            // "done! ok".
            byte[] answer = "done%21+ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        endpoint.start();
        try {
            // The endpoint was bound to port 0, so the real port is read back from it.
            String url = "http://127.0.0.1:" + endpoint.getAddress().getPort() + "/pay";
            PostWork signed = new PostWork("secret", url);
            WorkManager.instance().submit(signed);
            assertEquals("done! ok", signed.received.poll(5, TimeUnit.SECONDS));
            Map<String, String> form = forms.poll(5, TimeUnit.SECONDS);
            assertEquals("POST", form.get("method"));
            assertEquals("7", form.get("role"));
            assertEquals("a b&c", form.get("text"));
            // sign is the MD5 hex of the raw pairs, unencoded, joined in the order role then text,
            // with the secret appended.
            assertEquals(md5("role=7&text=a b&csecret"), form.get("sign"));

            // An empty key means no sign field is added, while the form is still posted.
            PostWork unsigned = new PostWork("", url);
            WorkManager.instance().submit(unsigned);
            assertEquals("done! ok", unsigned.received.poll(5, TimeUnit.SECONDS));
            assertNull(forms.poll(5, TimeUnit.SECONDS).get("sign"));
        } finally {
            endpoint.stop(0);
        }
    }

    /**
     * Lowercase hex, two digits per byte; a byte 0x0a becomes "0a".
     */
    private static String md5(String value) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
