/*
 * Wraps one channel context, giving it a process-wide session id, the peer address and helpers to
 * allocate, frame and write buffers. Outgoing messages are a four-byte int code followed by an
 * optional body; the sendMsg variants build that frame and funnel into the ByteBuf sendMsg, which
 * drops it when the channel is inactive. Per-channel data lives in the context's attributes
 * through get, set and remove. checkReceive counts how many messages arrive within the same
 * wall-clock second.
 */
package com.core.net.netty;

import com.google.protobuf.GeneratedMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 链接包装
 * 
 */
public class NettyConnection {
	private static final Logger _log = LoggerFactory.getLogger(NettyConnection.class);

	/**
	 * Shared by all connections; ids start at 1 and each constructor takes the next one.
	 */
	private static AtomicLong SESSION_ATOMIC_ID = new AtomicLong(1);
	/**
	 * SESSION
	 */
	private long sessionId;
	/**
	 * IP
	 */
	private String ip;
	/**
	 * PORT
	 */
	private int port;
	/**
	 * CTX
	 */
	private ChannelHandlerContext ctx;

	/**
	 * ping值
	 */
	private int ping;
	/**
	 * 登录时间
	 */
	private long loginTime;
	/**
	 * 下线时间
	 */
	private long offLineTime;
	/**
	 * 上一次收到消息的时间
	 */
	private long lastReceiveMsgTime;
	/**
	 * 1秒钟内连接上消息号的数量
	 */
	private int msgpackNumConSec;

	/**
	 * 包装通道<br>
	 * 
	 * @param ctx
	 */
	public NettyConnection(final ChannelHandlerContext ctx) {
		this.ctx = ctx;
		lastReceiveMsgTime = System.currentTimeMillis();
		this.sessionId = SESSION_ATOMIC_ID.getAndIncrement();
		SocketAddress remoteAddress = ctx.channel().remoteAddress();
		// Only socket addresses yield ip and port; otherwise ip stays null and port stays 0.
		if (remoteAddress instanceof InetSocketAddress) {
			this.ip = ((InetSocketAddress) remoteAddress).getAddress().getHostAddress();
			this.port = ((InetSocketAddress) remoteAddress).getPort();
		}
	}

	/**
	 * get PORT
	 * 
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * get [key]
	 * 
	 * @param key
	 * @return
	 */
	public <T> T get(AttributeKey<T> key) {
		return ctx.attr(key).get();
	}

	/**
	 * remove [key]
	 * 
	 * @param key
	 */
	public void remove(AttributeKey<?> key) {
		ctx.attr(key).remove();
	}

	/**
	 * set [key]
	 * 
	 * @param key
	 * @param value
	 */
	public <T> void set(AttributeKey<T> key, T value) {
		ctx.attr(key).set(value);
	}

	/**
	 * 发送封装好的消息
	 * 
	 * @param byteBuf
	 */
	public void sendMsg(ByteBuf byteBuf) {
		// A null buffer or a closed channel drops the message with a log line; a dropped buffer is
		// released. No exception reaches the caller.
		if (null == byteBuf) {
			_log.error("sendMsg error, messagePack is null !");
			return;
		}
		if (!isActive()) {
			_log.error("sendMsg error, connect is disconnect !");
			byteBuf.release();
			return;
		}

		ctx.writeAndFlush(byteBuf);
	}
	
	public void sendMsg(int code) {
		sendMsg(createBuf(code));
	}

	/**
	 * 发送编号与消息体组成的消息
	 * 
	 * @param code
	 * @param data
	 */
	public void sendMsg(int code, byte[] data) {
		// Capacity is the body length plus 4 bytes for the int code, so a 10-byte body gets a
		// 14-byte buffer; a null body throws before anything is sent.
		this.sendMsg(this.createBuf(code, data.length + 4).writeBytes(data));

		// Codes outside 0 to 29999 are still sent; this only prints the current stack to stderr.
		if (code < 0 || code >= 30000) {
			Thread.dumpStack();
		}
	}

	/**
	 * 发送编号与消息对象组成的消息
	 * 
	 * @param code
	 * @param builder
	 */
	public void sendMsg(int code, GeneratedMessage.Builder<?> builder) {
		byte[] data = builder.build().toByteArray();
		sendMsg(code, data);
	}

	/**
	 * 创建协议号
	 * 
	 * @param code
	 * @return
	 */
	public ByteBuf createBuf(int code) {
		// Uses the channel's allocator with default capacity; the caller holds the buffer until it
		// is handed to sendMsg, which writes or releases it.
		return ctx.alloc().buffer().writeInt(code);
	}

	public ByteBuf createBuf() {
		return ctx.alloc().buffer();
	}

	public ByteBuf createBufWithLen(int len) {
		return ctx.alloc().buffer(len);
	}

	public ByteBuf createBuf(int code, int capacity) {
		return createBufWithLen(capacity).writeInt(code);
	}

	/**
	 * 断开
	 */
	public void disconnect() {
		ctx.close();
	}

	/**
	 * 连接是否开启
	 * 
	 * @return
	 */
	public boolean isActive() {
		return ctx.channel().isActive();
	}

	/**
	 * get IP
	 * 
	 * @return
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * get SESSION ID
	 * 
	 * @return
	 */
	public long getSessionId() {
		return sessionId;
	}

	/**
	 * Set at construction and updated by each checkReceive call.
	 */
	public long getLastReceiveMsgTime() {
		return lastReceiveMsgTime;
	}

	/**
	 * 检查接收时间
	 */
	public void checkReceive() {
		long now = System.currentTimeMillis();
		// Compares whole-second buckets, not a sliding window: messages at 1.9 s and 2.0 s fall in
		// different seconds, so the count restarts at 1 even though only 100 ms passed.
		if (now / 1000 != lastReceiveMsgTime / 1000) {
			msgpackNumConSec = 1;
		} else {
			msgpackNumConSec++;
		}
		lastReceiveMsgTime = now;
	}

	/**
	 * 获取1秒中连接上的消息数量
	 */
	public int getMsgpackNumConSec() {
		// Stays at 0 until the first checkReceive call, and it is not reset when time passes
		// without messages.
		return msgpackNumConSec;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append("sessionId: ");
		sb.append(sessionId);
		sb.append(", ip: ");
		sb.append(ip);
		sb.append("]");
		return sb.toString();
	}

	public int getPing() {
		return ping;
	}

	public void setPing(int ping) {
		this.ping = ping;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public long getOffLineTime() {
		return offLineTime;
	}

	public void setOffLineTime(long offLineTime) {
		this.offLineTime = offLineTime;
	}

}
