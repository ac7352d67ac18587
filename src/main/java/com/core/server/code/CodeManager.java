/*
 * Builds a registry from message code to NetWork class name while classes are scanned, then
 * creates a fresh NetWork for an incoming code on request. validate picks classes carrying ICode,
 * findOne checks and records each, and findOver logs the finished table, so buildNetWork only
 * knows codes recorded before it is called.
 */
package com.core.server.code;

import com.core.general.GenericsUtils;
import com.core.general.loader.DynamicFind;
import com.core.server.work.WorkManager;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeManager implements DynamicFind {
  private static Logger logger = LoggerFactory.getLogger(CodeManager.class);
  private static CodeManager codeManager = new CodeManager();

  private Map<Integer, String> netWorkMap = new HashMap<Integer, String>();

  public static CodeManager instance() {
    return codeManager;
  }

  private CodeManager() {
  }

  @Override
  public void findOne(Class<?> clz) throws Exception {
    ICode iCode = clz.getAnnotation(ICode.class);
    if (iCode == null) {
      return;
    }
    // Zero is rejected as a code, and the class must extend NetWork.
    if (iCode.value() == 0) {
      throw new RuntimeException("code = 0" + clz);
    }
    if (!GenericsUtils.checkSuperclass(clz, NetWork.class)) {
      throw new RuntimeException("code = " + iCode.value() + " not extends netWork! " + clz.getSimpleName());
    }
    // A later class with the same code replaces the earlier one, which is only warned about.
    String old = netWorkMap.put(iCode.value(), clz.getName());
    if (old != null) {
      logger.warn("reload netJob, class:" + old);
    }
  }

  @Override
  public boolean validate(Class<?> clz) {
    if (clz.getAnnotation(ICode.class) != null) {
      return true;
    }
    return false;
  }

  @Override
  public void findOver() {
    logger.info("------------------------- netWork start -------------------------");
    for (Map.Entry<Integer, String> entry : netWorkMap.entrySet()) {
      logger.info("{} = {}", entry.getKey(), entry.getValue());
    }
    logger.info("------------------------- netWork end -------------------------");
  }

  public NetWork<?> buildNetWork(int code) throws Exception {
    String netWorkName = netWorkMap.get(code);
    // An unknown code yields null rather than an exception; a known one is built by WorkManager
    // from the stored class name.
    if (netWorkName == null) {
      return null;
    }
    return (NetWork<?>) WorkManager.instance().build(netWorkName);
  }
}
