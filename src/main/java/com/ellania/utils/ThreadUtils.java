/*
 * Runs tasks off the calling thread, either on a shared pool of eight threads created on first use
 * or on a new thread per task, and reports whether the caller is on the main thread.
 */
package com.ellania.utils;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    static ExecutorService executor = null;

    public static synchronized void execute(Runnable command) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(8);
        }
        executor.execute(command);
    }

    public static void startThread(Runnable target) {
        new Thread(target).start();
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
