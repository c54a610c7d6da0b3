/*
 * Resolves an animation ZIP URL to frames by hashing the URL with MD5 into a key that names both
 * the memory-cache entry and the on-disk folder. showDrawable tries the memory cache, then the
 * unpacked files, then a download followed by a second disk read. It delivers a fresh
 * AnimationDrawable copy to the caller on the main thread. getDrawablePaths and
 * observeDrawablePaths skip decoding and return only the frame file paths, downloading first when
 * none are on disk. Every download started here queues on the AsyncTask serial executor, so they
 * run one at a time.
 */
package com.netease.huatian.module.animationDrawable;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.huatian.common.crypto.MD5Utils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 简单封装了一套逻辑,来实现显示动画播放物料包的流程
 */

public class AnimationDrawableModule {

    private AnimationDrawableCacheModule cacheModule;
    private AnimationDrawableStorageModule storageModule;

    private static volatile AnimationDrawableModule instance = null;

    private AnimationDrawableModule() {
        this.cacheModule = AnimationDrawableCacheModule.getInstance();
        this.storageModule = AnimationDrawableStorageModule.getInstance();
    }

    public static AnimationDrawableModule getInstance() {
        if (instance == null) {
            synchronized (AnimationDrawableModule.class) {
                if (instance == null) {
                    instance = new AnimationDrawableModule();
                }
            }
        }
        return instance;
    }

    /**
     * 提供所有帧文件的路径,本地没有时先下载
     */
    public void getDrawablePaths(String zipUrl, OnShowDrawablePathListener listener) {
        // Paths come through listValidFiles, so a folder that fails the check-file test is
        // deleted, counts as absent here and triggers a fresh download.
        final String key = computeKey(zipUrl);
        String[] paths = storageModule.getFilePaths(key);
        if (paths != null && paths.length > 0) {
            if (listener != null) {
                listener.onPathsReady(paths);
            }
            return;
        }
        download(zipUrl, new AnimationDrawableDownloadTask.DownloadListener() {
            @Override
            public void onDownloadFinished(boolean isSuccessful) {
                // The paths are read again whatever isSuccessful says. After a failed download
                // with no valid folder this is an empty array, which is still passed to the
                // listener.
                String[] result = storageModule.getFilePaths(key);
                if (listener != null) {
                    listener.onPathsReady(result);
                }
            }
        }, key);
    }

    /**
     * 提供AnimationDrawable对象,依次尝试内存缓存、本地存储和下载
     */
    public Disposable showDrawable(String zipUrl, OnLoadDrawableListener listener) {
        L.info("AnimationDrawableModule", "method->show zipUrl: " + zipUrl);
        if (TextUtils.isEmpty(zipUrl)) {
            L.error("AnimationDrawableModule", "zipUrl is empty!");
            // Returns an already finished disposable so callers always get a non-null Disposable;
            // the listener is not called.
            return Observable.empty().subscribe();
        }
        final String key = computeKey(zipUrl);

        Observable<AnimationDrawable> memoryObservable = Observable.create(new ObservableOnSubscribe<AnimationDrawable>() {
            @Override
            public void subscribe(ObservableEmitter<AnimationDrawable> e) throws Exception {
                // A hit emits once without onComplete. That is enough because firstElement below
                // disposes after the first item.
                AnimationDrawable drawable = cacheModule.get(key);
                if (drawable == null) {
                    e.onComplete();
                } else {
                    e.onNext(drawable);
                }
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler());

        Observable<AnimationDrawable> localStorageObservable = Observable.create(new ObservableOnSubscribe<AnimationDrawable>() {
            @Override
            public void subscribe(ObservableEmitter<AnimationDrawable> e) throws Exception {
                AnimationDrawable drawable = storageModule.loadAnimationDrawable(key);
                if (drawable == null) {
                    e.onComplete();
                } else {
                    e.onNext(drawable);
                }
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler());

        // Emits no drawable. It only completes when the download ends, success or not, so concat
        // moves on to the second disk read. Subscribing on the main scheduler starts the AsyncTask
        // from the main thread.
        Observable<AnimationDrawable> downloadObservable = Observable.create(new ObservableOnSubscribe<AnimationDrawable>() {

            @Override
            public void subscribe(final ObservableEmitter<AnimationDrawable> e) throws Exception {
                download(zipUrl, new AnimationDrawableDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadFinished(boolean isSuccessful) {
                        e.onComplete();
                    }
                }, key);
            }
        }).subscribeOn(SchedulerProvider.getMainScheduler());


        // The four sources run strictly in order, each only after the previous one completes
        // empty, and firstElement stops at the first drawable. Example: with nothing cached,
        // memory is empty, the disk is empty, the download completes, and the second disk read
        // returns the new frames. If even that read finds nothing, the chain completes and the
        // listener is never called.
        return Observable.concat(memoryObservable, localStorageObservable, downloadObservable, localStorageObservable).firstElement()
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new Consumer<AnimationDrawable>() {
                    @Override
                    public void accept(AnimationDrawable drawable) throws Exception {
                        // The original is cached and only a copy leaves, so callers never hold the
                        // cached instance.
                        cacheModule.put(key, drawable);
                        deliverDrawable(drawable, listener);
                    }
                });
    }

    /**
     * 返回Observable的版本
     */
    public Observable<String[]> observeDrawablePaths(final String key) {
        return Observable.create(new ObservableOnSubscribe<String[]>() {
            @Override
            public void subscribe(final ObservableEmitter<String[]> emitter) throws Exception {
                // The argument is passed to getDrawablePaths as the ZIP URL and hashed there. The
                // emitter sends exactly one array, then completes.
                getDrawablePaths(key, new OnShowDrawablePathListener() {
                    @Override
                    public void onPathsReady(String[] paths) {
                        emitter.onNext(paths);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    /**
     * 返回结果给回调方
     */
    public void deliverDrawable(AnimationDrawable drawable, OnLoadDrawableListener listener) {
        if (listener != null) {
            listener.onDrawableLoaded(copyDrawable(drawable));
        }
    }

    /**
     * 每次返回给回调方的都是一个新的drawable
     * 而且是跟cache中持有的不同引用
     */
    private AnimationDrawable copyDrawable(AnimationDrawable oldDrawable) {
        if (oldDrawable == null) {
            return null;
        }
        // Builds a new AnimationDrawable over the same frame Drawable objects and durations.
        // Playback state is separate per caller, while the frames themselves are shared, not
        // duplicated.
        final int frameCount = oldDrawable.getNumberOfFrames();
        AnimationDrawable newDrawable = new AnimationDrawable();
        for (int i = 0; i < frameCount; i++) {
            newDrawable.addFrame(oldDrawable.getFrame(i), oldDrawable.getDuration(i));
        }
        return newDrawable;
    }

    public interface OnShowDrawablePathListener {
        void onPathsReady(String[] paths);
    }

    public interface OnLoadDrawableListener {
        void onDrawableLoaded(AnimationDrawable drawable);
    }

    private void download(String url, AnimationDrawableDownloadTask.DownloadListener listener, String key) {
        // The wrapper relays the result to an optional listener. SERIAL_EXECUTOR queues this task
        // behind any other download started here.
        new AnimationDrawableDownloadTask(url, key, new AnimationDrawableDownloadTask.DownloadListener() {

            @Override
            public void onDownloadFinished(boolean isSuccessful) {
                if (listener != null) {
                    listener.onDownloadFinished(isSuccessful);
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * 计算md5
     */
    private String computeKey(String zipUrl) {
        return MD5Utils.md5(zipUrl);
    }

}
