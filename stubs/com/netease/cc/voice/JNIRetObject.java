// Stand-in for the CC native voice engine (com.netease.cc.voice), a JNI library not on this machine:
// commands are answered "engine not available" (retVal -1), statistics read as zero, and starting
// queues one engine-state event with result -1 for GetJsonData.
package com.netease.cc.voice;

public class JNIRetObject {
    public int retVal;
    public String result = "";
    public Object context;

    public JNIRetObject(int retVal, String result, Object context) {
        this.retVal = retVal;
        this.result = result;
        this.context = context;
    }
}
