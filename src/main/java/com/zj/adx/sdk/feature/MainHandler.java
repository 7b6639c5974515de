/*
 * A process-wide Handler bound to the main looper and created once when the class loads.
 * runOnMainThread runs a task at once if the caller is already on the main thread and otherwise
 * posts it there.
 */
package com.zj.adx.sdk.feature;

import android.os.Handler;
import android.os.Looper;

/**
 * @Description 主线程Handler类，负责处理主线程的消息队列
 */
public class MainHandler extends Handler {
    public static MainHandler mainHandler = new MainHandler(Looper.getMainLooper());
    public MainHandler(Looper looper) {
        super(looper);
    }


    /**   判断当前线程是否是主线程，是则直接执行，否则post到主线程。判断条件:主线程的 looper 等于当前线程的 looper
     * @Description 执行主线程事件的方法
     */
    public static void runOnMainThread(Runnable runnable){
       // On the main thread the task has finished before this call returns. From any other thread
       // it runs later, asynchronously, after the messages already queued.
       if(Looper.getMainLooper().equals(Looper.myLooper())){
           runnable.run();
       } else{
           mainHandler.post(runnable);
       }
    }

    /**
     * @Description 单例模式
     */
    public static MainHandler getInstance(){
       return mainHandler;
    }
}
