// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not on Maven Central. Its .svga files are
// protobuf animations this stand-in cannot decode, so parsing answers onError and the views stay
// as they are.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
