package com.netease.httpdns.request.filter;

import com.netease.httpdns.request.filter.chainhandler.IChainHandler;

import java.util.List;

/**
 * A filter of the hosts about to be requested; what it passes on is requested.
 */
public interface IDomainFilterHandler extends IChainHandler<List<String>, List<String>> {
}
