/*
 * Runs a one-question-at-a-time answering screen. GetQATask loads the first question and its
 * options into the visible page of a two-page ViewSwitcher. Checking an option submits it at once
 * through SubmitQATask. The Skip button goes through SkipQATask instead. Each reply carries the
 * next question, which switchToNext writes into the hidden page before flipping to it. The current
 * question id, the selected option, the page references (mQAList, mQARadioGroup) and the recommend
 * counters shared by the three tasks drive the progress line and tip text. A share action captures
 * the screen to an image for sharing.
 */
package com.netease.huatian.module.publish;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.view.QAAnswerLayout;
import com.netease.huatian.base.view.QAProgressLine;
import com.netease.huatian.base.view.QASuggestionLayout;
import com.netease.huatian.common.cache.ViewCache;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.sns.ShareStatistic;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own click, radio-check, suggestion-cancel and back-press listener, so all input from
 * the shown layout funnels into the methods below.
 */
@RouteNode
public class QAFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, QASuggestionLayout.OnCancelListener, OnBackPressedListener{

    /**
     * Id given to addActionIcon and matched in onActionClick; the share icon stays hidden until a
     * question has loaded.
     */
    private final int ACTION_SHARE = 0;
    private TextView mSkipBtn;
    private RadioGroup mQARadioGroup;
    /**
     * Stays null until a task reply supplies a question; onClick ignores Skip while it is null,
     * and submit sends it as the question id.
     */
    private String mCurrentQAId = null;
    private String mUserId = null;
    /**
     * Checked radio id of the current page, with 0 meaning nothing selected; submit only sends
     * when it is above 0, and each task resets it to 0 after loading a question.
     */
    private int mCurrentSelectQA = 0;
    /**
     * Server count paired with the recommend count; the progress position is recommendCount minus
     * this value, so 5 and 3 place the marker at 2 of 5.
     */
    private int mnextRecommendCount = 0;
    /**
     * recommendCount remembered from an earlier reply, shown in the reward tip when a submit
     * reply's two counts are equal.
     */
    private int mLastRecommendCount = 0;
    private QAProgressLine mQAProgressLine;
    private TextView mQASuggestionTip;
    private View mFrontPage;
    /**
     * Reassigned by switchToNext to the switcher's other page, so setAnswerState always acts on
     * the page in view.
     */
    private QAAnswerLayout mQAList; //当前显示的问答
    private ViewSwitcher mOptionSwitcher;
    private View mLoading;
    private String mTitle;
    private ArrayList<String> mOptions = new ArrayList<String>();
    /**
     * Set once the server reports the skip as used and never cleared, so setAnswerState keeps Skip
     * disabled from then on.
     */
    private boolean mSkipUsed = false;
    public static final String QA_ID_KEY = "qa_id";
    public static final String QA_USER_ID_KEY = "user_id";
    /**
     * Activity result set when an answer is sent; QA_OK replaces it on back, and RESULT_OK
     * replaces it when a task-finish message arrives.
     */
    public static final int QA_CHANGED = 10;
    public static final int QA_OK = 20;
    
    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initViews also starts the first question request, so loading begins as soon as the view
        // exists.
        View v = inflater.inflate(R.layout.module_publish_qa_layout, container, false);
        initViews(v);
        return v;
    }

    
    
    /**
     * Each switcher page is a ScrollView whose first child is the answer layout; this returns the
     * one on screen.
     */
    private QAAnswerLayout getCurrentAnswerLayout() {
        ScrollView scroll = (ScrollView) mOptionSwitcher.getCurrentView();
        return (QAAnswerLayout) scroll.getChildAt(0);
    }
    
    /**
     * Returns the hidden page, so it can be filled before showNext brings it into view.
     */
    private QAAnswerLayout getNextAnswerLayout() {
        ScrollView scroll = (ScrollView) mOptionSwitcher.getNextView();
        return (QAAnswerLayout) scroll.getChildAt(0);
    }
    
    /**
     * Turns the option list and skip button off while a request runs. Both tasks turn them back on
     * first in onPostExecute, so a failed reply also unlocks them. A skip the server has reported
     * as used stays off.
     */
    private void setAnswerState(boolean flag){
        mQAList.setEnabled(flag);
        mSkipBtn.setEnabled(flag && !mSkipUsed);
    }
    
    private void setupListeners() {
        mSkipBtn.setOnClickListener(this);
        mQARadioGroup.setOnCheckedChangeListener(this);
    }
    
    /**
     * Called only from onCheckedChanged, so picking an option sends it with no separate confirm
     * step. The trailing "1" is passed as addNext, and the reply is read for the next question.
     */
    private void submit() {
        if (mCurrentSelectQA > 0) {
            this.getActivity().setResult(QA_CHANGED);
            // Inputs stay disabled until SubmitQATask.onPostExecute, which stops a second pick
            // from sending another request for the same question.
            setAnswerState(false);
            new SubmitQATask().execute(
                    mCurrentQAId, String.valueOf(mCurrentSelectQA), mUserId, String.valueOf(1));
        } else {
            CustomToast.showThrottledShortToast(getActivity(), R.string.publish_qa_submit_no_content_toast);
        }
    }
    
    /**
     * Shows the given question in the next page of the switcher.
     * @param title 标题
     * @param options 选项内容
     */
    private void switchToNext(String title, List<String> options) {
            // Each page has its own RadioGroup, so the listener must be attached to the new page's
            // group, or picks there would never reach submit. The title and options are filled
            // before showNext so the page slides in complete.
            mQAList = getNextAnswerLayout();
            mQARadioGroup = (RadioGroup) mQAList.findViewById(QAAnswerLayout.RADIO_GROUP_ID);
            mQARadioGroup.setOnCheckedChangeListener(this);
            mQAList.setupTitleText(title);
            mQAList.setupOptionsItem(options);
            mOptionSwitcher.showNext();
            mTitle = title;
            mOptions = (ArrayList<String>) options;
    }

    @Override
    public void initViews(View v) {
        // The order matters here. The loading overlay is made visible before the request starts,
        // so onClick ignores taps until a question arrives. The current page is bound before
        // listeners are attached.
        mSkipBtn = (TextView) v.findViewById(R.id.qa_skip);
        mQAProgressLine = (QAProgressLine) v.findViewById(R.id.qa_progress);
        mQASuggestionTip = (TextView) v.findViewById(R.id.qa_suggestion_text);
        mFrontPage = v.findViewById(R.id.front_page);
        mOptionSwitcher = (ViewSwitcher) v.findViewById(R.id.option_list_switcher);
        mLoading = v.findViewById(R.id.loading);
        mLoading.setVisibility(View.VISIBLE);
        mQAList = getCurrentAnswerLayout();
        mQARadioGroup = (RadioGroup) mQAList.findViewById(QAAnswerLayout.RADIO_GROUP_ID);
        setupListeners();
        getNewQA();
        getActionBarHelper().setTitle(ResUtil.getString(R.string.publish_qa_fragment_title));
        // The share icon is added and then hidden at once; it is revealed after a question loads,
        // after all questions are done, or after onCancel.
        getActionBarHelper().addActionIcon(ACTION_SHARE, getResources().getString(
                R.string.share), R.drawable.actionbar_share);
        if(getActionBarHelper().getActionView(ACTION_SHARE) != null){
            getActionBarHelper().getActionView(ACTION_SHARE).setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Arguments are optional; without them the question id sent is null. mUserId read here is
     * later passed with every submit.
     */
    public void getNewQA() {
        Bundle args = getArguments();
        String qa_id = null;
        if(args != null){
            qa_id = args.getString(QA_ID_KEY);
            mUserId = args.getString(QA_USER_ID_KEY);
        }
        new GetQATask().execute(qa_id);
    }
    
    /**
     * Fetches the starting question, using the id from the arguments, which may be null, and the
     * fixed values 0 and 1.
     */
    class GetQATask extends AsyncTask<String, Void, HashMap<String, Object>>{
        
        /**
         * Taken when the task is constructed on the UI thread, so the task must be created while
         * the fragment is attached.
         */
        private Context appContext = getActivity().getApplicationContext();
        
        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
            String qaId = params[0];
            HashMap<String, Object> resList = PublishDataApi.getAnswerTimeline(appContext, qaId, 0, 1);
            L.debug(this, "qa list: " + resList.toString());
            return resList;
        }
        
        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            // The reply can arrive after the screen has closed; nothing is touched then.
            if (Utils.isActivityUnusable(getActivity())) {
                return;
            }
            // Any code other than "1" shows the server's message and leaves the loading overlay
            // up, so Skip stays blocked.
            if (!"1".equals((String) result.get("code"))) {
                String errMsg = (String) result.get("apiErrorMessage");
                CustomToast.showThrottledShortText(appContext, errMsg);
                return;
            }
            if (result.size() > 0) {
                String title = (String) result.get("title");
                List<String> options = (List<String>) result.get("options");
                // A null options list means there is no question: the overlay stays with the "no
                // more questions" text and the share icon stays hidden.
                if (options == null) {
                    TextView loadingText = (TextView) mLoading.findViewById(R.id.text);
                    if (loadingText != null) {
                        loadingText.setText(R.string.publish_qa_submit_nomore_questions);
                    }
                    if(mActionBarHelper!=null
                            && mActionBarHelper.getActionView(ACTION_SHARE)!=null){
                        mActionBarHelper.getActionView(ACTION_SHARE).setVisibility(View.GONE);
                    }
                    return;
                }
                mCurrentQAId = (String) result.get("questionId");
                mnextRecommendCount = Integer.parseInt((String) result.get("nextRecommendCount"));
                String skipUsed = (String) result.get("skipUsed");
                // The same disabling appears in SkipQATask; mSkipUsed keeps setAnswerState from
                // enabling the button again.
                if ("true".equals(skipUsed)) {
                    mSkipBtn.setText(appContext.getString(R.string.publish_qa_skip_disabled_button));
                    mSkipBtn.setEnabled(false);
                    mSkipUsed = true;
                    mSkipBtn.setTextColor(getActivity().getResources()
                            .getColor(R.color.qa_skip_btn_disable_color));
                }
                mQAList.setupTitleText(title);
                mQAList.setupOptionsItem(options);
                mTitle = title;
                mOptions = (ArrayList<String>) options;
                mCurrentSelectQA = 0;
                int recommendCount = Utils.getIntValue(result, "recommendCount");
                mLastRecommendCount = recommendCount;
                // For recommendCount 5 and nextRecommendCount 3, the line is 5 long with the
                // marker at 2, and the tip shows 3.
                mQAProgressLine.setProgressLength(recommendCount);
                mQAProgressLine.setCurrentPos(recommendCount-mnextRecommendCount);
                mQASuggestionTip.setText(
                        String.format(appContext.getString(R.string.publish_qa_suggestion_tip), mnextRecommendCount));

                // After 250 ms the overlay is hidden, which makes Skip clickable, and the share
                // icon appears; the null checks cover the fragment changing in the meantime.
                mLoading.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(getActionBarHelper()!=null
                                &&getActionBarHelper().getActionView(ACTION_SHARE)!=null){
                            getActionBarHelper().getActionView(ACTION_SHARE).setVisibility(View.VISIBLE);
                        }
                        if(mLoading!=null){
                            mLoading.setVisibility(View.GONE);
                        }
                    }
                }, 250);
                
            }
        }   
    }
    
    /**
     * Sends the chosen option. Params are ordered question id, option id, user id and addNext, as
     * built by submit.
     */
    class SubmitQATask extends AsyncTask<String, Void, HashMap<String, Object>>{

        private Context appContext = getActivity().getApplicationContext();
        
        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
            String qaId = params[0];
            String optionId = params[1];
            String userId = params[2];
            String addNext = params[3];
            AssertUtils.check(qaId != null);
            HashMap<String, Object> resList = PublishDataApi.submitQuestionAnswers(appContext, qaId, optionId, userId, addNext);
            return resList;
        }
        
        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            if (Utils.isActivityUnusable(getActivity())) {
                return;
            }
            // Inputs are re-enabled before the reply code is checked, so a failed send lets the
            // user pick again.
            setAnswerState(true);
            if (!"1".equals((String) result.get("code"))) {
                String errMsg = (String) result.get("apiErrorMessage");
                CustomToast.showThrottledShortText(appContext, errMsg);
                return;
            }

            // Reported for every accepted answer, before the reply's contents are read.
            AnchorUtil.report(getActivity(), "answer_my_qa",
                    "answer_my_qa");
            if (result.size() > 0) {
                L.debug(this, "qa submit list: " + result.toString());
                String title = (String) result.get("title");
                List<String> options = (List<String>) result.get("options");
                String taskDesc = (String) result.get("taskFinishDesc");
                // A non-empty finish message shows the task dialog and changes the activity result
                // from QA_CHANGED to RESULT_OK.
                if(!TextUtils.isEmpty(taskDesc)){
                    ProfileTaskHelper.showTaskDialog(getActivity(), taskDesc);
                    getActivity().setResult(Activity.RESULT_OK);
                }
                // Putting the overlay back also makes onClick ignore Skip, since it returns while
                // the overlay is visible.
                if (options.size() == 0) {
                    //问答回答完，不不需要在显示问答切换视图的条件下
                    mLoading.setVisibility(View.VISIBLE);
                    TextView loadingText = (TextView) mLoading.findViewById(R.id.text);
                    loadingText.setText(R.string.publish_qa_submit_nomore_questions);
                    if(getActionBarHelper().getActionView(ACTION_SHARE)!=null){
                        getActionBarHelper().getActionView(ACTION_SHARE).setVisibility(View.VISIBLE);
                    }
                    return;
                }

                mCurrentQAId = (String) result.get("questionId");
                // The new page is shown first; the counters below then update the progress line
                // and tip for it.
                switchToNext(title, options);
                mCurrentSelectQA = 0;
                int recommendCount = Utils.getIntValue(result, "recommendCount");
                int nextRecommendCount = Utils.getIntValue(result, "nextRecommendCount");
                
                String suggesttionTipText = "";
                // Equal counts pick the reward tip, worded with the stored mLastRecommendCount,
                // which is only then refreshed. For example, after a stored 5, a reply with both
                // counts at 5 shows the reward with 5 and puts the marker at 0. A reply with 5 and
                // 2 shows the suggestion tip with 2 and puts the marker at 3.
                if(nextRecommendCount == recommendCount){
                    suggesttionTipText = String.format(
                            appContext.getString(R.string.publish_qa_reward_tip), mLastRecommendCount);
                    mLastRecommendCount = recommendCount ;
                }
                else{
                    suggesttionTipText = String.format(
                            appContext.getString(R.string.publish_qa_suggestion_tip), nextRecommendCount);
                }
                mnextRecommendCount = nextRecommendCount;
                mQAProgressLine.setProgressLength(recommendCount);
                mQAProgressLine.setCurrentPos(recommendCount - nextRecommendCount);
                mQASuggestionTip.setText(suggesttionTipText);
                
                // Each entry of the prompts array is read as a string, using optString, into one
                // dialog. Showing that dialog also writes false to the first-today preference
                // flag.
                Object prompts = result.get("prompts");
                if (prompts != null) {
                    JSONArray arry = (JSONArray) prompts;
                    if (arry.length() > 0) {
                        ArrayList<String> surprise = new ArrayList<String>();
                        for (int i = 0; i < arry.length(); i++) {
                            surprise.add(arry.optString(i));
                        }
                        DialogUtil.showTaskCompleteDialogNoFinish(getActivity(),
                                surprise);
                        PrefHelper
                                .putBoolean3("pref_key_first_qa_today", false);
                    }
                }
            }
        
        }        
    }
    
    /**
     * Asks the server for a different question without answering. It passes "1" and a null user
     * id, unlike submit, which passes mUserId.
     */
    class SkipQATask extends AsyncTask<String, Void, HashMap<String, Object>>{

        private Context appContext = getActivity().getApplicationContext();
        
        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
            String qaId = params[0];
            AssertUtils.check(qaId != null);
            return PublishDataApi.skipQuestion(appContext, qaId, "1", null);
        }
        
        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            // Inputs are unlocked and the selection reset before the null check, so even an empty
            // reply leaves the page usable. This task does not check whether the activity is still
            // usable.
            setAnswerState(true);
            mCurrentSelectQA = 0;
            if (result == null) {
                return;
            }
            // The code is compared as a number here, while the other two tasks compare the string
            // "1".
            if (Utils.getCodeFromMap(result) != 1) {
                String errMsg = (String) result.get("apiErrorMessage");
                CustomToast.showThrottledShortText(appContext, errMsg);
                return;
            }
            if (result.size() > 0) {
                Activity activity = getActivity();
                String skipUsed = (String) result.get("skipUsed");
                if ("true".equals(skipUsed)) {
                    mSkipBtn.setText(appContext.getString(R.string.publish_qa_skip_disabled_button));
                    mSkipBtn.setEnabled(false);
                    mSkipUsed = true;
                    // getActivity can be null once the fragment is detached, so the colour change
                    // is skipped then.
                    if(activity != null){
                        mSkipBtn.setTextColor(activity.getResources()
                                .getColor(R.color.qa_skip_btn_disable_color));
                    }
                }
                String title = (String) result.get("title");
                List<String> options = (List<String>) result.get("options");
                mCurrentQAId = (String) result.get("questionId");
                // The returned question goes into the hidden page just as after a submit, but the
                // counters and tip keep their previous values.
                switchToNext(title, options);
            }
            
        }        
    }
    
    @Override
    public void onActionClick(int id, int index) {
        if(id == ACTION_SHARE){
            String title = getResources().getString(R.string.share_qa_title);
            String shareContent = getResources().getString(R.string.share_qa);
            Bitmap bitmap = ViewCache.captureView((View) mOptionSwitcher.getParent());
            String imagePath = ImgUtils.saveBitmap(bitmap, Constant.tempDirPath+System.currentTimeMillis() + ".png");
            ShareContent.ShareContentBuilder c = new ShareContent.ShareContentBuilder();
            c.setTitle(title);
            c.setContent(shareContent);
            c.setBitmap(bitmap);
            c.setImageUrl(imagePath);
            c.setUrl(ApiUrls.SHARE_URL);
            c.setExtra(String.valueOf(2));
            ShareContent shareContentObj = c.build();
            ShareHelper.showDefaultDialog(getContext(), shareContentObj, new OnXShareListenerToastAdapter(){
                @Override
                public void onShareSuccess(XShareType xShareType) {
                    super.onShareSuccess(xShareType);
                    if(isAdded()){
                        ShareStatistic.anchorTab(getActivity(), 2);
                        ProfileTaskHelper.handleShare(
                                getActivity(), xShareType);
                    }
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        this.getActivity().setResult(QA_OK);
        this.getActivity().finish();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (mLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
            return;
        }
        switch (id) {
            case R.id.qa_skip:{
                if (mCurrentQAId != null) {
                    setAnswerState(false);
                    new SkipQATask().execute(mCurrentQAId);
                }
                break;  
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        L.debug(this, "qa answer: " + checkedId);
        mCurrentSelectQA = checkedId;
        RadioButton button = (RadioButton) group.getChildAt(checkedId-1);
        button.setChecked(true);
        submit();
    }

    @Override
    public void onCancel() {
        mFrontPage.setVisibility(View.GONE);
        if(getActionBarHelper().getActionView(ACTION_SHARE)!=null){
            getActionBarHelper().getActionView(ACTION_SHARE).setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackClick() {
        this.getActivity().setResult(QA_OK);
        super.onBackClick();
    }    
}
