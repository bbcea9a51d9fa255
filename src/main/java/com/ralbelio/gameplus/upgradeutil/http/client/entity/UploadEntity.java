/*
 * Lets an upload body take a RequestCallBackHandler for reporting its progress.
 */
package com.ralbelio.gameplus.upgradeutil.http.client.entity;

import com.ralbelio.gameplus.upgradeutil.http.callback.RequestCallBackHandler;

public interface UploadEntity {
	public void setCallBackHandler(RequestCallBackHandler handler);
}
