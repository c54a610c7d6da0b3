/*
 * getInstance builds a single processor, created once under a class lock. It starts a dedicated
 * HandlerThread and a PushChain whose only interceptor is PushVerifyInterceptor. enqueueMessages
 * wraps a message list in a Message and posts it to that thread. handleMessage then runs the
 * static chain over the list, so interceptors run off the caller's thread, one batch at a time, in
 * the order the batches were posted. The chain and thread are static and are set by the private
 * constructor.
 */
package com.netease.huatian.push;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.netease.common.socketcore.socket.interceptor.Interceptor;
import com.netease.huatian.module.conversation.transform.BaseMessage;

import java.util.ArrayList;
import java.util.List;

public class PushProcessor {
    private static PushChain chain;
    private static volatile PushProcessor instance;
    private static PushThread pushThread;
    private Handler handler;

    public static PushProcessor getInstance() {
        if (instance == null) {
            synchronized (PushProcessor.class) {
                if (instance == null) {
                    instance = new PushProcessor();
                }
            }
        }
        return instance;
    }

    private PushProcessor() {
        pushThread = new PushThread("sPushThread");
        pushThread.start();
        // messages are handled on the push thread's looper
        this.handler = new Handler(pushThread.getLooper(), pushThread);
        chain = new PushChain(createInterceptors(), 0);
    }

    private List<Interceptor> createInterceptors() {
        List<Interceptor> result = new ArrayList<>();
        result.add(new PushVerifyInterceptor());
        return result;
    }

    public void enqueueMessages(List<BaseMessage> messages) {
        Message msg = this.handler.obtainMessage();
        msg.obj = messages;
        this.handler.sendMessage(msg);
    }

    public static class PushThread extends HandlerThread implements Handler.Callback {
        public PushThread(String name) {
            super(name);
        }

        public boolean handleMessage(Message msg) {
            PushProcessor.chain.proceed(msg.obj);
            // Returning false lets the Handler also call its own handleMessage; that Handler is
            // not subclassed, so that call does nothing.
            return false;
        }
    }
}
