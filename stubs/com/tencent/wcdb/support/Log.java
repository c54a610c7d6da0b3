// Stand-in for WCDB (com.tencent.wcdb), the SQLCipher-based SQLite whose native library can't load
// on the JVM: databases open through Android's own SQLite (and Room's framework helper), which
// Robolectric runs. A cipher can't apply on plain SQLite: databases are not encrypted (the app
// gives no passphrase anyway), a cipher spec is taken and not applied, and SQLCipher's own SQL
// (ATTACH ... KEY, sqlcipher_export, which the move from the older database file uses) fails.
package com.tencent.wcdb.support;

/** Where WCDB's log goes; the stand-in keeps the callback and writes no log of its own. */
public class Log {

    public interface LogCallback {
        void println(int priority, String tag, String msg);
    }

    private static LogCallback callback;

    public static void setLogger(LogCallback logger) {
        callback = logger;
    }
}
