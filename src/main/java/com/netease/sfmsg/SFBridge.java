/*
 * Provides an in-process publish/subscribe bridge in which message classes map each subscriber
 * type to the message ids it handles, the thread each one runs on and a dispatch routine. Each
 * bridge fills that map once, in its constructor, by handing a join point to a generated aspect
 * found by reflection, and the static join-point data must exist before that. register keeps only
 * objects whose class or a superclass is mapped. send dispatches to each kept subscriber on the
 * main thread, a shared background thread or the caller's thread, and then may pass the message to
 * a cross-process sender.
 */
package com.netease.sfmsg;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.netease.sfmsg.model.SFMessageClass;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SFBridge {
    private static final String ASPECT_CLASS = "com.netease.gen.sfmsg.SFMessageInitAspect$$1";
    private static JoinPoint.StaticPart initSFMessageMapPart = null;

    static {
        // Must run before any constructor, because initSFMessageMap builds its join point from
        // initSFMessageMapPart.
        initStaticParts();
    }

    private Map<Class, SFMessageClass> messageClassMap = new HashMap<>();
    /**
     * Copy-on-write, so dispatch iterates a snapshot: registering or unregistering during a
     * dispatch, even from a handler, doesn't change the loop in progress; duplicates are allowed.
     */
    private List<Object> subscribers = new CopyOnWriteArrayList<>();
    private static final String TAG = SFBridge.class.getName();
    /**
     * Read only by send for non-local messages; while it is null, messages stay in this process.
     */
    SFBridgeManager.IMessageSender messageSender; // 负责进程间消息调度

    /**
     * Shared by every bridge, so all background-thread handlers run one after another on this
     * single thread, in posting order.
     */
    private static Executor backgroundExecutor = new BridgeThread("background_thread");
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    SFBridge() {
        initSFMessageMap(messageClassMap);
    }

    // 为 initSFMessageMap 的切面织入准备连接点信息
    private static void initStaticParts() {
        Factory factory = new Factory("SFBridge.java", SFBridge.class);
        initSFMessageMapPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initSFMessageMap", "com.netease.sfmsg.SFBridge", "java.util.Map", "map", "", "void"),
                38);
    }

    // 将消息类映射的初始化交给切面处理
    // The generated aspect names every subscriber class, so it is looked up by name: the bridge
    // then builds without them, and has no handlers only while the aspect is not there.
    private void initSFMessageMap(Map<Class, SFMessageClass> messageMap) {
        // The join point carries this bridge as both this and target and the map as its only
        // argument, matching the signature built in initStaticParts.
        JoinPoint joinPoint = Factory.makeJP(initSFMessageMapPart, this, this, messageMap);
        Object[] state = {this, messageMap, joinPoint};
        ProceedingJoinPoint closure = new SFBridge$AjcClosure1(state).linkClosureAndJoinPoint(69648);
        try {
            Class<?> aspectClass = Class.forName(ASPECT_CLASS);
            Object aspect = aspectClass.getMethod("getInstance").invoke(null);
            aspectClass.getMethod("registerMessageClasses", ProceedingJoinPoint.class).invoke(aspect, closure);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "no message classes registered: " + e);
        }
    }

    // 切面调用的原始方法体
    static final void initMessageMapAdvice(SFBridge bridge, Map map, JoinPoint joinPoint) {
    }

    private void dispatchToClass(final SFMessageClass messageClass, final int messageId, final Object subscriber, final Object... others) {
        try {
            // Catching Exception keeps one failing handler from stopping the loop in
            // dispatchMessage or from ending a posted runnable with an uncaught exception on the
            // main or background thread.
            messageClass.dispatch(messageId, subscriber, others);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * The message class of the nearest mapped type, so subclasses of a mapped (often abstract)
     * base fragment get its handlers.
     */
    private SFMessageClass findMessageClass(Class cls) {
        // Walks up the superclass chain and stops at the first mapped class: for a subscriber of
        // class B extending mapped A, B misses and A is returned, and Object's null superclass
        // ends the loop.
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            SFMessageClass messageClass = messageClassMap.get(c);
            if (messageClass != null) {
                return messageClass;
            }
        }
        return null;
    }

    /**
     * 分发消息给不同的订阅者，支持不同的线程执行
     */
    private void dispatchMessage(final Integer messageId, final Object... others) {
        for (final Object subscriber : subscribers) {
            SFMessageClass messageClass = findMessageClass(subscriber.getClass());
            if (messageClass == null) {
                continue;
            }

            // Ids missing from this class's SparseArray give null, so subscribers that don't
            // handle this message are skipped.
            ThreadId threadId = messageClass.getThreadIds().get(messageId);
            if (threadId == null) {
                continue;
            }

            switch (threadId) {
                case BackThread:
                    // A posted handler runs after send returns, and every posted runnable shares
                    // the same others array.
                    backgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            dispatchToClass(messageClass, messageId, subscriber, others);
                        }
                    });
                    break;
                case MainThread:
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchToClass(messageClass, messageId, subscriber, others);
                        }
                    });
                    break;
                // None runs the handler synchronously on the sending thread before the loop moves
                // on.
                default:
                    dispatchToClass(messageClass, messageId, subscriber, others);
            }
        }
    }

    /**
     * 注册消息订阅者，这样该订阅者就能接收消息
     */
    public void register(Object subscriber) {
        // A null subscriber, or one with no mapped class in its hierarchy, is ignored; registering
        // the same object twice adds it twice, so it then gets each message twice.
        if (subscriber != null && findMessageClass(subscriber.getClass()) != null) {
            subscribers.add(subscriber);
        }
    }

    /**
     * 发送消息给所有订阅者
     *
     * @param messageId 消息ID
     * @param isLocal   是否只在本地处理
     * @param others    除messageID之外的数据
     */
    void send(Integer messageId, boolean isLocal, Object... others) {
        // Local subscribers are dispatched first, and only after that does a non-local message go
        // to the cross-process sender.
        dispatchMessage(messageId, others);

        if (!isLocal && messageSender != null) {
            messageSender.sendMessage(messageId, others);
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) return;

        // Removes a single occurrence, so an object registered twice needs two calls.
        subscribers.remove(subscriber);
    }

    /**
     * A HandlerThread that also serves as an Executor by posting commands to a Handler on its own
     * looper.
     */
    static class BridgeThread extends HandlerThread implements Executor {
        private Handler handler;

        /**
         * @param name 线程名
         */
        BridgeThread(String name) {
            super(name);
            initLooper();
        }

        private void initLooper(){
            // start must come before getLooper, because HandlerThread.getLooper waits until the
            // started thread has prepared its looper and returns null if the thread isn't alive.
            start();

            Looper looper = getLooper();
            if( looper != null ){
                handler = new Handler(looper);
                looper.getThread();
                Thread thread = looper.getThread();
                Log.i(TAG, "method->init in class BridgeThread,thread id: " + thread.getId() + " name: " + thread.getName());
            }else{
                Log.e(TAG, "method->init in class BridgeThread,looper is null");
            }
        }

        @Override
        public void execute(Runnable command) {
            // Commands queue on this thread's looper and run in posting order.
            handler.post(command);
        }
    }
}
