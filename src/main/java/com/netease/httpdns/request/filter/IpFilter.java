/*
 * Drops every entry that IpTypeUtil recognizes as an IPv4 or IPv6 literal, so only host names go
 * on, in their original order, and returns the result of chain.proceed.
 */
package com.netease.httpdns.request.filter;

import com.netease.httpdns.request.filter.chainhandler.IChainHandler;
import com.netease.httpdns.util.ErrorLog;
import com.netease.httpdns.util.IpTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤 IP 地址
 */
public class IpFilter implements IDomainFilterHandler {

    private static final String TAG = "[" + IpFilter.class.getSimpleName() + "]";

    @Override
    public List<String> handler(IChainHandler.Chain<List<String>, List<String> > chain) throws Exception {
        List<String> domainList = chain.handlerObj();
        List<String> back = new ArrayList<>();
        int size = domainList.size();
        for (int i=0 ; i<size ; i++) {
            String host = domainList.get(i);
            if (!IpTypeUtil.isIpv4(host) && !IpTypeUtil.isIpv6(host)) {
                back.add(host);
            }
        }

        if (ErrorLog.LOG.isDebugEnabled()) {
            ErrorLog.LOG.logInfo(TAG +"after filter : " + back);
        }
        return chain.proceed(back);
    }

    /**
     * This filter keeps no state, so there is nothing to release.
     */
    @Override
    public void release(List<String> in) throws Exception {

    }
}
