// Stand-in for WCDB (com.tencent.wcdb), the SQLCipher-based SQLite whose native library can't load
// on the JVM: databases open through Android's own SQLite (and Room's framework helper), which
// Robolectric runs. A cipher can't apply on plain SQLite: databases are not encrypted (the app
// gives no passphrase anyway), a cipher spec is taken and not applied, and SQLCipher's own SQL
// (ATTACH ... KEY, sqlcipher_export, which the move from the older database file uses) fails.
package com.tencent.wcdb.repair;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class RepairKit {

    /** The backup of a database's schema, kept for a repair of the file. */
    public static class MasterInfo {

        /**
         * Writes the schema (sqlite_master's type, name, table and SQL, one entry a line) to the
         * file at path; the key, a cipher for the backup, can't apply here. False when it can't
         * be written.
         */
        public static boolean save(SQLiteDatabase db, String path, byte[] key) {
            Cursor cursor = db.rawQuery("SELECT type, name, tbl_name, sql FROM sqlite_master", null);
            try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
                while (cursor.moveToNext()) {
                    out.write(cursor.getString(0) + "\t" + cursor.getString(1) + "\t" + cursor.getString(2)
                            + "\t" + cursor.getString(3) + "\n");
                }
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                cursor.close();
            }
        }
    }
}
