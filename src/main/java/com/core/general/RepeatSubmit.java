/*
 * Guards against overlapping submissions. isRepeat admits a run and stamps its start, and submit
 * stamps its end, so a second isRepeat call between the two returns true.
 */
package com.core.general;

import java.io.Serializable;

public class RepeatSubmit implements Serializable {
	private static final long serialVersionUID = 5604909810724195209L;
	private volatile long submitTime;
	private volatile long runTime;

	/**
	 * @return true - 表示运行上一次提交<br>
	 *         false - 表示本次提交已经完成
	 */
	public synchronized boolean isRepeat() {
		if (runTime > submitTime) {
			return true;
		}
		// 本次提交有效
		runTime = System.currentTimeMillis();
		return false;
	}

	/**
	 * 提交完成
	 */
	public void submit() {
		submitTime = System.currentTimeMillis();
	}

	/**
	 * 提交完成
	 */
	public void submit(long time) {
		submitTime = time;
	}

}
