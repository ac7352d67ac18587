/*
 * Remote interface looked up by class in the RMI test; greet declares RemoteException, as every
 * method of a Remote interface must.
 */
package com.core.rmitest;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Greeter extends Remote {
    String greet(String name) throws RemoteException;
}
