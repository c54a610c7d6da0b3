package tech.bralenor.crachcatcher.save;

import tech.bralenor.crachcatcher.utils.SPUtil;

/**
 * This class is used to save crash info before report then
 * clear saved crash info after report successfully
 */
public class CrashSaver {
    /**
     * There is a single slot. A new crash overwrites any earlier trace that was never reported.
     */
    private static final String SP_CRASH_CATCHER_CRASH_INFO_KEY = "crashInfo";

    /**
     * get pending crash info
     *
     * @return String crash info
     */
    public static String getCrashInfo() {
        // Returns null when no crash is pending.
        return SPUtil.getDefault().getString(SP_CRASH_CATCHER_CRASH_INFO_KEY, null);
    }

    /**
     * save current crash info to SP before report
     *
     * @param traceInfo saved crash info
     */
    public static void saveCrashInfo(String traceInfo) {
        // The write is committed synchronously, so it is on disk before the crashing process is
        // killed.
        SPUtil.getDefault().putString2(SP_CRASH_CATCHER_CRASH_INFO_KEY, traceInfo);
    }

    /**
     * clear crash info after upload successfully
     */
    public static void clearCrashInfo() {
        // The removal is applied asynchronously.
        SPUtil.getDefault().remove2(SP_CRASH_CATCHER_CRASH_INFO_KEY);
    }
}
