/*
 * Process-wide singleton that hosts an RMI registry and fills it during class scanning:
 * registy(port) creates the registry, then as a DynamicFind it accepts classes implementing
 * Remote, instantiates each one and binds it under its simple name without a trailing "Impl".
 * close unbinds every name and force-unexports the registry. Classes scanned before registy is
 * called pass validate but are not bound.
 */
package com.core.rmi;

import com.core.general.GenericsUtils;
import com.core.general.loader.DynamicFind;

import java.rmi.AlreadyBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RMIManager implements DynamicFind {
    static{
    	System.setProperty("sun.rmi.transport.tcp.maxConnectionThreads ", "1");
    }
    
    private static Logger logger = LoggerFactory.getLogger(RMIManager.class);
    private static RMIManager manager = new RMIManager();
    
    public static RMIManager Instance(){
        return manager;
    }

    private RMIManager() {
    }

	private Registry registry;
	
	public void registy(int port) throws RemoteException {
		registry = LocateRegistry.createRegistry(port);
        logger.debug("-------------------registry rmi port: {}", port);
	}
	
	public void close() throws Exception {
		if (registry != null) {
			for (String name : registry.list()) {
				registry.unbind(name);
			}
			UnicastRemoteObject.unexportObject(registry, true);
		}
		
		logger.warn("rmi manager close!");
	}
	
	@Override
	public void findOne(Class<?> clz) throws Exception {
		if (GenericsUtils.checkInterface(clz, Remote.class)) {
			// Without a registry the class is skipped silently, not queued, so registy must run
			// before the scan.
			if (registry == null) {
				return;
			}
            // A trailing "Impl" is removed from the simple name, e.g. "LoginServiceImpl" is bound as
            // "LoginService", the interface name RMIClient looks up.
            String name = StringUtils.removeEnd(clz.getSimpleName(), "Impl");
            // Needs an accessible no-argument constructor, and each scan creates a new instance.
            Remote remote = (Remote)clz.newInstance();
            try {
            	registry.bind(name, remote);
            	logger.debug("-------------bind rmi: {}", name);
            } catch (AlreadyBoundException e) {
                registry.rebind(name, remote);
                logger.debug("-------------rebind rmi: {}", name);
            }
		}
	}

	@Override
	public boolean validate(Class<?> clz) {
		return GenericsUtils.checkInterface(clz, Remote.class);
	}
	
	@Override
	public void findOver() {
	}

	
}
