// Stand-in for ijkplayer (tv.danmaku.ijk.media), whose native FFmpeg player is not on Maven
// Central: the same player API, played for real by Android's own android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

public final class IjkTimedText {
    private final Rect bounds;
    private final String text;

    public IjkTimedText(Rect bounds, String text) {
        this.bounds = bounds;
        this.text = text;
    }

    public Rect getBounds() { return bounds; }
    public String getText() { return text; }
}
