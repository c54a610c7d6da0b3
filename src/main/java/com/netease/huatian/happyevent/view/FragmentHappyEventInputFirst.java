/*
 * Runs the first step of entering a happy event: the user picks one of four relationship stages
 * from tiles in a two-column grid, sets a start date and types the partner's nickname, then goes
 * on to ActivityHappyEventInputNext. initViews creates a HappyEventFirstPresentImpl, wires every
 * view to it and calls submitCreate. When onHappyEventCreateTaskFinish arrives, updateValue copies
 * the presenter's stored stage, date, nickname and tip into the form. Each edit is written back to
 * the presenter. Leaving with changes opens a save dialog whose wording and buttons depend on the
 * audit status.
 */
package com.netease.huatian.happyevent.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.AnimateScroller;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.happyevent.contract.HappyEventMvp;
import com.netease.huatian.happyevent.help.HappyEventSpecialDateDialog;
import com.netease.huatian.happyevent.module.HappyEventInputModule;
import com.netease.huatian.happyevent.presenter.HappyEventFirstPresentImpl;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 描述： 喜事第一步
 */

@RouteNode
public class FragmentHappyEventInputFirst extends BaseFragment implements View.OnClickListener, HappyEventMvp.HappyEventFirstView, OnBackPressedListener {
    /**
     * Argument key for the entry channel. Its value becomes the presenter's intro text in
     * initViews and is checked in onActivityFinishEvent.
     */
    public static final String CHANNEL = "channel";
    /**
     * Channel value that makes onActivityFinishEvent set RESULT_OK before finishing.
     */
    public static final String CHANNEL_COLLECTION = "channel_collection";

    private final int HAPPY_EVENT_NEXT_TYPE = 1;
    private TextView mDateTv;
    private TextView mNickNameTv;
    private EditText mTaNickNameEt;
    private TextView mTipsTv;

    /**
     * 记录顶部图占了多少高度
     */
    private final int TOP_PIC_HEIGHT = 380 - 20;

    private ScrollView mFirstScrollView;
    private TextView mTitleTv;
    private ImageView mBackView;
    private  View mTitleContainer;

    private RecyclerView mProcessRv;
    private ProcessAdapter mProcessAdapter;


    private Button mNextBt;

    private CustomProgressDialog mProgressDialog;
    private CustomDialog mCustomDialog;

    private CustomDialog mSaveDialog;
    private HappyEventSpecialDateDialog mDatePickerDialog;

    private HappyEventMvp.HappyEventFirstPresenter mFirstPresenter;

    /**
     * Registered after the nickname watcher in initViews, so it re-checks the Next button after
     * each edit of the nickname field.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButtonState();
        }
    };

    /**
     * Parallel to mProcessIcRes: index i of both arrays, plus entry i of the short-status string
     * array, make up tile i. Tile order is the stage order, and the server value is the tile index
     * plus one.
     */
    private int[] mProcessBgRes = {R.drawable.happy_event_date_bg, R.drawable.happy_event_love_bg, R.drawable.happy_event_engagement_bg,
            R.drawable.happy_event_marray_bg};

    private int[] mProcessIcRes = {R.drawable.happy_event_date_ic, R.drawable.happy_event_loved_ic, R.drawable.happy_event_engagement_ic,
            R.drawable.happy_event_marray_ic};

    /**
     * Gives "Y年M月D日" with each number shown as passed in. Callers must convert a Calendar month,
     * which starts at 0, before calling.
     */
    private String constructDate(int year, int month, int date) {
        return year + "年" + month + "月" + date + "日";
    }

    /**
     * 初始化UI
     */
    private void initProcess() {
        // This array must have at least as many entries as mProcessBgRes (four), or the loop below
        // throws ArrayIndexOutOfBoundsException.
        String[] shortStatus = getResources().getStringArray(R.array.happy_event_shor_process);

        List<ProcessBean> beans = new ArrayList<>();
        for (int i = 0; i < mProcessBgRes.length; ++i) {
            beans.add(new ProcessBean(mProcessBgRes[i], mProcessIcRes[i], shortStatus[i]));
        }

        mProcessAdapter = new ProcessAdapter(beans);
        mProcessRv.setAdapter(mProcessAdapter);
    }

    private void showDateDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The picker is built only once and then reused. The presenter's date is therefore copied
        // into it only on the first open, and later opens show whatever the user last picked.
        if (mDatePickerDialog == null) {
            String title = activity.getResources().getString(R.string.happy_event_start_time);
            // Limits the picker's year range to the number of years since 2012.
            int maxYears = Calendar.getInstance().get(Calendar.YEAR) - 2012;
            mDatePickerDialog = new HappyEventSpecialDateDialog(activity, title, maxYears) {
                @Override
                public void onDateSelected(int year, int month, int date) {
                    // A picked date updates both the label and the presenter, so the screen and
                    // the data stay in step.
                    mDateTv.setText(constructDate(year, month, date));
                    mFirstPresenter.setDate(year, month, date);
                }
            };
            mDatePickerDialog.getDialog().setCanceledOnTouchOutside(false);
            int[] date = mFirstPresenter.getDate();
            // The presenter's date is used only when it has exactly three parts (year, month,
            // day). A date the dialog rejects is logged, and the picker then keeps its default.
            if (date.length == 3) {
                try {
                    mDatePickerDialog.setDate(date[0], date[1], date[2]);
                } catch (HappyEventSpecialDateDialog.DateException e) {
                    L.error(TAG, TAG + ".showDateDialog exception: " + e);
                }
            }
        }
        mDatePickerDialog.show();
    }

    private void showSaveDialog() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The dialog is cached, so its message and button texts follow the audit status at the
        // moment of the first show only.
        if (mSaveDialog == null) {
            mSaveDialog = new CustomDialog(activity);
            String leftStr, rightStr;
            // An audit status of zero or below means the data can still be saved to the server, so
            // the buttons offer save and don't-save. Any higher status shows a confirm-leave
            // message instead.
            if (mFirstPresenter.getAuditStatus() <= 0) {
                mSaveDialog.setMessageRes(R.string.happy_event_save_in_server);
                rightStr = getResources().getString(R.string.save_button);
                leftStr = getResources().getString(R.string.unsave_button);
            } else {
                mSaveDialog.setMessageRes(R.string.happy_event_not_save_in_server);
                rightStr = getResources().getString(R.string.positive_button);
                leftStr = getResources().getString(R.string.negative_button);
            }
            mSaveDialog.setRightButtonText(rightStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty nickname passes this check, and only a non-empty nickname that
                    // HTUtils rejects blocks the save with a throttled toast.
                    if (!TextUtils.isEmpty(mTaNickNameEt.getText())
                            && !HTUtils.isValidUsername(mTaNickNameEt.getText().toString())) {
                        CustomToast.showThrottledShortToast(getActivity(), R.string.happy_event_valid_nick_name);
                        return;
                    }
                    // The status is read again when clicked. For zero or below, submitSave starts
                    // the save, and onHappyEventSaveTaskFinish later finishes the activity or
                    // offers a retry.
                    if (mFirstPresenter.getAuditStatus() <= 0) {
                        mFirstPresenter.submitSave();
                    } else {
                        getActivity().finish();
                    }
                }
            });
            mSaveDialog.setLeftButtonText(leftStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For a status above zero, the left button does nothing here and only closes
                    // the dialog. For zero or below, it leaves without saving.
                    if (mFirstPresenter.getAuditStatus() <= 0) {
                        activity.finish();
                    }
                }
            });
        }
        mSaveDialog.show();
    }

    /**
     * A null context is ignored. Otherwise the fragment is opened inside a BaseFragmentActivity
     * through SingleFragmentHelper, with null passed for both arguments after the tag.
     */
    public static void startFragment(Context context) {
        if (context != null) {
            Intent intent = SingleFragmentHelper.createIntentByName(context,
                    FragmentHappyEventInputFirst.class.getName(),
                    "FragmentHappyEventInputFirst", null, null,
                    BaseFragmentActivity.class
            );
            context.startActivity(intent);
        }
    }

    /**
     * 更新commit状态
     */
    private void updateNextButtonState() {
        // Next is enabled only when the nickname is non-empty and a stage tile is selected. The
        // tile adapter must already exist, because initProcess runs before the text watchers are
        // attached.
        if (TextUtils.isEmpty(mTaNickNameEt.getText())) {
            mNextBt.setEnabled(false);
        } else {
            if (mProcessAdapter.getSelectedPosition() == RecyclerView.NO_POSITION) {
                mNextBt.setEnabled(false);
            } else {
                mNextBt.setEnabled(true);
            }
        }
    }

    /**
     * 更新UI的显示状态
     */
    private void updateValue(Activity activity) {
        // With no start time stored, the form keeps its defaults. setSelectedPosition ignores -1,
        // so whatever tile selection exists stays as it is.
        if (!mFirstPresenter.hasStartTime()) {
            updateDateTvState(RecyclerView.NO_POSITION); // -1
            return;
        }
        int processStatus = mFirstPresenter.getProcessStatus();
        int processIndex = 0;
        // A status of 0 selects no tile. For example, a server status of 3 gives index 2, the
        // third tile. A status that is negative or larger than the long-status array falls back to
        // tile 0.
        if (processStatus != 0) {
            String[] status = activity.getResources().getStringArray(R.array.happy_event_process);
            // 断言网路传过来的状态是合法的
            if (status.length >= processStatus && processStatus >= 0) {
                //数据端状态从1开始，而UI从0开始
                processIndex = processStatus - 1;
            } else {
                processIndex = 0;
            }

            // setSelectedPosition ignores an index at or beyond the four tiles, so a valid server
            // status above 4 would leave the selection unchanged.
            updateDateTvState(processIndex);
        }

        if (mFirstPresenter.hasDate()) {
            int[] date = mFirstPresenter.getDate();
            if (date.length == 3) {
                // Adds 1 to the stored month before display, unlike the today branch below, which
                // adds 1 to the Calendar month.
                mDateTv.setText(constructDate(date[0], date[1] + 1, date[2]));
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH 从0开始，显示时加1
            mDateTv.setText(constructDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)));
            // With no saved date, today is stored as the default start date (setDate takes a
            // 1-based month). This gives the presenter a date even if the picker is never opened.
            mFirstPresenter.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
        String nickName = mFirstPresenter.getSpouseNickName();
        if (!TextUtils.isEmpty(nickName)) {
            // Placing the cursor at the end lets the user keep typing after the restored name.
            // setText also fires both text watchers, which store the name and refresh the warning
            // icon.
            mTaNickNameEt.setText(nickName);
            mTaNickNameEt.setSelection(nickName.length());
        }
        // Called again here because a tile selection or nickname may have just been restored.
        updateNextButtonState();

        // 来源类型为 -1 或 2 时不显示已提交过喜事的提示
        if ((mFirstPresenter.getAuditStatus() != -1) &&
                ((mFirstPresenter.getAuditStatus() != 2))
                ) {
            // The tip appears only when the presenter holds the text of an earlier submission
            // date.
            if (!TextUtils.isEmpty(mFirstPresenter.getDateText())) {
                mTipsTv.setVisibility(View.VISIBLE);
                mTipsTv.setText("你在" + mFirstPresenter.getDateText() + "已提交过喜事，重新提交将覆盖旧的喜事内容");
            } else {
                mTipsTv.setVisibility(View.GONE);
            }
        } else {
            mTipsTv.setVisibility(View.GONE);
        }
    }

    /**
     * @param position RecyclerView.NO_POSITION 表示没有选择
     */
    private void updateDateTvState(int position) {
        mProcessAdapter.setSelectedPosition(position);
    }

    @Override
    public void initViews(View view) {
        // Created first, because every listener registered below calls into the presenter.
        mFirstPresenter = new HappyEventFirstPresentImpl(getActivity(), this,
                getLoaderManager());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments exist but hold no channel key, getString returns null and that null
            // is passed on as the intro text.
            String channel = bundle.getString(FragmentHappyEventInputFirst.CHANNEL);
            mFirstPresenter.setIntroText(channel);//设置来源渠道
        } else {
            mFirstPresenter.setIntroText("");//清空
        }

        // The default action bar is hidden, and mTitleContainer acts as a custom title bar over
        // the scroll view.
        getActionBarHelper().getActionBarView().setVisibility(View.GONE);
        mFirstScrollView = (ScrollView) view.findViewById(R.id.first_scrollview);
        mTipsTv = (TextView) view.findViewById(R.id.happy_event_tips);
        mDateTv = (TextView) view.findViewById(R.id.happy_event_date_tv);
        mTitleContainer = view.findViewById(R.id.happy_event_title_rl);
        mTitleTv = (TextView) view.findViewById(R.id.next_input_title_tv);
        mProcessRv = (RecyclerView) view.findViewById(R.id.happy_event_process_rv);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mProcessRv.setLayoutManager(layoutManager);
        initProcess();


        mDateTv.setOnClickListener(this);
        mNickNameTv = (TextView) view.findViewById(R.id.edit_title_tv);
        mTaNickNameEt = (EditText) view.findViewById(R.id.ta_nick_name_tv);
        mTaNickNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field shows a warning drawable at the end of the field and is not
                // written to the presenter. Any non-empty text is stored and the icon is cleared.
                if (!TextUtils.isEmpty(s)) {
                    mFirstPresenter.setSpouseNickName(mTaNickNameEt.getText().toString());
                    mTaNickNameEt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    mTaNickNameEt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.tip_warning_ico, 0);
                }
            }
        });
        mTaNickNameEt.addTextChangedListener(mTextWatcher);
        mNextBt = (Button) view.findViewById(R.id.next_input_bt);
        mNextBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same nickname check as the save dialog. The button is disabled while
                // the field is empty, so in practice only invalid non-empty names reach the toast.
                if (!TextUtils.isEmpty(mTaNickNameEt.getText())
                        && !HTUtils.isValidUsername(mTaNickNameEt.getText().toString())) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.happy_event_valid_nick_name);
                    return;
                }
                // The nickname is stored again just before the next step, so the presenter holds
                // exactly the text the user sees.
                mFirstPresenter.setSpouseNickName(mTaNickNameEt.getText().toString());
                Intent intent = new Intent(getActivity(), ActivityHappyEventInputNext.class);
                startActivity(intent);
            }
        });

        mBackView = (ImageView) view.findViewById(R.id.next_input_iv);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as onBackPressed: the save dialog opens only when the presenter
                // reports changes, and otherwise the activity just closes.
                if (mFirstPresenter.hasChanges()) {
                    showSaveDialog();
                } else {
                    getActivity().finish();
                }
            }
        });
        // TOP_PIC_HEIGHT is in px at 2 px per dp (the 180dp top picture), so its half and the 50
        // are both passed through dp2px. The result is clamped at 0 so it never goes negative.
        int offset = dp2px(TOP_PIC_HEIGHT / 2) - dp2px(50);
        if (offset < 0) {
            offset = 0;
        }
        AnimateScroller.attachListener(mFirstScrollView, new AnimateScroller.OnScrollProgressChangedListener() {
            @Override
            public void onProgressChanged(float progress) {
                // At or below half progress (with a small tolerance) the bar is taken as still
                // over the picture, so it gets a white title and white back icon. Past half it
                // switches to black.
                if (progress - 0.5f < 0.0001) {
                    mTitleTv.setTextColor(getResources().getColor(R.color.white));

                    mBackView.setImageResource(R.drawable.base_action_bar_back);
                } else {
                    mTitleTv.setTextColor(getResources().getColor(R.color.black));
                    mBackView.setImageResource(R.drawable.base_action_bar_back_new);
                }
                // For example, a progress of 0.5 gives an alpha of 128. The mask keeps
                // ACTIONBAR_COLOR's RGB bits and sets its alpha bits to the AND of its own alpha
                // and 128, so the bar fades in as the page scrolls.
                int alpha = Math.round(255 * progress);
                mTitleContainer.setBackgroundColor((HappyEventShowFragment.ACTIONBAR_COLOR) & (0xffffff | (alpha << 24)));
            }
        }, offset);

        // Where a translucent status bar is supported, the title container gets top padding so it
        // sits below the status bar. Otherwise the status bar is just painted black.
        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setStatusBarPadding(getActivity(), mTitleContainer);
            StatusBarCompat.setTranslucent(getActivity());
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);
        }

        JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        if (userInfo != null) {
            mNickNameTv.setText(userInfo.nickName);
        }
        // Starts the create request. Its result comes back through onTaskStarted and
        // onHappyEventCreateTaskFinish, and only then does updateValue fill in the form.
        mFirstPresenter.submitCreate();
        // Passes -1, which setSelectedPosition rejects, so no tile is selected at start.
        updateDateTvState(RecyclerView.NO_POSITION);
    }

    public void onActivityFinishEvent() {
        if (getActivity() != null) {
            // Only the collection channel gets RESULT_OK. Other channels finish with the
            // activity's default result.
            if (CHANNEL_COLLECTION.equals(mFirstPresenter.getIntroText())) {//如果是从收藏夹进来的
                getActivity().setResult(Activity.RESULT_OK);
            }
            getActivity().finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mFirstPresenter.hasChanges()) {
            showSaveDialog();
        } else {
            getActivity().finish();
        }
        // Always returns true, so the back press is consumed here whether the dialog opens or the
        // activity finishes.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.happy_event_date_tv: {
                showDateDialog();
                break;
            }
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout's own layout params are not applied.
        return inflater.inflate(R.layout.happyevent_input_first_version_two, null);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared HappyEventInputModule singleton whenever this view is destroyed.
        HappyEventInputModule.getInstance().clear();
    }

    @Override
    public void onHappyEventCreateTaskFinish(JSONBase result) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The progress dialog is shown by onTaskStarted and is dismissed in both task callbacks.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        updateValue(activity);
    }

    @Override
    public void onHappyEventSaveTaskFinish(JSONBase result) {
        if (getActivity() == null) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // A null result only dismisses the progress dialog. A non-null failure offers a retry that
        // calls submitSave again. Only a success finishes the activity.
        if (result == null || !result.isSuccess()) {
            if (result != null) {
                // The failure dialog is built once and reused for each later failure.
                if (mCustomDialog == null) {
                    mCustomDialog = new CustomDialog(getActivity());
                    mCustomDialog.setMessageRes(R.string.happy_event_save_fail);
                    mCustomDialog.setLeftButton(R.string.negative_button, null);
                    mCustomDialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mFirstPresenter.submitSave();
                        }
                    });
                }
                mCustomDialog.show();
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onTaskStarted(int type) {
        // Built lazily and made impossible to cancel, so the user cannot dismiss it while a task
        // runs.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews is called from onViewCreated, so every view lookup and listener setup happens
        // after inflation.
        initViews(view);
    }

    /**
     * Holds the tile's background frame, stage icon, stage label and a check mark that is visible
     * only on the selected tile.
     */
    class ProcessViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout frameLayout;
        public final ImageView imageView;
        public final ImageView selectedImageView;
        public final TextView textView;

        public ProcessViewHolder(View itemView) {
            super(itemView);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.process_fl);
            imageView = (ImageView) itemView.findViewById(R.id.process_iv);
            textView = (TextView) itemView.findViewById(R.id.process_tv);
            selectedImageView = (ImageView) itemView.findViewById(R.id.process_selected_iv);
        }
    }

    /**
     * Holds one stage tile: its background drawable, icon drawable and short label.
     */
    class ProcessBean {
        public final int backgroundRes;
        public final int iconRes;
        public final String text;

        public ProcessBean(int backgroundRes, int iconRes, String text) {
            this.backgroundRes = backgroundRes;
            this.iconRes = iconRes;
            this.text = text;
        }
    }

    /**
     * Keeps the tile list and a single selected index, where -1 means none. A tap moves the
     * selection and sends the one-based stage to the presenter.
     */
    class ProcessAdapter extends RecyclerView.Adapter<ProcessViewHolder> {
        private List<ProcessBean> beans = new ArrayList<>();
        private int selectedPosition = RecyclerView.NO_POSITION; //-1

        public ProcessAdapter(List<ProcessBean> beans) {
            this.beans = beans;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * @param position 设置选中的位置，若传出的position非法则不执行任务动作
         */
        public void setSelectedPosition(int position) {
            // Out-of-range values, including -1, are ignored, so the selection cannot be cleared
            // through this method. A valid value redraws every tile so only one check mark shows.
            if (position >= 0 && position < getItemCount()) {
                selectedPosition = position;
                notifyItemRangeChanged(0, getItemCount());
            }
        }

        @Override
        public void onBindViewHolder(final ProcessViewHolder holder, int position) {
            ProcessBean bean = beans.get(position);
            holder.textView.setText(bean.text);
            holder.imageView.setImageResource(bean.iconRes);
            holder.frameLayout.setBackgroundResource(bean.backgroundRes);
            if (selectedPosition == position) {
                holder.selectedImageView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedImageView.setVisibility(View.GONE);
            }

            // A new listener is set on each bind. It reads getAdapterPosition when tapped, so it
            // uses the tile's current position rather than the position from the bind.
            holder.frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tile that is already selected does nothing. Otherwise the old
                    // and new tiles are redrawn before the index changes.
                    if (selectedPosition != holder.getAdapterPosition()) {
                        notifyItemChanged(selectedPosition);
                        notifyItemChanged(holder.getAdapterPosition());
                        selectedPosition = holder.getAdapterPosition();

                        // 数据端需要从1开始
                        int processIndex = selectedPosition + 1;
                        // For example, tapping the second tile (index 1) stores stage 2, which
                        // updateValue maps back to index 1 on the next load.
                        mFirstPresenter.setProcessStatus(processIndex);
                        updateNextButtonState();
                    }
                }
            });
        }

        @Override
        public ProcessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.happy_event_process_item, null);

            return new ProcessViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero tiles, which makes every setSelectedPosition call a
            // no-op.
            return beans == null ? 0 : beans.size();
        }
    }
}
