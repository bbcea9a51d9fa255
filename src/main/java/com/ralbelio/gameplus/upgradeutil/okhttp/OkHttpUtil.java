/*
 * One lazily created instance posts each event's JSON on OkHttp's own background threads and
 * returns at once. The result, a status code or an error, goes only to the log, so nothing is
 * retried and the caller is told nothing.
 */
package com.ralbelio.gameplus.upgradeutil.okhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.log4j.Logger;

/**
 * Sends the update SDK's event records: each one is posted as JSON in the background, and its
 * outcome is only logged.
 */
public class OkHttpUtil {
	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
	private static OkHttpUtil instance;
	private final OkHttpClient client = new OkHttpClient();
	private final Logger logger = Logger.getLogger(OkHttpUtil.class);

	/**
	 * Synchronized so two threads cannot create two instances with two clients.
	 */
	public static synchronized OkHttpUtil getInstance() {
		if (instance == null) {
			instance = new OkHttpUtil();
		}
		return instance;
	}

	public void sendSubmitAsync(String url, final String eventCode, String json) {
		Request request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				logger.error("event " + eventCode + " not sent: " + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				logger.debug("event " + eventCode + " sent: " + response.code());
				// Closing the response frees its connection for reuse.
				response.close();
			}
		});
	}
}
