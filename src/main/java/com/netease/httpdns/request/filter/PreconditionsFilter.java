/*
 * Checks four conditions in turn and returns null without calling chain.proceed at the first one
 * that fails: the SDK has not started, HttpDnsRequestManager reports the server request as
 * unsuccessful, NetworkUtil reports a weak network, or FreezeManager reports HTTPDNS as frozen.
 * Later checks are not queried once one fails. If all pass, the domain list goes on unchanged.
 */
package com.netease.httpdns.request.filter;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.http.FreezeManager;
import com.netease.httpdns.request.HttpDnsRequestManager;
import com.netease.httpdns.request.filter.chainhandler.IChainHandler;
import com.netease.httpdns.util.ErrorLog;
import com.netease.httpdns.util.NetworkUtil;

import java.util.List;

/**
 * 预检查条件
 */
public class PreconditionsFilter implements IDomainFilterHandler {
    @Override
    public List<String> handler(IChainHandler.Chain<List<String>, List<String> > chain) throws Exception {
        // sdk 是否初始化
        boolean isSDKStart = HttpDnsService.getInstance().isSDKStart();
        if (!isSDKStart) {
            if (ErrorLog.LOG.isDebugEnabled()) {
                ErrorLog.LOG.logInfo("[HttpDnsService]handlerMultiHttpDNS, sdk还未初始化。");
            }
            // A stopped chain yields null rather than an empty list, so callers must handle null.
            return null;
        }

        // 调服务端的状态, 是否可以继续处理
        boolean isServerRequestSuccess = HttpDnsRequestManager.getInstance()
                .isServerRequestSuccess();
        if (!isServerRequestSuccess) {
            if (ErrorLog.LOG.isDebugEnabled()) {
                ErrorLog.LOG.logInfo("[PreconditionsFilter]handler, /s 未成功。");
            }
            return null;
        }

        // 当前网络状态，是否允许解析。（弱网不允许进行httpdns解析）
        boolean isAvailableNetwork = !NetworkUtil.isWeakNetwork();
        if (!isAvailableNetwork) {
            if (ErrorLog.LOG.isDebugEnabled()) {
                ErrorLog.LOG.logInfo("[PreconditionsFilter]handler, 当前处于弱网。");
            }
            return null;
        }

        // httpdns 是否处于冻结状态
        boolean isHttpDnsFrozen = FreezeManager.getInstance().isHttpDnsFrozen();
        if (isHttpDnsFrozen) {
            if (ErrorLog.LOG.isDebugEnabled()) {
                ErrorLog.LOG.logInfo("[PreconditionsFilter]handler, 当前处于冻结状态。");
            }
            return null;
        }

        // This filter never changes the list; it only decides whether the chain continues.
        return chain.proceed(chain.handlerObj());
    }

    /**
     * No state is taken by this filter, so release has nothing to do.
     */
    @Override
    public void release(List<String> in) throws Exception {

    }
}
