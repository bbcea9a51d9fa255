/*
 * Progress listener given total and current amounts plus a force-UI flag, which returns a boolean.
 */
package com.ralbelio.gameplus.upgradeutil.http.callback;

public interface RequestCallBackHandler {
	public boolean updateProgress(long total, long current, boolean forceUpdateUI);
}
