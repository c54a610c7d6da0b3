/*
 * Traces the network route to a host by running the system ping once per TTL. traceRoute sends
 * probes with rising TTL and uses parseIp to read each reply's address, adding Hop entries to a
 * shared list. The ttl-1 probe stores the target's own address in the ip field. When a hop's
 * address first matches it, the TTL jumps to 30 for one final probe. The formatted hops are then
 * stored in the callback, cast to TraceRouteTask.ResultHolder, and fail or reset clear the shared
 * state.
 */
package com.netease.loginapi;

import android.util.Log;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class NetTraceRoute {
    public class PingTarget {
        public final String host;
        /**
         * Changed in place by traceRoute as the probe moves outward.
         */
        public int ttl;

        public PingTarget(String host, int ttl) {
            this.host = host;
            this.ttl = ttl;
        }
    }

    public class Hop {
        public String ip;
        public float latency;

        /**
         * domain is accepted but not stored.
         */
        public Hop(String domain, String ip, float latency) {
            this.ip = ip;
            this.latency = latency;
        }

        @Override
        public String toString() {
            return String.format("%-35s%-10.2fms\n", ip, latency);
        }
    }

    /**
     * latency holds the last time measured by ping, and ip holds the target address taken from the
     * ttl-1 probe; traceRoute reads both.
     */
    public List<Hop> hops = new ArrayList<>();
    public TraceCallback callback;
    public float latency;
    public String ip;

    public static class Holder {
        /**
         * The instance is created when Holder is first used, and every user of it shares the same
         * hops, ip and callback.
         */
        public static NetTraceRoute instance = new NetTraceRoute();
    }

    public final void reset() {
        ip = "";
        latency = 0;
        hops.clear();
    }

    public final String ping(PingTarget pingTarget) throws IOException {
        String temp = "";
        // "-c 1" sends one probe and "-t" sets its TTL.
        String command = String.format("ping -c 1 -t %d %s", pingTarget.ttl, pingTarget.host);
        Log.d("NetTraceRoute", "command = " + command);
        long start = System.nanoTime();
        Process process = Runtime.getRuntime().exec(command);
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                process.getInputStream()));
        String line;
        String result = "";
        while ((line = reader.readLine()) != null) {
            result += line + "\n";
            if (line.contains("From") || line.contains("from")) {
                // Measured from just before exec until a From/from line is read, so process
                // start-up time is included; nanoseconds divided by 1e6 give milliseconds. If no
                // such line appears, the previous value stays.
                latency = (System.nanoTime() - start) / 1000000f;
            }
        }
        try {
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty output becomes "", which traceRoute treats as failure.
        if (result.equals("")) {
            return "";
        }
        if (pingTarget.ttl == 1) {
            if (result.contains("PING")) {
                ip = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
            } else {
                // temp is always "", so ip becomes empty.
                ip = temp;
            }
        }
        return result;
    }

    public final String parseIp(String result) {
        String ip;
        if (result.contains("From")) {
            result = result.substring(result.indexOf("From") + 5);
            if (result.contains("(")) {
                ip = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
            } else {
                result = result.substring(0, result.indexOf("\n"));
                if (result.contains(":")) {
                    ip = result.substring(0, result.indexOf(":"));
                } else {
                    ip = result.substring(0, result.indexOf(" "));
                }
            }
        } else {
            ip = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
        }
        return ip;
    }

    public final void traceRoute(PingTarget target) {
        while (target.ttl <= 30) {
            String result;
            try {
                result = ping(target);
            } catch (IOException e) {
                result = "";
                e.printStackTrace();
            }
            // A failed or silent ping ends the trace through fail.
            if (result.equals("")) {
                fail();
                return;
            }
            Hop hop;
            // Total loss with no "exceed" message means no router answered, and the hop keeps the
            // previous latency.
            if (result.contains("100%") && !result.contains("exceed")) {
                hop = new Hop(
                        "",
                        parseIp(result),
                        latency);
            } else {
                String ip = parseIp(result);
                float latency;
                // At TTL 30 the latency comes from the reply, e.g. "time=12.3 ms" gives 12.3.
                if (target.ttl == 30) {
                    if (result.contains("time=")) {
                        result = result.substring(result.indexOf("time=") + 5);
                        result = result.substring(0, result.indexOf(" "));
                    } else {
                        result = "";
                    }
                    latency = Float.parseFloat(result);
                } else {
                    latency = this.latency;
                }
                hop = new Hop(
                        "",
                        ip,
                        latency);
            }
            try {
                // The reverse lookup result is discarded, and the access is reported through
                // SensitiveWrapper first.
                InetAddress byName = InetAddress.getByName(hop.ip);
                SensitiveWrapper.reportAccess("C801", "com/netease/loginapi/t3.class:a:(Lcom/netease/loginapi/t3$d;)V");
                byName.getHostName();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            hops.add(hop);
            // A hop matching the target address below TTL 30 is removed, and the next pass probes
            // again at 30.
            if (hop.ip.equals(ip)) {
                if (target.ttl >= 30) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Hop hop1 : hops) {
                        stringBuilder.append(hop1.toString());
                    }
                    String traceResult = stringBuilder.toString();
                    // callback must be a ResultHolder before tracing starts.
                    TraceRouteTask.ResultHolder holder = (TraceRouteTask.ResultHolder) callback;
                    Log.d("NetTraceRoute", "onTraceSuccess: " + traceResult);
                    holder.result = traceResult;
                    holder.success = true;
                    callback = null;
                    reset();
                    return;
                } else {
                    target.ttl = 30;
                    hops.remove(hops.size() - 1);
                }
            } else {
                // From 30 this becomes 31, which ends the loop without touching the holder or
                // calling reset.
                if (target.ttl <= 30) {
                    target.ttl++;
                }
            }
        }
    }

    public final void fail() {
        // Marks the holder as failed, then clears the callback and the shared state.
        TraceRouteTask.ResultHolder holder = (TraceRouteTask.ResultHolder) callback;
        Log.d("NetTraceRoute", "onTraceFailed: ");
        holder.success = false;
        callback = null;
        reset();
    }

    /**
     * Has no methods; the code casts the callback to TraceRouteTask.ResultHolder.
     */
    public interface TraceCallback {
    }
}
