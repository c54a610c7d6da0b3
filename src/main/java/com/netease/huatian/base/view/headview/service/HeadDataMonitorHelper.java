/*
 * Keeps a process-wide cache of HeadViewBean objects keyed by head-view tag, plus a registry of
 * HeadDataObserver callbacks grouped first by group key and then by observer key. A save stores a
 * bean only when it differs from the cached one under HeadViewBean.equals. It then notifies either
 * a whole group or one observer in it. Every notification reaches observers on the main thread;
 * calls from other threads are re-posted through ThreadHelp.runOnUiThread. An empty group key is
 * treated as "DEFAULT_GROUP" throughout, and an observer is reachable only if it was registered
 * with a non-empty key.
 */
package com.netease.huatian.base.view.headview.service;

import android.os.Looper;
import android.text.TextUtils;

import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.phone.bean.GiftAvatarBoxCount;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HeadDataMonitorHelper {
    /**
     * Tag-to-bean cache. saveHeadViewBean writes it and notifies observers; putHeadViewBean writes
     * it without notifying.
     */
    private ConcurrentHashMap<String, HeadViewBean> headBeans = new ConcurrentHashMap<>();
    /**
     * 观察者组
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, HeadDataObserver>> observerGroups = new ConcurrentHashMap<>();
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile HeadDataMonitorHelper instance;

    public static HeadDataMonitorHelper getInstance() {
        if (instance == null) {
            synchronized (HeadDataMonitorHelper.class) {
                if (instance == null) {
                    instance = new HeadDataMonitorHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Sends each group an empty tag and a null bean instead of real data, so observers must accept
     * null.
     */
    private void notifyGroups() {
        for (Map.Entry<String, ConcurrentHashMap<String, HeadDataObserver>> e : observerGroups.entrySet()) {
            String groupKey = e.getKey();
            notifyGroup(groupKey, "", null);
        }
    }

    private void notifyObservers(String headViewTag, HeadViewBean headViewBean, ConcurrentHashMap<String,
            HeadDataObserver> observers) {
        for (Map.Entry<String, HeadDataObserver> e : observers.entrySet()) {
            e.getValue().onChanged(headViewBean, headViewTag);
        }
    }

    /**
     * Runs on the calling thread. Because keys in a map are unique, at most one observer is
     * called; an unknown group or key does nothing.
     */
    private void notifyGroupObserver(String groupKey, String observerKey, String headViewTag, HeadViewBean headViewBean) {
        ConcurrentHashMap<String, HeadDataObserver> observers = observerGroups.get(groupKey);
        if (observers == null) return;
        for (Map.Entry<String, HeadDataObserver> e : observers.entrySet()) {
            if (e.getKey().equals(observerKey)) {
                e.getValue().onChanged(headViewBean, headViewTag);
                break;
            }
        }
    }

    /**
     * The bean is stored before notifying, so an observer that reads getHeadViewBean from its
     * callback sees the new value. An empty observerKey sends to the whole group instead of one
     * observer.
     */
    private void storeAndNotify(String groupKey, String observerKey, String headViewTag, HeadViewBean headViewBean) {
        headBeans.put(headViewTag, headViewBean);
        groupKey = TextUtils.isEmpty(groupKey) ? "DEFAULT_GROUP" : groupKey;
        if (TextUtils.isEmpty(observerKey)) {
            notifyGroup(groupKey, headViewTag, headViewBean);
        } else {
            notifyObserverInGroup(groupKey, observerKey, headViewTag, headViewBean);
        }
    }

    /**
     * A new bean is built and compared with the cached one. If equal, the call only logs and
     * neither stores nor notifies.
     */
    private void saveHeadViewBean(String groupKey, String observerKey, String headViewTag, String headUrl, JSONUser.AvatarBox avatarBox, int sex) {
        HeadViewBean oldHeadViewBean = headBeans.get(headViewTag);
        if (oldHeadViewBean == null) {
            storeAndNotify(groupKey, observerKey, headViewTag, new HeadViewBean(headUrl, avatarBox, sex));
        } else {
            HeadViewBean newHeadViewBean = new HeadViewBean(headUrl, avatarBox, sex);
            if (newHeadViewBean.equals(oldHeadViewBean)) {
                L.log("HeadDataMonitorHelper","method->saveHeadViewBean the same data");
            } else {
                storeAndNotify(groupKey, observerKey, headViewTag, newHeadViewBean);
            }
        }
    }

    /**
     * The reported count is the current cache size. The caller decides when to report.
     */
    private void reportBoxCount(boolean needReport) {
        //只有100 200 300....才报埋点
        if (needReport) {
            GiftAvatarBoxCount giftAvatarBoxCount = new GiftAvatarBoxCount();
            giftAvatarBoxCount.count = headBeans.size();
            SendStatistic.recordStatistic("avatarBoxMap_count", "gift", giftAvatarBoxCount);
        }
    }

    /**
     * Empties only the bean cache; registered observers stay in place.
     */
    public void clear() {
        if (headBeans != null) {
            headBeans.clear();
        }
    }

    public HeadViewBean getHeadViewBean(String uniqueId) {
        if (uniqueId == null) {
            return null;
        }
        return headBeans.get(uniqueId);
    }

    /**
     * True for a null or empty id, or for a tag that was never stored or was cleared.
     */
    public boolean isHeadDataMissing(String uniqueId) {
        return StringUtils.isEmpty(uniqueId) || !headBeans.containsKey(uniqueId);
    }

    /**
     * Does nothing when both keys are empty. With only the observer key empty, the whole group is
     * notified. Otherwise one observer is called, immediately on the main thread or posted there
     * from any other thread.
     */
    public void notifyObserverInGroup(final String groupKey, final String observerKey, final String headViewTag, final HeadViewBean headViewBean) {
        if (TextUtils.isEmpty(groupKey) && TextUtils.isEmpty(observerKey))
            return;

        final String gKey = TextUtils.isEmpty(groupKey) ? "DEFAULT_GROUP" : groupKey;
        if (TextUtils.isEmpty(observerKey)) {
            notifyGroup(gKey, headViewTag, headViewBean);
            return;
        }

        // Thread identity decides whether the callback can run now or must be posted to the UI
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            notifyGroupObserver(gKey, observerKey, headViewTag, headViewBean);
        } else {
            ThreadHelp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyGroupObserver(gKey, observerKey, headViewTag, headViewBean);
                }
            });
        }
    }

    public void notifyAllGroups() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            notifyGroups();
        } else {
            ThreadHelp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyGroups();
                }
            });
        }
    }

    /**
     * The group's map is fetched before posting, so a post still reaches that map's observers even
     * if the group is later removed by unregisterObserver.
     */
    public void notifyGroup(String groupKey, final String headViewTag, final HeadViewBean headViewBean) {
        final String gKey = TextUtils.isEmpty(groupKey) ? "DEFAULT_GROUP" : groupKey;
        final ConcurrentHashMap<String, HeadDataObserver> observers = observerGroups.get(gKey);
        if (observers == null) return;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            notifyObservers(headViewTag, headViewBean, observers);
        } else {
            ThreadHelp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyObservers(headViewTag, headViewBean, observers);
                }
            });
        }
    }

    /**
     * An empty key is ignored and the observer is not registered. Registering an existing key in
     * the same group replaces the previous observer.
     */
    public void registerObserver(HeadDataObserver observer, String groupKey, String key) {
        groupKey = TextUtils.isEmpty(groupKey) ? "DEFAULT_GROUP" : groupKey;
        String observerKey = key;
        if (TextUtils.isEmpty(observerKey)) return;

        if (observerGroups.get(groupKey) != null) {
            observerGroups.get(groupKey).put(observerKey, observer);
        } else {
            ConcurrentHashMap<String, HeadDataObserver> observers = new ConcurrentHashMap<>();
            observers.put(observerKey, observer);
            observerGroups.put(groupKey, observers);
        }
    }

    public void addDefaultObserver(String observerKey, HeadDataObserver observer) {
        registerObserver(observer, "DEFAULT_GROUP", observerKey);
    }

    public void saveDefaultHeadViewBean(String headViewTag, String headUrl, JSONUser.AvatarBox avatarBox, int sex) {
        saveHeadViewBean("DEFAULT_GROUP", "", headViewTag, headUrl, avatarBox, sex);
    }

    /**
     * Stores without notifying anyone. A bean equal to the cached one is skipped, but the size
     * check below runs either way.
     */
    public void putHeadViewBean(String headViewTag, HeadViewBean newHeadViewBean) {
        if (TextUtils.isEmpty(headViewTag)){
            return;
        }
        HeadViewBean oldHeadViewBean = headBeans.get(headViewTag);
        L.log("HeadDataMonitorHelper","method->saveHeadViewBean, newData: " + newHeadViewBean + " oldData: " + oldHeadViewBean);
        if (oldHeadViewBean != null && newHeadViewBean != null && oldHeadViewBean.equals(newHeadViewBean)) {
            L.log("HeadDataMonitorHelper","method->saveHeadViewBean the same data");
        } else {
            headBeans.put(headViewTag, newHeadViewBean);
        }

        // The size > 0 guard stops an empty cache from reporting, since 0 % 100 is 0. At 200
        // entries a report is sent; at 201 none is.
        if (headBeans.size() > 0) {
            reportBoxCount(headBeans.size() % 100 == 0);
        }
    }

    /**
     * A non-empty groupKey drops that whole group and ignores key. An empty groupKey acts on
     * "DEFAULT_GROUP", clearing it for an empty key and otherwise removing just that key.
     */
    public void unregisterObserver(String groupKey, String key) {
        if (!TextUtils.isEmpty(groupKey)) {
            observerGroups.remove(groupKey);
        } else if (!TextUtils.isEmpty("DEFAULT_GROUP")) {
            ConcurrentHashMap<String, HeadDataObserver> observers = observerGroups.get("DEFAULT_GROUP");
            if (observers == null) return;
            if (TextUtils.isEmpty(key)) {
                observers.clear();
            } else {
                observers.remove(key);
            }
        }
    }

    /**
     * Read-only view of head data: a URL and a sex code.
     */
    public interface IHeadData {
        String getHeadUrl();

        int getSex();
    }
}
