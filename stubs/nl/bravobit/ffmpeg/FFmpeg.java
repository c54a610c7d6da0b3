// Stand-in for FFmpeg-Android (nl.bravobit.ffmpeg), which runs a bundled ffmpeg binary that is
// not on this machine: isSupported() is false and every command fails at once.
package nl.bravobit.ffmpeg;

import android.content.Context;

public class FFmpeg {
    private static FFmpeg instance;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    public boolean isSupported() {
        return false;
    }

    public FFtask execute(String[] command, ExecuteBinaryResponseHandler handler) {
        FFtask task = new FFtask() {
            @Override public void sendQuitSignal() { }
            @Override public boolean isProcessCompleted() { return true; }
        };
        if (handler != null) {
            handler.onStart();
            handler.onFailure("ffmpeg is not available on this device");
            handler.onFinish();
        }
        return task;
    }

    public boolean isCommandRunning(FFtask task) {
        return task != null && !task.isProcessCompleted();
    }

    public boolean killRunningProcesses(FFtask task) {
        if (task == null || task.isProcessCompleted()) return false;
        task.sendQuitSignal();
        return true;
    }
}
