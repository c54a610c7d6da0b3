package com.netease.huatian.jsonbean;

/**
 * The newest version the start-up info announces. Its "version" field holds JSON text that
 * parses into VersionData.
 */
public class UpgradeBean {

    private VersionData data;

    public VersionData getData() {
        return data;
    }

    public void setData(VersionData data) {
        this.data = data;
    }

    public static class VersionData {
        /**
         * 版本号（versionCode 的文本）
         */
        private String version;
        /**
         * 2 为强制升级，其它为普通升级
         */
        private int forceFlag;
        /**
         * 安装包下载地址
         */
        private String url;

        public String getVersion() {
            return version;
        }

        public int getForceFlag() {
            return forceFlag;
        }

        public String getUrl() {
            return url;
        }
    }
}
