package com.netease.httpdns.score.socketScore;

import java.util.List;

/**
 * Told the addresses of a scoring, fastest first.
 */
public interface DetectIpsListener {
    void onDetectIpsFinish(String domain, List<IpDetectModel> result);
}
