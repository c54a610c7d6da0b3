/*
 * Abstract base for lists of trends. Subclasses supply each row through onGetView and each trend
 * through getBaseTrend, and DynamicAdapter only delegates to them. initViews connects three
 * things. A touch listener hides the keyboard once per gesture. A scroll listener forwards events
 * to mOnScrollHelper and a DynamicScrollListener for media, and it stops voice playback when
 * scrolling settles. A MessageSender is bound to the edit panel, with this fragment as its state
 * and avatar listener. Praise callbacks change trends in place and redraw the list, and some
 * activity results trigger a refresh and report result code 3003 to the host activity.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.view.BaseOnTouchListener;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBaseTrend;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.view.DynamicMediaManager;
import com.netease.huatian.module.profile.view.DynamicScrollListener;
import com.netease.huatian.module.voice.introduction.VoiceIntroductionPlayManager;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.view.CustomDialog;

import java.io.Serializable;
import java.util.HashMap;

public abstract class BaseDynamicFragment<T extends Serializable> extends BaseListFragment<T> implements MessageSender.MessageSendingStateListener, MessageSender.AvatarListener {

    public static final int CONTENTTYPE_LOVENOTE = 2;
    public static final int CONTENTTYPE_QA = 4;
    public static final int CONTENTTYPE_DATE = 0x1000;
    public static final int CONTENTTYPE_DAODAO = 0x2000;
    protected MessageSender mMessageSender;
    protected Bitmap mBigBg;
    protected Bitmap mSmallBg;
    protected View mEditView;
    protected String mTrendId;
    /**
     * Set back to 0 by onRefresh before each refresh.
     */
    protected long mCursorTime = 0;
    protected boolean mIsPraise = false;
    public static final String POSITION = "position";
    public static final String TREND_ID = "trend_id";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_GENDER = "user_gender";
    public static final String USER_INVALID_AVATAR_MSG_REJECT = "user_invalid_avatar_msg_reject";
    public static final String PRAISE_PICS = "praise_pics";
    public static final String PRAISE_CONTENT = "praise_content";
    public static final int DYNAMIC_LIST_REFRESH = 10;
    public static final int DYNAMIC_LIST_PIC_REFRESH = 11;
    public static final int REQUEST_UPLOAD_AVATAR = 12;
    public static final int REQUEST_PICK_PHOTOS = 45;
    protected DynamicScrollListener mDynamicScrollListener;
    private boolean hasPraiseTrend = false;
    private View mPraiseView = null;
    private LoaderManager.LoaderCallbacks<HashMap<String, Object>> mMapLoaderCallbacks = new LoaderManager.LoaderCallbacks<HashMap<String, Object>>() {


        @Override
        public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
            return null;
        }

        @Override
        public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {

        }

        @Override
        public void onLoaderReset(Loader<HashMap<String, Object>> loader) {

        }
    };


    @Override
    protected boolean isDownRefreshable() {
        return true;
    }

    /**
     * Builds the dialog on the UI thread; its right button leads to setProfileAvatar. If the
     * window cannot be added (BadTokenException), a throttled toast is shown instead of the
     * dialog.
     */
    private void UploadAvatarDialog(final Context context, final Fragment fragment) {
        ThreadHelp.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    CustomDialog dialog = new CustomDialog(context);
                    dialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
                    dialog.setMessageRes(R.string.upload_avatar_dialog_msg);
                    dialog.setRightButton(R.string.avatar_setting_fragment_title, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            BaseDynamicFragment.this.setProfileAvatar(context, fragment);
                        }
                    });
                    dialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null);
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    // unable to add window
                    L.logException(e);
                    CustomToast.showThrottledLongToast(context, R.string.avatar_invalid_msg);
                    L.logException(e);
                }

            }
        });
    }

    // Starts the map loader with the given id, or restarts it if it already exists.
    private void startMapLoader(int id, Bundle args) {
        Loader<HashMap<String, Object>> loader;
        if (getLoaderManager().getLoader(id) == null) {
            loader = getLoaderManager().initLoader(id, args, mMapLoaderCallbacks);
        } else {
            loader = getLoaderManager().restartLoader(id, args, mMapLoaderCallbacks);
        }
        if (loader != null) {
            loader.forceLoad();
        }
    }

    /**
     * This callback is reached through the MessageSender listener interfaces this class implements
     * and registers in initViews; it opens the upload-avatar prompt.
     */
    @Override
    public void SetProfileAvatar() {
        UploadAvatarDialog(getActivity(), this);
    }

    /**
     * Always hides the soft keyboard. The sender is collapsed only when the edit panel exists and
     * the sender is in neither its input state nor its default state.
     */
    public void hideKeyBoard() {
        KeyBoardUtil.hideKeyBoard(getActivity());
        if (mEditView != null) {
            if (mMessageSender != null && !mMessageSender.isInputState() && !mMessageSender.isDefaultState())
                mMessageSender.hideKeyboardAndCollapse();
        }
    }

    public void initImageFetcher() {
        this.mBigBg = ImgUtils.decodeResourceSafe(getResources(), R.drawable.profile_dynamic_default_image1);
        this.mSmallBg = ImgUtils.decodeResourceSafe(getResources(), R.drawable.profile_dynamic_default_image2);
    }

    @Override
    public void initViews(View view) {
        // pageSize is set before the base initViews runs.
        mDataSetModel.pageSize = 20;
        super.initViews(view);
        mListAdapter = new DynamicAdapter();
        mListView.setAdapter(mListAdapter);
        final BaseOnTouchListener baseTouchListener = getBaseOnTouchListener();
        mListView.setOnTouchListener(new View.OnTouchListener() {

            // Per-gesture flag: the first DOWN or MOVE event hides the keyboard and clears the
            // flag, so later MOVE events in the same gesture skip the work; UP or CANCEL sets it
            // again.
            boolean canHideKeyboard = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The base touch listener sees every event first. This listener returns false, so
                // the list still handles scrolling and clicks.
                baseTouchListener.onTouch(v, event);
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (canHideKeyboard) {
                        hideKeyBoard();
                        canHideKeyboard = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    canHideKeyboard = true;
                }
                return false;
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (mOnScrollHelper != null) {
                    mOnScrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The subclass hook runs before the helper, and the voice stop is requested only
                // once the list reaches SCROLL_STATE_IDLE.
                BaseDynamicFragment.this.onScrollStateChanged(view, scrollState);
                if (mOnScrollHelper != null) {
                    mOnScrollHelper.onScrollStateChanged(view, scrollState);
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    VoiceIntroductionPlayManager.getInstance().stopIfNotVisible();
                }
            }
        });

        // mOnScrollHelper is dereferenced here without a null check, so it must already exist
        // after the base initViews. The media-aware scroll listener is also tied to this
        // fragment's lifecycle.
        mOnScrollHelper.setScrollListener(mDynamicScrollListener = new DynamicScrollListener(new DynamicMediaManager()));
        mDynamicScrollListener.bindLifecycle(this);

        // The sender is laid out over the edit panel and the list, and reports send states and
        // avatar requests back to this fragment.
        mMessageSender = MessageSender.create(getActivity(), false);
        mMessageSender.setIgnoreFailure(false);
        mMessageSender.setChatSource("GeRenDongTai");
        mEditView = view.findViewById(R.id.edit_panel);
        mMessageSender.setLayoutView(mEditView, mListView);
        mMessageSender.setMessageStateListener(BaseDynamicFragment.this);
        mMessageSender.setAvatarListener(this);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.log(this, "datinglistfragment onActivityResult() requestCode: " + requestCode + " result: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 is Activity.RESULT_CANCELED, so cancelled results are ignored for
        // every request code.
        if (0 == resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_UPLOAD_AVATAR:
                // A task-complete dialog is shown only for result code 2139 with a non-empty "msg"
                // extra.
                if (resultCode == 2139) {
                    if (data != null) {
                        String msg = data.getStringExtra("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            ProfileTaskHelper.showTaskCompleteDialog(getActivity(), msg, true);
                        }
                    }
                }
                break;
            case DYNAMIC_LIST_REFRESH:
                if (resultCode == 3001) {
                    // onRefresh(-1) resets mCursorTime and reloads; setActivityResult then passes
                    // 3003 on to the host activity.
                    onRefresh(-1);
                    setActivityResult();
                }
                break;
            case DYNAMIC_LIST_PIC_REFRESH:
                L.log(this, "jdoe profile activityresult" + resultCode);
                if (Activity.RESULT_OK == resultCode) {
                    onRefresh(-1);
                    setActivityResult();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default backgrounds are decoded once, when the fragment is created, rather than per
        // row.
        initImageFetcher();
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dynamic_list_fragment_layout, null);
        initViews(view);
        return view;
    }

    protected abstract @LayoutRes
    int getItemLayoutResId();

    @Override
    protected void onLoadDataFinish(boolean suc, RawData<T> result) {
        super.onLoadDataFinish(suc, result);

        // The scroll check is scheduled only after a successful load, so media in the rows now
        // visible gets re-evaluated.
        if (mDynamicScrollListener != null && suc) {
            mDynamicScrollListener.scheduleScrollCheck(mListView);
        }
    }

    @Override
    public void onMessageStateChanged(String id, int state) {
        // Send states 1, 2 and 3 map to sending, failed and success toasts; any other state is
        // ignored.
        switch (state) {
            case 1:
                CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_sending);
                break;
            case 2:
                CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_send_fail);
                break;
            case 3:
                CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_send_success);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VoiceIntroductionPlayManager.getInstance().stop();
    }

    /**
     * A photo praise raises the trend's count but does not mark the trend itself as praised.
     */
    public void onPhotoPraiseSuccess(String photoId, String trendId) {
        onPraise(trendId, true);
    }

    public void onPraise(String trendId) {
        onPraise(trendId, false);
    }

    public void onPraise(String trendId, boolean isPhotoPraise) {
        // A null id is turned into "" so that equals can be called; trends that are null are
        // skipped.
        if (trendId == null) {
            trendId = "";
        }
        if (mDataSetModel == null || mDataSetModel.dataSet == null || mDataSetModel.dataSet.size() <= 0) {
            return;
        }
        // The loop does not stop at the first match, so every trend with this id is updated and
        // the adapter is notified once per match. For example, a praiseCount of 5 becomes 6.
        for (int i = 0; i < mDataSetModel.dataSet.size(); i++) {
            JSONBaseTrend trend = getBaseTrend(i);
            if (trend == null || !trendId.equals(trend.id)) {
                continue;
            }
            if (!isPhotoPraise) {
                trend.isPraise = true;
            }
            trend.praiseCount += 1;
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh(int count) {
        // The cursor is cleared before the base refresh runs.
        mCursorTime = 0;
        super.onRefresh(count);
    }

    @Override
    public void onResume() {
        // Notifying before super.onResume redraws the rows with any trend changes made while the
        // fragment was paused.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * The element type is chosen by the caller. onPraise assigns the result to JSONBaseTrend, so
     * an implementation that returns another type fails there with a ClassCastException.
     */
    protected abstract <E extends Serializable> E getBaseTrend(int position);

    protected abstract View onGetView(int position, View view, ViewGroup viewgroup);

    protected void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Reports 3003 to the host activity; setDynamicActivityResult reaches the base class's version
     * instead.
     */
    @Override
    public void setActivityResult() {
        getActivity().setResult(3003);
    }

    public void setDynamicActivityResult() {
        super.setActivityResult();
    }

    /**
     * The result returns under REQUEST_UPLOAD_AVATAR and is handled in onActivityResult.
     */
    public void setProfileAvatar(Context context, Fragment fragment) {
        Intent intent = new Intent(getActivity(), UploadAvatarActivity.class);
        startActivityForResult(intent, BaseDynamicFragment.REQUEST_UPLOAD_AVATAR);
    }

    /**
     * Forces the footer to show the finish text with the loading spinner hidden.
     */
    public void updateMoreView() {
        TextView textView = (TextView) mMoreView.findViewById(R.id.more_text);
        View loadingView = mMoreView.findViewById(R.id.more_loading);
        mMoreView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        setFinishText(textView);
        loadingView.setVisibility(View.GONE);
    }

    protected class DynamicAdapter extends BaseAdapter {

        public DynamicAdapter() {
        }

        @Override
        public int getCount() {
            return mDataSetModel.dataSet.size();
        }

        @Override
        public Serializable getItem(int position) {
            // Returns null for out-of-range positions or missing data, unlike getCount, which
            // dereferences dataSet directly.
            return position >= 0 && mDataSetModel != null && mDataSetModel.dataSet != null && position < mDataSetModel.dataSet.size() ? mDataSetModel.dataSet.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewgroup) {
            return onGetView(position, view, viewgroup);
        }
    }
}
