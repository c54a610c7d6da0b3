/*
 * Immutable, serializable request for pushing a match, holding a target uid and a token.
 */
package com.netease.huatian.phone.bean;

import java.io.Serializable;

public class PushMatchParam implements Serializable{

    public final String specified;
    public final String token;

    /**
     * The uid argument is stored in the field named specified.
     */
    public PushMatchParam(String uid, String token) {
        this.specified = uid;
        this.token = token;
    }

    @Override
    public String toString() {
        return "PushMatchParam{" +
                "specified='" + specified + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
