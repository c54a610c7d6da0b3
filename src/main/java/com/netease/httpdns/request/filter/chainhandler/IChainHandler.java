package com.netease.httpdns.request.filter.chainhandler;

/**
 * One link of a handler chain: handles what the chain holds and passes its result on.
 */
public interface IChainHandler<In, Out> {

    Out handler(Chain<In, Out> chain) throws Exception;

    /**
     * Frees what handler took for these items once the request is over.
     */
    void release(In in) throws Exception;

    interface Chain<In, Out> {
        In handlerObj();

        Out proceed(In in) throws Exception;
    }
}
