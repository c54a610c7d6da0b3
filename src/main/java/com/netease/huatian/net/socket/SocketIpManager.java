/*
 * Chooses the socket server address, a host:port string, from a list fetched from the server or
 * cached in preferences. While firstLoad is set, as on the first request, the server is asked: a
 * non-empty reply replaces the list, is saved, and its first entry is used, while a failed or
 * empty reply falls back to the cache. Later requests start from the cache and ask the server only
 * when no cached entry is left. Results arrive through IPCallBack, either directly or from the
 * network callback.
 */
package com.netease.huatian.net.socket;

import com.netease.huatian.bean.socket.SocketIpBean;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketIpManager {
    private static volatile SocketIpManager instance;
    private List<String> ipList = new CopyOnWriteArrayList<>();
    private boolean firstLoad = true;
    private String currentIp;

    /**
     * Returns false only when the entry has fewer than two colon-separated parts; otherwise it
     * records the entry as currentIp and passes host and port to the callback, e.g. "a:80" gives
     * host a and port 80.
     */
    private boolean checkIpValid(String ip, IPCallBack callBack) {
        try {
            String[] ips = ip.split(":");
            if (ips.length < 2) return false;
            currentIp = ip;
            if (callBack != null) {
                L.debug("SocketIpManager", "checkIpVaild host:" + ips[0] + "  port :" + ips[1]);
                callBack.onIpReady(ips[0], Integer.valueOf(ips[1]));
            }
        } catch (Exception e) {
            L.info("SocketIpManager", e + "");
        }
        return true;
    }

    /**
     * Uses the head of the freshly fetched list, which onSuccess has checked is non-empty; an
     * entry without a port reports onIpFailed rather than trying later entries.
     */
    private void useFirstIp(IPCallBack callBack) {
        currentIp = ipList.get(0);
        String[] host = currentIp.split(":");
        if (host.length < 2) {
            callBack.onIpFailed();
        } else {
            callBack.onIpReady(host[0], Integer.valueOf(host[1]));
        }
    }

    /**
     * Reads the JSON list saved by saveIps; a parse error is logged and leaves an empty list, and
     * callers check the result for null as well as emptiness.
     */
    private List<String> loadCachedIps() {
        String ips = PrefHelper.getString2("ip_default", "");
        List<String> listIps = new ArrayList<>();
        try {
            listIps = GsonUtil.fromJsonStringList(ips);
        } catch (Exception e) {
            L.info("SocketIpManager", e + "");
        }

        return listIps;
    }

    public static SocketIpManager getInstance() {
        if (instance == null) {
            synchronized (SocketIpManager.class) {
                if (instance == null) {
                    instance = new SocketIpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asynchronous request for the address list. With a null callback, a successful reply is
     * neither saved nor used.
     */
    private void fetchIpsFromServer(final IPCallBack callBack) {
        NetApi<SocketIpBean> requestTask = new NetApi<SocketIpBean>() {

            @Override
            protected void onSuccess(SocketIpBean result) {
                if (callBack == null) return;
                if (result != null && result.getList() != null && result.getList().size() != 0) {
                    // The server list replaces the in-memory list and is saved, so it is also what
                    // later cache reads and removeFirstIp work on.
                    ipList = result.getList();
                    saveIps(ipList);
                    useFirstIp(callBack);
                } else {
                    ipList = loadCachedIps();
                    if (ipList == null || ipList.size() == 0) {
                        callBack.onIpFailed();
                    } else {
                        tryCachedIps(callBack);
                    }
                }
            }

            @Override
            protected boolean onError(NetException netException) {
                // A network failure falls back to the cache; every path returns the result of
                // super.onError.
                if (callBack == null) return super.onError(netException);
                ipList = loadCachedIps();
                if (ipList == null || ipList.size() == 0) {
                    callBack.onIpFailed();
                    return super.onError(netException);
                }
                tryCachedIps(callBack);
                return super.onError(netException);
            }
        };
        requestTask.setUrl(ApiUrls.SOCKET_IP_LIST);
        Net.execute(requestTask);
    }

    private void saveIps(List<String> ips) {
        String json = GsonUtil.toJson(ips);
        L.debug("SocketIpManager", "ips:" + json);
        PrefHelper.putString3("ip_default", json);
    }

    /**
     * Walks ipList in order and stops at the first entry with a host and a port part. Entries
     * without one are removed from the in-memory list only, not from preferences. When no entry is
     * usable, onIpFailed is called.
     */
    private boolean tryCachedIps(IPCallBack callBack) {
        if (ipList == null || ipList.size() == 0) {
            return false;
        }
        Iterator<String> it = ipList.iterator();
        while (it.hasNext()) {
            if (checkIpValid(it.next(), callBack)) {
                return true;
            }
            // 格式无效, 则删除该ip
            it.remove();
        }
        if (callBack != null) {
            callBack.onIpFailed();
        }
        return false;
    }

    /**
     * On the cache path, an empty list, whether nothing was cached or every entry was removed as
     * malformed, triggers a server fetch.
     */
    public void requestIp(final IPCallBack callBack) {
        if (firstLoad) {
            fetchIpsFromServer(callBack);
        } else {
            ipList = loadCachedIps();
            if (tryCachedIps(callBack)) {
                return;
            }
            if (ipList == null || ipList.size() == 0) {
                fetchIpsFromServer(callBack);
                return;
            }
        }
        // Cleared once the first server fetch has started, so later calls read the cache first;
        // setFirstLoad can turn the server path back on.
        if (firstLoad) {
            firstLoad = false;
        }
    }

    public String getCurrentIp() {
        return currentIp;
    }

    /**
     * Drops the head entry and saves the shorter list, so the next cache read starts at the
     * following address.
     */
    public synchronized void removeFirstIp() {
        if (ipList != null && ipList.size() > 0) {
            ipList.remove(0);
            saveIps(ipList);
        }
    }

    /**
     * Receives the chosen host and port, or a failure; it is package-private, so only code in this
     * package can implement it.
     */
    interface IPCallBack {
        void onIpReady(String domain, int port);

        void onIpFailed();
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }
}
