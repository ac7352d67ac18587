/*
 * A readiness check that ServerLoadWatcher polls until isOK returns true.
 */
package com.core.general;

public interface IServerLoad {
	
	public boolean isOK();
}
