/*
 * Base for a Netty server that tracks live connections by session id, decodes incoming frames into
 * NetWork tasks and can run a heartbeat thread. Each frame passes a per-connection rate limit, the
 * open flag, a subclass validity check and NetWork.init before it goes to WorkManager. Nothing is
 * processed until open(heartbeatInterval) sets the flag, and close or setOpen(false) stops
 * processing and ends the heartbeat loop at its next pass.
 */
package com.core.server;

import com.core.net.netty.NettyConnection;
import com.core.net.netty.NettyServer;
import com.core.server.code.CodeManager;
import com.core.server.code.NetWork;
import com.core.server.code.ProtoBufNetWork;
import com.core.server.work.WorkManager;
import com.google.protobuf.GeneratedMessage;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseServer extends NettyServer {
    private static Logger logger = LoggerFactory.getLogger(BaseServer.class);
    /**
     * Concurrent because Netty threads add and remove entries while the heartbeat thread and
     * disConnectAll read it.
     */
    private Map<Long, NettyConnection> sessionMap;
    /** 心跳包的间隔时间(单位: 毫秒)，0=关闭 */
    private int heartbeatInterval;
    /** 心跳包超时判断时长(单位: 毫秒) */
    private int heartbeatTimeout = 2000;
    /** 服务器当前状态，true=正在运行，false=正在关闭 */
    private volatile boolean open = false;
    /** 每秒接受的最大协议数量 */
    private int maxMsgPreSec;

    /**
     * A maxMsgPreSec of 0 or less turns the rate limit off.
     */
    public BaseServer(int maxMsgPreSec) {
        this.sessionMap = new ConcurrentHashMap<>();
        this.maxMsgPreSec = maxMsgPreSec;
    }

    @Override
    public final void connectionCreated(NettyConnection connection) {
        // Registered before the hook runs, so the heartbeat thread and getSessionCount see the
        // connection even if the hook throws.
        this.sessionMap.put(connection.getSessionId(), connection);
        this.connectionCreated1(connection);
        logger.debug("connectionCreated, ip: {}, sessionId: {}", 
                connection.getIp(), connection.getSessionId());
    }
    
    protected abstract void connectionCreated1(NettyConnection connection);
    public abstract void connectionMaxPackNum(NettyConnection connection, int packNum);
    
    @Override
    @SuppressWarnings({"rawtypes","unchecked"})
    public void messageReceived(NettyConnection connection, ByteBuf byteBuf) {
        // Over the limit, only the code is read and passed to the subclass, and the frame is
        // dropped; a count of 101 from getMsgpackNumConSec against a limit of 100 takes this path.
        if (this.maxMsgPreSec > 0 && connection.getMsgpackNumConSec() > this.maxMsgPreSec) {
            // 恶意发包
            this.connectionMaxPackNum(connection, byteBuf.readInt());
            return;
        }
        if (!this.open) {
            logger.error("server not running, please wait! ip: " + connection.getIp());
            return;
        }
        if (byteBuf.readableBytes() < 4) {
            // Thrown outside the try below, so it reaches the caller instead of being logged here.
            throw new RuntimeException("byteBuf.readableBytes < 4, miss code! ip: " + connection.getIp());
        }
        int code = byteBuf.readInt();
        try {
            NetWork<?> netWork = null;
            long callbackId = 0;
            if (code == NetCallbackHelper.CALLBACK_Q_CODE) {
                // 回调请求
                callbackId = byteBuf.readLong();
                code = byteBuf.readInt();
                netWork = CodeManager.instance().buildNetWork(code);
                netWork.setCallbackId(callbackId);
                
            } else if (code == NetCallbackHelper.CALLBACK_S_CODE) {
                // 回调返回
                callbackId = byteBuf.readLong();
                netWork = NetCallbackHelper.popCallback(callbackId, connection);
            } else {
                netWork = CodeManager.instance().buildNetWork(code);
            }
            if (netWork == null) {
                logger.error("not find netWork by code: {}, callbackId: {}, {}", 
                        code, callbackId,  connection.toString());
                return;
            }
            // Runs before init, so a request the subclass rejects is never initialised or
            // submitted.
            if (!this.validity(connection, code, netWork)) {
                logger.error("validity error by code: {}, netWork: {}, ip: {}", 
                        code, netWork.getClass().getSimpleName(), connection.getIp());
                return;
            }
            if (!netWork.init(connection, code)) {
                logger.error("netWork init fail by code: {}, netWork: {}, ip: {}", 
                        code, netWork.getClass().getSimpleName(), connection.getIp());
                return;
            }
            if (netWork instanceof ProtoBufNetWork) {
                // protobuf
                GeneratedMessage.Builder<?> messageBuilder = ((ProtoBufNetWork)netWork).createProtoBufMessage();
                messageBuilder.mergeFrom(byteBuf.readBytes(byteBuf.readableBytes()).array());
                netWork.setMessage(messageBuilder.build());
            } else {
                // ByteBuf
                netWork.setMessage(byteBuf);
            }
            // Handing the task to WorkManager is the last step; any exception before it, including
            // a protobuf parse error, is caught and logged with the ip and the code.
            WorkManager.instance().submit(netWork);
            logger.info("{} by code: {}, ip: {}", netWork.getClass().getSimpleName(), code, connection.getIp());
        } catch (Exception e) {
            logger.error(connection.getIp() + ", code = " + code, e);
        }
    }
    
    /** 
     * 校验根据code生成的网络请求是否合法
     * @param connection 和服务器的连接对象
     * @param code 网络请求协议号
     * @param netWork 根据code生成的网络请求
     */
    protected abstract boolean validity(NettyConnection connection, int code, NetWork<?> netWork);

    @Override
    public final void connectionClosed(NettyConnection connection) {
        // Removed before the hook runs; the heartbeat thread also calls this method directly for
        // timed-out connections that are no longer active.
        this.sessionMap.remove(connection.getSessionId());
        this.connectionClosed1(connection);
        logger.debug("connectionClosed, ip: {}, sessionId: {}", 
                connection.getIp(), connection.getSessionId());
    }
    
    protected abstract void connectionClosed1(NettyConnection connection);
    
    /** 启动服务器端 */
    public void open(int heartbeatInterval) {
        // The flag is set whether or not a heartbeat starts; with a heartbeatInterval of 0 or
        // less, the field keeps its old value and no thread runs.
        this.open = true;
        if (heartbeatInterval > 0) {
            this.heartbeatInterval = heartbeatInterval;
            new HeartbeatThread().start();
        } else {
            logger.info("heartbeat not open!");
        }
    }
    
    public void setOpen(boolean open) {
        // Gates only message handling and the heartbeat loop; setting it back to true does not
        // restart a heartbeat thread that has already exited.
        this.open = open;
    }
    
    @Override
    public void close() {
        this.open = false;
        super.close();
    }
    
    /** 心跳线程 */
    class HeartbeatThread extends Thread {
        @Override
        public void run() {
            logger.debug("heartbeat thread start!");
            // The loop checks open on each pass and sleeps heartbeatTimeout (2000 ms) between
            // passes, so a close is noticed within one sleep.
            while (BaseServer.this.open && BaseServer.this.heartbeatTimeout > 0) {
                try {
                    // A copy, so the scan is not disturbed by connections added or removed while
                    // it runs.
                    List<NettyConnection> connections = new ArrayList<>(sessionMap.values());
                    for (NettyConnection connection : connections) {
                        long interval = System.currentTimeMillis() - connection.getLastReceiveMsgTime();
                        if (interval < heartbeatInterval) {
                            // 心跳包频率内
                            continue;
                        }
                        // With interval 5000 and timeout 2000, a connection idle for 3000 ms is
                        // skipped, one idle for 6000 ms gets a heartbeat frame with code 0, and
                        // one idle for 7000 ms or more is timed out.
                        if (interval >= heartbeatInterval + heartbeatTimeout) {
                            // 心跳包超时
                            if (connection.isActive()) {
                                // An active connection is disconnected; an inactive one is removed
                                // from the map and handed to the closed hook directly.
                                connection.disconnect();
                            } else {
                                connectionClosed(connection);
                            }
                            logger.debug("heartbeat timeout, ip: {}, sessionId: {}", connection.getIp(), connection.getSessionId());
                            continue;
                        } 
                        // 发送心跳包
                        connection.sendMsg(connection.createBuf(0));
                    }
                } catch (Exception e) {
                    // An error in one pass is logged, and the loop still sleeps and tries again.
                    logger.debug("heartbeat thread error!", e);
                }
                try {
                    Thread.sleep(heartbeatTimeout);
                } catch (InterruptedException e) {
                    logger.debug("heartbeat thread exit!");
                    return;
                }
            }
        }
        
    }
    
    public int getSessionCount() {
        return sessionMap.size();
    }
    
    public void disConnectAll() {
        // Only asks each connection to disconnect; entries leave the map when connectionClosed
        // runs.
        for (NettyConnection connection : sessionMap.values()) {
            connection.disconnect();
        }
    }

}
