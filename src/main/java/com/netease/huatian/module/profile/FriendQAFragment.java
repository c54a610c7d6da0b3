/*
 * Shows a paged list that compares the current user's answers with a friend's answers to the same
 * questions. A header above the list shows how many questions the friend answered and the match
 * degree, and a bottom bar can offer the friend's newest question. The base list fragment calls
 * requestDataFromNetSync for a page, and onLoadFinished then updates the header and the bar and
 * advances mDataSetModel.pageNum before passing the data to the base class. Tapping a row opens a
 * compare screen (request 2) and tapping the bar opens an answer screen (request 1). Their results
 * either update one item in place or reload from page 1, and both set the host activity's result
 * code.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.BaseOnItemClickListener;
import com.netease.huatian.common.cache.ViewCache;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.jsonbean.JSONFriendQA;
import com.netease.huatian.jsonbean.JSONPersonalQA;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.sns.ShareStatistic;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.MyButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FriendQAFragment extends BaseListFragment<JSONFriendQA.JSONFriendQAItem> {

    /**
     * These argument keys are read in onCreate and are reused as extras keys when this fragment
     * launches the answer and compare screens.
     */
    public static final String  USER_NAME      = "user_name";
    public static final String  USER_AVATAR    = "user_avatar";
    public static final String  USER_ID        = "user_id";
    public static final String  USER_GENDER    = "user_gender";
    /**
     * Pronoun picked from friendGender in onCreate and inserted into the header title.
     */
    private String              mFriendString;
    /**
     * The inner header_layout of mQAHeaderView, kept hidden until the first load finishes.
     */
    private View                qaHeaderView;
    protected View               mQAHeaderView;
    /**
     * The current user's gender, used to pick the default avatar for the user's own image; 1
     * selects the male drawable.
     */
    private int                 mGender;
    private String              mUserAvatar;               // 朋友头像
    private String              mUserName;
    private String              mUserId;
    private View                mToolBar;
    /**
     * Defaults to 0 when the argument is missing, and decides the friend's pronoun and default
     * avatar.
     */
    private int                 friendGender;
    private String              myQaAnwserIdString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Every string argument defaults to "", so later code gets an empty value rather than null
        // when the caller leaves it out.
        mUserId = BundleUtils.getStringOrDefault(bundle, USER_ID, "");
        mUserName = BundleUtils.getStringOrDefault(bundle, USER_NAME, "");
        mGender = GenderUtils.getGender();
        mUserAvatar = BundleUtils.getStringOrDefault(bundle, USER_AVATAR, "");
        friendGender = BundleUtils.getIntOrDefault(bundle, USER_GENDER, 0);
        mFriendString = getString(GenderUtils.isMaleCode(friendGender) ? R.string.his_string : R.string.her_string);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and initViews then wires the list, header, adapter and
        // toolbar.
        View rootView = inflater.inflate(R.layout.base_list_layout_withbar, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONFriendQA.JSONFriendQAItem>> loader, RawData<JSONFriendQA.JSONFriendQAItem> data) {
        // more is true only when the page came back with at least one item; a null result from
        // requestDataFromNetSync counts as no more.
        boolean more = data != null && data.getData() != null && !data.getData().isEmpty();
        // The header is revealed after any load, including a failed one.
        qaHeaderView.setVisibility(View.VISIBLE);
        if (more) {
            if (mDataSetModel.pageNum == 1) {
                // Relies on requestDataFromNetSync returning a JSONFriendQA, and the header counts
                // come from the first page only.
                JSONPersonalQA.QaInfo qaInfo = ((JSONFriendQA) data).qaInfo;
                showListEmptyView(qaInfo.comparedAnsweredCount, qaInfo.comparedMatchDegree);
            }
            // Advanced only after a non-empty page, so the next request asks for the following
            // page; for example, after page 1 returns items pageNum becomes 2 and the next request
            // uses the next-page URL.
            mDataSetModel.pageNum++;
        } else {
            if (mDataSetModel.pageNum == 1) {
                // An empty or failed first page shows the empty tips in the header.
                showListEmptyView(0, 0);
            }
        }
        // Called even when data is null; updateFootBar hides the bar in that case.
        updateFootBar((JSONFriendQA) data);
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onRefresh(int type) {
        // Resetting to page 1 before the base reload makes the next request use the first-page
        // endpoint and refresh the header counts.
        mDataSetModel.pageNum = 1;
        super.onRefresh(type);
    }

    @Override
    public void setActionBar() {
        // With no name passed in, the title uses the "me" string when the shown id is the current
        // user's, and otherwise an empty name.
        if (TextUtils.isEmpty(mUserName)) {
            mUserName = Utils.isCurrentUser(mUserId) ? ResUtil.getString(R.string.me_string) : "";
        }
        getActionBarHelper().setTitle(getString(R.string.friendQA_title, mUserName));
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Paging starts at page 1 with 20 items per page, and both values are sent as request
        // parameters.
        mDataSetModel.pageNum = 1;
        mDataSetModel.pageSize = 20;
        mQAHeaderView = View.inflate(getActivity(), R.layout.friends_qa_header_new_layout, null);
        qaHeaderView = mQAHeaderView.findViewById(R.id.header_layout);
        // Hidden until onLoadFinished so the header doesn't flash before data arrives.
        qaHeaderView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        mListView.setLayoutParams(layoutParams);
        // Added as a non-selectable header, so it takes list position 0 and the click listener
        // subtracts 1 to reach the dataSet index.
        mListView.addHeaderView(mQAHeaderView, null, false);
        // Starts the header in its empty state until real counts arrive.
        showListEmptyView(0, 0);
        mListAdapter = new PeasonalQAAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new BaseOnItemClickListener(getActivity(), getListViewClickListener()));
        mToolBar = view.findViewById(R.id.vip_bottom_toolbar);
        TextView tv = (TextView) mToolBar.findViewById(R.id.title);
        // Strips any drawables from the toolbar title so that only text shows.
        tv.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Rows map one-to-one onto mDataSetModel.dataSet; getItem and getItemId both return the
     * position rather than the item.
     */
    private class PeasonalQAAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataSetModel.dataSet.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A fresh row looks up its child views once, and the holder is stored as the tag at
            // the end of getView for both new and recycled rows.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.friends_qa_list_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.myAvatar = (ImageView) convertView.findViewById(R.id.my_avatar);
                viewHolder.otherAvatar = (ImageView) convertView.findViewById(R.id.other_avatar);
                viewHolder.statusImage = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.shareButton = (MyButton) convertView.findViewById(R.id.share);
                viewHolder.myOptionView = (TextView) convertView.findViewById(R.id.my_qa_option);
                viewHolder.otherOptionView = (TextView) convertView.findViewById(R.id.other_qa_option);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.my_qa_title);
                viewHolder.contentGroup = (RelativeLayout) convertView.findViewById(R.id.group_content);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // All binding runs inside one try, so a bad item, for example an answer id outside the
            // options, is logged and the row keeps whatever content its recycled view already
            // showed.
            try {
                JSONFriendQA.JSONFriendQAItem qaItem = mDataSetModel.dataSet.get(position);
                boolean wasAnwser = qaItem.reAnswerable;
                // The options list is turned into a JSON array string and parsed back, so the
                // options can be read by index with getString.
                String options = PersonalQAFragment.arraylistToJsonString(qaItem.options);
                JSONArray myOption = new JSONArray(options);
                JSONFriendQA.CompareQA compareQA = qaItem.compare;
                // Answer ids are 1-based indexes into the options; for example, myAnswerId 2 shows
                // options[1].
                int myIndex = compareQA.myAnswerId;
                int otherIndex = compareQA.otherAnswerId;
                String title = qaItem.title;
                final int answerId = qaItem.answerId;
                // The friend's option is gray when both chose the same answer and orange when the
                // answers differ.
                if(myIndex == otherIndex)
                    viewHolder.otherOptionView.setTextColor(0xff7b7d81);
                else
                    viewHolder.otherOptionView.setTextColor(0xffe87e5e);
                // reAnswerable false shows the waiting icon and true shows the edit icon.
                if(!wasAnwser)
                    viewHolder.statusImage.setImageResource(R.drawable.module_profile_wait_ic);
                else
                    viewHolder.statusImage.setImageResource(R.drawable.module_profile_edit_ic);
                viewHolder.myOptionView.setText(myOption.getString(myIndex - 1));
                viewHolder.otherOptionView.setText(myOption.getString(otherIndex - 1));
                // Final copies let the click listener read this row's options and answers at click
                // time.
                final JSONArray options_final = myOption;
                final int my_final = myIndex;
                final int other_final = otherIndex;
                viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            final String tempTitle = getResources().getString(R.string.share_qa_title);
                            final String tempSubTitle;
                            // Chooses the share subtitle by comparing the two option texts, not
                            // the answer ids.
                            if(options_final.getString(other_final - 1).equals(options_final.getString(my_final - 1)))
                                tempSubTitle = getResources().getString(R.string.share_compare_qa_same);
                            else
                                tempSubTitle = getResources().getString(R.string.share_compare_qa);
                            // Captures the button's parent view as an image and saves it as a PNG
                            // in the temp folder, named by the current time, for the share
                            // content.
                            final Bitmap bitmap = ViewCache.captureView((View) v.getParent());
                            final String imageUrl = ImgUtils.saveBitmap(bitmap, Constant.tempDirPath + System.currentTimeMillis() + ".png");
                            final ShareContent.ShareContentBuilder shareContentBuilder = new ShareContent.ShareContentBuilder();
                            shareContentBuilder.setTitle(tempTitle);
                            shareContentBuilder.setContent(tempSubTitle);
                            shareContentBuilder.setBitmap(bitmap);
                            shareContentBuilder.setUrl(ApiUrls.SHARE_URL);
                            shareContentBuilder.setImageUrl(imageUrl);
                            // The extra "4" matches the tab index 4 that is recorded on a
                            // successful share.
                            shareContentBuilder.setExtra(String.valueOf(4));
                            ShareContent shareContent = shareContentBuilder.build();
                            ShareHelper.showDefaultDialog(getActivity(), shareContent, new OnXShareListenerToastAdapter() {
                                @Override
                                public void onShareSuccess(XShareType type) {
                                    // The share callback can arrive after the fragment has been
                                    // detached, so the statistics and task handling run only while
                                    // it is still added.
                                    if (isAdded()) {
                                        ShareStatistic.anchorTab(getActivity(), 4);
                                        ProfileTaskHelper.handleShare(getActivity(), type);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            L.error(e);
                        }
                    }
                });
                String myAvatar = UserPageInfoUtils.getAvatar();
                int myDefaultAvatar = R.drawable.avatar_fate_women;
                // Same rule as for the friend: gender 1 gets the male default avatar and any other
                // value gets the female one.
                if (mGender == 1) {
                    myDefaultAvatar = R.drawable.avatar_fate_man;
                }
                int friendDefualt;
                if (GenderUtils.isMaleCode(friendGender)) {
                    friendDefualt = R.drawable.avatar_fate_man;
                } else {
                    friendDefualt = R.drawable.avatar_fate_women;
                }
                // Both avatars are requested at 32dp square.
                int iconSize = Utils.dipToPx(getActivity(), 32.0F);
                NetworkImageFetcher.displayImage(myAvatar, viewHolder.myAvatar, myDefaultAvatar, iconSize, iconSize);
                NetworkImageFetcher.displayImage(mUserAvatar, viewHolder.otherAvatar, friendDefualt, iconSize, iconSize);
                viewHolder.titleView.setText(qaItem.title);
                // Only the last row gets the bottom background, so its card edge closes the list.
                if(position == (mDataSetModel.dataSet.size() - 1)) {
                    viewHolder.contentGroup.setBackgroundResource(R.drawable.qa_bottom_item_bg);
                } else {
                    viewHolder.contentGroup.setBackgroundResource(R.drawable.qa_middle_item_bg);
                }
            } catch (Exception e) {
                L.error(e);
            }
            convertView.setTag(viewHolder);
            return convertView;
        }
    }

    /**
     * Holds a row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        public TextView myOptionView;
        public TextView otherOptionView;
        public ImageView statusImage;
        public ImageView myAvatar;
        public ImageView otherAvatar;
        public TextView titleView;
        public MyButton shareButton;
        public RelativeLayout contentGroup;
    }

    private final String QA_COMPARED_DEGREE = "compared_count";
    private final String QA_MATCHED_COUNT = "matched_count";
    private final int ANWSER_QA = 5;

    /**
     * Switches the header between the empty tips and the title with the answered count and match
     * degree.
     */
    public void showListEmptyView(int ansnwerdCount, int matchDegree) {
        TextView qa_list_title = (TextView) mQAHeaderView.findViewById(R.id.qa_list_title);
        RelativeLayout qa_list_title_layout = (RelativeLayout) mQAHeaderView.findViewById(R.id.qa_list_title_layout);
        View qa_list_empty_layout = mQAHeaderView.findViewById(R.id.empty_layout);
        // A zero or negative count, including the 0, 0 passed before data arrives, shows the empty
        // tips.
        if(ansnwerdCount <= 0) {
            qa_list_empty_layout.setVisibility(View.VISIBLE);
            qa_list_title_layout.setVisibility(View.GONE);
            TextView qa_tips = (TextView) mQAHeaderView.findViewById(R.id.list_empty_tips);
            qa_tips.setText(R.string.other_list_empty_tips_new);
        } else {
            qa_list_empty_layout.setVisibility(View.GONE);
            qa_list_title_layout.setVisibility(View.VISIBLE);
            // The title combines the friend's pronoun with the answered count.
            qa_list_title.setText(String.format(getString(R.string.other_qa_list_title), mFriendString, ansnwerdCount));
            TextView qa_match_degree = (TextView) mQAHeaderView.findViewById(R.id.qa_match_degree_value);
            // The degree is shown with a percent sign; for example, 75 becomes "75%".
            qa_match_degree.setText(String.format(getString(R.string.qa_match_degree), matchDegree + "%"));
        }
    }

    @Override
    public RawData<JSONFriendQA.JSONFriendQAItem> requestDataFromNetSync(DataSetModel<JSONFriendQA.JSONFriendQAItem> model, int pageStart) {
        String url;
        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        parameters.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));
        parameters.add(new BasicNameValuePair("pageNo", mDataSetModel.pageNum + ""));
        parameters.add(new BasicNameValuePair("pageSize", mDataSetModel.pageSize + ""));
        parameters.add(new BasicNameValuePair("userId", mUserId));
        // the first page and the following pages come from different endpoints
        if(mDataSetModel.pageNum == 1) {
            url = ApiUrls.FRIEND_QA_FIRST_PAGE_URL;
        } else {
            url = ApiUrls.FRIEND_QA_NEXT_PAGE_URL;
        }
        String jsonResult = HttpUtils.postFormLegacy(getActivity(), url, parameters);
        JSONFriendQA result;
        // An empty response, a result that can't be parsed, or a result that isn't successful all
        // return null, which onLoadFinished treats as an empty page.
        if (TextUtils.isEmpty(jsonResult)) {
            return null;
        } else {
            result = GsonUtil.fromJson(jsonResult, JSONFriendQA.class);
            if(result == null || !result.isSuccess()) {
                return null;
            }
            return result;
        }
    }

    public void updateFootBar(final JSONFriendQA qa) {
        // The bar shows only when the response carries a new question with a non-blank title, and
        // it reads qa.newQuestion directly once qa is non-null.
        if(qa != null && !Utils.isBlank(qa.newQuestion.title)) {
            mToolBar.setVisibility(View.VISIBLE);
            TextView tv = (TextView) mToolBar.findViewById(R.id.title);
            tv.setText(getString(R.string.friendQA_bar, Utils.getPronounForUser(getActivity(), mUserId, friendGender)));
            // Adds 60dp of bottom padding to the load-more view so the visible bar doesn't cover
            // it.
            mMoreView.setPadding(mMoreView.getPaddingLeft(), mMoreView.getPaddingTop(),
                    mMoreView.getPaddingRight(), Utils.dipToPx(getActivity(), 60.0F));
            mToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // Opens the answer screen for the friend's new question; request code 1 makes
                    // onActivityResult reload the list when an answer is saved.
                    bundle.putInt("answer_tag", 3);
                    bundle.putString(USER_ID, mUserId);
                    bundle.putString(USER_NAME, mUserName);
                    bundle.putString("qa_id", qa.newQuestion.questionId);
                    bundle.putString("title", qa.newQuestion.title);
                    bundle.putString("content", PersonalQAFragment.arraylistToJsonString(qa.newQuestion.options));
                    Intent intent = SingleFragmentHelper.createIntentByName(
                            getActivity(),
                            QAAnswerFragment.class.getName(),
                            "QAAnswerFragment",
                            bundle,
                            null, BaseFragmentActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            mToolBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the compare screen for the tapped question with request code 2, passing both answers
     * and the item's dataSet index.
     */
    public AdapterView.OnItemClickListener getListViewClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if(position == 0)
                    return;
                try {
                    // Subtracts 1 because the header takes list position 0.
                    JSONFriendQA.JSONFriendQAItem qaItem = mDataSetModel.dataSet.get(position - 1);
                    Bundle bundle = new Bundle();
                    // Unlike USER_ID, the name passed here is the current user's, not the
                    // friend's.
                    bundle.putString(USER_NAME, Utils.getUsername(getActivity()));
                    bundle.putString(USER_ID, mUserId);
                    bundle.putString("qa_id", qaItem.questionId);
                    bundle.putString("title", qaItem.title);
                    bundle.putString("content", PersonalQAFragment.arraylistToJsonString(qaItem.options));
                    bundle.putInt("ra_flag", qaItem.reAnswerable ? 1 : 0);
                    bundle.putInt("my_answer_id", qaItem.compare.myAnswerId);
                    bundle.putInt("other_answer_id", qaItem.compare.otherAnswerId);
                    // Sent so the compare screen can return it and onActivityResult can update
                    // this same item.
                    bundle.putInt("qa_reanwser_position", position - 1);
                    Intent intent = SingleFragmentHelper.createIntentByName(
                            getActivity(),
                            QACompareFragment.class.getName(),
                            "QACompareFragment",
                            bundle,
                            null, BaseFragmentActivity.class);
                    startActivityForResult(intent, 2);
                } catch (ClassCastException e) {
                    L.logThrowable(e);
                } catch (NullPointerException e) {
                    L.logThrowable(e);
                }
            }
        };
    }

    @Override
    public void setActivityResult() {
        // Result code 3002 tells the host's caller that answers on this screen changed.
        FriendQAFragment.this.getActivity().setResult(
                3002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the answer screen reports success (10 or OK), the list reloads from page 1 with
        // the first-page endpoint.
        if (requestCode == 1 && (resultCode == 10 || resultCode == Activity.RESULT_OK)) {
            onRefresh(-1);
            setActivityResult();
        }
        // After a re-answer on the compare screen, only the affected item is updated in memory,
        // with no network reload.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            setActivityResult();
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                int myAnswerId = bundle.getInt("answerId", -1);
                int position = bundle.getInt("qa_reanwser_position", -1);
                // -1 is the default for a missing extra, so both values must be present before the
                // item is changed.
                if (myAnswerId != -1 && position != -1) {
                    L.debug(this, "xie choice position" + myAnswerId + "www" + position);
                    // Stores the new answer and marks the question as no longer re-answerable, so
                    // the row shows the new option and the waiting icon after
                    // notifyDataSetChanged.
                    mDataSetModel.dataSet.get(position).compare.myAnswerId = myAnswerId;
                    mDataSetModel.dataSet.get(position).reAnswerable = false;
                    ((PeasonalQAAdapter)mListAdapter).notifyDataSetChanged();
                }
            }
        }
    }
}
