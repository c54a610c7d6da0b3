/*
 * Buffers PCM chunks from an AudioRecorder and encodes them into a file on a background AsyncTask.
 * init picks an AAC or AMR encoder from the recorder's file extension and opens the file, writing
 * the AMR header for .amr. enqueue copies chunks into a bounded queue and starts one EncodeTask
 * for the first chunk. The task keeps encoding while the recorder is RECORDING or the queue is not
 * empty, then closes the file and releases the encoder in onPostExecute or onCancelled.
 */
package cn.zalsara.yiliao.helper.media.audio;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.zalsara.yiliao.helper.media.audio.aac.AacEncoder;
import cn.zalsara.yiliao.helper.media.audio.amr.AmrEncoder;
import cn.zalsara.yiliao.util.DownloadExecutor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioBlockingQueue {
    /**
     * Bounded to 1024 chunks; add throws IllegalStateException when the queue is full.
     */
    private BlockingQueue<ArrayOfByte> queue;
    private AudioRecorder recorder;
    private EncodeTask encodeTask;
    private FileOutputStream outputStream;
    private AudioEncoder encoder;

    private String filePath;

    public AudioBlockingQueue() {
        queue = new ArrayBlockingQueue<>(1024);
        encodeTask = null;
        encoder = null;
    }

    public AudioRecorder.State getRecorderState() {
        return recorder.getState();
    }

    public int getSampleRate() {
        return recorder.getSampleRate();
    }

    public int getChannelCount() {
        return recorder.getChannelCount();
    }

    public void clearQueue() {
        queue.clear();
    }


    /**
     * Sizes of zero or less are ignored; the first chunk after init starts one EncodeTask, and
     * later chunks reuse it.
     */
    public void enqueue(byte[] data, int size) {
        if (size > 0) {
            queue.add(new ArrayOfByte(data, size));
            if (encodeTask == null) {
                encodeTask = new EncodeTask();
                DownloadExecutor.executeTask(encodeTask, null);
            }
        }
    }


    /**
     * Must run before enqueue, since the task reads the encoder and output stream set here;
     * resetting encodeTask lets the next chunk start a new task.
     */
    public boolean init(AudioRecorder recorder, String filePath) {
        this.recorder = recorder;
        encodeTask = null;
        if (TextUtils.isEmpty(filePath)){
            return false;
        }
        this.filePath = filePath;
        {
            // Any other extension leaves encoder unchanged; if it is null, the task stops at its
            // first chunk and returns false.
            if (this.recorder.getFileExtension().equalsIgnoreCase(".aac")) {
                encoder = AacEncoder.getInstance();
                encoder.init(getSampleRate(),getChannelCount());
                encoder.start();
            } else if (this.recorder.getFileExtension().equalsIgnoreCase(".amr")) {
                encoder = AmrEncoder.getInstance();
                encoder.init(getSampleRate(),getChannelCount());
                encoder.start();
            }
        }


        try {
            // Truncates any existing file at the path.
            outputStream = new FileOutputStream(this.filePath);
            if (this.recorder.getFileExtension().equalsIgnoreCase(".amr")) {
                // AMR files begin with this header line, ahead of the encoded frames.
                outputStream.write("#!AMR\n".getBytes());
                outputStream.flush();
            }
        } catch (Exception exception) {
            Log.e("SpeechBlockingQueue", "FileOutputStream error :" + exception);
            return false;
        }
        Log.d("SpeechBlockingQueue", "AudioBlockingQueue init ok");
        return true;
    }

    public AsyncTask<Object, Void, Boolean> getEncodeTask() {
        return encodeTask;
    }

    private class EncodeTask extends AsyncTask<Object, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Object... params) {
            try {

                // Keeps draining after recording ends until the queue is empty, unless cancelled;
                // a 200 ms poll timeout just loops back to recheck.
                while ((getRecorderState() == AudioRecorder.State.RECORDING || !queue.isEmpty()) && !isCancelled()) {
                    try {
                        ArrayOfByte arrayOfByte = queue.poll(200, TimeUnit.MILLISECONDS);
                        if (arrayOfByte == null) {
                            continue;
                        }
                        byte[] pcm = arrayOfByte.data;
                        if (encoder == null) {
                            Log.e("SpeechBlockingQueue", "speechBlockingQueue.mAudioEncoder is null");
                            return false;
                        }
                        byte[] data = encoder.encode(pcm);

                        if (data != null) {
                            try {
                                outputStream.write(data);
                            } catch (IOException e) {
                                Log.e("SpeechBlockingQueue", "encode task write file error:" + e);
                                throw e;
                            }
                        }

                    } catch (InterruptedException e) {
                        throw e;
                    }
                }
            } catch (Exception e) {
                // Any exception, including a failed write, ends encoding; the result is still
                // true, and the file is closed in onPostExecute.
                Log.e("SpeechBlockingQueue", "try while error:" + e);
                return true;
            } finally {
                // Runs on every exit, so the encoder is released before the file is closed on the
                // main thread.
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground returns; finishEncoding does not use
            // the result.
            finishEncoding(result);
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute after a cancel, and any unencoded
            // chunks are discarded.
            super.onCancelled();

            try {
                queue.clear();
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }

                if (null != outputStream) {
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                }

            } catch (Exception e) {
                Log.e("SpeechBlockingQueue", "onCancelled" + e);
            } finally {
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
            }
        }

        protected void finishEncoding(Boolean result) {
            try {
                if (null != outputStream) {
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                }

            } catch (Exception e) {
                Log.e("SpeechBlockingQueue", "onPostExecute" + e);
            } finally {
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
            }
        }
    }
}
