/*
 * Acts as a pass-through screen that turns image URLs into an ImageViewerActivity launch and then
 * closes itself. Input comes from the data Uri's query parameters, or from the "imageUrls" and
 * "curIndex" extras when there is no Uri; both hold strings. Missing input or an empty URL string
 * finishes without opening the viewer. The comma-separated URL string becomes a list of one-entry
 * maps under "photos", sent together with the start index and the screen size.
 */
package com.netease.huatian.happyevent.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.module.index.ImageViewerActivity;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 活动照片预览
 * 
 * 
 */
@RouteNode
public class ActivityPhotosPreview extends BaseFragmentActivity {

    /**
     * Wraps each URL in its own map keyed "url"; for {"a.jpg","b.jpg"} it yields
     * [{url=a.jpg},{url=b.jpg}]. A null or empty array gives null, not an empty list.
     */
    private ArrayList<Map<String, Object>> getImageUrlMaps(String[] imageUrls) {
        if(imageUrls!=null && imageUrls.length>0){
            ArrayList<Map<String, Object>> photos=new ArrayList<Map<String,Object>>();
            for(String url:imageUrls){
                Map<String, Object> kv=new HashMap<String, Object>();
                kv.put("url", url);
                photos.add(kv);
            }
            return photos;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_preview);
        
        Intent i = getIntent();
        if(i==null) {
            finish();
            return;
        }
        Uri uri = i.getData();
        String mImageUrls=null;
        String mCurIndex=null;
        if(uri==null) {
            Bundle bundle=i.getExtras();
            // Without a Uri, the extras must contain "imageUrls" or the activity closes;
            // "curIndex" is optional.
            if(bundle!=null && bundle.containsKey("imageUrls")) {
                mImageUrls=bundle.getString("imageUrls");
                mCurIndex=bundle.getString("curIndex");
            } else {
                finish();
                return;
            }
        } else {
            mImageUrls = uri.getQueryParameter("imageUrls");
            mCurIndex = uri.getQueryParameter("curIndex");
        }
        
        if (TextUtils.isEmpty(mImageUrls)) {
            finish();
            return;
        }
        // A missing or non-numeric index defaults to the first image.
        if(TextUtils.isEmpty(mCurIndex))
            mCurIndex = "0";
        int curIndex = 0;
        try {
            // The parsed value is passed to the viewer as is; it is not compared with the number
            // of URLs.
            curIndex = Integer.parseInt(mCurIndex);
        } catch (NumberFormatException e) {
            curIndex = 0;
        }
        // String.split drops trailing empty pieces, so "a,b," gives two URLs, and a string made
        // only of commas gives an empty array, which makes photos null.
        String[] imageUrls = mImageUrls.split(",");

        Bundle bundle = new Bundle();
        bundle.putInt("index", curIndex);
        bundle.putInt("pre_width", SystemUtils.getScreenWidth());
        bundle.putInt("pre_height", SystemUtils.getScreenHeight());
        // The list is an ArrayList of HashMaps, both Serializable, so it can be carried in the
        // Bundle.
        bundle.putSerializable("photos", getImageUrlMaps(imageUrls));
        Intent intent = new Intent(this, ImageViewerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing right after startActivity keeps this pass-through screen out of the back
        // stack.
        finish();
    }

}
