/*
 * Lazily creates one shared manager that owns a bounded pool and feeds RunnableTask objects to it
 * through executeBlocking. Both executor and remover replace the pool with a new one if it has
 * been shut down, so shutdown only ends the current pool. remover also takes the task out of the
 * queue and cancels it.
 */
package com.obrilio.baby.common.thread;

import java.util.concurrent.TimeUnit;

public class ThreadExecutorManager {

    private static volatile ThreadExecutorManager mInstance = null;

    private volatile BoundedThreadPoolExecutor mExecutor = null;

    private ThreadExecutorManager() {

        initThreadPool();
    }

    private void initThreadPool() {
        // core thread =5  max =100 wait time = 10-s
        mExecutor = new BoundedThreadPoolExecutor(5, 100, 10, TimeUnit.SECONDS, 10);
        // Lets core threads exit after 10 idle seconds as well, so an idle pool holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }


    public static ThreadExecutorManager getInstace() {
        if(mInstance == null) {
            synchronized (ThreadExecutorManager.class) {
                if(mInstance == null) {
                    mInstance = new ThreadExecutorManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 执行Runnable任务
     */
    public void executor(RunnableTask task) {
        if(task != null){
            synchronized (this) {
                if(mExecutor.isShutdown()){
                    initThreadPool();
                }
            }
            // May block the caller until one of the 105 permits is free.
            mExecutor.executeBlocking(task);
        }

    }

    /**
     * 移除Runnable任务
     */
    public boolean remover(RunnableTask task){
        if(task != null) {
            synchronized (this) {
                if(mExecutor.isShutdown()) {
                    initThreadPool();
                }
            }
            mExecutor.remove(task);
            // Returns true only if the task had not started running; a task already running keeps
            // going.
            return task.cancel();
        }
        return false;
    }

    /**
     * 终止线程
     */
    public void shutdown(){
        mExecutor.shutdownNow();
    }





}
