/*
 * Keeps a server's logged-in controllers in two concurrent caches keyed by primary key, one for
 * online and one for offline, and moves each controller between them as it becomes active or
 * inactive. Login work always passes the request check, while any other work is refused on a
 * connection with no controller under CONTROLER_KEY, and that connection goes to the
 * connectionNotLogin hook. When a connection closes, its attached controller is moved to the
 * offline cache before the controlerOffline hook runs. Lookups try the online cache first and fall
 * back to the offline one.
 */
package com.core.server;

import com.core.net.netty.NettyConnection;
import com.core.server.code.NetWork;
import com.core.server.work.LoginWork;

import io.netty.util.AttributeKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RoleServer<PK extends Serializable, Controler extends AbsControler<PK>> extends BaseServer {
  protected Logger logger = LoggerFactory.getLogger(RoleServer.class);
  /**
   * Attribute under which a connection carries its controller once logged in; validity and
   * connectionClosed1 both read it, so it must be set for any non-login work to pass.
   */
  public AttributeKey<Controler> CONTROLER_KEY = AttributeKey.valueOf("CONTROLER_KEY");

  /**
   * addControler, online and offline each remove a key from one map when they put it in the other.
   */
  private ConcurrentMap<PK, Controler> onlineControlerMap;
  private ConcurrentMap<PK, Controler> offlineControlerMap;

  protected RoleServer(int defaultCacheCapacity, int maxMsgPreSec) {
  	super(maxMsgPreSec);
    this.onlineControlerMap = new ConcurrentHashMap<PK, Controler>(defaultCacheCapacity);
    this.offlineControlerMap = new ConcurrentHashMap<PK, Controler>(defaultCacheCapacity);
  }

  public abstract void controlerOffline(Controler controler);

  public abstract void connectionNotLogin(NettyConnection connection);

  @Override
  protected void connectionClosed1(NettyConnection connection) {
    // offline runs first so the hook already finds the controller in the offline cache; a
    // connection that never logged in has no attribute and skips both calls.
    Controler controler = connection.get(CONTROLER_KEY);
    if (controler != null) {
      offline(controler);
      controlerOffline(controler);
    }
  }

  @Override
  protected boolean validity(NettyConnection connection, int code, NetWork<?> netWork) {
    // 登陆业务所需参数验证
    if (netWork instanceof LoginWork) {
      return true;
    }
    if (connection.get(CONTROLER_KEY) == null) {
      connectionNotLogin(connection);
      return false;
    }
    return true;
  }

  public Controler getControler(PK pk) {
    Controler controler = getOnlineControler(pk);
    if (controler != null) {
      return controler;
    }
    return getOfflineControler(pk);
  }

  public Controler getOnlineControler(PK pk) {
    return onlineControlerMap.get(pk);
  }

  public Controler getOfflineControler(PK pk) {
    return offlineControlerMap.get(pk);
  }

  public Controler getControler(String name) {
    if (StringUtils.isEmpty(name)) {
      return null;
    }
    Controler controler = getOnlineControler(name);
    if (controler != null) {
      return controler;
    }
    return getOfflineControler(name);
  }

  public Controler getOnlineControler(String name) {
    if (StringUtils.isEmpty(name)) {
      return null;
    }
    // Name lookups scan every cached value, so their cost grows with the cache size; the first
    // controller whose name matches wins, and an empty or null name returns null at once.
    for (Controler controler : onlineControlerMap.values()) {
      if (name.equals(controler.getName())) {
        return controler;
      }
    }
    return null;
  }

  public Controler getOfflineControler(String name) {
    if (StringUtils.isEmpty(name)) {
      return null;
    }
    for (Controler controler : offlineControlerMap.values()) {
      if (name.equals(controler.getName())) {
        return controler;
      }
    }
    return null;
  }

  public void addControler(Controler controler) {
    Controler oldControler = null;
    if (controler.isActive()) {
      // putIfAbsent keeps any entry already cached under this key, and the other map's entry for
      // the key is still removed before the exception below is thrown.
      oldControler = this.onlineControlerMap.putIfAbsent(controler.getPK(), controler);
      // 切换至在线缓存中
      if (offlineControlerMap.containsKey(controler.getPK())) {
        offlineControlerMap.remove(controler.getPK());
      }
    } else {
      oldControler = this.offlineControlerMap.putIfAbsent(controler.getPK(), controler);
      // 切换至离线缓存中
      if (onlineControlerMap.containsKey(controler.getPK())) {
        onlineControlerMap.remove(controler.getPK());
      }
    }
    // A key already present in the target map throws, and the controller cached there stays as it
    // was.
    if (oldControler != null) {
      throw new RuntimeException("role was in cached! roleId: " + controler);
    }
  }

  public void removeControler(PK controlerId) {
    // The offline map is tried first; an id found in neither map is only logged.
    Controler controler = offlineControlerMap.remove(controlerId);
    if (controler == null) {
      controler = onlineControlerMap.remove(controlerId);
    }
    if (controler != null) {
      logger.debug("removeControler from cache, role: {}", controler);
    } else {
      logger.error("removeControler fail was removed before!, role: {}", controler);
    }
  }

  public void online(Controler controler) {
    offlineControlerMap.remove(controler.getPK());
    // putIfAbsent leaves a controller already online under the same key in place rather than
    // replacing it.
    onlineControlerMap.putIfAbsent(controler.getPK(), controler);
  }

  public void offline(Controler controler) {
    onlineControlerMap.remove(controler.getPK());
    offlineControlerMap.putIfAbsent(controler.getPK(), controler);
  }

  public int onlineSize() {
    return onlineControlerMap.size();
  }

  public int offlineSize() {
    return offlineControlerMap.size();
  }

  public List<Controler> getAllOnline() {
    // Copies the values into a new list, so callers get a snapshot that later cache changes do not
    // alter.
    return new ArrayList<Controler>(onlineControlerMap.values());
  }

  public List<Controler> getAllOffline() {
    return new ArrayList<Controler>(offlineControlerMap.values());
  }
}
