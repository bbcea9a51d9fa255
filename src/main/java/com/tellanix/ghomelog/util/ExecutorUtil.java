/*
 * Every task queues behind the previous one on a single shared worker. The thread is a daemon, so
 * queued work does not keep the process alive.
 */
package com.tellanix.ghomelog.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the log library's background work on one daemon thread, so records go out in the order they
 * were made.
 */
public class ExecutorUtil {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "glog-worker");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
