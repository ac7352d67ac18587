/*
 * Singleton DynamicClassFactory whose constructor registers six DynamicFind handlers in a fixed
 * order (services, codes, works, timers, RMI, events), so one class scan feeds all of them;
 * registerDynamicFind adds more. RMIManager binds classes only if its registry already exists when
 * the scan reaches them.
 */
package com.core.server;

import com.core.general.loader.DynamicClassFactory;
import com.core.general.loader.DynamicFind;
import com.core.rmi.RMIManager;
import com.core.server.code.CodeManager;
import com.core.server.event.EventManager;
import com.core.server.service.ServiceManager;
import com.core.server.timer.TimerCenter;
import com.core.server.work.WorkManager;

public class MyClassLoader extends DynamicClassFactory {
    private static MyClassLoader classLoader = new MyClassLoader();
    
    public static MyClassLoader instance(){
        return classLoader;
    }
    private MyClassLoader() {
        this.register(ServiceManager.instance());
        this.register(CodeManager.instance());
        this.register(WorkManager.instance());
        this.register(TimerCenter.instance());
        this.register(RMIManager.Instance());
        this.register(EventManager.instance());
    }
    
    public void registerDynamicFind(DynamicFind dynamicFind) {
        this.register(dynamicFind);
    }
}
