/*
 * Runs submitted tasks one at a time on a single thread, in submission order.
 */
package com.galmera.android.utils.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestSingleExecutor {
    private static ExecutorService threadPool = Executors.newSingleThreadExecutor();

    public static void doAsync(Runnable task) {
        threadPool.execute(task);
    }
}
