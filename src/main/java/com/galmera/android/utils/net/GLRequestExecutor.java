/*
 * Runs tasks on a fixed pool of 15 threads; further tasks wait in the executor's queue until a
 * thread is free.
 */
package com.galmera.android.utils.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 仅用于发起GLRequest的异步调用的线程池
 */
public class GLRequestExecutor {
    private static final int THREAD_NUMBER = 15;
    private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);

    public static void doAsync(Runnable task) {
        threadPool.execute(task);
    }
}
