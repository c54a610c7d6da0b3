/*
 * Reports the clickable views of the current activity. buildSnapshot adds the page id and a
 * layered list of clickable views to the base screenshot payload; each entry holds the view id,
 * measured size and on-screen position. The walk shares one layer counter across the whole tree.
 */
package com.netease.mobidroid.visualization.proxy;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.netease.mobidroid.utils.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodelessProxy extends VisualBaseProxy {

    public CodelessProxy(ProxyConfig config) {
        super(config);
    }

    /**
     * A view counts when it is an AbsListView with an item-click listener, when it is clickable,
     * or when it has click listeners. Click listeners are checked only from API 15, where
     * hasOnClickListeners exists. An AutoCompleteTextView always counts.
     */
    private boolean isClickableView(View view) {
        if (view instanceof AbsListView) {
            AbsListView abs = (AbsListView) view;
            if (abs.getOnItemClickListener() != null) {
                return true;
            }
        }
        if (view.isClickable() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && view.hasOnClickListeners())) {
            return true;
        }
        if (view instanceof AutoCompleteTextView) {
            return true;
        }
        return false;
    }

    /**
     * A clickable ViewGroup is listed and its children are still walked, so nested clickable views
     * appear as well. An entry whose build throws is skipped.
     */
    private void collectClickableViews(View view, int[] layer, JSONArray views) {
        if (isClickableView(view)) {
            try {
                View clickableView = view;
                String viewId = ViewUtil.getViewId(config.activity, clickableView);
                JSONObject cellView = new JSONObject();
                cellView.put("viewId", viewId);
                cellView.put("layer", layer[0]);

                JSONObject position = new JSONObject();
                position.put("width", clickableView.getMeasuredWidth());
                position.put("height", clickableView.getMeasuredHeight());

                int[] pos = new int[2];
                clickableView.getLocationOnScreen(pos);
                position.put("left", pos[0]);
                position.put("top", pos[1]);
                cellView.put("position", position);
                views.put(cellView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int childCount = parent.getChildCount();
            layer[0]++;
            // children of overlapping layouts are stacked, so each one gets a higher layer
            boolean canMerge = (parent instanceof FrameLayout) || (parent instanceof RelativeLayout);
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child != null) {
                    // Children of FrameLayout or RelativeLayout raise the counter by their index
                    // cumulatively: one reached at layer 3 gives its leaf children 4, 5 and 7.
                    int l = canMerge ? i : 0;
                    layer[0] += l;
                    collectClickableViews(child, layer, views);
                }
            }
        }
    }

    private void collectClickableTree(JSONArray views) {
        View view = config.activity.getWindow().getDecorView().getRootView();
        int[] layer = {0};
        collectClickableViews(view, layer, views);
    }

    /**
     * Without a screenshot the base step leaves no "payload", so getJSONObject throws and only the
     * exception is printed.
     */
    @Override
    public void buildSnapshot() {
        super.buildSnapshot();
        try {
            JSONObject payload = response.getJSONObject("payload");
            payload.put("pageUniqueId", ViewUtil.getPageUniqueId(config.activity));
            JSONArray views = new JSONArray();
            collectClickableTree(views);
            payload.put("views", views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
