/*
 * Keeps a map from event name to a queue of listeners and calls every listener registered for an
 * event, in registration order, when that event is emitted. add can mark an event sticky, which
 * only records its name for hasStickyEvent; subclasses use that flag to choose how to dispatch.
 */
package com.netease.common.socketcore.socket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

public class Emitter {
    /**
     * Concurrent map of concurrent queues, so registration and dispatch may overlap; a listener
     * added twice is called twice.
     */
    private ConcurrentMap<String, ConcurrentLinkedQueue<Listener>> listeners;
    private List<String> stickyEvents = new ArrayList<>();

    public interface Listener {
        void call(Object... args);
    }

    public Emitter() {
        listeners = new ConcurrentHashMap<>();
    }

    public Emitter emit(String event, Object... args) {
        try {
            ConcurrentLinkedQueue<Listener> queue = listeners.get(event);
            if (queue != null) {
                // An exception from one listener is caught outside the loop, so listeners after it
                // are skipped for this emit.
                for (Listener listener : queue) {
                    listener.call(args);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public Emitter clear() {
        // Removes listeners only; sticky event names stay recorded.
        listeners.clear();
        return this;
    }

    public Emitter on(String event, Listener fn) {
        ConcurrentLinkedQueue<Listener> list = listeners.get(event);
        if (list == null) {
            list = new ConcurrentLinkedQueue<>();
            // putIfAbsent settles a race between two first registrations: the losing thread adopts
            // the queue that won, so neither listener is lost.
            ConcurrentLinkedQueue<Listener> currentList = listeners.putIfAbsent(event, list);
            if (currentList != null) {
                list = currentList;
            }
        }
        list.add(fn);
        return this;
    }

    public Emitter add(String event, Listener fn, boolean sticky) {
        ConcurrentLinkedQueue<Listener> list = listeners.get(event);
        if (list == null) {
            list = new ConcurrentLinkedQueue<>();
            ConcurrentLinkedQueue<Listener> currentList = listeners.putIfAbsent(event, list);
            if (currentList != null) {
                list = currentList;
            }
        }
        list.add(fn);
        if (sticky && !stickyEvents.contains(event)) {
            stickyEvents.add(event);
        }
        return this;
    }

    public boolean hasStickyEvent(String event) {
        return stickyEvents.contains(event);
    }
}
