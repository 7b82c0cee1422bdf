/*
 * Thread factory that names threads with a prefix and a counter starting at 1; prefix "io" gives
 * io-1, io-2 and so on.
 */
package com.obrilio.baby.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池的线程工厂, 线程名为 "前缀-序号"
 */
public class ExecutorThreadFactory implements ThreadFactory {

    private final AtomicInteger mCount = new AtomicInteger(1);
    private final String mNamePrefix;

    public ExecutorThreadFactory(String namePrefix) {
        mNamePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement is atomic, so concurrent calls never share a number. The threads are
        // non-daemon and keep the process alive.
        Thread thread = new Thread(r, mNamePrefix + "-" + mCount.getAndIncrement());
        thread.setDaemon(false);
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }
}
