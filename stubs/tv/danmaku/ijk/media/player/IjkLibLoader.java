// Stand-in for ijkplayer (tv.danmaku.ijk.media), whose native FFmpeg player is not on Maven
// Central: the same player API, played for real by Android's own android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
