/*
 * Base for login works: a protobuf network work whose message and builder types are left to
 * subclasses.
 */
package com.core.server.work;

import com.core.server.code.ProtoBufNetWork;
import com.google.protobuf.GeneratedMessage;

public abstract class LoginWork<Message extends GeneratedMessage, MessageBuilder extends GeneratedMessage.Builder<?>>
		extends ProtoBufNetWork<Message, MessageBuilder> {
}
