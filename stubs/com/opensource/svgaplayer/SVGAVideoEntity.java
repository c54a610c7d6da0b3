// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not on Maven Central. Its .svga files are
// protobuf animations this stand-in cannot decode, so parsing answers onError and the views stay
// as they are.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final int fps;
    private final int frames;

    public SVGAVideoEntity(int fps, int frames) {
        this.fps = fps;
        this.frames = frames;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
