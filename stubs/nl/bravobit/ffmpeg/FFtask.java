// Stand-in for FFmpeg-Android (nl.bravobit.ffmpeg), which runs a bundled ffmpeg binary that is
// not on this machine: isSupported() is false and every command fails at once.
package nl.bravobit.ffmpeg;

public interface FFtask {
    void sendQuitSignal();

    boolean isProcessCompleted();
}
