/*
 * NetWork whose message is a protobuf message, with subclasses supplying a builder for that
 * message type.
 */
package com.core.server.code;

import com.google.protobuf.GeneratedMessage;

public abstract class ProtoBufNetWork<Message extends GeneratedMessage, MessageBuilder extends GeneratedMessage.Builder<?>> extends NetWork<Message> {
  public abstract MessageBuilder createProtoBufMessage();
}
