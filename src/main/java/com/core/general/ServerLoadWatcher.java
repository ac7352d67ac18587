/*
 * Blocks startup until every registered IServerLoad reports ready, polling every 100 ms and
 * removing each check that passes. The list is consumed as it drains, so addLoad calls must come
 * before watch. If checks remain after 10 seconds, the remaining ones are logged and a
 * RuntimeException is thrown.
 */
package com.core.general;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLoadWatcher {

	private static Logger logger = LoggerFactory.getLogger(ServerLoadWatcher.class);
	
	private static int DEFAULT_WATCH_OUTTIME = 10 * 1000;

	private List<IServerLoad> loadCheckList;

	public ServerLoadWatcher() {
		loadCheckList = new ArrayList<>();
	}

	public void watch() throws Exception {
		long start = System.currentTimeMillis();
		while (loadCheckList.size() > 0) {
			if (System.currentTimeMillis() - start > DEFAULT_WATCH_OUTTIME) {
				for (IServerLoad serverLoad : loadCheckList) {
					logger.error("load timeout: " + serverLoad.getClass());
				}
				throw new RuntimeException("ServerLoadWatcher outtime!");
			}
			for (int i = 0; i < loadCheckList.size(); i++) {
				if (loadCheckList.get(i).isOK()) {
					loadCheckList.remove(i);
					// Stepping back keeps the element that shifted into slot i from being skipped.
					i--;
				}
			}
			Thread.sleep(100);
		}
	}

	public void addLoad(IServerLoad... serverLoads) {
		for (IServerLoad iServerLoad : serverLoads) {
			loadCheckList.add(iServerLoad);
		}
	}

}
