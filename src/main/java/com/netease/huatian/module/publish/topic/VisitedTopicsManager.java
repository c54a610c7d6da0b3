/*
 * Keeps a set of visited topic urls in memory and in a file in the app's "fragment" stream
 * directory. The private constructor reads the saved set on an io thread and stores it in
 * dataModel on the main thread. If the read fails it uses an empty set instead. Until the set is
 * stored, contains returns false and addVisited does nothing. addVisited adds a url and rewrites
 * the file in the background. flush cancels an unfinished read, writes the set one last time and
 * drops it. reset clears the singleton so the next getInstance reads the file again.
 */
package com.netease.huatian.module.publish.topic;

import android.text.TextUtils;

import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;

/**
 * @file VisitedTopicsManager.java
 * @brief 保存浏览过的话题管理器
 */
public class VisitedTopicsManager {

    private static VisitedTopicsManager instance;
    /**
     * Volatile because the main thread assigns it while tasks run through ThreadHelp read it.
     */
    private volatile DataSetModel<String> dataModel;
    private Disposable subscription;

    private VisitedTopicsManager() {
        Single.create(new SingleOnSubscribe<DataSetModel<String>>() {
            @Override
            public void subscribe(SingleEmitter<DataSetModel<String>> emitter) throws Exception {
                DataSetModel<String> model = DataSetModel.readFromFile(getFilePath());
                if (model != null) {
                    emitter.onSuccess(model);
                } else {
                    emitter.onError(new RuntimeException("read VisitedTopicsManager DataSetModel from file fail !"));
                }
            }
        }).compose(SchedulerProvider.<DataSetModel<String>>ioToMainTransformer())
          .subscribe(new SingleObserver<DataSetModel<String>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so that flush can cancel the file read if it has not completed
                            // yet.
                            subscription = d;
                        }

                        @Override
                        public void onSuccess(DataSetModel<String> value) {
                            subscription = null;
                            dataModel = value;
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscription = null;
                            L.error(e);
                            dataModel = new DataSetModel<>();
                        }
                    });
    }

    synchronized public static void reset() {
        instance = null;
    }

    private String getFilePath() {
        File dir = AppUtil.getApplication().getFileStreamPath("fragment");
        // The file is named after this class's fully qualified name.
        File file = new File(dir, VisitedTopicsManager.class.getName());
        return file.getAbsolutePath();
    }

    public static VisitedTopicsManager getInstance() {
        if (instance == null) {
            instance = new VisitedTopicsManager();
        }
        return instance;
    }

    public void flush() {
        if (subscription != null) {
            subscription.dispose();
        }
        // Copied to a local so the background write keeps this set after the field is set to null
        // below.
        final DataSetModel<String> model = dataModel;
        if (model != null) {
            ThreadHelp.execute(new Runnable() {

                @Override
                public void run() {
                    model.writeToFile(getFilePath(), 100);
                }
            });
            dataModel = null;
        }
    }

    public boolean contains(final String url) {
        if (dataModel == null) {
            return false;
        }
        if (dataModel.dataSet == null) {
            return false;
        }
        // Linear scan over the set; TextUtils.equals also treats two nulls as equal.
        for (String visitedUrl : dataModel.dataSet) {
            if (TextUtils.equals(url, visitedUrl)) {
                return true;
            }
        }
        return false;
    }

    public void addVisited(final String url) {
        ThreadHelp.execute(new Runnable() {

            @Override
            public void run() {
                // Read once into a local so that a flush setting the field to null cannot affect
                // this task partway through. The whole set is written after each addition.
                final DataSetModel<String> model = dataModel;
                if (model == null) {
                    return;
                }
                model.addData(url, true);
                model.writeToFile(getFilePath(), 100);

            }
        });
    }

}
