package com.netease.huatian.base.recorderlib.recorder;

/**
 * What the recorder writes when a recording stops.
 */
public class RecordConfig {

    public enum RecordFormat {
        WAV(".wav");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }
}
