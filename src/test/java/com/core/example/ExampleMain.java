package com.core.example;

import com.core.general.ServerLoadWatcher;
import com.core.net.http.HttpServer;
import com.core.server.MyClassLoader;
import com.core.server.timer.TimerCenter;
import com.core.server.work.WorkManager;

/** Starts the example game server and its HTTP server: ExampleMain [gamePort] [httpPort]. */
public class ExampleMain {

    public static void main(String[] args) throws Exception {
        int gamePort = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9001;

        WorkManager.instance().init(1000, 1000, 3, 0);
        WorkManager.instance().start();
        MyClassLoader.instance().load("com.core.example", false);
        TimerCenter.instance().start();

        ExampleServer server = new ExampleServer(50);
        server.bind(gamePort);
        server.open(30000);
        HttpServer.instance().bind(httpPort, ExampleOnlineWork.class);

        ServerLoadWatcher watcher = new ServerLoadWatcher();
        watcher.addLoad(server, HttpServer.instance());
        watcher.watch();
        System.out.println("example game server on port " + gamePort + ", http on port " + httpPort);
    }
}
