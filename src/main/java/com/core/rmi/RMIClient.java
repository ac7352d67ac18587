/*
 * Client-side cache of RMI stubs from a remote registry: registry(host, port) or the two-argument
 * constructor locates the registry and empties the cache, and lookup resolves a stub by the
 * interface's simple name and caches it for later calls. clear drops the cached stubs so the next
 * lookup goes back to the registry.
 */
package com.core.rmi;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.HashMap;
import java.util.Map;

public class RMIClient implements Serializable {
    private static final long serialVersionUID = 7972976917391728839L;
    private Map<String, Remote> remoteMap = new HashMap<>();
    private Registry registry;

    public RMIClient() {
    }

    public RMIClient(String host, int port) throws RemoteException {
        this();
        this.registry(host, port);
    }

    public void registry(String host, int port) throws RemoteException{
        // Stubs cached from the previous registry are dropped before switching to the new one.
        this.remoteMap.clear();
        this.registry = LocateRegistry.getRegistry(host, port);
    }

    @SuppressWarnings("unchecked")
    public <T extends Remote> T lookup(Class<T> tClass) throws Exception {
        String name = tClass.getSimpleName();
        Remote remote  = this.remoteMap.get(name);
        if (remote == null) {
            // The binding name is the simple name, so interface LoginService is fetched as
            // "LoginService", the name RMIManager binds LoginServiceImpl under; registry must be
            // set before a cache miss.
            remote = registry.lookup(name);
            this.remoteMap.put(name, remote);
        }
        return (T)remote;
    }

    public void clear() {
        this.remoteMap.clear();
    }
}
