/*
 * Composes and publishes a topic post made of a title, body text, up to six photos and a chosen
 * section. Drafts are stored as JSON in preferences under a key that includes the session token.
 * They are auto-saved every 30 seconds by a self-rescheduling runnable and offered for restore
 * when the activity is created. Back navigation asks whether to keep the draft. Publishing runs
 * through onActionClick validation, then sendAccess, which starts a SendTask that calls
 * beforeSender, sender and afterSender. Section tags are shown from a preference cache first and
 * then refreshed by GetTags from the network.
 */
package com.netease.huatian.module.publish.topic;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.view.FriendlyEditText;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONTopicSection;
import com.netease.huatian.jsonbean.JSONTopicTags;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.msgsender.MediaSender;
import com.netease.huatian.module.profile.ProfileLoaders;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.credit.CreditType;
import com.netease.huatian.module.profile.credit.CreditUtil;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.PathUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as both the sender and the expression callback for the MediaSender built in initViews;
 * SendTask in this class drives the same sender callbacks.
 */
public class PublishTopicFragment extends BaseLoaderFragment implements
        MediaSender.SenderInterface, MediaSender.ExpressionInterface ,View.OnClickListener, OnBackPressedListener {

    /**
     * Passed to mSender.setMaxImageNum, capping how many photos the media bar lets the user
     * attach.
     */
    private static final int PIC_MAX_COUNT = 6;

    /**
     * Broadcast locally only after a successful publish, so receivers in the same app can reload
     * their topic lists.
     */
    public static final String ACTION_TOPIC_CHANGE = "com.netease.huatian.action.topic_change";
    private CustomProgressDialog mProgressDialog;
    /**
     * onActionClick requires a title of 2 to 30 characters and content of 2 to 5000 characters,
     * counted as Java chars.
     */
    private static final int MAX_TITLE_COUNT = 30;
    private static final int MAX_CONTENT_COUNT = 5000;
    protected Handler handler;
    protected View mSenderView;
    protected MediaSender mSender;
    protected RelativeLayout mChoiceTopicLay;
    protected FriendlyEditText mTitleEditText;
    protected FriendlyEditText mContentEditText;
    /**
     * "-1" means no section is chosen. onActionClick then refuses to publish, getTopicItem leaves
     * out section info, and onActivityCreated loads the section tags.
     */
    protected String mSectionId = "-1";
    private String mSectionName = "-1";
    /**
     * The list the tag adapter is bound to; both onBindViewHolder and the item click listener
     * index into it by adapter position.
     */
    private ArrayList<JSONTopicTags.JSONSectionTags> mSectionTags;
    private RecyclerView mChoiceTopicRecyclerView;
    private ListAdapter<JSONTopicTags.JSONSectionTags> mChoiceTopicAdapter;
    /**
     * Field kinds handed to EmojiTextWathcer so afterTextChanged knows which length limit applies.
     */
    private static final int TITLE_TYPE = 0;
    private static final int CONTENT_TYPE = 1;
    /**
     * Current photo selection. parseExtras replaces it as a whole, and restoreDraft clears and
     * refills it from saved paths.
     */
    protected ArrayList<ImageBean> mPhotoList = new ArrayList<>();

    /**
     * Parallel arrays read in onCreate: entry k of typedArray is the drawable for the key string
     * at entry k of expression_names.
     */
    private TypedArray typedArray;
    private TypedArray expression_names;

    /**
     * 1000 ms * 30 = 30 000 ms, so autoSaveRunnable fires every 30 seconds.
     */
    private static final long AUTO_SAVE_PERIOD = 1000 * 30L;

    /**
     * True if any of the title, the content or the photo list is non-empty. It decides between the
     * save dialog and a plain exit, and whether the auto-save tick writes anything.
     */
    protected boolean needSaveDraft() {
        return mTitleEditText.getText().length() > 0
                || mContentEditText.getText().length() > 0
                || mPhotoList.size() > 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyBoardUtil.hideKeyBoardImmediately(getActivity());
    }

    /**
     * Stores the getTopicItem snapshot as JSON under a session-token-specific key, so each login
     * session sees only its own draft.
     */
    protected void saveDraft() {
        String draft = GsonUtil.toJsonOrEmpty(getTopicItem());
        PrefHelper.putString3("pref_key_topic_draft" + Utils.getSessionToken(getContext()), draft);
    }

    /**
     * Uses null as the default, so null means no draft was saved for this session.
     * checkRestoreDraft and restoreDraft rely on that.
     */
    protected String getDraft() {
        String s = PrefHelper.getString2("pref_key_topic_draft" + Utils.getSessionToken(getContext()), null);
        return s;
    }

    /**
     * Section info is added only when a real section is chosen. Photo paths are copied in list
     * order. If reading either field throws, the error is logged and title/context stay unset in
     * the snapshot.
     */
    private JSONTopicItem getTopicItem() {
        JSONTopicItem topicItem = new JSONTopicItem();
        JSONTopicSection mJSONTopicSection;
        if (!"-1".equals(mSectionId)) {
            mJSONTopicSection = new JSONTopicSection();
            mJSONTopicSection.sectionId = mSectionId;
            mJSONTopicSection.sectionName = mSectionName;
            topicItem.sectionInfo = mJSONTopicSection;
        }
        try {
            topicItem.title = mTitleEditText.getText().toString();
            topicItem.context = mContentEditText.getText().toString();
        } catch (Exception e) {
            L.error(e);
        }
        int picNum = getTruePicNum();
        String[] photoList = new String[picNum];
        for (int i = 0; i < picNum; i++) {
            photoList[i] = mPhotoList.get(i).getPath();
        }
        topicItem.photoList = photoList;
        return topicItem;
    }

    /**
     * Removes only the current session's draft key, leaving drafts written under other tokens in
     * place.
     */
    protected void clearDraft() {
        PrefHelper.remove2("pref_key_topic_draft" + Utils.getSessionToken(getContext()));
    }


    /**
     * The photo count is the list size; sender and getTopicItem size their path arrays from it.
     */
    public int getTruePicNum() {
        return mPhotoList.size();
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.module_topic_publish_lay, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Binds the two FriendlyEditText fields, the section chooser and the MediaSender. It also
     * wires focus and click handling that shows the expression button only while the content field
     * is active.
     */
    @Override
    public void initViews(View v) {
        mTitleEditText = (FriendlyEditText) v.findViewById(R.id.title);
        mContentEditText = (FriendlyEditText) v.findViewById(R.id.content);
        mChoiceTopicLay = (RelativeLayout) v.findViewById(R.id.choice_item_lay);
        mChoiceTopicLay.setOnClickListener(this);

        // Created once and made non-cancelable, so the user cannot dismiss it while tags load or a
        // publish is in flight; onPostExecute and afterSender close it.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(getActivity());
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
        }
        mSenderView = v.findViewById(R.id.sender);
        // This fragment is passed as both interfaces. The media bar's own text input and
        // expression button start hidden; senderEditShowExpression reveals the button for the
        // content field.
        mSender = MediaSender.create(this, getActivity(), this, this, mSenderView);
        mSender.setMaxImageNum(PIC_MAX_COUNT);
        mSender.hideInput();
        mSender.hideExpressionButton();

        mActionBarHelper.setTitle(ResUtil.getString(R.string.add_topic));
        // Action button tag 0 is the publish button; its tap arrives in onActionClick.
        mActionBarHelper.addActionButton(0, R.string.publish_button);

        // The click listener covers taps on an already focused field. In touch mode the first tap
        // on an unfocused EditText only moves focus, which the focus listener below handles.
        mTitleEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.debug(this, "onclick test");
                senderEditHideExpression();
            }
        });

        mTitleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                L.debug(this, "onFocusChange " + hasFocus);
                if (hasFocus) {
                    senderEditHideExpression();
                }
            }
        });

        mContentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senderEditShowExpression();
            }
        });

        mContentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                L.debug(this, "onFocusChange1 " + hasFocus);
                if (hasFocus) {
                    senderEditShowExpression();
                }
            }
        });
        // Each field gets its own watcher instance, because the watcher keeps per-field state: the
        // previous text, the caret and the listening flag.
        mTitleEditText.addTextChangedListener(new EmojiTextWathcer(mTitleEditText, 0));
        mContentEditText.addTextChangedListener(new EmojiTextWathcer(mContentEditText, 1));
    }

    /**
     * Used for the title, so the expression button is hidden there. Both helpers switch the sender
     * to mode 3 after setting the button.
     */
    private void senderEditHideExpression() {
        mSender.hideExpressionButton();
        mSender.switchMode(3);
    }

    private void senderEditShowExpression() {
        mSender.showExpressionButton();
        mSender.switchMode(3);
    }

    /**
     * Only applies to mediaIndex 1 with a pending URI. The URI is cleared after reading, so the
     * same capture is not resolved twice.
     */
    private String getCameraPath() {
        String path = null;
        if (mSender.mediaIndex == 1 && mSender.mediaUri != null) {
            path = PathUtils.getPath(getContext(), mSender.mediaUri);
            mSender.mediaUri = null;
        }
        return path;
    }

    /**
     * Returns null when the result intent or its data URI is absent.
     */
    private String getGallyPath(Intent data) {
        String path = null;
        if (data != null && data.getData() != null) {
            Uri uri = data.getData();
            path = PhotoHelper.getPathFromUri(getActivity(), uri);
        }
        return path;
    }

    /**
     * mediaIndex 1 takes the camera path; any other index reads the gallery result intent.
     */
    private String getPath(Intent data) {
        if (mSender.mediaIndex == 1) {
            return getCameraPath();
        } else {
            return getGallyPath(data);
        }
    }

    /**
     * Shows the quality reminder dialog at most once per 7-day window, and never when user info is
     * missing or credit maps to LOW. Every path ends with the title focused. The timestamp is
     * saved when the dialog is shown, not when OK is pressed.
     */
    protected void checkQualityRemind(){
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        if (userPageInfo == null) {
            focusTitle();
            return;
        }
        int creditValue = userPageInfo.credit;
        CreditType creditType = CreditUtil.toCreditType(creditValue);
        if (CreditType.LOW == creditType) {
            focusTitle();
            return;
        }

        // A stored value of 0 means the reminder was never shown. Then days is tens of thousands,
        // so the dialog appears on first use.
        long lastRemindTime = PrefHelper.getLong2("pref_key_quality_remind_time", 0);
        long now = System.currentTimeMillis();
        long delta = now - lastRemindTime;
        // Integer division truncates: a gap of 6.9 days gives 6 and is still suppressed, while 7.0
        // days gives 7 and shows the dialog. A negative gap, for example after the clock moved
        // back, also shows it.
        long days = delta/ (1000L * 60 * 60 * 24) ;
        if(days>=0 && days<7) {
            focusTitle();
            return;
        }
        final CustomDialog dlg  = new CustomDialog(getContext());
        dlg.setCanceledOnTouchOutside(false);
        dlg.setMessageRes(R.string.topic_quality_remind);
        dlg.setCenterButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
                focusTitle();
            }
        });
        dlg.show();
        PrefHelper.putLong2("pref_key_quality_remind_time", now);

    }

    /**
     * When a draft exists, the user must either discard or restore it, and both choices focus the
     * title. The quality reminder is only reached when no draft is stored.
     */
    protected void checkRestoreDraft() {
        String draft = getDraft();
        if (draft != null) {
            final CustomDialog dlg  = new CustomDialog(getContext());
            dlg.setCanceledOnTouchOutside(false);
            dlg.setMessageRes(R.string.topic_check_draft_message);
            dlg.setRightButton(R.string.topic_clear_draft, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearDraft();
                    dlg.dismiss();
                    focusTitle();
                }
            });
            dlg.setLeftButton(R.string.topic_restore_draft, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    restoreDraft();
                    dlg.dismiss();
                    focusTitle();
                }
            });
        dlg.show();
        }else{
            checkQualityRemind();
        }
    }

    /**
     * Puts the caret after the last character of the title.
     */
    protected void focusTitle(){
        mTitleEditText.requestFocus();
        mTitleEditText.setSelection(mTitleEditText.length());
    }

    /**
     * Hides the soft keyboard only when a focused view can supply a window token, then runs the
     * same draft decision as the system back key.
     */
    @Override
    public void onBackClick() {
        if (getActivity() != null
                && getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() && getActivity().getWindow() != null
                    && getActivity().getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        checkSaveDraft();
    }

    /**
     * Checks run in order: section chosen, title length, content length (skipped when the section
     * id is "19"), then that every photo file still exists. The first failure shows a toast and
     * stops before sendAccess.
     */
    @Override
    public void onActionClick(int tag, int id) {
        if (mSectionId.equals("-1")) {
            CustomToast.showThrottledShortText(getActivity(), "请选择话题栏目");
            return;
        }
        String title = mTitleEditText.getText().toString();
        // Length is counted in chars. An expression occupies its full key text, so a single icon
        // can use several of the 30 title characters.
        if (TextUtils.isEmpty(title) || title.length() < 2 || title.length() > MAX_TITLE_COUNT) {
            CustomToast.showThrottledShortText(getActivity(), "标题长度需要在2~30之间");
            return;
        }

        if (!TextUtils.equals(mSectionId, "19")) {
            String content = mContentEditText.getText().toString();
            if (TextUtils.isEmpty(content) || content.length() < 2 || content.length() > MAX_CONTENT_COUNT) {
                CustomToast.showThrottledShortText(getActivity(), "内容长度需要在2~" + MAX_CONTENT_COUNT + "之间");
                return;
            }
        }

        // Photos picked earlier or restored from a draft may have been deleted since; a missing
        // file blocks publishing.
        for (int i = 0; i < mPhotoList.size(); i++) {
            String path = mPhotoList.get(i).getPath();
            File file = new File(path);
            if (!file.exists()) {
                CustomToast.showThrottledShortToast(getActivity(), R.string.photo_donot_exist);
                return;
            }
        }

        sendAccess();

        if (getActivity() != null
                && getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                try {
                    // getCurrentFocus can return null when nothing is focused; the resulting
                    // NullPointerException is caught and logged so the publish already started is
                    // unaffected.
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (NullPointerException e) {
                    L.warn(e);
                }
            }
        }
    }

    /**
     * Reads the picker's result list under "choose_data_list" and hands the same list object to
     * the media bar so both show one selection.
     */
    public void parseExtras(Bundle extras) {
        mPhotoList = (ArrayList<ImageBean>) extras.getSerializable("choose_data_list");
        mSender.setSelectedImages(mPhotoList);
    }

    /**
     * Inserts the expression key text with an ImageSpan drawing its 23dp icon over it. The text
     * keeps the key, so drafts and posts carry it as plain text and string2Icon can rebuild the
     * icon. Nothing is inserted when neither field has focus.
     */
    @Override
    public void setExpression(int index) {
        if (index < 0 || index > typedArray.length()) {
            return;
        }
        EditText et = null;
        if (mTitleEditText.isFocused()) {
            et = mTitleEditText;
        } else if (mContentEditText.isFocused()) {
            et = mContentEditText;
        }

        int resId = typedArray.getResourceId(index, 0);
        Drawable drawable = getActivity().getResources().getDrawable(resId);
        drawable.setBounds(0, 0, Utils.dipToPx(getActivity(), 23), Utils.dipToPx(getActivity(), 23));
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        String key = expression_names.getString(index);
        SpannableString spannableString = new SpannableString(key);
        spannableString.setSpan(span, 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A caret inside the text inserts there; a missing caret or one at the end appends. For
        // example, a 4-char key inserted at offset 2 places the caret at 6.
        if (et != null) {
            int offset;
            offset = et.getSelectionStart();
            Editable editable = et.getText();
            if (offset < 0 || offset >= editable.length()) {
                editable.append(spannableString);
            } else {
                editable.insert(offset, spannableString);
            }
            // Setting the Editable back causes the field's TextWatcher to run for the change.
            et.setText(editable);
            et.setSelection(offset + spannableString.length());
        }
    }

    /**
     * Backspace for the focused field. If an ImageSpan ends exactly at the caret, the whole span
     * range is removed; otherwise one char before the caret is removed. With the caret at 0, or
     * with no field focused, nothing happens.
     */
    @Override
    public void delete() {
        EditText et = null;
        if (mTitleEditText.isFocused()) {
            et = mTitleEditText;
        } else if (mContentEditText.isFocused()) {
            et = mContentEditText;
        }
        if (et == null) {
            return;
        }
        Editable editable = et.getText();
        int offset = et.getSelectionStart();
        boolean isDeleteEmoji = false;
        if (offset > 0) {
            // 判断光标前是否为emoji表情
            ImageSpan[] emojiSpans = editable.getSpans(0, offset, ImageSpan.class);
            boolean isBeforSpan = false;
            for (int i = 0; i < emojiSpans.length; i++) {
                int end = editable.getSpanEnd(emojiSpans[i]);
                if (end == offset) {
                    isDeleteEmoji = true;
                    isBeforSpan = true;
                    if (isDeleteEmoji) {
                        int start = editable.getSpanStart(emojiSpans[i]);
                        editable.delete(start, offset);
                    }
                    break;
                }
            }
            if (!isBeforSpan) {
                editable.delete(offset - 1, offset);
            }
        }
    }

    /**
     * Returns true so the host treats back as consumed; the activity finishes only through the
     * checkSaveDraft paths.
     */
    @Override
    public boolean onBackPressed() {
        checkSaveDraft();
        return true;
    }

    /**
     * Loads tags on a tap only while no adapter exists. Once the tag list has been built, tapping
     * the chooser only hides the keyboard.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.choice_item_lay: {
                KeyBoardUtil.hideKeyBoardImmediately(getActivity());
                if (mChoiceTopicAdapter == null) {
                    // The progress dialog stays up through a cache hit and is closed by
                    // GetTags.onPostExecute when the network call returns.
                    mProgressDialog.show();
                    GetTags tagsTask = new GetTags();
                    tagsTask.loadCachedTags();
                }
                break;
            }
        }
    }

    /**
     * Two-stage loading. loadCachedTags renders the cached response on the calling thread, then
     * execute fetches fresh tags whose successful result replaces the list. An AsyncTask can
     * execute only once, so every load creates a new GetTags.
     */
    private class GetTags extends AsyncTask<Integer, Integer, JSONTopicTags> {

        @Override
        protected JSONTopicTags doInBackground(Integer... params) {
            // Requests the first 20 section tags; the user id from Utils.getUserId is sent as the
            // access_token value.
            List<NameValuePair> nvps = new ArrayList<>();
            nvps.add(new BasicNameValuePair("offset", "0"));
            nvps.add(new BasicNameValuePair("size", "20"));
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));

            String jsonRet = HttpUtils.postFormLegacy(getActivity(), ApiUrls.TOPIC_SECTION_TAGS, nvps);
            if (!TextUtils.isEmpty(jsonRet)) {
                JSONTopicTags jsonBean = GsonUtil.fromJson(jsonRet, JSONTopicTags.class);
                // Only a successful, non-empty response is cached, so a failed request leaves the
                // earlier cache in place.
                if (jsonBean != null && jsonBean.isSuccess() && jsonBean.sectionTags.size() > 0) {
                    //缓存一份数据
                    PrefHelper.putString3("pref_key_publish_topic_tag_cache", jsonRet);
                }
                // Unsuccessful beans are still returned; onPostExecute applies the same success
                // and non-empty checks before updating the list.
                return jsonBean;
            }
            return null;
        }

        public void loadCachedTags(){
            String jsonRet = PrefHelper.getString2("pref_key_publish_topic_tag_cache", "");
            if (!TextUtils.isEmpty(jsonRet)) {
                JSONTopicTags jsonBean = GsonUtil.fromJson(jsonRet, JSONTopicTags.class);
                if (jsonBean != null && jsonBean.isSuccess() && jsonBean.sectionTags.size() > 0) {
                    updateTopicTagsRecyclerView(jsonBean.sectionTags);
                }
            }else{
                // With no cache the list stays empty, so the progress dialog covers the wait for
                // the network result.
                mProgressDialog.show();
            }
            execute();
        }

        @Override
        protected void onPostExecute(JSONTopicTags jsonBean) {
            // Checked because the dialog may be closed already, or may never have been shown when
            // this task started from onActivityCreated with a cache hit.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (jsonBean != null && jsonBean.isSuccess() && jsonBean.sectionTags.size() > 0) {
                updateTopicTagsRecyclerView(jsonBean.sectionTags);
            }
        }
    }

    /**
     * The adapter and horizontal layout are built on first use only; later calls just swap in the
     * new list. It uses getView, so it must run while the fragment's view exists.
     */
    private void updateTopicTagsRecyclerView(ArrayList<JSONTopicTags.JSONSectionTags> sectionTags) {
        mSectionTags = sectionTags;

        if (mChoiceTopicAdapter == null) {
            mChoiceTopicRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_topic_type);
            mChoiceTopicAdapter = new ListAdapter<JSONTopicTags.JSONSectionTags>(getContext()) {

                @Override
                public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
                    return new SelectTopicHolder(inflateItemView(R.layout.publish_select_topic_layout, parent));
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    super.onBindViewHolder(holder, position);
                    SelectTopicHolder selectTopicHolder = (SelectTopicHolder) holder;
                    JSONTopicTags.JSONSectionTags item = mSectionTags.get(position);
                    selectTopicHolder.topicButton.setText(item.sectionName);
                    // Highlights the tag whose id matches mSectionId. Binding the selected tag
                    // also sets the content hint to its summary, falling back to the default hint
                    // when the summary is null.
                    boolean isSelected = item.sectionId.equals(mSectionId);
                    selectTopicHolder.topicButton.setSelected(isSelected);
                    if (isSelected) {
                        String summary = item.summary;
                        final String defHint = getString(R.string.publish_topic_content_hint);
                        mContentEditText.setHint(summary == null ? defHint : summary);
                    }

                }
            };
            mChoiceTopicRecyclerView.setLayoutManager(new LinearLayoutManager(mChoiceTopicRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Stores the picked section's name and id, then rebinds all items so the highlight and
            // the content hint follow the new choice.
            mChoiceTopicAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View convertView, int position) {
                    mSectionName = mSectionTags.get(position).sectionName;
                    mSectionId = mSectionTags.get(position).sectionId;
                    mChoiceTopicAdapter.notifyDataSetChanged();
                }
            });
            mChoiceTopicRecyclerView.setAdapter(mChoiceTopicAdapter);
        }

        mChoiceTopicAdapter.setData(mSectionTags);
    }

    /**
     * Runs beforeSender on the main thread, sender in the background and afterSender back on the
     * main thread. images is the snapshot made in sendAccess.
     */
    class SendTask extends AsyncTask<String, Void, Object> {
        private ArrayList<ImageBean> images;

        public SendTask(Context context, ArrayList<ImageBean> images) {
            super();
            this.images = images;
        }

        @Override
        protected Object doInBackground(String... params) {
            Object response = sender(images);

            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            afterSender(result);
        }

        @Override
        protected void onPreExecute() {
            beforeSender();
        }
    }

    /**
     * With something to keep, the save dialog decides what happens. Otherwise any draft still
     * stored for this session is removed and the activity closes.
     */
    protected void checkSaveDraft(){
        if (needSaveDraft()) {
            showSaveDialog();
        } else {
            clearDraft();
            getActivity().finish();
        }
    }

    @Override
    public void beforeSender() {
        mProgressDialog.show();
    }

    /**
     * Runs on the background thread. Section info is always included here, since onActionClick
     * already rejected "-1". The photo count comes from mPhotoList while the paths come from the
     * images snapshot, which have the same size unless the list changed after sendAccess.
     */
    @Override
    public Object sender(ArrayList<ImageBean> images) {
        JSONTopicItem topicItem = new JSONTopicItem();
        JSONTopicSection mJSONTopicSection = new JSONTopicSection();
        mJSONTopicSection.sectionId = mSectionId;
        topicItem.sectionInfo = mJSONTopicSection;

        try {
            topicItem.title = mTitleEditText.getText().toString();
            topicItem.context = mContentEditText.getText().toString();
        } catch (Exception e) {
            L.error(e);
        }

        int picNum = getTruePicNum();
        String[] photoList = new String[picNum];
        for (int i = 0; i < picNum; i++) {
            photoList[i] = images.get(i).getPath();
        }
        topicItem.photoList = photoList;

        return TopicApis.publishTopic(getActivity(), topicItem, null, null);
    }

    /**
     * Cancels the progress dialog first, then stops if the fragment has been detached.
     */
    @Override
    public Object afterSender(Object result) {
        Activity activity = getActivity();
        mProgressDialog.cancel();
        if (activity == null) {
            return null;
        }
        HashMap<String, Object> response = (HashMap<String, Object>) result;
        // A missing code reads as 0, which falls to the default branch and offers a resend.
        int code = HashMapUtils.getInt(response, "code", 0);
        String info = HashMapUtils.getString(response, "apiErrorMessage", "");

        switch (code) {
            // On success: broadcast ACTION_TOPIC_CHANGE, report RESULT_OK to the caller, clear the
            // draft so it is not offered again, and close the screen.
            case 1:
                Intent intent = new Intent();
                intent.setAction(ACTION_TOPIC_CHANGE);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                activity.setResult(Activity.RESULT_OK);
                CustomToast.showThrottledShortText(activity, "发布成功");
                clearDraft();
                activity.finish();
                break;
            case 438:
            case 564:
                // these codes get no handling here
                break;
            // Shows the server's apiErrorMessage text as a toast and keeps the editor open.
            case 634:
                CustomToast.showThrottledShortText(getActivity(),info);
                break;
            default:
                final CustomDialog dlg = new CustomDialog(activity);
                dlg.setTitle(R.string.topic_send_fail);
                dlg.setMessage(activity.getString(R.string.topic_resend_msg, activity.getString(R.string.topic)));
                dlg.setRightButton (R.string.resend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resending runs sendAccess again, rebuilding the post from the fields'
                        // current contents rather than reusing the failed request.
                        sendAccess();
                    }
                });
                dlg.setLeftButton (R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.show();
                break;
        }
        return null;
    }

    /**
     * Any cancelled result is ignored. Request code 1002 returns the picker's image list in its
     * extras.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 1002:
                parseExtras(data.getExtras());
                break;
        }
    }

    /**
     * Copies the photo list so the background task iterates a separate list, and starts a new
     * SendTask each time because an AsyncTask runs once.
     */
    public void sendAccess() {
        ArrayList<ImageBean> images = new ArrayList<ImageBean>();
        images.addAll(mPhotoList);

        new SendTask(getActivity(), images).execute("");
    }

    /**
     * Builds the avatar upload loader from the "image_path" argument in the loader's bundle.
     */
    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        return new ProfileLoaders.UpdateAvatarLoader(getActivity(), args.getString("image_path"));
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
        // On code 1, a non-null prompts list is shown in preference to taskDesc. The success toast
        // and the "uploadavatar" report happen in either case.
        if (Utils.getCodeFromMap(data) == 1) {
            String taskDesc = HashMapUtils.getString(data, "taskDesc");
            Object prompts = HashMapUtils.getObject(data, "prompts", null);
            if (prompts != null) {
                List<String> promptsList = (List<String>) prompts;
                DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), promptsList);
            } else if(!TextUtils.isEmpty(taskDesc)){
                ProfileTaskHelper.showTaskCompleteDialog(getActivity(), taskDesc, true);
            }
            CustomToast.showThrottledShortToast(getActivity(), R.string.set_avatar_succeed);
            AnchorUtil.report(getActivity(), "uploadavatar", "uploadedavatar_topic");
        }
    }

    /**
     * Sets the window to resize around the keyboard and registers this fragment with a
     * BaseFragmentActivity host. It reads any preselected section from the arguments ("-1" when
     * absent) and loads the expression arrays that setExpression and string2Icon index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setContentFragment(this);
        }
        Bundle bundle = getArguments();
        mSectionId = BundleUtils.getStringOrDefault(bundle, "sectionId", "-1");
        mSectionName = BundleUtils.getStringOrDefault(bundle, "sectionName", "-1");
        typedArray = getResources().obtainTypedArray(
                R.array.array_expressions_new_drawable);
        expression_names = getResources().obtainTypedArray(R.array.array_expressions_new_key);
        handler = new Handler();
    }

    /**
     * The draft check runs first, then the first auto-save is scheduled 30 seconds out. Tags are
     * fetched only when the arguments preselected no section.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkRestoreDraft();
        handler.postDelayed(autoSaveRunnable, AUTO_SAVE_PERIOD);
        if (mSectionId.equals("-1")) {
            GetTags tagsTask = new GetTags();
            tagsTask.loadCachedTags();
        }
    }

    /**
     * The runnable reposts itself, so it must be removed here or it keeps firing after the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(autoSaveRunnable);
    }

    /**
     * Saves only when there is content, but always reschedules, so the loop runs until
     * onDestroyView removes it.
     */
    private Runnable autoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            if (needSaveDraft()) {
                L.debug(TAG, "auto save draft");
                saveDraft();
            }
            handler.postDelayed(this, AUTO_SAVE_PERIOD);
        }
    };

    /**
     * The title is restored as plain text, while the content goes through string2Icon so saved
     * expression keys show as icons again. Photos come back as path-only ImageBeans. The section
     * is restored and the tag list rebound if it was already built.
     */
    protected void restoreDraft(){
        String draft = getDraft();
        if(draft == null){
            return;
        }
        JSONTopicItem topicItem = GsonUtil.fromJson(draft,JSONTopicItem.class);
        if (topicItem == null){
            return;
        }
        mTitleEditText.setText(topicItem.title);
        SpannableStringBuilder builder = string2Icon(topicItem.context);
        mContentEditText.setText(builder);

        mPhotoList.clear();
        for (String item : topicItem.photoList) {
            ImageBean imageBean = new ImageBean();
            imageBean.setPath(item);
            mPhotoList.add(imageBean);
        }
        if (mPhotoList.size() > 0) {
            mSender.setSelectedImages(mPhotoList);
        }

        JSONTopicSection jsonTopicSection = topicItem.sectionInfo;
        if (jsonTopicSection != null) {
            mSectionId = jsonTopicSection.sectionId;
            mSectionName = jsonTopicSection.sectionName;
            if (mChoiceTopicAdapter!=null) {
                mChoiceTopicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rejects typed or pasted text containing characters that containsEmoji flags. It does this by
     * putting back the text and caret captured in beforeTextChanged. listening is cleared before
     * that setText so the watcher skips its own revert; the skipped onTextChanged sets it back to
     * true.
     */
    private class EmojiTextWathcer implements TextWatcher {
        private EditText editText;
        private int fieldType;

        private String previousText;
        private int selectionEnd;

        private boolean listening = true;

        public EmojiTextWathcer(EditText editText, int fieldType) {
            this.editText = editText;
            this.fieldType = fieldType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(listening) {
                selectionEnd = editText.getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The inserted run starts at the change start reported by this callback and is count
            // chars long.
            if(listening) {
                // The inserted run begins at the change start reported by this callback. If that
                // range runs past the new text, the check is skipped for this change.
                if (start + count > s.length()) {
                    return;
                }

                CharSequence changedText = s.subSequence(start, start + count);

                // Example: with previous text "hi", typing an emoji at 2 inserts a surrogate pair.
                // Both halves fail isEmojiCharacter, so the field reverts to "hi" and the caret
                // returns to 2.
                if (containsEmoji(changedText.toString())) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.can_not_emoji);
                    listening = false;
                    // The previous text goes through string2Icon so expression icons already in
                    // the field keep their spans after the revert.
                    SpannableStringBuilder builder = string2Icon(previousText);
                    editText.setText(builder);

                    Editable etext = editText.getText();
                    if (etext instanceof Spannable) {
                        Selection.setSelection(etext, selectionEnd);
                    }
                }
            }else{
                listening = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editableText) {
            switch (fieldType) {
                case TITLE_TYPE:
                    if (editableText.length() > MAX_TITLE_COUNT) {

                    }
                    break;

                case CONTENT_TYPE:
                    if (editableText.length() > MAX_CONTENT_COUNT) {

                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * isEmojiCharacter returns true for characters that are kept, so one false result makes this
     * method return true. Surrogate halves (0xD800 to 0xDFFF) fail, so any character outside the
     * Basic Multilingual Plane is flagged.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Other control characters,
     * surrogates, 0xFFFE and 0xFFFF are rejected.
     */
    public static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Holds the single button that shows a section name and its selected state.
     */
    private static class SelectTopicHolder extends ItemViewHolder<JSONTopicTags.JSONSectionTags> {
        Button topicButton;

        public SelectTopicHolder(View rootView) {
            super(rootView);
            topicButton = (Button) rootView.findViewById(R.id.publish_select_topic_tv);
        }
    }


    /**
     * A bottom dialog with three outcomes: save (toast, write draft, finish), discard (clear
     * draft, finish) or cancel (close the dialog and keep editing). Touches outside do not close
     * it.
     */
    protected void showSaveDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.TopicDraftDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if(window != null){
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.TopicDraftDialogStyle);
        }

        View dialogView = View.inflate(getContext(),R.layout.topic_save_draft_dialog,null);
        dialog.setContentView(dialogView);
        Button positive = (Button) dialogView.findViewById(R.id.positive);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomToast.showThrottledShortText(getContext(),getString(R.string.topic_draft_save_success));
                saveDraft();
                dialog.dismiss();
                getActivity().finish();
            }
        });

        Button negative = (Button) dialogView.findViewById(R.id.negative);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDraft();
                dialog.dismiss();
                getActivity().finish();
            }
        });

        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Finds each shortest bracketed run, so "[a][b]" yields two matches, and looks it up by linear
     * search in expression_names. Matched runs get an ImageSpan over the same range; unknown keys
     * stay as plain text. Integer.MAX_VALUE marks a key that was not found.
     */
    public SpannableStringBuilder string2Icon(CharSequence item) {
        SpannableStringBuilder spannedText = new SpannableStringBuilder(item);
        Pattern pattern = Pattern.compile("\\[.*?\\]");
        Matcher matcher = pattern.matcher(item);
        while (matcher.find()) {
            CharSequence tempText = item.subSequence(matcher.start(),
                    matcher.end());
            int index = Integer.MAX_VALUE;
            for (int k = 0; k < expression_names.length(); k++) {
                if (TextUtils.equals(expression_names.getString(k), tempText)) {
                    index = k;
                    break;
                }
            }
            if (index != Integer.MAX_VALUE) {
                int resId = typedArray.getResourceId(index, 0);
                Drawable draw = getActivity().getResources().getDrawable(resId);
                draw.setBounds(0, 0, Utils.dipToPx(getActivity(), 23), Utils.dipToPx(getActivity(), 23));
                ImageSpan span = new ImageSpan(draw,
                        ImageSpan.ALIGN_BOTTOM);
                spannedText.setSpan(span, matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannedText;
    }
}
