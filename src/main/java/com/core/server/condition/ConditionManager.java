/*
 * Registers Condition classes by the type number in their ICondition annotation during class
 * scanning, then turns configuration strings into condition instances and runs them against a
 * body. parseArray splits on semicolons, parseOne splits each entry into type and value, and build
 * instantiates the registered class and hands it the value. check walks the conditions in order
 * and stops at the first one that stops it. deduct can run check first, then deducts every
 * condition.
 */
package com.core.server.condition;

import com.core.general.GenericsUtils;
import com.core.general.loader.DynamicFind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConditionManager<Body, OperateSource> implements DynamicFind {
  private static Logger logger = LoggerFactory.getLogger(ConditionManager.class);

  /**
   * Concurrent map from type number to condition class; a later class with the same type replaces
   * the earlier one.
   */
  private Map<Integer, Class<? extends Condition<Body, OperateSource>>> conditionMap = new ConcurrentHashMap<Integer, Class<? extends Condition<Body, OperateSource>>>();

  @SuppressWarnings("unchecked")
  @Override
  public void findOne(Class<?> clz) throws Exception {
    ICondition iCondition = clz.getAnnotation(ICondition.class);
    if (iCondition != null) {
      if (!GenericsUtils.checkInterface(clz, Condition.class)) {
        throw new RuntimeException(clz.getSimpleName() + " not implements Condition interface!");
      }
      int type = iCondition.type();
      Class<?> old = conditionMap.put(type, (Class<? extends Condition<Body, OperateSource>>) clz);
      if (old != null) {
        logger.warn("replace conditon class: " + old.getSimpleName());
      }
    }
  }

  @Override
  public boolean validate(Class<?> clz) {
    if (clz.getAnnotation(ICondition.class) != null) {
      return true;
    }
    return false;
  }

  @Override
  public void findOver() {

  }

  public Condition<Body, OperateSource> parseOne(String conditionStr) {
    if (StringUtils.isEmpty(conditionStr)) {
      return null;
    }
    // Example: "3:10" gives type 3 and value "10"; anything after a second colon is dropped, a
    // missing colon throws an index error, and a non-numeric type throws NumberFormatException.
    String[] strs = conditionStr.split(":");
    int type = Integer.valueOf(strs[0]);
    return build(type, strs[1]);
  }

  public ArrayList<Condition<Body, OperateSource>> parseArray(String conditionStrs) {
    if (StringUtils.isEmpty(conditionStrs)) {
      return new ArrayList<Condition<Body, OperateSource>>(0);
    }
    // Example: "3:10;5:2" gives two conditions; an empty middle segment or an unregistered type
    // adds a null entry to the list.
    String[] strs = conditionStrs.split(";");

    ArrayList<Condition<Body, OperateSource>> conditions = new ArrayList<Condition<Body, OperateSource>>(strs.length);
    for (int i = 0; i < strs.length; i++) {
      conditions.add(parseOne(strs[i]));
    }
    return conditions;
  }

  public Condition<Body, OperateSource> build(int type, String conditionValue) {
    Class<? extends Condition<Body, OperateSource>> clz = conditionMap.get(type);
    if (clz == null) {
      return null;
    }
    try {
      // Needs a no-argument constructor; any failure in creating or parsing is rethrown wrapped in
      // RuntimeException, while an unregistered type returns null above.
      Condition<Body, OperateSource> condition = clz.newInstance();
      condition.valueOf(conditionValue);
      return condition;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * 升级条件验证,需要验证升级的时候,所有的条件均需要满足条件
   */
  public boolean check(Body body, boolean alert, Condition<Body, OperateSource>... conditions) {
    return check(body, alert, Arrays.asList(conditions));
  }

  public boolean check(Body body, boolean alert, Collection<Condition<Body, OperateSource>> conditions) {
    if (conditions == null) {
      return true;
    }
    // The first condition whose check returns true stops the walk, alerts if asked and makes the
    // result false; a null collection counts as passing.
    for (Condition<Body, OperateSource> condition : conditions) {
      if (condition.check(body)) {
        if (alert) {
          condition.alert(body);
        }
        return false;
      }
    }
    return true;
  }

  /**
   * 扣除升级条件信息
   */
  public boolean deduct(Body body, OperateSource source, boolean check, boolean alert, Condition<Body, OperateSource>... condition) {
    return deduct(body, source, check, alert, Arrays.asList(condition));
  }

  public boolean deduct(Body body, OperateSource source, boolean check, boolean alert, Collection<Condition<Body, OperateSource>> conditions) {
    if (conditions == null) {
      return true;
    }
    // With check on, a failing check deducts nothing; otherwise every condition is deducted in
    // collection order.
    if (check && !check(body, alert, conditions)) {
      return false;
    }
    for (Condition<Body, OperateSource> condition : conditions) {
      condition.deduct(body, source);
    }
    return true;
  }
}
