/*
 * Generic socket response with a status code, a reason and typed data.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 * Description: socket基础对象
 */
public class JSONSocketBase<T> implements Serializable {

    /**
     * Starts at -1 so an unset code stands apart from a real one.
     */
    public int code = -1;
    public String reason;
    public T data;
}
