// Stand-in for FFmpeg-Android (nl.bravobit.ffmpeg), which runs a bundled ffmpeg binary that is
// not on this machine: isSupported() is false and every command fails at once.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onSuccess(String message) {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
