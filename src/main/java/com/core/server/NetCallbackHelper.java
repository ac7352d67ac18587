package com.core.server;

import com.core.net.netty.NettyConnection;
import com.core.server.code.NetWork;

import io.netty.buffer.ByteBuf;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 接口回调功能
 * <pre>
 * 例：服务器需要客户端的某个数据，
 * 则服务器先发回调请求(sendCallback)，
 * 客户端在请求时间内返回该数据(callback)
 * </pre>
 */
public class NetCallbackHelper {
    private static Logger logger = LoggerFactory.getLogger(NetCallbackHelper.class);
    /** 回调请求协议号，1 */
    public static final int CALLBACK_Q_CODE = 1;
    /** 回调返回协议号，2 */
    public static final int CALLBACK_S_CODE = 2;
    /** 回调id自增 */
    public static AtomicLong CALLBACK_ID = new AtomicLong(1); 
    /** <callbackId, NetWork>回调列表 */
    private static ConcurrentMap<Long, NetWork<?>> callbackMap = new ConcurrentHashMap<>();
    /** <callbackId, NettyConnection>发起回调请求时的连接 */
    private static ConcurrentMap<Long, NettyConnection> ownerMap = new ConcurrentHashMap<>();

    /** 
     * 回调返回协议
     * @param callbackId 回调id
     * @return 回调列表中该回调id所对应的任务
     */
    public static NetWork<?> popCallback(long callbackId) {
        // Removes without checking which connection answered.
        ownerMap.remove(callbackId);
        return callbackMap.remove(callbackId);
    }

    /** 
     * 回调返回协议
     * @param callbackId 回调id
     * @param connection 收到回调返回的连接
     * @return 回调列表中该回调id所对应的任务，连接与发起请求时的连接不一致时返回null
     */
    public static NetWork<?> popCallback(long callbackId, NettyConnection connection) {
        // Only the connection that sent the request may collect it. Any other connection, or an
        // unknown id, gets null and the entry stays.
        NettyConnection owner = ownerMap.get(callbackId);
        if (owner == null || connection == null || !owner.equals(connection)) {
            return null;
        }
        // Conditional remove, so when two replies race for one id only one gets the task.
        if (!ownerMap.remove(callbackId, owner)) {
            return null;
        }
        // Returns null if checkTimeout removed the task in the meantime.
        return callbackMap.remove(callbackId);
    }

    /** 
     * 遍历所有回调任务
     * @param timeOut 超时最大值
     * @return 遍历回调任务列表超时的任务列表
     */
    public static List<NetWork<?>> checkTimeout(int timeOut) {
        // Ids are collected first, then removed. An entry popped between the two passes is skipped
        // by the null check.
        List<NetWork<?>> timeoutList = new LinkedList<>();
        List<Long> timeoutIds = new LinkedList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<Long, NetWork<?>> entry : callbackMap.entrySet()) {
            // Age counts from the ask time set in createCallbackQBuf, e.g. timeOut 3000 expires a
            // request asked 3001 ms ago.
            if (now - entry.getValue().getCallbackAskTime() > timeOut) {
                timeoutIds.add(entry.getKey());
            }
        }
        // 清理超时的回调任务
        for (Long callbackId : timeoutIds) {
            NetWork<?> netWork = callbackMap.remove(callbackId);
            ownerMap.remove(callbackId);
            if (netWork != null) {
                timeoutList.add(netWork);
            }
        }
        return timeoutList;
    }

    /** 
     * 回调请求协议
     * @param netWork 任务类
     * @param connection 发起请求时的连接
     * @param buf 封装好的请求协议
     */
    public static void sendCallback(NetWork<?> netWork, NettyConnection connection, ByteBuf buf) {
        // The header is written first, then buf's readable bytes are appended, which advances
        // buf's reader index.
        connection.sendMsg(createCallbackQBuf(netWork, connection, buf.readableBytes()).writeBytes(buf));
    }

    /** 
     * 回调请求协议
     * @param netWork 任务类
     * @param connection 发起请求时的连接
     * @param data 封装好的请求协议
     */
    public static void sendCallback(NetWork<?> netWork, NettyConnection connection, byte[] data) {
        connection.sendMsg(createCallbackQBuf(netWork, connection, data.length).writeBytes(data));
    }

    /** 
     * 回调返回协议
     * @param netWork 任务类
     * @param connection 发起请求时的连接
     * @param buf 封装好的返回协议
     */
    public static void callback(NetWork<?> netWork, NettyConnection connection, ByteBuf buf) {
        connection.sendMsg(createCallbackSBuf(netWork, connection, buf.readableBytes()).writeBytes(buf));
    }

    /** 
     * 回调返回协议
     * @param netWork 任务类
     * @param connection 发起请求时的连接
     * @param data 封装好的返回协议
     */
    public static void callback(NetWork<?> netWork, NettyConnection connection, byte[] data) {
        connection.sendMsg(createCallbackSBuf(netWork, connection, data.length).writeBytes(data));
    }

    /** 
     * 生成回调请求协议头
     * @param netWork 回调任务
     * @param connection 连接
     * @param dataLen 数据长度
     */
    private static ByteBuf createCallbackQBuf(NetWork<?> netWork, NettyConnection connection, int dataLen) {
        // 回调请求协议Q头部：code, callbackId, 需要用回调返回的协议号
        // 回调返回协议S头部：code, callbackId
        long callbackId = CALLBACK_ID.getAndIncrement();
        // Size is the body length plus 4 + 8, e.g. a 20-byte body gives 32. The 8 holds the long
        // id written next.
        ByteBuf callbackBuf = connection.createBuf(CALLBACK_Q_CODE, dataLen + 4 + 8);
        callbackBuf.writeLong(callbackId);
        // The timestamp and both map entries are set before the message is sent, so even a fast
        // reply finds them.
        netWork.setCallbackAskTime(System.currentTimeMillis());
        ownerMap.put(callbackId, connection);
        callbackMap.put(callbackId, netWork);
        logger.debug("create callbackQ work {}, id: {}", netWork.getClass(), callbackId);
        return callbackBuf;
    }

    /** 
     * 生成回调返回协议头
     * @param netWork 回调任务
     * @param connection 连接
     * @param dataLen 数据长度
     */
    private static ByteBuf createCallbackSBuf(NetWork<?> netWork, NettyConnection connection, int dataLen) {
        // 回调请求协议Q头部：code, callbackId, 需要用回调返回的协议号
        // 回调返回协议S头部：code, callbackId
        ByteBuf callbackBuf = connection.createBuf(CALLBACK_S_CODE, dataLen + 4 + 8);
        // Echoes the id received with the request, which the asker matches in popCallback.
        callbackBuf.writeLong(netWork.getCallbackId());
        logger.debug("create callbackS work {}, id: {}", netWork.getClass(), netWork.getCallbackId());
        return callbackBuf;
    }
}
