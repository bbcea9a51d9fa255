/*
 * Builds an OkHttp request, wraps it with its target file and callback in an HttpHandler, and
 * starts it at once. download sends a GET whose body goes to a file, and send sends a form whose
 * body comes back as text. configTimeout changes the client only for later calls on this instance.
 */
package com.ralbelio.gameplus.upgradeutil;

import com.ralbelio.gameplus.upgradeutil.http.HttpHandler;
import com.ralbelio.gameplus.upgradeutil.http.RequestParams;
import com.ralbelio.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.ralbelio.gameplus.upgradeutil.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Starts requests and file downloads in the background; each one reports through its
 * RequestCallBack on the main thread and can be stopped through the HttpHandler it returns.
 */
public class HttpUtils {
	/**
	 * Shared by every HttpUtils. configTimeout never modifies it and only derives a new client
	 * from it, so other instances keep its default timeouts.
	 */
	private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
	private OkHttpClient client = BASE_CLIENT;

	public HttpUtils configTimeout(int timeoutMs) {
		// One value covers connect, read and write, so 15000 gives each phase 15 seconds.
		// Returning this lets the call be chained before download or send.
		client = client.newBuilder()
				.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.build();
		return this;
	}

	/** Downloads url into target; with autoResume a partly downloaded target is continued. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		return start(new Request.Builder().url(url).get(), new File(target), autoResume, callBack);
	}

	/** Sends the params as a url-encoded form; the result is the body text. */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		// params must not be null. A null target and false autoResume make the handler return the
		// body text, so T must be String.
		return start(new Request.Builder().url(url).method(method.name(), params.toFormBody()), null, false, callBack);
	}

	private <T> HttpHandler<T> start(Request.Builder request, File target, boolean autoResume, RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(client, request, target, autoResume, callBack);
		handler.start();
		return handler;
	}
}
