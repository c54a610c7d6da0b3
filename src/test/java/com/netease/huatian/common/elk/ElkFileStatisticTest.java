/*
 * Runs ElkFileStatistic in a temporary folder with a 245-byte buffer. A full record file is handed
 * to the file-full listener, and a second instance started on the same folder then reports that
 * closed folder to its scan listener. Records come from ElkHelper.buildContent, which puts the
 * given JSON under a "data" key.
 */
package com.netease.huatian.common.elk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElkFileStatisticTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFullFileIsClosedAndHandedOnAndLeftoversAreScanned() throws Exception {
        File root = tmp.newFolder("elk");
        ElkFileStatistic stat = new ElkFileStatistic();
        // No scan listener on this first init, since the folder starts empty.
        stat.init(new ElkOption.ElkBuilder().setFilePath(root.getPath()).setBufferSize(245).build(), null);
        final List<String> full = new ArrayList<>();
        stat.setOnElkFileFullListener(new ElkFileStatistic.OnElkFileFullListener() {
            @Override
            public void onElkFileFull(String fileDir, String message) {
                full.add(fileDir);
            }
        });

        String record = ElkHelper.buildContent("{\"event\":\"e1\"}", ElkHelper.DEFAULT_TYPE);
        assertEquals("e1", new JSONObject(record).getJSONObject("data").getString("event"));
        // Each record takes 49 bytes with its newline, and 5 × 49 = 245, the buffer size, so the
        // fifth record fills a file exactly.
        assertEquals(49, record.length() + 1); // one line
        assertTrue(stat.saveRecord(record, false));
        assertEquals(0, full.size());
        // The first record is already on disk, though its file is not yet full.
        assertTrue(stat.getFileSize() > 0);
        for (int i = 0; i < 5; i++) {
            stat.saveRecord(record, false);
        }
        // the 5th line filled the 245 bytes: that file was handed on, the 6th started a new one
        assertEquals(1, full.size());
        // The handed-on folder's record file holds exactly five lines, 245 bytes.
        assertEquals(245, new File(full.get(0), ElkFileStatistic.RECORD_FILE).length());

        // a new start hands the closed folder to the scan listener
        final List<String> scanned = new ArrayList<>();
        new ElkFileStatistic().init(new ElkOption.ElkBuilder().setFilePath(root.getPath()).build(),
                new ElkFileStatistic.OnElkFileScanListener() {
                    @Override
                    public void onElkFileScan(String fileDir) {
                        scanned.add(fileDir);
                    }
                });
        // Equal lists mean the scan reports the folder that filled, and no other, such as the one
        // the sixth record opened.
        assertEquals(full, scanned);
    }
}
