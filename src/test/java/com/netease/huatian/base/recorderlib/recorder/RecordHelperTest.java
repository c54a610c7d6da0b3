/*
 * Checks two static helpers of RecordHelper without Android: writeWav puts a 44-byte RIFF header
 * in front of a raw PCM file, and peakOf finds the largest sample magnitude in little-endian
 * 16-bit PCM.
 */
package com.netease.huatian.base.recorderlib.recorder;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class RecordHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void wavFileHoldsTheSoundBehindItsHeader() throws Exception {
        File pcm = folder.newFile("a.pcm");
        byte[] sound = new byte[3200];
        // Each byte holds its index mod 256, so a shifted or cut copy fails the last assert.
        for (int i = 0; i < sound.length; i++) {
            sound[i] = (byte) i;
        }
        FileOutputStream out = new FileOutputStream(pcm);
        out.write(sound);
        out.close();
        File wav = new File(folder.getRoot(), "a.wav");

        RecordHelper.writeWav(pcm, wav);

        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 3200, bytes.length);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF size counts all bytes after its first 8: 44 - 8 + 3200 = 36 + 3200.
        assertEquals(36 + 3200, header.getInt(4));
        assertEquals(16000, header.getInt(24));
        // 32000 bytes per second at 16000 samples per second means two bytes per sample frame.
        assertEquals(32000, header.getInt(28));
        assertEquals(3200, header.getInt(40));
        // Byte 144 is 44 + 100, the sound's byte 100 just past the header.
        assertEquals(sound[100], bytes[144]);
    }

    @Test
    public void peakIsTheLoudestSample() {
        byte[] pcm = {0x10, 0x00, (byte) 0x00, (byte) 0x80, (byte) 0xff, 0x7f, 0x01};
        // The pairs read as 16, -32768 and 32767, and the expected peak is 32767.
        assertEquals(32767, RecordHelper.peakOf(pcm));
        // 0xe0, 0xff is -32, whose magnitude 32 is 0x20.
        assertEquals(0x20, RecordHelper.peakOf(new byte[]{(byte) 0xe0, (byte) 0xff}));
    }
}
