/*
 * Checks under Robolectric that when an ImageView is given a second URL through ImageLoaderApi
 * before its first load has finished, the first load's callback gets no onLoadFailed. The
 * assertion runs right after both calls, without waiting on either load.
 */
package com.netease.huatian.service.imageloader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Config swaps in a plain Application, so the app's own Application class is not created for this
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideImplTest {

    @Test
    public void aViewReusedForAnotherImageReportsNoFailureForTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        // A one-element array lets the anonymous callback raise a counter, since captured locals
        // must be effectively final.
        final int[] failures = {0};
        ImageLoaderApi.Default.fromContext(activity).setUrl("http://localhost/first.jpg")
                .loadInto(view, new ImageLoaderApi.DefaultOnLoadCallback() {
                    @Override
                    public void onLoadSuccess(String imgPath, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        failures[0]++;
                    }
                });
        // the view is recycled for another image before the first arrives, which clears the first
        ImageLoaderApi.Default.fromContext(activity).setUrl("http://localhost/second.jpg")
                .loadInto(view, new ImageLoaderApi.DefaultOnLoadCallback() {
                    @Override
                    public void onLoadSuccess(String imgPath, Bitmap bitmap) {
                    }
                });
        assertEquals(0, failures[0]);
    }
}
