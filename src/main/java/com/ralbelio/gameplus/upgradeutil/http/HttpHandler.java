/*
 * Runs one request on a shared pool thread and turns its outcome into exactly one terminal
 * callback. start queues onStart on the main looper before handing the job to the pool, so onStart
 * is delivered first. run builds the call, executes it and routes the answer to succeed, fail or
 * download. cancel and the worker race on the finished flag; whichever sets it first decides the
 * terminal callback.
 */
package com.ralbelio.gameplus.upgradeutil.http;

import android.os.Handler;
import android.os.Looper;

import com.ralbelio.gameplus.upgradeutil.exception.HttpException;
import com.ralbelio.gameplus.upgradeutil.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request running on a background thread. A download (target file set) asks for the rest of
 * a partly downloaded file with a Range header and appends what a 206 answer brings; any other
 * request returns its body text. Callbacks are posted to the main looper.
 */
public class HttpHandler<T> implements Runnable {
	/**
	 * Threads are made as needed and are daemons, so pool threads never keep the process alive.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});
	private static final long PROGRESS_INTERVAL_NS = 100_000_000L;

	private final OkHttpClient client;
	private final Request.Builder request;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AtomicBoolean finished = new AtomicBoolean();
	/**
	 * The worker reads it before executing and between buffers, and cancel writes it from any
	 * thread, hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile Call call;

	public HttpHandler(OkHttpClient client, Request.Builder request, File target, boolean autoResume,
			RequestCallBack<T> callBack) {
		this.client = client;
		this.request = request;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public void start() {
		mainHandler.post(callBack::onStart);
		POOL.execute(this);
	}

	/** Stops the request; onStopped follows unless it had already ended. */
	public void cancel() {
		cancelled = true;
		// Read once into a local, because the worker may assign call at any moment.
		Call running = call;
		if (running != null) {
			running.cancel();
		}
		// If cancel comes after the call was set, the cancelled execute throws an IOException, but
		// fail finds finished already set and posts nothing.
		if (finished.compareAndSet(false, true)) {
			mainHandler.post(callBack::onStopped);
		}
	}

	@Override
	public void run() {
		// The resume point is the length of an existing target when autoResume is on. For example,
		// 1000 bytes already on disk gives the header bytes=1000-.
		long have = target != null && autoResume && target.isFile() ? target.length() : 0;
		if (have > 0) {
			request.header("Range", "bytes=" + have + "-");
		}
		call = client.newCall(request.build());
		// Checked after call is assigned: a cancel before this line is caught here, and one after
		// it finds call and cancels it.
		if (cancelled) {
			return;
		}
		try (Response response = call.execute()) {
			if (target == null) {
				// Text requests succeed with any status code; only an IOException makes them fail.
				succeed(response.code(), response.body().string());
			} else if (!response.isSuccessful()) {
				fail(new HttpException(response.code(), response.message()), response.message());
			} else {
				// Only a 206 continues from have. A 200 carries the whole file, so writing starts
				// at 0 and the old content is replaced.
				download(response, response.code() == 206 ? have : 0);
			}
		} catch (IOException e) {
			fail(new HttpException(e), e.getMessage());
		}
	}

	private void download(Response response, long have) throws IOException {
		ResponseBody body = response.body();
		long length = body.contentLength();
		// have 1000 and a 4000-byte body give total 5000, and an unknown length gives -1.
		final long total = length < 0 ? -1 : have + length;
		target.getParentFile().mkdirs();
		long lastReport = 0;
		// Opened in append mode only when resuming, so a fresh download truncates the file.
		try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target, have > 0)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				// A cancel stops mid-file. The streams still close, and the partial file stays for
				// a later resume.
				if (cancelled) {
					return;
				}
				out.write(buffer, 0, n);
				have += n;
				long now = System.nanoTime();
				// At most one progress post per 100 ms, plus one for the final chunk when the size
				// is known, so the main thread is not flooded.
				if (now - lastReport >= PROGRESS_INTERVAL_NS || have == total) {
					lastReport = now;
					// A final copy for the lambda, since have keeps changing.
					final long current = have;
					mainHandler.post(() -> callBack.onLoading(total, current, false));
				}
			}
		}
		succeed(response.code(), target);
	}

	@SuppressWarnings("unchecked")
	private void succeed(int statusCode, Object result) {
		if (finished.compareAndSet(false, true)) {
			// The cast is unchecked: result is a String or a File, so T must match the kind of
			// request.
			final ResponseInfo<T> info = new ResponseInfo<T>(statusCode, (T) result);
			mainHandler.post(() -> callBack.onSuccess(info));
		}
	}

	private void fail(final HttpException error, final String msg) {
		if (finished.compareAndSet(false, true)) {
			mainHandler.post(() -> callBack.onFailure(error, msg));
		}
	}
}
