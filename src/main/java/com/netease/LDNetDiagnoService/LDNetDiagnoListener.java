package com.netease.LDNetDiagnoService;

/**
 * Told the diagnosis log as it grows and, at the end, the whole log.
 */
public interface LDNetDiagnoListener {
    void OnNetDiagnoUpdated(String log);

    void OnNetDiagnoFinished(String log);
}
