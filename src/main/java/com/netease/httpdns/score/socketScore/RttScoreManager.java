/*
 * Lazily created singleton that measures the round-trip times of IPs by handing IpDetectModel
 * lists to RttScoreTask on a fixed pool of MAX_SOCKET_NUM threads. sort builds the list from a
 * DomainInfo according to the current IP stack type. Its task callbacks write the sorted list of
 * reachable IPs into the domain cache after each success; on completion they clear the pending
 * flag and notify ResultNotifyService and the optional DetectIpsListener. detectIps measures
 * caller-supplied IPs and reports only to the listener passed in. finishCurrentScore replaces the
 * pool, and lock orders that swap against task start.
 */
package com.netease.httpdns.score.socketScore;

import android.text.TextUtils;

import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.ipc.ResultNotifyService;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.module.IpStackType;
import com.netease.httpdns.util.CollectionUtil;
import com.netease.httpdns.util.ErrorLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 对IP进行测速的socket版本
 */
public class RttScoreManager {

    private static final String TAG = "RttScoreManager";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile RttScoreManager instance;
    /**
     * 并发
     */
    private static final int MAX_SOCKET_NUM = 10;

    /**
     * 控制不同IP的延迟时间
     */
    private static final int DELAY_ZERO = 0;
    /**
     * Used only as a monitor. Tasks are created and executed under it, so finishCurrentScore
     * cannot swap socketThreadPool between a task taking the pool and submitting to it.
     */
    private static final byte[] lock = new byte[1];
    private ExecutorService socketThreadPool = Executors.newFixedThreadPool(MAX_SOCKET_NUM);
    private DetectIpsListener detectIpsListener;

    private RttScoreManager() {
    }

    /**
     * 结果对应 domainBean 中增加 IpDetectModel
     *
     * @param list
     * @param host
     * @param delayTime
     * @param ips
     */
    private void addIpToDetectList(List<IpDetectModel> list, String host, List<String> ips, int delayTime) {
        // A null list or a null IP list adds nothing, as when a domain has no IPv6 addresses.
        if (list == null || ips == null) {
            return;
        }

        for (String ip : ips) {
            IpDetectModel detectModel = new IpDetectModel(host, ip, delayTime);
            list.add(detectModel);
        }
    }

    private void executeRttScoreTask(final String domain, List<IpDetectModel> detectList) {
        // With nothing to probe, no task starts, so none of the callbacks below run for this
        // domain.
        if (CollectionUtil.isEmpty(detectList)) {
            if (ErrorLog.LOG.isDebugEnabled()) {
                ErrorLog.LOG.logInfo("[" + TAG + "]待探测 ip 数组为空");
            }
            return;
        }

        synchronized (lock) {
            RttScoreTask task = new RttScoreTask(detectList, socketThreadPool, new RttScoreTask.RttScoreListener() {
                @Override
                public void onRttScoreFinish(List<IpDetectModel> callbackList) {
                    if (ErrorLog.LOG.isDebugEnabled()) {
                        ErrorLog.LOG.logInfo("[" + TAG + "]SDK 内部跑马结束, domain  " + domain + "; result : " + callbackList);
                    }

                    // The cache is read again at finish time, and the entry is stored back with
                    // pending cleared before the result is broadcast.
                    DomainInfo oldDomainInfo = DomainCacheManager.getDomainCache(domain);
                    if (oldDomainInfo != null) {
                        oldDomainInfo.setPending(false);
                        DomainCacheManager.addDomainCache(domain, oldDomainInfo);
                        ResultNotifyService.getInstance().notifyDomainResult(oldDomainInfo);
                    }

                    // The listener field is read when the task finishes, so a listener set after
                    // sort started still gets the result.
                    if (detectIpsListener != null) {
                        detectIpsListener.onDetectIpsFinish(domain, callbackList);
                    }
                }

                @Override
                public void onRttScoreFail(IpDetectModel ipDetectModel) {

                }

                @Override
                public void onRttScoreSuccess(IpDetectModel ipDetectModel, List<IpDetectModel> callbackList) {
                    // The model's own domain is used to find the cache entry.
                    String myDomain = ipDetectModel.getDomain();
                    DomainInfo oldDomainInfo = DomainCacheManager.getDomainCache(myDomain);
                    if (oldDomainInfo != null) {
                        // callbackList holds only the successes so far, sorted fastest first, so
                        // availableIps improves with each success before the task finishes.
                        oldDomainInfo.setAvailableIps(getIPs(callbackList));
                        DomainCacheManager.addDomainCache(myDomain, oldDomainInfo);
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * 获取 IP 数组
     *
     * @param detectModels
     * @return List<String>
     */
    private List<String> getIPs(List<IpDetectModel> detectModels) {
        // An empty or null input yields null, not an empty list.
        if (detectModels == null || detectModels.isEmpty()) {
            return null;
        }
        List<String> outArray = new ArrayList<>();
        for (int i = 0; i < detectModels.size(); i++) {
            IpDetectModel model = detectModels.get(i);
            // Null models are skipped, so the result can be shorter than the input.
            if (model != null) {
                outArray.add(model.getIp());
            }
        }
        return outArray;
    }

    public static RttScoreManager getInstance() {
        // Double-checked locking: the lock is taken only while the instance is still null.
        if (instance == null) {
            synchronized (RttScoreManager.class) {
                if (instance == null) {
                    instance = new RttScoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * 探测IP真实延迟，业务方主动调用
     *
     * @param ips
     */
    public void detectIps(List<String> ips, final DetectIpsListener listener) {
        // Empty input is answered at once with an empty domain and an empty result list.
        if (CollectionUtil.isEmpty(ips)) {
            if (listener != null) {
                listener.onDetectIpsFinish("", new ArrayList<IpDetectModel>());
            }
            return;
        }

        if (ErrorLog.LOG.isDebugEnabled()) {
            ErrorLog.LOG.logInfo("[" + TAG + "]业务方主动跑马开始, ips: " + ips);
        }
        List<IpDetectModel> detectList = new ArrayList<>();
        for (String ip : ips) {
            // No domain or delay is set on these models, so their results never touch the domain
            // cache.
            IpDetectModel detectModel = new IpDetectModel();
            detectModel.setIp(ip);
            detectList.add(detectModel);
        }

        synchronized (lock) {
            RttScoreTask task = new RttScoreTask(detectList, socketThreadPool, new RttScoreTask.RttScoreListener() {
                @Override
                public void onRttScoreFinish(List<IpDetectModel> callbackList) {
                    if (ErrorLog.LOG.isDebugEnabled()) {
                        ErrorLog.LOG.logInfo("[" + TAG + "]业务方主动跑马结束, result: " + callbackList);
                    }
                    if (listener != null) {
                        // The domain is always reported as an empty string on this path.
                        listener.onDetectIpsFinish("", callbackList);
                    }
                }

                @Override
                public void onRttScoreFail(IpDetectModel ipDetectModel) {
                }

                @Override
                public void onRttScoreSuccess(IpDetectModel ipDetectModel, List<IpDetectModel> callbackList) {

                }
            });
            task.execute();
        }
    }

    public void finishCurrentScore(String myDomain) {
        synchronized (lock) {
            // shutdown lets tasks already submitted run to the end but refuses new ones, so a
            // fresh pool is created for later probes.
            DomainCacheManager.finishCurrentDomainScore(myDomain);
            if (socketThreadPool != null) {
                socketThreadPool.shutdown();
                socketThreadPool = Executors.newFixedThreadPool(MAX_SOCKET_NUM);
            }
        }
    }

    /**
     * 清理掉当前监听器
     */
    public void removeDetectIpsListener() {
        this.detectIpsListener = null;
    }

    /**
     * 设置 IP 探测监听器
     *
     * @param detectIpsListener
     */
    public void setDetectIpsListener(DetectIpsListener detectIpsListener) {
        this.detectIpsListener = detectIpsListener;
    }

    public void sort(DomainInfo domainInfo) {
        if(domainInfo == null){
            return;
        }

        String domain = domainInfo.getHost();
        List<String> ipv4s = domainInfo.getIps();
        List<String> ipv6s = domainInfo.getIpv6s();

        // Sizes stay 0 for null lists and feed setScoreCount below.
        int ipv4sSize = 0;
        int ipv6sSize = 0;
        if (ipv4s != null) {
            ipv4sSize = ipv4s.size();
        }
        if (ipv6s != null) {
            ipv6sSize = ipv6s.size();
        }

        // 组装探测数组
        List<IpDetectModel> detectList = new ArrayList<>();

        if (ErrorLog.LOG.isDebugEnabled()) {
            ErrorLog.LOG.logInfo("[" + TAG + "]SDK 内部跑马开始, domain  " + domain + "; ipv4s: " + ipv4s + "; ipv6s: " + ipv6s);
        }

        IpStackType currentType = ServerCacheManager.getInstance().getCurrentIpStackType();
        // A stack type other than these three cases adds nothing, so executeRttScoreTask logs and
        // returns.
        switch (currentType) {
            case NETWORK_IPV4:     // 仅仅使用 ipv4 进行测速
                domainInfo.setScoreCount(ipv4sSize);
                addIpToDetectList(detectList, domain, ipv4s, DELAY_ZERO);
                break;

            case NETWORK_IPV6:     // 仅仅使用 ipv6 进行测速
                domainInfo.setScoreCount(ipv6sSize);
                addIpToDetectList(detectList, domain, ipv6s, DELAY_ZERO);
                break;

            case NETWORK_IPV4_AND_IPV6:     // 双栈情况
                String preferIpType = domainInfo.getScorePrefer();
                // This delay is added to the measured times of IPv4 addresses when IPv6 is
                // preferred. For example, with a delay of 50, an IPv4 probe of 30 ranks as 80,
                // behind an IPv6 probe of 60.
                int delayTime = domainInfo.getIpv4ScoreDelay();
                // The score count in dual stack covers both families.
                domainInfo.setScoreCount(ipv4sSize + ipv6sSize);

                // 先添加 ipv6 进去
                addIpToDetectList(detectList, domain, ipv6s, DELAY_ZERO);

                // The IPv4 penalty applies only when the preference is "ipv6" and there is at
                // least one IPv6 address to win; otherwise both families compete with no delay.
                if (TextUtils.equals(preferIpType, "ipv6") && ipv6sSize > 0) {
                    addIpToDetectList(detectList, domain, ipv4s, delayTime);
                } else {
                    addIpToDetectList(detectList, domain, ipv4s, DELAY_ZERO);
                }
                break;
        }

        executeRttScoreTask(domain, detectList);
    }
}
