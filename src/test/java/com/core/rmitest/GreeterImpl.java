/*
 * Greeter implementation exported by the UnicastRemoteObject constructor when it is built,
 * answering "hello " followed by the given name.
 */
package com.core.rmitest;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class GreeterImpl extends UnicastRemoteObject implements Greeter {
    private static final long serialVersionUID = 1L;

    /**
     * Declared because the superclass constructor throws RemoteException.
     */
    public GreeterImpl() throws RemoteException {
    }

    @Override
    public String greet(String name) {
        return "hello " + name;
    }
}
