package com.netease.huatian.module.welcome.bean;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One start-up image as the server lists it: where to download it, the link it opens, and the
 * time span (ms) it may show in.
 */
public class StartUpImageBean {

    public String url;
    public String action;
    public long startTime;
    public long endTime;

    /**
     * The name the downloaded image is cached under: the MD5 of its url in hex.
     */
    public String getCacheFileName() {
        String source = url == null ? "" : url;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(source.hashCode());
        }
    }
}
