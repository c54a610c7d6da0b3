/*
 * Holds a process-wide registry from service and command ids to the Type their payloads decode
 * into; SocketClientService looks up the type for each incoming frame and drops frames whose pair
 * has no entry.
 */
package com.netease.huatian.net.socket;

import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.common.log.L;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

public class SocketEventMap {
    private static volatile SocketEventMap instance;
    private ConcurrentHashMap<String, Type> typeMap = new ConcurrentHashMap<>();

    private SocketEventMap() {
    }

    public static SocketEventMap getInstance() {
        if (instance == null) {
            synchronized (SocketEventMap.class) {
                if (instance == null) {
                    instance = new SocketEventMap();
                }
            }
        }
        return instance;
    }

    /**
     * Pairs become string keys, e.g. sid 4096 and cid 4097 give "4096_4097"; registering a pair
     * again replaces its type.
     */
    private String buildKey(int sid, int cid) {
        return String.valueOf(sid) + "_" + String.valueOf(cid);
    }

    public <T> void register(int sid, int cid, Type type) {
        String key = buildKey(sid, cid);
        typeMap.put(key, type);
    }

    public <T extends SocketBase> Type getType(int sid, int cid) {
        String key = buildKey(sid, cid);
        if (typeMap.get(key) == null) {
            L.debug("SocketEventMap", "map has no data save ");
            return null;
        }
        return typeMap.get(key);
    }

}
