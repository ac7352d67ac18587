package com.core.bevtree;

/**
 * Returned by doRun; FINISH ends the node's run and START makes the next tick call doStart again,
 * as it does after a FINISH.
 */
public enum BevRunningStatus {
	START, RUNNING, FINISH
}
