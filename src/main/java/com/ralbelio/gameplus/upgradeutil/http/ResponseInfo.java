/*
 * An immutable pair of status code and result handed to onSuccess; result is a String for send and
 * a File for download.
 */
package com.ralbelio.gameplus.upgradeutil.http;

/**
 * A finished request: its status code and its result (the body text, or the downloaded file).
 */
public class ResponseInfo<T> {
	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
