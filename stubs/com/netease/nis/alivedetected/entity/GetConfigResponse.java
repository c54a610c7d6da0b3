// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected.entity): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected.entity;

public class GetConfigResponse {
    public static class NosConfig {
        public String bucketName;
        public String objectName;
        public String xNosToken;
    }

    public String token;
    public String actions;
    public NosConfig nosConfig;
}
