/*
 * Reports the TextViews of the current activity and applies text edits sent back as JSON.
 * buildSnapshot runs on a worker thread and adds the page id, a one-time version flag and a
 * layered list of visible TextViews to the screenshot payload, registering each view in pageViews.
 * Edit arrays come from variables, from a stored config or from a debug publish string.
 * applyTextChanges applies them on the main thread: it first restores earlier edits from
 * textInfos, then records the originals before changing anything. reset restores the originals and
 * clears all three maps before the base reset.
 */
package com.netease.mobidroid.visualization.proxy;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.utils.ViewUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ABTestVisualProxy extends VisualBaseProxy {

    private Map<String, View> pageViews;
    /**
     * Pre-edit values keyed by view id, used by restoreTexts to undo edits.
     */
    private Map<String, ViewInfo> textInfos;
    /**
     * Filled only by applyViewJson, separate from pageViews.
     */
    private Map<String, View> debugViews;

    public ABTestVisualProxy(ProxyConfig config) {
        super(config);
        this.pageViews = Collections.synchronizedMap(new HashMap<String, View>());
        this.textInfos = new HashMap<>();
        this.debugViews = new HashMap<>();
    }

    /**
     * Depth-first walk that adds one entry per visible TextView; an entry whose build throws is
     * skipped and the walk goes on. layer is a one-element array so every recursive call shares
     * one counter that is never lowered, so views visited later get larger layers.
     */
    private void collectVisibleTexts(View view, int[] layer, JSONArray views) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            try {
                TextView textView = (TextView) view;
                String viewId = ViewUtil.getViewId(config.activity, textView);
                pageViews.put(viewId, textView);
                JSONObject cellView = new JSONObject();
                cellView.put("viewId", viewId);
                cellView.put("layer", layer[0]);

                JSONObject position = new JSONObject();
                position.put("width", textView.getMeasuredWidth());
                position.put("height", textView.getMeasuredHeight());

                int[] pos = new int[2];
                textView.getLocationOnScreen(pos);
                position.put("left", pos[0]);
                position.put("top", pos[1]);
                cellView.put("position", position);

                JSONObject property = new JSONObject();
                property.put("text", textView.getText().toString());
                // The color is sent as "rgba(r,g,b,a)" with alpha 0–255 last, the form parseRgba
                // reads. fontSize is in pixels.
                property.put("textColor", colorToRgba(textView.getCurrentTextColor()));
                property.put("fontSize", textView.getTextSize());
                cellView.put("property", property);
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
                    // The child index is added cumulatively: a FrameLayout reached at layer 3
                    // gives its leaf children layers 4, 5 and 7. In other layouts children add
                    // nothing.
                    int l = canMerge ? i : 0;
                    layer[0] += l;
                    collectVisibleTexts(child, layer, views);
                }
            }
        }
    }

    /**
     * Both tasks go to the main looper and the apply is posted first. After 250 ms the shared flag
     * is set, so the next buildSnapshot reports "version" once.
     */
    private void postConfigUpdate(final JSONObject config) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                applyViewConfig(config);
            }
        });
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DAConfig.getInstance().setVersionUpdated(true);
            }
        }, 250L);
    }

    private void postViewUpdate(final JSONArray views, final Map<String, View> viewMap) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        applyTextChanges(views, viewMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void handleDebug(JSONObject variables) {
        handleVersionList(variables);
    }

    private void collectViewTree(JSONArray views) {
        View view = config.activity.getWindow().getDecorView().getRootView();
        int[] layer = {0};
        collectVisibleTexts(view, layer, views);
    }

    /**
     * Rebuilds the map from scratch with every TextView in the window, visible or not, so ids
     * resolve against the views now on screen.
     */
    private void fillViewMap(Map<String, View> viewMap) {
        viewMap.clear();
        View decorView = config.activity.getWindow().getDecorView().getRootView();
        collectTextViewMap(viewMap, decorView);
    }

    /**
     * Size is set in pixels to match getTextSize. textInfos is cleared afterwards even for ids
     * missing from viewMap, so those originals are dropped.
     */
    @UiThread
    private void restoreTexts(Map<String, View> viewMap) {
        for (String viewId : textInfos.keySet()) {
            if (viewMap.containsKey(viewId)) {
                View view = viewMap.get(viewId);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    ViewInfo viewInfo = textInfos.get(viewId);
                    textView.setText(viewInfo.text);
                    textView.setTextColor(viewInfo.textColor);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewInfo.textSize);
                }
            }
        }
        textInfos.clear();
    }

    /**
     * Saves only when the id has no entry yet, so the first, pre-edit values win within a batch.
     */
    private void saveTextInfo(View view) {
        String viewId = ViewUtil.getViewId(config.activity, view);
        if (!textInfos.containsKey(viewId) && view instanceof TextView) {
            TextView textView = (TextView) view;
            ViewInfo viewInfo = new ViewInfo();
            viewInfo.text = textView.getText().toString();
            viewInfo.textColor = textView.getCurrentTextColor();
            viewInfo.textSize = textView.getTextSize();
            textInfos.put(viewId, viewInfo);
        }
    }

    /**
     * An empty pageUniqueId applies to any page; otherwise the message is applied only on the
     * named page. A missing "views" array throws and is printed.
     */
    @UiThread
    private void applyViewConfig(JSONObject message) {
        try {
            if (config.activity == null) {
                return;
            }
            String pageId = message.optString("pageUniqueId");
            if (!TextUtils.isEmpty(pageId) && !ViewUtil.isCurrentPage(pageId, config.activity)) {
                return;
            }
            JSONArray views = message.getJSONArray("views");
            fillViewMap(pageViews);
            applyTextChanges(views, pageViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restoring first means each batch starts from the original values and textInfos holds
     * originals again. An empty text or textColor, or a fontSize of 0, leaves that attribute
     * unchanged; optInt truncates 42.5 to 42. Ids not found in viewMap are ignored.
     */
    @UiThread
    private void applyTextChanges(JSONArray views, Map<String, View> viewMap) throws Exception {
        restoreTexts(viewMap);
        for (int i = 0; i < views.length(); i++) {
            JSONObject view = views.getJSONObject(i);
            String viewId = view.optString("viewId");
            JSONObject property = view.optJSONObject("property");
            View textView = viewMap.get(viewId);
            if (textView instanceof TextView) {
                TextView tv = (TextView) textView;
                saveTextInfo(tv);
                String text = property.optString("text");
                String textColor = property.optString("textColor");
                int fontSize = property.optInt("fontSize");
                if (!TextUtils.isEmpty(text)) {
                    tv.setText(text);
                }
                if (!TextUtils.isEmpty(textColor)) {
                    tv.setTextColor(parseRgba(textColor));
                }
                if (fontSize != 0) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                }
            }
        }
    }

    /**
     * A later view with the same id replaces the earlier one in the map.
     */
    private void collectTextViewMap(Map<String, View> viewMap, View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String viewId = ViewUtil.getViewId(config.activity, tv);
            viewMap.put(viewId, tv);
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child != null) {
                    collectTextViewMap(viewMap, child);
                }
            }
        }
    }

    /**
     * publish is a JSON array string of edits. Malformed JSON is printed and ignored.
     */
    @UiThread
    protected void applyViewJson(String publish) {
        if (TextUtils.isEmpty(publish) || config.activity == null) {
            return;
        }
        try {
            fillViewMap(debugViews);
            JSONArray views = new JSONArray(publish);
            applyTextChanges(views, debugViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The version flag is cleared once it has been copied into the payload. If the base step found
     * no screenshot, its put of null removed "payload", the lookup throws, and only the exception
     * is printed.
     */
    @Override
    @WorkerThread
    public void buildSnapshot() {
        super.buildSnapshot();
        try {
            JSONObject payload = response.getJSONObject("payload");
            payload.put("pageUniqueId", ViewUtil.getPageUniqueId(config.activity));
            if (DAConfig.getInstance().isVersionUpdated()) {
                payload.put("version", true);
                DAConfig.getInstance().setVersionUpdated(false);
            }
            JSONArray views = new JSONArray();
            collectViewTree(views);
            payload.put("views", views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits are applied against pageViews as last filled, without rebuilding the map. An empty
     * varValue passes null to the posted task.
     */
    @Override
    protected void handleVariables(final JSONObject variables) {
        super.handleVariables(variables);
        try {
            String varValue = variables.optString("varValue");
            JSONArray views = TextUtils.isEmpty(varValue) ? null : new JSONArray(varValue);
            postViewUpdate(views, pageViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the stored publish mode: "config" saves and applies the message, "debug" handles the
     * version list, and any other or empty mode ignores it.
     */
    @Override
    protected void handleConfig(JSONObject message) {
        if (message == null) {
            return;
        }
        String publish = DAConfig.getInstance().getPublishMode();
        if (!TextUtils.isEmpty(publish)) {
            if ("config".equals(publish)) {
                DAConfig.getInstance().setVisualConfig(message);
                postConfigUpdate(message);
            } else if ("debug".equals(publish)) {
                handleDebug(message);
            }
        }
    }

    /**
     * Restores through pageViews when a visual type is set. Otherwise it restores through
     * debugViews, the map applyViewJson fills when VisualDebugProxy created this proxy without a
     * type.
     */
    @Override
    protected void reset() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(DAConfig.getInstance().getVisualType())) {
                    restoreTexts(pageViews);
                } else {
                    restoreTexts(debugViews);
                }
                debugViews.clear();
                pageViews.clear();
                textInfos.clear();
                ABTestVisualProxy.super.reset();
            }
        });
    }

    /**
     * Text, packed ARGB color and pixel size of one TextView before it was edited.
     */
    private static class ViewInfo {
        String text;
        int textColor;
        float textSize;
    }

}
