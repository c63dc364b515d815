package com.jalmeren.funny.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Small shared pool for background work (DB writes, records, downloads). Its threads are daemon
 * threads, so they never keep the process alive.
 */
public class ThreadPool {

    private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        private int count = 0;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadPool-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    /**
     * Takes the task out of the queue. A task that calls this on itself at its end is already
     * running, so this then does nothing.
     */
    public static void remove(Runnable runnable) {
        pool.remove(runnable);
    }
}
