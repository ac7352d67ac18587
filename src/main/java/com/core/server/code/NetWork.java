/*
 * Base for work that handles one network message: init binds the connection and code, setMessage
 * stores the message and retains it, and run executes numbered steps, where step 0 calls handle
 * and later steps call runStep. before acts as a gate at each step; once it refuses, the work sets
 * skipCallback, and later steps run without asking it again. Errors from handling are logged with
 * the connection's IP rather than thrown.
 */
package com.core.server.code;

import com.core.net.netty.NettyConnection;
import com.core.server.work.AbstractJumpWork;
import com.core.server.work.Args;

import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NetWork<Message> extends AbstractJumpWork {
  protected Logger logger = LoggerFactory.getLogger(getClass());

  protected long callbackId;
  protected long callbackAskTime;

  protected int code;
  private NettyConnection connection;
  private Message message;
  private boolean skipCallback;

  private boolean debug;

  @Override
  public final void init(Args args) {}

  public final boolean init(NettyConnection connection, int code) {
    this.connection = connection;
    this.code = code;
    return initNetWork(connection);
  }

  public boolean initNetWork(NettyConnection connection) {
    return true;
  }

  public boolean before() {
    return true;
  }

  public boolean debug() {
    return false;
  }

  public abstract void handle(NettyConnection connection, Message message) throws Exception;

  public void runStep(int step) {
    logger.debug("jumpQueue {} run step {}, but donothing!" + getClass().getSimpleName(), step);
  }

  @Override
  public final void run(int step) {
    try {
      // Example: before returns false at step 0, so handle is skipped and skipCallback is set; a
      // later step 1 then goes straight to runStep, and step 0 still releases the message.
      if (skipCallback || before()) {
        if (step == 0) {
          handle(connection, message);
        } else {
          runStep(step);
        }
      } else {
        skipCallback = true;
      }
    } catch (Exception e) {
      logger.error("handle error! ip: " + connection.getIp(), e);
    } finally {
      // Drops the reference taken in setMessage once, after step 0, even when handle throws.
      if (step == 0) {
        ReferenceCountUtil.release(message);
      }
    }
  }

  public NettyConnection getConnection() {
    return connection;
  }

  public int getCode() {
    return code;
  }

  public Message getMessage() {
    return message;
  }

  public void setMessage(Object message) {
    this.message = (Message) message;
    ReferenceCountUtil.retain(message);
  }

  public void setCallbackId(long callbackId) {
    this.callbackId = callbackId;
  }

  public long getCallbackAskTime() {
    return callbackAskTime;
  }

  public void setCallbackAskTime(long callbackAskTime) {
    this.callbackAskTime = callbackAskTime;
  }

  public long getCallbackId() {
    return callbackId;
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

}
