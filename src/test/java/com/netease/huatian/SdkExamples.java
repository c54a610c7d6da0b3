package com.netease.huatian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.huatian.server.StubServer;
import com.netease.triton.Triton;
import com.netease.triton.TritonInstance;

import org.robolectric.shadows.ShadowNetworkInfo;

import tech.bralenor.crachcatcher.CrashCatcher;
import tech.bralenor.crachcatcher.save.CrashSaver;

/**
 * The start command's -Dstart.example=httpdns|triton|crashcatcher: SDK parts of the tree that no
 * class of the app calls, each called as a host app would call it; answers what came back.
 */
class SdkExamples {

    static String run(Application app, String name) throws Exception {
        StubServer.start();
        // the device is on wifi (HTTP DNS leaves a weak network to the system's resolver)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StringBuilder out = new StringBuilder("== example: " + name + "\n");
        if (name.equals("httpdns")) {
            HttpDnsService.getInstance().init(app, new DnsOptions());
            for (String host : new String[] {"localhost", "no-such-host.invalid"}) {
                out.append(host).append(" -> ").append(HttpDnsService.getInstance().getIpsByDomain(host))
                        .append(DomainCacheManager.getDomainCache(host) != null ? " (from HTTP DNS)" : " (HTTP DNS knows none)").append('\n');
            }
        } else if (name.equals("triton")) {
            TritonInstance triton = Triton.init(app);
            triton.start();
            out.append("network: ").append(triton.getDetectionStatus(5000)).append('\n');
        } else if (name.equals("crashcatcher")) {
            // the system's handler, which the catcher passes the crash on to, would end the process
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> out.append("passed on: ").append(e).append('\n'));
            CrashCatcher.getInstance().init(app);
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("example crash");
            }, "worker");
            worker.start();
            worker.join();
            out.append("saved: ").append(CrashSaver.getCrashInfo()).append('\n');
        }
        return out.toString();
    }
}
