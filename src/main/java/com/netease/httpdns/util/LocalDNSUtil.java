/*
 * Resolves a host name through the platform resolver and returns its addresses as strings, or null
 * when the name is blank or resolves to nothing.
 */
package com.netease.httpdns.util;

import android.text.TextUtils;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class LocalDNSUtil {
    /**
     * 获取指定域名的ips
     */
    public static List<String> getLocalDomainIp(String domain) {
        if(domain==null||TextUtils.isEmpty(domain.trim()))
            return null;
        InetAddress[] allIp=null;
        // A lookup failure, such as an unknown host, is only printed; allIp stays null and the
        // method returns null below.
        try {
            allIp= InetAddress.getAllByName(domain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(allIp==null||allIp.length==0)
            return null;
        List<String> list=new ArrayList<>(allIp.length);
        for(int i=0;i<allIp.length;i++){
            list.add(SensitiveWrapper.getHostAddress(allIp[i],
                    "com/netease/httpdns/util/LocalDNSUtil.class:getLocalDomainIp:(Ljava/lang/String;)Ljava/util/List;"));
        }
        return list;
    }

}
