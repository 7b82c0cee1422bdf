/*
 * Adds executeBlocking, which makes the submitting thread wait for room instead of handing a full
 * pool a task to reject. A semaphore counts tasks submitted this way. A permit is taken before
 * each submission and returned when the wrapped task finishes, throws, or fails to be submitted.
 * Tasks given to plain execute bypass the semaphore, and the rejection handler only logs.
 */
package com.obrilio.baby.common.thread;

import com.obrilio.baby.common.utils.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: BoundedThreadPoolExecutor
 * @Description: 队列阻塞的线程池
 */
public class BoundedThreadPoolExecutor extends ThreadPoolExecutor {

    private final Semaphore semaphore;

    /**
     * @param corePoolSize    核心池数
     * @param maximumPoolSize 最大池数
     * @param keepAliveTime   空闲线程存活时间
     * @param unit            时间单位
     * @param queueSize       队列大小
     */
    public BoundedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                     TimeUnit unit, int queueSize) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                new ArrayBlockingQueue<Runnable>(queueSize), new ExecutorThreadFactory(
                "public-thread-pool"), new RejectedExecutionHandler() {
            // Logs instead of throwing, so a task rejected by execute is dropped without an
            // exception reaching the caller.
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                Logger.e(
                        "ThreadManager",
                        "ThreadPoolExecutor rejectedExecution taskCount=" + e.getTaskCount()
                                + ",poolSize=" + e.toString());
            }
        }

        );
        // Permits equal max + queue - core. For 5 core, 100 max and a queue of 10, that is 105
        // blocking submissions in flight before callers wait.
        semaphore = new Semaphore(maximumPoolSize + queueSize - corePoolSize);
    }

    public void executeBlocking(final Runnable command) {
        boolean acquired = false;
        try {
            // Blocks until a permit is free. An interrupt while waiting throws
            // InterruptedException, which is wrapped below; no permit was taken, so none is
            // returned.
            semaphore.acquire();
            acquired = true;

            // After shutdown the command is silently not run, and its permit goes back.
            if (isShutdown()) {
                semaphore.release();
                return;
            }

            // The wrapper returns the permit in finally, so a task that throws still frees its
            // slot.
            execute(new Runnable() {

                public void run() {
                    try {
                        command.run();
                    } finally {
                        semaphore.release();
                    }
                }
            });
        } catch (Exception e) {
            // This is true only when execute itself failed after the permit was taken. The wrapper
            // never ran, so its own release never happened.
            if (acquired) {
                semaphore.release();
            }

            // A RejectedExecutionException passes through unchanged; any other exception,
            // including InterruptedException, is wrapped in a RuntimeException.
            if (e instanceof RejectedExecutionException) {
                throw (RejectedExecutionException) e;
            } else {
                throw new RuntimeException(e);
            }
        }
    }
}
