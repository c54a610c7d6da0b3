/*
 * Lets the user choose which friend-impression tags to show. initViews starts the load of all
 * impressions, and onLoadFinished passes a successful result to setFriendImpression, which builds
 * the tag views, the running count and the save action. Each selection toggle updates both the
 * matching entry in mImpressionList and mCount. Save joins the selected ids into a comma list for
 * the save loader; on success the host activity gets RESULT_TAGS_CHANGE and finishes.
 */
package com.netease.huatian.module.profile;

import android.os.Bundle;
import com.netease.huatian.common.utils.view.ResUtil;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONImpression;
import com.netease.huatian.module.profile.tag.ImpressionView;
import com.netease.huatian.module.profile.tag.TagFlowLayout;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

/*
 * 好友印象编辑
 */
public class ImpressEditFragment extends BaseJsonLoaderFragment implements ImpressionView.onSelectedChangeListener {
    /**
     * Result code set on the host activity after a successful save, so the caller knows the tags
     * changed.
     */
    public static final int RESULT_TAGS_CHANGE = 1000;
    private final static int LOADER_SAVE_EDIT = 1002;
    private final static int LOADER_ALL_IMPRESSION = 1001;
    private final static int ACTION_SAVE = 1;
    private ImpressionView mImpressionView;
    private ArrayList<JSONImpression.Impression> mImpressionList;
    private TextView mCountTextView;
    /**
     * Sum of the count field of selected tags, not the number of selected tags.
     */
    private int mCount = 0;
    private String mUserId;

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        if (loader != null && data != null) {
            int loaderId = loader.getId();
            switch (loaderId) {
                case LOADER_SAVE_EDIT:
                    if (!data.isSuccess()) {
                        CustomToast.showThrottledShortText(getActivity(), data.apiErrorMessage);
                    } else {
                        getActivity().setResult(RESULT_TAGS_CHANGE);
                        getActivity().finish();
                    }
                    break;
                case LOADER_ALL_IMPRESSION:
                    if (!data.isSuccess()) {
                        CustomToast.showThrottledShortText(getActivity(), data.apiErrorMessage);
                    } else {
                        // The cast relies on the impression loader returning a JSONImpression.
                        setFriendImpression((JSONImpression) data);

                    }
                    break;
            }
        }
    }

    /**
     * The save action is added on every successful load, but tags, count text and list are set
     * only when the tag list is non-empty.
     */
    private void setFriendImpression(JSONImpression data) {
        getActionBarHelper()
                .addActionButton(ACTION_SAVE, R.string.save_button);
        if (data != null && data.tags != null && data.tags.size() != 0) {
            mImpressionList = data.tags;
            TagFlowLayout.TagItem[] tagItems = new TagFlowLayout.TagItem[data.tags.size()];
            // Reset before summing so a reload does not add to the old total. For example,
            // selected tags with counts 3 and 5 give 8.
            mCount = 0;
            for (int i = 0; i < data.tags.size(); i++) {
                JSONImpression.Impression impression = data.tags.get(i);
                boolean isSelect = impression.isSelected;
                if (isSelect) {
                    mCount += impression.count;
                }
                // Items are built at the same indices as mImpressionList, which onSelectedChaneged
                // relies on when it maps a position back to an impression.
                ImpressionView.ImpressionItem tagItem = new ImpressionView.ImpressionItem(impression.tag, false);
                tagItem.setSelected(isSelect);
                tagItem.setRightIcon(impression.count);
                tagItems[i] = tagItem;
            }
            String text = getString(R.string.select_to_show, String.valueOf(mCount));
            mCountTextView.setText(text);
            mImpressionView.setTags(tagItems);
        }
    }

    @Override
    public void initViews(View view) {
        getActionBarHelper().setTitle(ResUtil.getString(R.string.friend_impression));
        // The session token is stored in mUserId and passed to the impression loader.
        mUserId = Utils.getSessionToken(getActivity());
        mImpressionView = (ImpressionView) view.findViewById(R.id.impression_view);
        mImpressionView.setIsImpressionDetail(true);
        mImpressionView.setSelectedChanegListener(this);
        mCountTextView = (TextView) view.findViewById(R.id.count_text);
        startLoader(LOADER_ALL_IMPRESSION, null);
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case LOADER_ALL_IMPRESSION:
                return new NewProfileLoaders.RequestImpressionLoader(getActivity(), mUserId);
            case LOADER_SAVE_EDIT:
                // A missing bundle or key gives an empty selection string.
                String selectTags = BundleUtils.getStringOrDefault(bundle, "selected", "");
                return new NewProfileLoaders.SetSelectImpressionLoader(getActivity(), selectTags);
        }
        return null;
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.impression_edit_fragment_layout, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActionClick(int which, int value) {
        switch (which) {
            case ACTION_SAVE:
                Bundle bundle = new Bundle();
                StringBuilder selectBuilder = new StringBuilder();
                if (mImpressionList != null) {
                    for (JSONImpression.Impression impression : mImpressionList) {
                        if (impression.isSelected) {
                            selectBuilder.append(impression.id);
                            selectBuilder.append(",");
                        }
                    }
                }
                if (selectBuilder.length() != 0) {
                    selectBuilder.deleteCharAt(selectBuilder.length() - 1);
                }
                bundle.putString("selected", selectBuilder.toString());
                startLoader(LOADER_SAVE_EDIT, bundle);
                break;
        }
    }


    @Override
    public void onSelectedChaneged(int position, boolean isSelected) {
        // Assumes the list has loaded and the position matches its index. For example, deselecting
        // a tag with count 3 while mCount is 8 leaves 5.
        JSONImpression.Impression impression = mImpressionList.get(position);
        impression.isSelected = isSelected;
        mCount += isSelected ? impression.count : -impression.count;
        String text = getString(R.string.select_to_show, String.valueOf(mCount));
        mCountTextView.setText(text);
    }
}
