/*
 * Encodes PCM chunks; the callers shown call init, then start, then encode for each chunk, then
 * release.
 */
package cn.zalsara.yiliao.helper.media.audio;

public interface AudioEncoder {
    void init(int samplingRate, int channelCount);

    void start();

    byte[] encode(byte[] pcm);

    void release();

}
