package com.netease.huatian.module.profile;

import android.content.Intent;
import com.netease.huatian.common.utils.view.ResUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.view.QAAnswerLayout;
import com.netease.huatian.common.cache.ViewCache;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.sns.ShareStatistic;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that shows one question with its options as radio buttons. Picking an option submits it
 * at once. The mode comes from "answer_tag": 1 closes the screen, 2 opens the comparison with
 * ra_flag 0, and 3 (the only mode with a skip button) opens the comparison with ra_flag 2 and the
 * next question.
 */
public class QAAnswerFragment extends BaseLoaderFragment implements RadioGroup.OnCheckedChangeListener {
    private QAAnswerLayout mQAList;
    private RadioGroup mQARadioGroup;
    private TextView mSkipBtn;
    private ViewSwitcher mOptionSwitcher;

    private String mCurrentQAId = null;
    private String mUserId = null;
    private String mUserName = null;
    /**
     * Holds the id of the checked option, or -1 when nothing is chosen. It is reset to -1 after
     * every skip result.
     */
    private int mCurrentSelectQA = -1;
    private int mAnswerTag = 1;

    public static final String ANSWER_TAG = "answer_tag";

    /**
     * 本人主动回答
     */
    public static final int ANSWER_LOADER = 1;

    /**
     * 跳过此题
     */
    public static final int SKIP_LOADER = 2;

    private JSONObject mCurrentQA = null;

    private String mTitle;

    private final int SHARE = 0;
    private String mQAId = null;
    private boolean mHasAnswerQa = false;
    private int mAnswerId;
    private ArrayList<String> mOptions;
    /**
     * Set to -1 unless the screen was opened with "qa_reanwser_position". It decides whether the
     * choice is reported back to the caller.
     */
    private int dataPosition = -1;

    public QAAnswerFragment() {
        mOptions = new ArrayList<String>();
    }

    /**
     * Any other tag, such as 0 from a missing "answer_tag", falls through every case and does
     * nothing.
     */
    public void handleResult(HashMap<String, Object> result) {
        L.debug(this, "alex manswertag" + mAnswerTag);

        switch(mAnswerTag) {
            case 1:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case 2:
                {
                    // This writes into the fragment's own arguments bundle and passes that bundle
                    // on, so keys not overwritten here keep their incoming values.
                    Bundle data = getArguments();

                    data.putBoolean("hasAnswerQa", mHasAnswerQa);
                    data.putString("qaId", mQAId);
                    data.putInt("answerId", mAnswerId);
                    // Writes "qaIndex" back with 0 when absent, so the next fragment always finds
                    // the key.
                    data.putInt("qaIndex", BundleUtils.getIntOrDefault(getArguments(), "qaIndex", 0));

                    data.putInt("ra_flag", 0);
                    data.putInt("my_answer_id", mCurrentSelectQA);
                    data.putInt("qa_reanwser_position", dataPosition);

                    Fragment fragment = new QACompareFragment();
                    fragment.setArguments(data);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                    transaction.replace(android.R.id.content, fragment);
                    transaction.commit();
                }
                break;
            case 3:{
                AnchorUtil.report(getActivity(), "answer_ohter_qa", "answer_ohter_qa");
                Bundle data = getArguments();
                JSONObject data_map = (JSONObject) result.get("compare");
                // mCurrentQA is only set after a skip. Without one, the original "qa_id" and
                // "title" arguments are passed through unchanged.
                if (null != mCurrentQA) {
                    data.putString("qa_id", JsonUtils.optUnescapedString(mCurrentQA, "questionId", ""));
                    data.putString("title", JsonUtils.optUnescapedString(mCurrentQA, "title", ""));
                    data.putString("content", JsonUtils.optUnescapedString(mCurrentQA, "options", ""));
                    data.putString("user_name", mUserName);
                }
                data.putBoolean("hasAnswerQa", mHasAnswerQa);
                // True only when the question given in the arguments, not a later skipped-to one,
                // was answered.
                if (mHasAnswerQa) {
                    data.putString("qaId", mQAId);
                    data.putInt("answerId", mAnswerId);
                    data.putInt("qaIndex", BundleUtils.getIntOrDefault(getArguments(), "qaIndex", 0));
                }
                data.putInt("my_answer_id", mCurrentSelectQA);
                data.putInt("other_answer_id", JsonUtils.optInt(data_map, "otherAnswerId", 0));
                data.putInt("ra_flag", 2);
                data.putSerializable("next_qa", result);

                Fragment fragment = new QACompareFragment();
                fragment.setArguments(data);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                transaction.replace(android.R.id.content, fragment);
                transaction.commitAllowingStateLoss();
                break;
            }
        }
    }

    Handler mHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            // The cast relies on onLoadFinished being the only sender.
            HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;

            handleResult(result);
        };
    };

    private void submit() {
        // A value of -1 means no option is checked, so a toast is shown instead of a request.
        if (mCurrentSelectQA != -1) {
            // Input stays disabled until onLoadFinished re-enables it, which blocks a second
            // submit while one is pending.
            setAnswerState(false);
            startMapLoader(ANSWER_LOADER, null);
        } else {
            CustomToast.showThrottledShortToast(getActivity(), R.string.publish_qa_submit_no_content_toast);
        }

    }

    private void switchToNext(String title, List<String> contents) {
        // The hidden page of the switcher is filled and the radio listener moved to it before
        // showNext() makes it visible. The two pages alternate on every skip.
        mQAList = getNextAnswerLayout();
        mQARadioGroup = (RadioGroup) mQAList.findViewById(QAAnswerLayout.RADIO_GROUP_ID);
        mQARadioGroup.setOnCheckedChangeListener(this);

        mTitle = title;
        // The cast requires the loader to supply an ArrayList; any other List type throws
        // ClassCastException.
        mOptions = (ArrayList<String>) contents;
        mQAList.setupTitleText(title);
        mQAList.setupOptionsItem(contents);

        mOptionSwitcher.showNext();
    }

    private void setAnswerState(boolean enable) {
        mQAList.setEnabled(enable);
        mSkipBtn.setEnabled(enable);
    }

    public synchronized void skipQA() {
        setAnswerState(false);
        startMapLoader(SKIP_LOADER, null);
    }

    private QAAnswerLayout getNextAnswerLayout() {
        // Every switcher page is a ScrollView whose first child is the QAAnswerLayout.
        ScrollView scroll_view = (ScrollView) mOptionSwitcher.getNextView();

        return (QAAnswerLayout) scroll_view.getChildAt(0);
    }

    private QAAnswerLayout getCurrentAnswerLayout() {
        ScrollView scroll_view = (ScrollView) mOptionSwitcher.getCurrentView();

        return (QAAnswerLayout) scroll_view.getChildAt(0);
    }

    @Override
    public void onActionClick(int id, int type) {
        switch (id) {
            case SHARE:
                // Captures the view around the switcher as an image. It is saved as a PNG named
                // with the current time in milliseconds, so repeated shares write separate files.
                Bitmap bitmap = ViewCache.captureView((View) mOptionSwitcher.getParent());
                String filePath = ImgUtils.saveBitmap(bitmap, Constant.tempDirPath + System.currentTimeMillis() + ".png");
                ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder();
                builder.setTitle(getResources().getString(R.string.share_qa_title));
                builder.setContent(getResources().getString(R.string.share_my_qa));
                builder.setUrl(ApiUrls.SHARE_URL);
                builder.setBitmap(bitmap);
                builder.setImageUrl(filePath);
                ShareContent shareContent = builder.build();
                ShareHelper.showDefaultDialog(getContext(), shareContent, new OnXShareListenerToastAdapter() {
                    @Override
                    public void onShareSuccess(XShareType shareType) {
                        super.onShareSuccess(shareType);
                        // The callback can arrive after the fragment is detached, when
                        // getActivity() would be null.
                        if(isAdded()) {
                            ShareStatistic.anchorTab(getActivity(), 2);
                            ProfileTaskHelper.handleShare(getActivity(), shareType);
                        }
                    }
                });
                break;

            default:
                Utils.saveCondition(2);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mCurrentSelectQA = checkedId;
        // The checked id is taken as a 1-based position among the group's children. For example,
        // id 3 selects child index 2, so button ids must be their index plus one.
        RadioButton tempButton = (RadioButton) group.getChildAt(mCurrentSelectQA - 1);
        tempButton.setChecked(true);

        // 回传最新选中的结果
        if (dataPosition != -1) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("qa_reanser_choice", mCurrentSelectQA);
            bundle.putInt("qa_reanwser_position", dataPosition);
            intent.putExtras(bundle);
            getActivity().setResult(10, intent);
        }

        // Checking an option submits immediately; there is no separate confirm step.
        submit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Bundle args = getArguments();
        mUserId = args.getString("user_id");
        mQAId = mCurrentQAId = args.getString("qa_id");
        mAnswerTag = args.getInt("answer_tag");
        mUserName = getArguments().getString("user_name");

        dataPosition = BundleUtils.getIntOrDefault(args, "qa_reanwser_position", -1);
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANSWER_LOADER:
                // Only tag 3 posts a first answer. Every other tag re-answers.
                return mAnswerTag == 3 ?
                        new ProfileLoaders.AnswerQALoader(getActivity(), mUserId, mCurrentQAId, mCurrentSelectQA) :
                            new ProfileLoaders.ReAnswerQALoader(getActivity(), mUserId, mCurrentQAId, mCurrentSelectQA);
            case SKIP_LOADER:
                return new ProfileLoaders.SkipQALoader(getActivity(), mUserId, mCurrentQAId);
            default:
                break;
        }

        return null;
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.qa_answer_fragment_layout, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBar();

    }

    public void setActionBar() {
        getActionBarHelper().setTitle(ResUtil.getString(R.string.publish_qa_fragment_title));
        getActionBarHelper().addActionIcon(SHARE, getResources().getString(R.string.share), R.drawable.actionbar_share);
    }

    @Override
    public void initViews(View v) {
        mOptionSwitcher = (ViewSwitcher) v.findViewById(R.id.option_list_switcher);
        mQAList = getCurrentAnswerLayout();
        mSkipBtn = (TextView) v.findViewById(R.id.qa_skip);

        int radioId = QAAnswerLayout.RADIO_GROUP_ID;
        L.info(QAAnswerFragment.this,"qa radioid: "+radioId);

        mQARadioGroup = (RadioGroup) v.findViewById(radioId);
        mQARadioGroup.setOnCheckedChangeListener(this);

        if (mAnswerTag == 3) {
            mSkipBtn.setVisibility(View.VISIBLE);
        } else {
            mSkipBtn.setVisibility(View.GONE);
        }

        mQAList.setupTitleText(getArguments().getString("title"));
        mTitle = getArguments().getString("title");

        try {
            // "content" is a JSON array of option texts. On a parse error, the options read before
            // the failure are still shown.
            JSONArray contents = new JSONArray(getArguments().getString("content"));
            for (int i = 0;i < contents.length(); i++) {
                mOptions.add(contents.getString(i));
            }
        } catch (JSONException e) {
            L.error(e);
        }

        mQAList.setupOptionsItem(mOptions);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                skipQA();
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> result) {
        // Re-enabled on every result, including errors.
        setAnswerState(true);

        int code = Utils.getCodeFromMap(result);
        switch (loader.getId()) {
            case ANSWER_LOADER:
                if (code == 1) {
                    // sendMessage only queues the message. When this runs on the handler's looper
                    // thread, handleResult runs after the fields below are set.
                    Message msg = new Message();
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                    // After a skip, mCurrentQAId no longer matches mQAId, so answering a later
                    // question does not mark the original as answered.
                    if(Utils.isStringEqualSafe(mQAId, mCurrentQAId)){
                        mHasAnswerQa = true;
                        mAnswerId = Integer.valueOf(mCurrentSelectQA);
                    }
                } else {
                    Utils.showApiErrorMessage(getActivity(), result);
                }
                break;
            case SKIP_LOADER:
                // Cleared before the result code is checked, so a failed skip also drops the
                // selection.
                mCurrentSelectQA = -1;
                if (code == 1) {
                    String title = (String) result.get("title");
                    List<String> contents = (List<String>) result.get("options");
                    mCurrentQAId = (String) result.get("questionId");
                    mCurrentQA = (JSONObject) result.get("newQuestion");
                    switchToNext(title, contents);
                } else {
                    Utils.showApiErrorMessage(getActivity(), result);
                }
                break;

            default:
                break;
        }

    }
}
