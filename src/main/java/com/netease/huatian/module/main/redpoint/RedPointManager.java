package com.netease.huatian.module.main.redpoint;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the unread count of each red point with the server time it was counted at, and publishes
 * each count and each tab's sum as LiveData. A count stamped older than the one held is ignored;
 * a time below 0 means unstamped and always applies.
 */
public class RedPointManager {

    private static final RedPointManager INSTANCE = new RedPointManager();

    private final Map<RedPointActualType, Integer> counts = new EnumMap<>(RedPointActualType.class);
    private final Map<RedPointActualType, Long> times = new EnumMap<>(RedPointActualType.class);
    private final Map<RedPointActualType, MutableLiveData<Integer>> liveData = new EnumMap<>(RedPointActualType.class);
    private final Map<RedPointGroupType, MutableLiveData<Integer>> groupData = new EnumMap<>(RedPointGroupType.class);

    public static RedPointManager getInstance() {
        return INSTANCE;
    }

    private RedPointManager() {
        for (RedPointActualType type : RedPointActualType.values()) {
            liveData.put(type, new MutableLiveData<Integer>());
        }
        for (RedPointGroupType group : RedPointGroupType.values()) {
            groupData.put(group, new MutableLiveData<Integer>());
        }
    }

    public synchronized int getCount(RedPointActualType type) {
        Integer count = counts.get(type);
        return count == null ? 0 : count;
    }

    public synchronized int getCount(RedPointGroupType group) {
        int sum = 0;
        for (RedPointActualType type : RedPointActualType.values()) {
            if (type.getGroup() == group) {
                sum += getCount(type);
            }
        }
        return sum;
    }

    public LiveData<Integer> getLiveData(RedPointActualType type) {
        return liveData.get(type);
    }

    public LiveData<Integer> getGroupData(RedPointGroupType group) {
        return groupData.get(group);
    }

    public void setCount(RedPointActualType type, int count, long time) {
        synchronized (this) {
            Long held = times.get(type);
            if (time >= 0 && held != null && time < held) {
                return;
            }
            counts.put(type, Math.max(count, 0));
            if (time >= 0) {
                times.put(type, time);
            }
        }
        publish(type);
    }

    public void addCount(RedPointActualType type, int count, long time) {
        setCount(type, getCount(type) + count, time);
    }

    public void decrease(RedPointActualType type, int count, long time) {
        setCount(type, getCount(type) - count, time);
    }

    public void clear(RedPointActualType type) {
        synchronized (this) {
            counts.put(type, 0);
        }
        publish(type);
    }

    public void clear(RedPointGroupType group) {
        for (RedPointActualType type : RedPointActualType.values()) {
            if (type.getGroup() == group) {
                clear(type);
            }
        }
    }

    private void publish(RedPointActualType type) {
        post(liveData.get(type), getCount(type));
        if (type.getGroup() != null) {
            post(groupData.get(type.getGroup()), getCount(type.getGroup()));
        }
    }

    private static void post(MutableLiveData<Integer> data, int value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            data.postValue(value);
        }
    }
}
