/*
 * Base for a Netty client that holds one server connection: it records the connection when it is
 * created, decodes each incoming frame into a NetWork task for WorkManager, and offers send and
 * buffer helpers on that connection. A frame starts with an int code. Code 1 (callback request)
 * adds a callback id and the real code. Code 2 (callback reply) adds a callback id that is matched
 * against NetCallbackHelper. Subclasses supply the created and closed hooks.
 */
package com.core.server;

import com.core.net.netty.NettyClient;
import com.core.net.netty.NettyConnection;
import com.core.server.code.CodeManager;
import com.core.server.code.NetWork;
import com.core.server.code.ProtoBufNetWork;
import com.core.server.work.WorkManager;
import com.google.protobuf.GeneratedMessage;

import io.netty.buffer.ByteBuf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseClient extends NettyClient {
    protected static Logger logger = LoggerFactory.getLogger(BaseClient.class);
    protected NettyConnection serverConnection;
    
    @Override
    public void connectionCreated(NettyConnection connection) {
        // Stored before the subclass hook runs, so the hook can already use sendMsg and createBuf;
        // before any connection exists, those helpers and ip and port have nothing to work on.
        this.serverConnection = connection;
        this.connectionCreated1(connection);
    }

    @Override
    public void connectionClosed(NettyConnection connection) {
        this.connectionClosed1(connection);
    }
    
    protected abstract void connectionCreated1(NettyConnection connection);
    protected abstract void connectionClosed1(NettyConnection connection);

    @Override
    @SuppressWarnings({"rawtypes","unchecked"})
    public void messageReceived(NettyConnection connection, ByteBuf byteBuf) {
        int code = byteBuf.readInt();
        try {
            NetWork<?> netWork = null;
            long callbackId = 0;
            if (code == NetCallbackHelper.CALLBACK_Q_CODE) {
                // 回调请求
                callbackId = byteBuf.readLong();
                // The handler is built from the inner code, and the id is kept on it so its reply
                // can write the same id back.
                code = byteBuf.readInt();
                netWork = CodeManager.instance().buildNetWork(code);
                netWork.setCallbackId(callbackId);
                
            } else if (code == NetCallbackHelper.CALLBACK_S_CODE) {
                // 回调返回
                callbackId = byteBuf.readLong();
                // Only a reply that arrives on the connection that sent the request gets its
                // pending task; an unknown id or a different connection yields null, and the frame
                // is dropped below.
                netWork = NetCallbackHelper.popCallback(callbackId, connection);
            } else {
                netWork = CodeManager.instance().buildNetWork(code);
            }
            if (netWork == null) {
                logger.error("not find netWork by code: {}, ip: {}", code, connection.getIp());
                return;
            }
            // For callback replies init receives 2 as the code, since that branch does not replace
            // code.
            if (!netWork.init(connection, code)) {
                return;
            }
            if (netWork instanceof ProtoBufNetWork) {
                // protobuf
                GeneratedMessage.Builder<?> messageBuilder = ((ProtoBufNetWork)netWork).createProtoBufMessage();
                // The bytes after the header are the protobuf body, and readBytes consumes all of
                // them.
                messageBuilder.mergeFrom(byteBuf.readBytes(byteBuf.readableBytes()).array());
                netWork.setMessage(messageBuilder.build());
            } else {
                // ByteBuf
                netWork.setMessage(byteBuf);
            }
            WorkManager.instance().submit(netWork);
            logger.info("{} by code: {}, ip: {}", netWork.getClass().getSimpleName(), code, connection.getIp());
        } catch (Exception e) {
            logger.error(connection.getIp() + ", code = " + code, e);
        }
    }
    
    /** 发送协议内容 */
    public void sendMsg(ByteBuf byteBuf) {
        this.serverConnection.sendMsg(byteBuf);
    }
    
    /** 创建协议内容 */
    public ByteBuf createBuf(int code) {
        return this.serverConnection.createBuf(code);
    }
    
    public String ip() {
        return this.serverConnection.getIp();
    }
    public int port() {
        return this.serverConnection.getPort();
    }
    
    public void disConnect() {
        if (this.serverConnection != null) {
            this.serverConnection.disconnect();
        }
    }

    public NettyConnection serverConnection() {
        return serverConnection;
    }
    
}
