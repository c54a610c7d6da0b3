/*
 * Runs one probe per IpDetectModel on the given executor using Socket80SpeedTest. Each worker
 * copies its model, records the measured time plus the model's delay, or ERROR, and reports
 * through the synchronized onRttScoreSuccess or onRttScoreFail. Successes are kept in a separate
 * list, sorted fastest first, that goes to the listener after each one. When the result count
 * equals the task count, the full result list is sorted with failures last and onRttScoreFinish
 * fires. With an empty task list nothing is submitted and finish never fires.
 */
package com.netease.httpdns.score.socketScore;

import com.netease.httpdns.score.speedtest.impl.Socket80SpeedTest;
import com.netease.httpdns.util.ErrorLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class RttScoreTask {

    /**
     * The value that speedTest returns for a failed probe, and the time stored on failed results.
     */
    private static final int ERROR = -1;
    private final Socket80SpeedTest socket80SpeedTest;
    private final ExecutorService executorService;
    private final RttScoreListener listener;
    /**
     * The input is copied in the constructor, so later changes to the caller's list do not alter
     * the count that decides completion.
     */
    private List<IpDetectModel> rttModelTaskList = new ArrayList<>();

    /**
     * Every reported result, successes and failures alike; its size is compared with the task
     * count.
     */
    private List<IpDetectModel> rttModelResultList = new ArrayList<>();

    /**
     * Successes only.
     */
    private List<IpDetectModel> rttModelValidResultList = new ArrayList<>();


    public interface RttScoreListener {
        void onRttScoreSuccess(IpDetectModel ipDetectModel, List<IpDetectModel> callbackList);

        void onRttScoreFail(IpDetectModel ipDetectModel);

        void onRttScoreFinish(List<IpDetectModel> callbackList);
    }

    public RttScoreTask(List<IpDetectModel> needRequestList, ExecutorService executorService, RttScoreListener listener) {
        this.rttModelTaskList.addAll(needRequestList);
        this.listener = listener;
        this.socket80SpeedTest = new Socket80SpeedTest();
        this.executorService = executorService;
    }

    /**
     * Called only from the synchronized reporters, so the size check and the finish callback
     * happen atomically with the add that completed the set, and the listener runs while this
     * task's monitor is held.
     */
    private boolean checkoutIfScoreFinish() {
        if (rttModelResultList.size() != rttModelTaskList.size()) {
            return false;
        }

        onRttScoreFinish();
        return true;
    }

    private synchronized void onRttScoreFail(IpDetectModel ipDetectModel) {
        rttModelResultList.add(ipDetectModel);
        if (listener != null) {
            listener.onRttScoreFail(ipDetectModel);
        }
        checkoutIfScoreFinish();
    }

    /**
     * The live result list is sorted in place and passed itself, not a copy.
     */
    private void onRttScoreFinish() {
        rttSort(rttModelResultList);
        if (listener != null) {
            listener.onRttScoreFinish(rttModelResultList);
        }
    }

    /**
     * The success list is sorted again after each addition, and the listener gets the same list
     * object each time.
     */
    private synchronized void onRttScoreSuccess(IpDetectModel ipDetectModel) {
        rttModelResultList.add(ipDetectModel);
        rttModelValidResultList.add(ipDetectModel);

        rttSort(rttModelValidResultList);
        if (listener != null) {
            listener.onRttScoreSuccess(ipDetectModel, rttModelValidResultList);
        }
        checkoutIfScoreFinish();
    }

    private void rttSort(final List<IpDetectModel> list) {
        Collections.sort(list, new Comparator<IpDetectModel>() {
            @Override
            public int compare(IpDetectModel detectModel1, IpDetectModel detectModel2) {
                // Null models sort after everything else.
                if (detectModel1 == null) {
                    return 1;
                }

                if (detectModel2 == null) {
                    return -1;
                }

                int delay1 = detectModel1.getTime();
                int delay2 = detectModel2.getTime();
                // ERROR sorts after any real time, and two errors compare equal.
                if (delay1 == ERROR) {
                    return delay2 == ERROR ? 0 : 1;
                }

                if (delay2 == ERROR) {
                    return -1;
                }

                // Ascending by time: 30 against 80 gives -50, so 30 comes first.
                return delay1 - delay2;
            }
        });
    }

    /**
     * Submits every probe and returns without waiting; results arrive later on pool threads.
     */
    public void execute() {
        Iterator<IpDetectModel> it = rttModelTaskList.iterator();
        while (it.hasNext()) {  // 触发所有网络请求
            final IpDetectModel ipDetectModel = it.next();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    boolean reported = false;
                    try {
                        String ip = ipDetectModel.getIp();
                        int time = socket80SpeedTest.speedTest(ip);
                        // The delay is added only to successful times, so a failure stays exactly
                        // ERROR. For example, a measured 40 with a delay of 50 is stored as 90.
                        if (time != ERROR) {
                            time += ipDetectModel.getDelay();  // 加上延迟时间
                        }

                        // The model is copied so the shared input model is never mutated.
                        IpDetectModel tempIpDetectModel = new IpDetectModel(ipDetectModel);
                        if (time == ERROR) {
                            tempIpDetectModel.setTime(ERROR);
                            // Marked before the reporter is called, so an exception thrown from a
                            // listener does not report the same IP a second time and push the
                            // result count past the task count.
                            reported = true;
                            onRttScoreFail(tempIpDetectModel);
                        } else {
                            tempIpDetectModel.setTime(time);
                            reported = true;
                            onRttScoreSuccess(tempIpDetectModel);
                        }
                    } catch (Throwable e) {
                        if (ErrorLog.LOG.isDebugEnabled()) {
                            ErrorLog.LOG.logError("[SerialRttScoreTask]run error : " + e.getMessage());
                        }
                        // An exception before any report, such as one thrown by speedTest, still
                        // counts as a failure, so the task can reach its finish.
                        if (!reported) {
                            IpDetectModel failIpDetectModel = new IpDetectModel(ipDetectModel);
                            failIpDetectModel.setTime(ERROR);
                            onRttScoreFail(failIpDetectModel);
                        }
                    }
                }
            });
        }
    }
}
