package com.netease.huatian.event;

/**
 * The end of a video compression: result 1 when it worked, with the compressed file's path.
 */
public class VideoCompressEvent {

    public final int result;
    public final String outputPath;

    public VideoCompressEvent(int result, String outputPath) {
        this.result = result;
        this.outputPath = outputPath;
    }

    @Override
    public String toString() {
        return "VideoCompressEvent{result=" + result + ", outputPath='" + outputPath + "'}";
    }
}
