/*
 * Base for request listeners. onStart, onLoading and onStopped do nothing unless overridden, while
 * onSuccess and onFailure must be implemented.
 */
package com.ralbelio.gameplus.upgradeutil.http.callback;

import com.ralbelio.gameplus.upgradeutil.exception.HttpException;
import com.ralbelio.gameplus.upgradeutil.http.ResponseInfo;

/**
 * What a request reports, always on the main thread: onStart first, onLoading while a download
 * runs, then exactly one of onSuccess, onFailure or onStopped (after HttpHandler.cancel).
 */
public abstract class RequestCallBack<T> {
	public void onStart() {
	}

	/**
	 * total is -1 when the size is unknown; HttpHandler passes false for isUploading.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public void onStopped() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
