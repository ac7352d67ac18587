/*
 * Contract for an entity tied to one Netty connection: a serializable key and a name, liveness and
 * disconnect, and sending coded messages as protobuf builders or raw bytes.
 */
package com.core.server;

import com.core.net.netty.NettyConnection;
import com.google.protobuf.GeneratedMessage;

import java.io.Serializable;

public interface AbsControler<PK extends Serializable> extends Serializable {
    public PK getPK();
    public String getName();
    public boolean isActive();
    public void disconnect();
    
    public NettyConnection connection();
    public void sendMsg(int code, GeneratedMessage.Builder<?> builder);
    public void sendMsg(int code, byte[] data);
}
