package com.core.bevtree;

/**
 * Returned by doRun; FINISH ends the node, START makes the next tick call doStart again.
 */
public enum BevRunningStatus {
	START, RUNNING, FINISH
}
