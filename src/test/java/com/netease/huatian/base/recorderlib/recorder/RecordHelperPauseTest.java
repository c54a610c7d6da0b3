/*
 * Drives RecordHelper against Robolectric's ShadowAudioRecord. Its source blocks every microphone
 * read until the test hands out a permit, so a pause, stop or resume can land while a known read
 * is still in progress. The reads semaphore reports each read as it starts, and blocks lets it
 * finish. bytesRead sums what each finished read returned, so the expected file length is 44
 * header bytes plus that sum. Results and errors come from the helper's listeners, and the capture
 * thread is found by its name, "RecordHelper", so the tests can wait for it to end.
 */
package com.netease.huatian.base.recorderlib.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.huatian.base.recorderlib.recorder.listener.RecordResultListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecordHelperPauseTest {

    /** Each read of the microphone waits for a permit and then hands over one block. */
    private final Semaphore blocks = new Semaphore(0);
    /**
     * Gets one permit as each read starts, which awaitRead takes to know that the capture thread
     * is inside a read.
     */
    private final Semaphore reads = new Semaphore(0);
    /**
     * Counts the reads in progress right now, while maxReaders keeps the highest such count. A
     * value above 1 would show two threads reading at once.
     */
    private final AtomicInteger readers = new AtomicInteger();
    private final AtomicInteger maxReaders = new AtomicInteger();
    /**
     * Sum of the sizes returned by finished reads. A read still waiting on blocks is not in it.
     */
    private final AtomicInteger bytesRead = new AtomicInteger();

    private final RecordHelper helper = new RecordHelper();
    private final List<File> results = new ArrayList<>();
    private final List<Long> resultLengths = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Increments the live count and raises maxReaders to it if it is the highest seen.
                maxReaders.accumulateAndGet(readers.incrementAndGet(), Math::max);
                reads.release();
                blocks.acquireUninterruptibly();
                readers.decrementAndGet();
                // Added only after the permit, so a read that never gets one adds nothing.
                bytesRead.addAndGet(size);
                return size;
            }
        });
        helper.setResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result, boolean success) {
                results.add(result);
                // The length is read when the result is delivered, so later writes cannot change
                // the value checked for this result.
                resultLengths.add(result.length());
            }
        });
        helper.setStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
            }

            @Override
            public void onError(String error) {
                errors.add(error);
            }
        });
    }

    @After
    public void tearDown() {
        // Stop comes first, then many permits, so any read still waiting can return and the
        // capture thread can end before the source is cleared.
        helper.stop();
        blocks.release(1000);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void stopRightAfterPauseKeepsTheBlockBeingRead() throws Exception {
        helper.start();
        // The first read is let through and the test waits for the second to start, so one
        // finished block is behind the pause and one read is in progress.
        awaitRead();
        blocks.release();
        awaitRead();

        // Pause and stop both land while the second read is blocked. Releasing it afterwards
        // checks that this block still reaches the file and is counted in bytesRead.
        helper.pause();
        helper.stop();
        blocks.release();
        awaitCaptureEnd();
        // Idling the main looper lets callbacks posted to it run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new ArrayList<String>(), errors);
        assertEquals(RecordHelper.RecordState.FINISH, helper.getState());
        assertEquals(1, results.size());
        // For example, with N bytes per read, two finished reads give a file of 44 + 2N bytes.
        assertEquals(44 + bytesRead.get(), (long) resultLengths.get(0));
    }

    @Test
    public void resumeRightAfterPauseGoesOnInOneThreadAfterThePauseResult() throws Exception {
        helper.start();
        awaitRead();
        blocks.release();
        awaitRead();

        // Resume follows pause at once. Once the blocked read is released, awaitRead waits for a
        // third read to start, which shows capture goes on.
        helper.pause();
        helper.resume();
        blocks.release();
        awaitRead();
        shadowOf(Looper.getMainLooper()).idle();
        // The pause alone has produced one result by now, holding the header and the two finished
        // blocks. The third read is still blocked and is not counted.
        assertEquals(1, results.size());
        assertEquals(44 + bytesRead.get(), (long) resultLengths.get(0));

        helper.stop();
        // These permits let any waiting reads return, so the thread can see the stop and exit.
        blocks.release(10);
        awaitCaptureEnd();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new ArrayList<String>(), errors);
        // A maximum of 1 shows the resumed capture never read alongside the paused one.
        assertEquals(1, maxReaders.get());
        assertEquals(RecordHelper.RecordState.FINISH, helper.getState());
        assertEquals(2, results.size());
        // The second result's length matches every byte read, including those before the pause, so
        // it covers the whole recording.
        assertEquals(44 + bytesRead.get(), (long) resultLengths.get(1));
    }

    private void awaitRead() throws InterruptedException {
        assertTrue(reads.tryAcquire(5, TimeUnit.SECONDS));
    }

    /**
     * Checks every 10 ms for up to five seconds whether a live thread named "RecordHelper" exists,
     * and fails if one remains.
     */
    private static void awaitCaptureEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            boolean alive = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                alive |= "RecordHelper".equals(t.getName()) && t.isAlive();
            }
            if (!alive) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the recording thread did not end");
    }
}
