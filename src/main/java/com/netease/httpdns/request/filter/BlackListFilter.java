/*
 * Removes from the chain's domain list every host that the current DnsOptions marks as needing
 * filtering, keeps the rest in their original order, and returns whatever chain.proceed gives back
 * for the kept list.
 */
package com.netease.httpdns.request.filter;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.request.filter.chainhandler.IChainHandler;
import com.netease.httpdns.util.ErrorLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询配置文件，过滤黑名单中的域名
 */
public class BlackListFilter implements IDomainFilterHandler {

    private static final String TAG = "[" + BlackListFilter.class.getSimpleName() + "]";

    @Override
    public List<String> handler(IChainHandler.Chain<List<String>, List<String> > chain) throws Exception {
        List<String> domainList = chain.handlerObj();
        List<String> back = new ArrayList<>();
        int size = domainList.size();
        // Options are read once per call, so every host in this batch is judged against the same
        // configuration.
        DnsOptions options = HttpDnsService.getInstance().getOptions();
        for (int i=0 ; i<size ; i++) {
            String host = domainList.get(i);
            if (!options.isDomainNeedFilter(host)) {
                back.add(host);
            }
        }

        if (ErrorLog.LOG.isDebugEnabled()) {
            ErrorLog.LOG.logInfo(TAG +"after filter : " + back);
        }
        return chain.proceed(back);
    }

    /**
     * Nothing is held by this filter, so there is nothing to give back.
     */
    @Override
    public void release(List<String> in) throws Exception {

    }
}
