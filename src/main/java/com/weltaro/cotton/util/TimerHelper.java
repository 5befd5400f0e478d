/*
 * Runs a callback once after a delay, on the thread that called Query. A background thread sleeps
 * t milliseconds, then sends an empty message to a Handler built on the calling thread, and that
 * Handler's handleMessage invokes QueryDo.
 */
package com.weltaro.cotton.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * JAVA定时器
 */
public class TimerHelper {

    // 上下文对象
    private Context context = null;
    // 延迟时间
    private int sleep = 0;
        
	
    /**
     * [构造函数1]
     * @param context
     */
    public TimerHelper(Context context) {
    	this(context, 200);
    }
    
    /**
     * [构造函数2]
     * @param context
     * @param sleep
     */
    public TimerHelper(Context context, int sleep) {
    	this.context = context;
        this.sleep = sleep;
    }
    
    /**
     * 回调对象接口
     *
     */
    public interface AsynCallBackObj {
        void QueryDo();
    }

    /**
     * 延迟 t 毫秒后在创建 Handler 的线程中执行回调
     * @param t
     * @param asynCallBack
     */
    public void Query(final int t, final AsynCallBackObj asynCallBack) {
    	// The no-argument Handler binds to the calling thread's Looper, so Query must be called
    	// from a thread with a Looper, such as the main thread, or the constructor throws.
    	final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                asynCallBack.QueryDo();
            }
        };
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                try {
                    // An interrupt ends the sleep early, and the callback still fires.
                    Thread.sleep(t);
                } catch (Exception ex) {
                }
                handler.sendMessage(msg);
            }
        }.start();
	}  
}
