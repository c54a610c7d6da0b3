// Stand-in for the Yixin open SDK (im.yixin.sdk), under the short names the code calls; it needs the Yixin app, which is not on this machine.
package im.yixin.sdk.api;

public class ExceptionInfo {
    public String message;
}
