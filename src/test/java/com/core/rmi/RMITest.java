/*
 * Starts an RMI registry on a free port, then loads com.core.rmitest through MyClassLoader, after
 * which GreeterImpl can be reached through RMIClient by its Greeter interface. After RMIManager
 * closes the registry, a fresh lookup on the same port must fail with RemoteException.
 */
package com.core.rmi;

import static com.core.TestSupport.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.core.rmitest.Greeter;
import com.core.server.MyClassLoader;

import java.rmi.RemoteException;

import org.junit.Test;

public class RMITest {

    @Test
    public void loadedRemoteIsBoundUnderItsInterfaceNameUntilClose() throws Exception {
        int port = freePort();
        RMIManager.Instance().registy(port);
        MyClassLoader.instance().load("com.core.rmitest", false);

        RMIClient client = new RMIClient("127.0.0.1", port);
        // The lookup is keyed by the interface class, so the remote must have been bound by the
        // load under a name derived from Greeter.
        assertEquals("hello ann", client.lookup(Greeter.class).greet("ann"));

        RMIManager.Instance().close();
        try {
            new RMIClient("127.0.0.1", port).lookup(Greeter.class);
            fail("registry closed");
        } catch (RemoteException e) {
            // the registry is gone
        }
    }
}
