/*
 * Exposes one process-wide bridge, created when the class loads, through static register, send and
 * unregister calls; send always marks messages non-local, so they also go to the cross-process
 * sender when one is set.
 */
package com.netease.sfmsg;

/**
 * 单例，进程内共享同一个消息桥
 */
public class SFBridgeManager {

    private static final SFBridge bridge = new SFBridge();

    /**
     * 注册订阅者
     */
    public static void register(Object subscriber) {
        bridge.register(subscriber);
    }

    /**
     * 发送消息给所有进程
     */
    public static void send(Integer message, Object... others) {
        bridge.send(message, false, others);
    }

    public static void unregister(Object subscriber) {
        bridge.unregister(subscriber);
    }

    /**
     * 跨进程消息发送接口
     */
    public interface IMessageSender {
        void sendMessage(int messageId, Object... others);
    }
}
