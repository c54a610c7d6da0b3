/*
 * Runs the system ping command for a request and scrapes its text output into a PingResult: the
 * header line gives host name and IP, the summary line gives sent and received counts and the loss
 * rate. Failures are stored as the result's error and logged rather than thrown, and the process
 * is destroyed on every path.
 */
package com.netease.triton.util;

import com.netease.triton.modules.detection.indicator.ping.PingPacketResult;
import com.netease.triton.modules.detection.indicator.ping.PingRequest;
import com.netease.triton.modules.detection.indicator.ping.PingResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingUtil {
    /**
     * Matches a header of the form "PING name (ip)": group 1 is the name, group 2 the text inside
     * the parentheses.
     */
    private static final Pattern ADDRESS = Pattern.compile("^PING\\s+(\\S+)\\s+\\(([^)]+)\\)");
    /**
     * Accepts both the "N packets received" and the shorter "N received" summary forms.
     */
    private static final Pattern PACKETS = Pattern.compile("(\\d+) packets transmitted, (\\d+) (?:packets )?received");

    /**
     * Runs the system ping for the request and reads its summary; a result without packets when
     * ping could not run.
     */
    public static PingResult ping(PingRequest request) {
        PingResult result = new PingResult();
        result.setAddress(request.getHost());
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(request.buildPingCommand());
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Every line is tried against both patterns; a later match overwrites values set by an
            // earlier one.
            while ((line = reader.readLine()) != null) {
                Matcher address = ADDRESS.matcher(line);
                if (address.find()) {
                    result.setHostName(address.group(1));
                    result.setIp(address.group(2));
                }
                Matcher packets = PACKETS.matcher(line);
                if (packets.find()) {
                    int sent = Integer.parseInt(packets.group(1));
                    int received = Integer.parseInt(packets.group(2));
                    PingPacketResult packetResult = new PingPacketResult();
                    packetResult.setSent(sent);
                    packetResult.setReceived(received);
                    // Example: 4 sent and 3 received give loss 0.25; zero sent counts as full loss
                    // 1 instead of dividing by zero.
                    packetResult.setLossRate(sent == 0 ? 1f : (sent - received) / (float) sent);
                    result.setPacketResult(packetResult);
                }
            }
            process.waitFor();
        } catch (Exception e) {
            // A failed exec, an interrupted wait or a count too large for int ends here, keeping
            // whatever fields were already set.
            result.setError(e.toString());
            TritonShared.logger.logWarning("[PingUtil]ping " + request.getHost() + " failed: " + e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }
}
