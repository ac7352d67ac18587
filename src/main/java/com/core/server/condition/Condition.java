/*
 * Contract for one configured requirement: parsed from a string, checked against a body, deducted
 * with a source, and alerted on.
 */
package com.core.server.condition;

/**
 * 升级条件用户配置的升级条件,如needLevel,需要等级10级，此时升级需要进行判断，如果role等级小于10级则执行alert反馈给前端错误码或错误消息
 */
public interface Condition<Body, OperateSource> {
  public void valueOf(String conditonValue);

  public boolean check(Body body);

  public void deduct(Body body, OperateSource source);

  public void alert(Body body);
}
