// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The camera preview: no face model runs here, so startPreview reports "not ready". */
public class NISCameraPreview extends SurfaceView {
    public EventCallback eventCallback;
    private boolean initSuccess;
    private ActionType currentAction;
    private int passedActionCount;

    public NISCameraPreview(Context context) {
        super(context);
    }

    public NISCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventCallback(EventCallback callback) {
        this.eventCallback = callback;
    }

    public void startPreview() {
        initSuccess = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (eventCallback != null) eventCallback.onReady(false);
            }
        });
    }

    public void stopPreview() {
    }

    public boolean getIsInitSuccess() {
        return initSuccess;
    }

    public ActionType getCurrentAction() {
        return currentAction;
    }

    public int getCurrentPassedActionCount() {
        return passedActionCount;
    }
}
