/*
 * Names the methods send accepts; its only one, POST, supplies the request method's name.
 */
package com.ralbelio.gameplus.upgradeutil.http.client;

/**
 * Request kinds that HttpUtils.send takes.
 */
public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
