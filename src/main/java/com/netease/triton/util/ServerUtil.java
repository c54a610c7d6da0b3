package com.netease.triton.util;

import java.util.ArrayList;
import java.util.List;

public class ServerUtil {
    /**
     * System property with the hosts to probe when the app names none, comma separated.
     */
    public static final String HOSTS_PROPERTY = "triton.hosts";

    /**
     * The hosts of the triton.hosts setting; none when it is not set, so only the checks that
     * need no host run.
     */
    public static List<String> getDefaultHosts() {
        List<String> hosts = new ArrayList<>();
        String value = System.getProperty(HOSTS_PROPERTY, "");
        for (String host : value.split(",")) {
            if (host.trim().length() > 0) {
                hosts.add(host.trim());
            }
        }
        return hosts;
    }
}
