/*
 * Built only through ElkBuilder. Its build() rejects a missing file path, and the buffer size
 * falls back to DEFAULT_BUFFER_SIZE when it was never set or is not positive. Both fields are
 * final, so a built option does not change.
 */
package com.netease.huatian.common.elk;

/**
 * Where ELK record files go and how big one may grow before it is handed on for upload.
 */
public class ElkOption {

    /** 1 MB unless set. */
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    private final String filePath;
    private final int bufferSize;

    private ElkOption(ElkBuilder builder) {
        this.filePath = builder.filePath;
        // 0 (never set) or any negative size becomes 1 MB; for example, setBufferSize(-5) gives
        // 1048576.
        this.bufferSize = builder.bufferSize > 0 ? builder.bufferSize : DEFAULT_BUFFER_SIZE;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * The setters return the builder so calls chain; nothing is checked until build().
     */
    public static class ElkBuilder {
        private String filePath;
        private int bufferSize;

        public ElkBuilder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public ElkBuilder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public ElkOption build() {
            if (filePath == null) {
                throw new IllegalStateException("ElkOption needs a file path");
            }
            return new ElkOption(this);
        }
    }
}
