package com.netease.huatian.module.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.netease.huatian.base.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * Full-screen photo viewer. The extras ("photos", "index", "pre_width", "pre_height", "from",
 * "uid") are read by IndexImageViewerFragment from this activity's intent.
 */
public class ImageViewerActivity extends BaseFragmentActivity {

    /**
     * photos holds one map per photo with its "url"; width and height are the size of the tapped
     * thumbnail.
     */
    public static void startImgViewer(Context context, ArrayList<Map<String, Object>> photos, int index,
                                      int width, int height) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", photos);
        bundle.putInt("index", index);
        bundle.putInt(IndexImageViewerFragment.PRE_WIDTH, width);
        bundle.putInt(IndexImageViewerFragment.PRE_HEIGHT, height);
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (savedInstanceState == null) {
            IndexImageViewerFragment fragment = new IndexImageViewerFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
            setContentFragment(fragment);
        }
    }

    @Override
    protected boolean ensureFragment() {
        return false;
    }
}
