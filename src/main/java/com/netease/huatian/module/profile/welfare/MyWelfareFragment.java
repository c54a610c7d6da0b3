/*
 * Shows the user's welfare page, which holds key and coin totals with their detail lists, and
 * new-user and daily task lists whose rows each carry an action button. Each onResume runs the
 * task loader. On success, handleLoadResult stores the MyWelfareResult, calls initViews to rebuild
 * every row from it, updates the welfare red point and returns the coin balance as the activity
 * result. Row taps reach onClick, which either runs the check-in or award loader (whose success
 * shows a dialog and reloads the tasks) or opens a screen for that task type. A flag lets only one
 * slide animation of the describe panel run at a time.
 */
package com.netease.huatian.module.profile.welfare;

import android.animation.Animator;
import com.netease.huatian.common.utils.view.ResUtil;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JSONWelfare;
import com.netease.huatian.jsonbean.MyWelfareResult;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.ask.view.AskFragment;
import com.netease.huatian.module.greet.LuckyTouchFragment;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFIntegerMessage;
import com.netease.sfmsg.ThreadId;

import java.util.List;

/**
 * 福利页面
 */
@RouteNode
public class MyWelfareFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Loader ids for the task list, the check-in request and the award request. All three share
     * one callbacks object, which switches on these ids.
     */
    private static final int LOADER_TASK_ID = 1;
    private static final int LOADER_CHECK_IN = 4002;
    private static final int LOADER_GET_AWARD = 4003;
    /**
     * Request code for the lucky-touch screen. It belongs to the activity-result space, so sharing
     * the value 1 with LOADER_TASK_ID causes no clash.
     */
    private static final int LUCKY_TOUCH_REQUEST_CODE = 1;
    /**
     * Created once in initViews and shown before the check-in and award requests; handleLoadResult
     * dismisses it when any loader delivers a result.
     */
    private CustomProgressDialog mProgressDialog = null;

    private ScrollView mDescribeScrollView;
    private LinearLayout mWelfareDescribeLayout;
    private View mMaskView;
    private ImageView mShowDescribeButton;
    /**
     * True while a show or hide animation of the describe panel runs. Both methods return early
     * while it is set, and each clears it in onAnimationEnd.
     */
    private boolean mIsAnimating = false;

    public static final String PARAMS_FROM_MY_WELFARE = "params_from_my_welfare";
    /**
     * Extra key under which the coin balance is put in the activity result after each successful
     * task load.
     */
    public static final String ACTIVITY_RESULT_BALANCE = "activity_result_coin_num";

    /**
     * Containers for the two task lists. Task rows are placed from child index 2 on, and the
     * update methods leave the first two children untouched.
     */
    private LinearLayout mNewUserTaskLayout;
    private LinearLayout mDailyTaskLayout;
    private View mRoot;
    private TextView mExceptionTextView;

    /**
     * Stays true until the first successful task load. While true, resume hides the content behind
     * the loading view and load failures show the retry view.
     */
    private boolean mIsFirstInit = true;

    private String mToken;
    /**
     * Welfare entry picked by showGreetDialog; cleared when the lucky-touch screen returns
     * RESULT_OK.
     */
    private JSONWelfare mWelfare;

    /**
     * Row of the type-23 task, remembered by findChatUpTask so that onChatUpQuestionSet can detach
     * it.
     */
    private View mChatUpSettingItemView;

    /**
     * Taken from the fragment arguments and used for the privacy check that hides key figures and
     * key details.
     */
    private JSONUserPageInfo mUserPageInfo;

    /**
     * Clearing mWelfare here leaves it empty until showGreetDialog next finds a matching welfare
     * entry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LUCKY_TOUCH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mWelfare = null;
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_welfare, container, false);
        mRoot = view.findViewById(R.id.root);
        mExceptionTextView = (TextView) view.findViewById(R.id.error_view);
        // The error view doubles as a retry button: a tap shows the loading view and reruns the
        // task loader.
        mExceptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                startMapLoader(LOADER_TASK_ID, null);
            }
        });
        getActionBarHelper().setTitle(ResUtil.getString(R.string.title_my_welfare_page));
        // The fragment must be created with arguments holding this serializable entry; the key and
        // coin updates read it for their privacy check.
        mUserPageInfo = (JSONUserPageInfo) getArguments().getSerializable("UserPageInfo");
        return view;
    }

    /**
     * Reloads the task list on every resume, so task states are refreshed after returning from
     * another screen. The content is hidden behind the loading view only before the first success.
     */
    @Override
    public void onResume() {
        if (mIsFirstInit) {
            mRoot.setVisibility(View.GONE);
            showLoading(true);
        }
        startMapLoader(LOADER_TASK_ID, null);
        super.onResume();
    }

    /**
     * 启动LoaderManager
     *
     * @param id 请求的任务id
     */
    private void startMapLoader(int id, Bundle bundle) {
        // initLoader serves the first request for an id and restartLoader every later one, so a
        // new bundle, such as a different award type, reaches onCreateLoader. forceLoad then makes
        // the loader fetch fresh data instead of reusing what it already delivered.
        Loader loader;
        if (getLoaderManager().getLoader(id) == null) {
            loader = getLoaderManager().initLoader(id, bundle, mMapLoaderCallbacks);
        } else {
            loader = getLoaderManager().restartLoader(id, bundle, mMapLoaderCallbacks);
        }
        if (loader != null) {
            loader.forceLoad();
        }
    }

    /**
     * Sets the welfare red point to the number of unclaimed rewards summed over both task groups,
     * treating a missing group as zero. For example, 2 new-user plus 1 daily gives 3. Nothing
     * happens before a task result exists.
     */
    private void notifyRedPoint() {
        if (mMyWelfareResult != null) {
            int redPointCount = 0;
            if (mMyWelfareResult.newUserTasks != null) {
                redPointCount += mMyWelfareResult.newUserTasks.notReceivedCount;
            }
            if (mMyWelfareResult.dailyTasks != null) {
                redPointCount += mMyWelfareResult.dailyTasks.notReceivedCount;
            }
            RedPointManager.getInstance().setCount(RedPointActualType.WELFARE, redPointCount, -1L);
        }
    }

    /**
     * Runs on the main thread for message 1058. It detaches the remembered type-23 row from its
     * parent and drops the reference; if the row has no parent, the reference is kept.
     */
    @SFIntegerMessage(messageId = 1058, thread = ThreadId.MainThread)
    public void onChatUpQuestionSet() {
        if (mChatUpSettingItemView != null && mChatUpSettingItemView.getTag() instanceof MyWelfareResult.TaskDetail) {
            if (mChatUpSettingItemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mChatUpSettingItemView.getParent()).removeView(mChatUpSettingItemView);
                mChatUpSettingItemView = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from handleLoadResult after every successful task load, not only once. It reads
     * mMyWelfareResult, so that field must be set first. Listeners are set again on each call, and
     * rows and detail lists are rebuilt from the latest result.
     */
    @Override
    public void initViews(View view) {
        mShowDescribeButton = (ImageView) view.findViewById(R.id.describe_button);
        mWelfareDescribeLayout = (LinearLayout) view.findViewById(R.id.welfare_describe_layout);
        mMaskView = view.findViewById(R.id.mask_view);
        mDescribeScrollView = (ScrollView) view.findViewById(R.id.describe_layout);

        // Each of these listeners only asks to hide the panel; the guard inside hideDescribeLayout
        // makes taps during a running animation do nothing.
        view.findViewById(R.id.key_tag_describe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDescribeLayout();
            }
        });
        view.findViewById(R.id.top_describe_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 拦截点击，不隐藏说明
            }
        });
        mShowDescribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is the toggle state. showDescribeLayout makes the panel visible
                // immediately, while hideDescribeLayout sets GONE only when its animation ends, so
                // a tap is read correctly on either side of an animation.
                if (mWelfareDescribeLayout.getVisibility() == View.GONE) {
                    showDescribeLayout();
                } else {
                    hideDescribeLayout();
                }
            }
        });
        mMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDescribeLayout();
            }
        });

        mNewUserTaskLayout = ((LinearLayout) view.findViewById(R.id.new_user_task));
        mDailyTaskLayout = ((LinearLayout) view.findViewById(R.id.day_task_layout));
        updateNewUserTask(mMyWelfareResult.newUserTasks);
        updateDailyTask(mMyWelfareResult.dailyTasks);
        updateKeyAndCoinCount(mMyWelfareResult.keyAvaliable, mMyWelfareResult.balance, mMyWelfareResult.donatedBalance);
        updateKeyAndCoinDescribe(mMyWelfareResult.keyAvaliableDetails, mMyWelfareResult.balanceDetails);

        // Kept across reloads because initViews runs after each successful load.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(getContext());
        }
    }

    /**
     * Slides the scroll view down from 277dp above into place over 500ms while the panel backdrop
     * darkens. The toggle button is unclickable until the animation ends.
     */
    private void showDescribeLayout() {
        if (mIsAnimating) {
            return;
        }
        mShowDescribeButton.setImageResource(R.drawable.icon_top_describe_bg);
        mIsAnimating = true;
        mShowDescribeButton.setClickable(false);
        mWelfareDescribeLayout.setVisibility(View.VISIBLE);
        // Checked 200ms after the panel is made visible, when its height is read. Content taller
        // than the 277dp slide distance gets a white scroll background; shorter content gets a
        // transparent one.
        mDescribeScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View topDescribeLayout = mRoot.findViewById(R.id.top_describe_layout);
                if (topDescribeLayout.getHeight() > dp2px(277)) {
                    mDescribeScrollView.setBackgroundColor(0xFFFFFFFF);
                } else {
                    mDescribeScrollView.setBackgroundColor(0);
                }
            }
        }, 200);

        ObjectAnimator animator = ObjectAnimator
                .ofFloat(mDescribeScrollView,
                        "translationY", -dp2px(277), 0);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mShowDescribeButton.setClickable(true);
                mIsAnimating = false;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                // Builds an ARGB colour with only the alpha byte set: the fraction scales to
                // 0..204, and multiplying by 256 cubed shifts that value into the top byte, giving
                // black at that alpha. At fraction 0.5, 102 becomes 0x66000000. At 1.0, 204 times
                // 2^24 wraps the int to the bit pattern 0xCC000000, which setBackgroundColor reads
                // as the same colour.
                int intAlpha = (int) (animatedFraction * 204.0F) * 256 * 256 * 256;
                mWelfareDescribeLayout.setBackgroundColor(intAlpha);
            }
        });
        animator.start();
    }

    /**
     * Reverse of showDescribeLayout: slides the scroll view up by 277dp over 500ms while the
     * backdrop alpha falls from 204 to 0, then hides the panel.
     */
    private void hideDescribeLayout() {
        if (mIsAnimating) {
            return;
        }
        mShowDescribeButton.setImageResource(R.drawable.icon_top_describe);
        mIsAnimating = true;
        mShowDescribeButton.setClickable(false);
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(mDescribeScrollView,
                        "translationY", 0, -dp2px(277));
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding only here keeps the panel visible while it slides out, and the toggle
                // reads GONE only once the panel is really gone.
                mWelfareDescribeLayout.setVisibility(View.GONE);
                mShowDescribeButton.setClickable(true);
                mIsAnimating = false;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                // Same alpha encoding as when showing, counting down. At fraction 0.25 the alpha
                // is (int) 153.0 = 153, so the colour is 0x99000000.
                int intAlpha = (int) (204.0F - animatedFraction * 204.0F) * 256 * 256 * 256;
                mWelfareDescribeLayout.setBackgroundColor(intAlpha);
            }
        });
        animator.start();
    }

    /**
     * Binds the new-user tasks into rows, reusing existing row views and inflating more when the
     * list is longer. An empty or missing list hides the whole section.
     */
    private void updateNewUserTask(final MyWelfareResult.WelfareTask newUserTasks) {
        if (newUserTasks == null || newUserTasks.list == null || newUserTasks.list.isEmpty()) {
            mNewUserTaskLayout.setVisibility(View.GONE);
            return;
        }
        int childCount = mNewUserTaskLayout.getChildCount();
        for (int i = 0; i < newUserTasks.list.size(); i++) {
            LinearLayout itemView = null;
            // Row i sits at child i + 2. For example, with 4 children (two rows) and three tasks,
            // rows 0 and 1 are reused and row 2 is inflated and appended.
            if (i + 2 < childCount) {
                itemView = (LinearLayout) mNewUserTaskLayout.getChildAt(i + 2);
            } else {
                itemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_my_welfare, null);
                mNewUserTaskLayout.addView(itemView);
            }

            ((TextView) itemView.findViewById(R.id.award_info)).setText(newUserTasks.list.get(i).name);

            String originContentFormatString = newUserTasks.list.get(i).contentFormatString;
            // Without a highlight value, contentFormatter is shown as it is. Otherwise its format
            // argument is filled with the value wrapped in a #FF645a font tag before HTML parsing,
            // so formatter "Get %s coins" with value "10" becomes "Get <font
            // color="#FF645a">10</font> coins".
            String contentFormatString = TextUtils.isEmpty(newUserTasks.list.get(i).contentFormatString) ? newUserTasks.list.get(i).contentFormatter : String.format(newUserTasks.list.get(i).contentFormatter, "<font color=\"" + "#FF645a" + "\">" + originContentFormatString + "</font>");
            ((TextView) itemView.findViewById(R.id.describe)).setText(Html.fromHtml(contentFormatString));

            String originDescFormatString = newUserTasks.list.get(i).descFormatString;
            String descFormatString = TextUtils.isEmpty(newUserTasks.list.get(i).descFormatString) ? newUserTasks.list.get(i).descFormatter : String.format(newUserTasks.list.get(i).descFormatter, "<font color=\"" + "#FF645a" + "\">" + originDescFormatString + "</font>");
            ((TextView) itemView.findViewById(R.id.tag_key_describe)).setText(Html.fromHtml(descFormatString));

            // The task is stored on the button so onClick can read its type and state; the
            // fragment itself handles the click.
            itemView.findViewById(R.id.operate_btn).setTag(newUserTasks.list.get(i));
            itemView.findViewById(R.id.operate_btn).setOnClickListener(this);

            // Remembers this row only if the task has type 23; if several did, the last one bound
            // is kept.
            findChatUpTask(itemView, newUserTasks.list.get(i));

            // Button text, enabled state and background follow the task state; see bindState.
            bindState(newUserTasks.list.get(i), itemView);

            if (newUserTasks.list.get(i).newTask) {
                itemView.findViewById(R.id.red_1).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.red_1).setVisibility(View.GONE);
            }

            // The divider is the row's last child. The last row's divider spans the full width in
            // #D5D5D5; the others start 12dp in with #C8C7CC. Both cases are set because rows are
            // reused and a former last row may no longer be last.
            if (i == newUserTasks.list.size() - 1) {
                View divide = itemView.getChildAt(itemView.getChildCount() - 1);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) divide.getLayoutParams();
                lp.leftMargin = 0;
                divide.setLayoutParams(lp);
                divide.setBackgroundColor(0xFFD5D5D5);
            } else {
                View divide = itemView.getChildAt(itemView.getChildCount() - 1);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) divide.getLayoutParams();
                lp.leftMargin = dp2px(12);
                divide.setLayoutParams(lp);
                divide.setBackgroundColor(0xFFC8C7CC);
            }
            // prizeType picks the gift icon: 1 shows the coin drawable, 2 the key, 3 the gift and
            // 5 the flower. Null or any other value hides the icon. The null check comes first
            // because prizeType is compared after unboxing.
            if (newUserTasks.list.get(i).prizeType != null && newUserTasks.list.get(i).prizeType == 1) {
                itemView.findViewById(R.id.gift_icon).setVisibility(View.VISIBLE);
                ((ImageView)itemView.findViewById(R.id.gift_icon)).setImageResource(R.drawable.coin_biggest_icon);
            } else if (newUserTasks.list.get(i).prizeType != null && (newUserTasks.list.get(i).prizeType == 2)) {
                itemView.findViewById(R.id.gift_icon).setVisibility(View.VISIBLE);
                ((ImageView)itemView.findViewById(R.id.gift_icon)).setImageResource(R.drawable.key_biggest_icon);
            } else if (newUserTasks.list.get(i).prizeType != null && (newUserTasks.list.get(i).prizeType == 3)) {
                itemView.findViewById(R.id.gift_icon).setVisibility(View.VISIBLE);
                ((ImageView)itemView.findViewById(R.id.gift_icon)).setImageResource(R.drawable.user_task_gift_icon);
            }else if (newUserTasks.list.get(i).prizeType != null && (newUserTasks.list.get(i).prizeType == 5)) {
                itemView.findViewById(R.id.gift_icon).setVisibility(View.VISIBLE);
                ((ImageView)itemView.findViewById(R.id.gift_icon)).setImageResource(R.drawable.img_big_flower);
            } else {
                itemView.findViewById(R.id.gift_icon).setVisibility(View.GONE);
            }
        }

        // Trims rows left over from a longer earlier list; remainCount is the number of existing
        // rows. For example, 5 rows and 3 tasks remove 2 views starting at index 5.
        int remainCount = childCount - 2;
        if (remainCount > newUserTasks.list.size()) {
            mNewUserTaskLayout.removeViews(newUserTasks.list.size() + 2, remainCount - newUserTasks.list.size());
        }
    }

    /**
     * Maps task state to the button. State 0 is claimable with receive_it, except type 7, which
     * shows receive_gold disabled. State 1 shows to_do_it and stays enabled; state 2 shows
     * is_received disabled; state 3 shows the deadline text disabled. Any other state leaves the
     * button as it was, which on a reused row is the previous task's look.
     */
    private void bindState(MyWelfareResult.TaskDetail task, View itemView) {
        switch (task.state) {
            case 0:
                if (task.type == 7) {
                    ((Button) itemView.findViewById(R.id.operate_btn)).setText(R.string.receive_gold);
                    itemView.findViewById(R.id.operate_btn).setEnabled(false);
                    itemView.findViewById(R.id.operate_btn).setBackgroundResource(2131231023);
                } else {
                    ((Button) itemView.findViewById(R.id.operate_btn)).setText(R.string.receive_it);
                    itemView.findViewById(R.id.operate_btn).setEnabled(true);
                    itemView.findViewById(R.id.operate_btn).setBackgroundResource(2131231025);
                }
                break;
            case 1:
                ((Button) itemView.findViewById(R.id.operate_btn)).setText(R.string.to_do_it);
                itemView.findViewById(R.id.operate_btn).setEnabled(true);
                itemView.findViewById(R.id.operate_btn).setBackgroundResource(2131231024);
                break;
            case 2:
                ((Button) itemView.findViewById(R.id.operate_btn)).setText(R.string.is_received);
                itemView.findViewById(R.id.operate_btn).setEnabled(false);
                itemView.findViewById(R.id.operate_btn).setBackgroundResource(2131231022);
                break;
            case 3:
                ((Button) itemView.findViewById(R.id.operate_btn)).setText(R.string.task_info_over_deadline);
                itemView.findViewById(R.id.operate_btn).setEnabled(false);
                itemView.findViewById(R.id.operate_btn).setBackgroundResource(2131231023);
                break;
            default:
                break;
        }
    }

    /**
     * Called only for new-user rows. The tag lets onChatUpQuestionSet check that the row still
     * holds a task before detaching it.
     */
    private void findChatUpTask(LinearLayout itemView, MyWelfareResult.TaskDetail task) {
        if (task != null && task.type == 23) {
            mChatUpSettingItemView = itemView;
            mChatUpSettingItemView.setTag(task);
        }
    }

    /**
     * Same binding as updateNewUserTask, with these differences: newlines in the content text
     * become line-break tags, prizeType 5 has no icon here and so hides it, the state table is
     * written inline, and type-23 rows are not remembered.
     */
    private void updateDailyTask(final MyWelfareResult.WelfareTask dailyTask) {
        if (dailyTask == null || dailyTask.list == null || dailyTask.list.isEmpty()) {
            mDailyTaskLayout.setVisibility(View.GONE);
            return;
        }
        int childCount = mDailyTaskLayout.getChildCount();
        for (int i = 0; i < dailyTask.list.size(); i++) {
            LinearLayout itemView = null;
            if (i + 2 < childCount) {
                itemView = (LinearLayout) mDailyTaskLayout.getChildAt(i + 2);
            } else {
                itemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_my_welfare, null);
                mDailyTaskLayout.addView(itemView);
            }

            ((TextView) itemView.findViewById(R.id.award_info)).setText(dailyTask.list.get(i).name);

            String originContentFormatString = dailyTask.list.get(i).contentFormatString;
            String contentFormatString = TextUtils.isEmpty(dailyTask.list.get(i).contentFormatString) ? dailyTask.list.get(i).contentFormatter : String.format(dailyTask.list.get(i).contentFormatter, "<font color=\"" + "#FF645a" + "\">" + originContentFormatString + "</font>");
            ((TextView) itemView.findViewById(R.id.describe)).setText(Html.fromHtml(contentFormatString.replace("\n", "<br />")));

            String originDescFormatString = dailyTask.list.get(i).descFormatString;
            String descFormatString = TextUtils.isEmpty(dailyTask.list.get(i).descFormatString) ? dailyTask.list.get(i).descFormatter : String.format(dailyTask.list.get(i).descFormatter, "<font color=\"" + "#FF645a" + "\">" + originDescFormatString + "</font>");
            ((TextView) itemView.findViewById(R.id.tag_key_describe)).setText(Html.fromHtml(descFormatString));

            itemView.findViewById(R.id.operate_btn).setTag(dailyTask.list.get(i));
            itemView.findViewById(R.id.operate_btn).setOnClickListener(this);

            // Same state table as bindState: 0 is claimable unless type 7, 1 stays enabled, 2 and
            // 3 are disabled, and other states leave the button untouched.
            switch (dailyTask.list.get(i).state) {
                case 0:
                    if (dailyTask.list.get(i).type == 7) {
                        ((Button) itemView.findViewById(R.id.operate_btn)).setText(R.string.receive_gold);
                        itemView.findViewById(R.id.operate_btn).setEnabled(false);
                        itemView.findViewById(R.id.operate_btn).setBackgroundResource(2131231023);
                    } else {
                        ((Button) itemView.findViewById(R.id.operate_btn)).setText(R.string.receive_it);
                        itemView.findViewById(R.id.operate_btn).setEnabled(true);
                        itemView.findViewById(R.id.operate_btn).setBackgroundResource(2131231025);
                    }
                    break;
                case 1:
                    ((Button) itemView.findViewById(R.id.operate_btn)).setText(R.string.to_do_it);
                    itemView.findViewById(R.id.operate_btn).setEnabled(true);
                    itemView.findViewById(R.id.operate_btn).setBackgroundResource(2131231024);
                    break;
                case 2:
                    ((Button) itemView.findViewById(R.id.operate_btn)).setText(R.string.is_received);
                    itemView.findViewById(R.id.operate_btn).setEnabled(false);
                    itemView.findViewById(R.id.operate_btn).setBackgroundResource(2131231022);
                    break;
                case 3:
                    ((Button) itemView.findViewById(R.id.operate_btn)).setText(R.string.task_info_over_deadline);
                    itemView.findViewById(R.id.operate_btn).setEnabled(false);
                    itemView.findViewById(R.id.operate_btn).setBackgroundResource(2131231023);
                    break;
                default:
                    break;
            }

            // The red_1 marker follows the task's newTask flag and is set both ways because the
            // row may be reused.
            if (dailyTask.list.get(i).newTask) {
                itemView.findViewById(R.id.red_1).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.red_1).setVisibility(View.GONE);
            }

            if (dailyTask.list.get(i).prizeType != null && (dailyTask.list.get(i).prizeType == 1)) {
                itemView.findViewById(R.id.gift_icon).setVisibility(View.VISIBLE);
                ((ImageView)itemView.findViewById(R.id.gift_icon)).setImageResource(R.drawable.coin_biggest_icon);
            } else  if (dailyTask.list.get(i).prizeType != null && (dailyTask.list.get(i).prizeType == 2)) {
                itemView.findViewById(R.id.gift_icon).setVisibility(View.VISIBLE);
                ((ImageView)itemView.findViewById(R.id.gift_icon)).setImageResource(R.drawable.key_biggest_icon);
            } else if (dailyTask.list.get(i).prizeType != null && (dailyTask.list.get(i).prizeType == 3)) {
                itemView.findViewById(R.id.gift_icon).setVisibility(View.VISIBLE);
                ((ImageView)itemView.findViewById(R.id.gift_icon)).setImageResource(R.drawable.user_task_gift_icon);
            } else {
                itemView.findViewById(R.id.gift_icon).setVisibility(View.GONE);
            }
        }
        // Same trimming as for new-user rows: with 4 rows and 1 task, removeViews(3, 3) drops the
        // last three.
        int remainCount = childCount - 2;
        if (remainCount > dailyTask.list.size()) {
            mDailyTaskLayout.removeViews(dailyTask.list.size() + 2, remainCount - dailyTask.list.size());
        }
    }

    /**
     * With the privacy option set, the key figure and both describe views are hidden, though their
     * texts are still filled in. The describe button shows when there are keys and no privacy
     * option, or when donatedBalance is non-zero. So 0 keys with 5 donated shows it, while 3 keys
     * under privacy with nothing donated hides it.
     */
    public void updateKeyAndCoinCount(int keyAvaliable, long balance, long donatedBalance) {
        boolean hasUserPrivacyHiddenOption = UserPageInfoUtils.hasPrivacyHiddenOption(mUserPageInfo);
        if (hasUserPrivacyHiddenOption) {
            mRoot.findViewById(R.id.key_describe).setVisibility(View.GONE);
            mRoot.findViewById(R.id.coin_describe).setVisibility(View.GONE);
            mRoot.findViewById(R.id.key_icon).setVisibility(View.GONE);
        }
        ((TextView) mRoot.findViewById(R.id.key_icon)).setText(String.format(getString(R.string.key_count_tip), String.valueOf(keyAvaliable)));
        ((TextView) mRoot.findViewById(R.id.coin_icon)).setText(String.format(getString(R.string.balance_tip), String.valueOf(balance)));
        if ((keyAvaliable != 0 && !hasUserPrivacyHiddenOption) || donatedBalance != 0) {
            mShowDescribeButton.setVisibility(View.VISIBLE);
        } else {
            mShowDescribeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the two detail lists. Child 0 of each layout is kept and every later child removed;
     * one item is inflated per detail, and a 1px divider 17dp below closes the list. Key details
     * are hidden under the privacy option; balance details are not.
     */
    public void updateKeyAndCoinDescribe(List<MyWelfareResult.PropsDetail> keyAvaliableDetails, List<MyWelfareResult.PropsDetail> balanceDetails) {
        boolean hasUserPrivacyHiddenOption = UserPageInfoUtils.hasPrivacyHiddenOption(mUserPageInfo);
        LinearLayout keyDescribeLayout = (LinearLayout) mRoot.findViewById(R.id.key_describe_layout);
        if (keyAvaliableDetails == null || keyAvaliableDetails.isEmpty() || hasUserPrivacyHiddenOption) {
            keyDescribeLayout.setVisibility(View.GONE);
        } else {
            keyDescribeLayout.setVisibility(View.VISIBLE);
            if (keyDescribeLayout.getChildCount() > 1) {
                keyDescribeLayout.removeViews(1, keyDescribeLayout.getChildCount() - 1);
            }
            for (int i = 0; i < keyAvaliableDetails.size(); i++) {
                LinearLayout keyDescribeItem = (LinearLayout) LayoutInflater.from(mRoot.getContext()).inflate(R.layout.item_my_welfare_describe, null);
                ((TextView) (keyDescribeItem.findViewById(R.id.key_describe_info))).setText(keyAvaliableDetails.get(i).desc);
                keyDescribeLayout.addView(keyDescribeItem);
            }

            // When a balance list follows, the key list's divider is inset 12dp on both sides;
            // otherwise it spans the full width, like the balance list's own divider.
            if (balanceDetails != null && !balanceDetails.isEmpty()) {
                View divide = new View(mRoot.getContext());
                divide.setBackgroundColor(0xFFC8C7CC);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.leftMargin = dp2px(12);
                layoutParams.rightMargin = dp2px(12);
                layoutParams.topMargin = dp2px(17);
                keyDescribeLayout.addView(divide, layoutParams);
            } else {
                View divide = new View(mRoot.getContext());
                divide.setBackgroundColor(0xFFC8C7CC);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.topMargin = dp2px(17);
                keyDescribeLayout.addView(divide, layoutParams);
            }
        }
        LinearLayout balanceDescribeLayout = (LinearLayout) mRoot.findViewById(R.id.balance_describe_layout);
        if (balanceDetails == null || balanceDetails.isEmpty()) {
            balanceDescribeLayout.setVisibility(View.GONE);
        } else {
            balanceDescribeLayout.setVisibility(View.VISIBLE);
            if (balanceDescribeLayout.getChildCount() > 1) {
                balanceDescribeLayout.removeViews(1, balanceDescribeLayout.getChildCount() - 1);
            }
            for (int i = 0; i < balanceDetails.size(); i++) {
                LinearLayout balanceDescribeItem = (LinearLayout) LayoutInflater.from(mRoot.getContext()).inflate(R.layout.item_my_welfare_describe, null);
                ((TextView) (balanceDescribeItem.findViewById(R.id.key_describe_info))).setText(balanceDetails.get(i).desc);
                balanceDescribeLayout.addView(balanceDescribeItem);
            }

            View divide = new View(mRoot.getContext());
            divide.setBackgroundColor(0xFFC8C7CC);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layoutParams.topMargin = dp2px(17);
            balanceDescribeLayout.addView(divide, layoutParams);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    public void onActionClick(int actionId, int labelId) {
    }

    /**
     * Assigned whenever the task loader returns a non-null result, even a failed one. initViews
     * and notifyRedPoint read it only after a success.
     */
    private MyWelfareResult mMyWelfareResult = null;

    /**
     * One callbacks object serves all three loader ids; onCreateLoader and handleLoadResult both
     * switch on the id.
     */
    private LoaderManager.LoaderCallbacks<JSONBase> mMapLoaderCallbacks = new LoaderManager.LoaderCallbacks<JSONBase>() {
        @Override
        public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
            L.log(this, "onCreateLoader " + id + System.currentTimeMillis());
            switch (id) {
                case LOADER_TASK_ID:
                    // Hides the retry view as soon as a task load is created.
                    mExceptionTextView.setVisibility(View.GONE);
                    return new MyWelfareLoaders.MyWelfareLoader(getActivity());
                case LOADER_CHECK_IN:
                    // Check-in is the award request for type 5, the same task type that onClick
                    // routes here.
                    return new MyWelfareLoaders.GetWelfareAwardLoader(getActivity(), 5);
                case LOADER_GET_AWARD:
                    // This id needs the bundle built in onClick, which carries the tapped task's
                    // type.
                    int type = args.getInt("type");
                    return new MyWelfareLoaders.GetWelfareAwardLoader(getActivity(), type);
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<JSONBase> loader, JSONBase result) {
            handleLoadResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<JSONBase> loader) {

        }

        // The progress dialog is dismissed first for any id, because both action requests showed
        // it.
        public void handleLoadResult(Loader<JSONBase> loader, JSONBase result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            int id = loader.getId();
            switch (id) {
                case LOADER_TASK_ID:
                    showLoading(false);
                    // A non-null failed result shows the API error text; a null result shows the
                    // network failure toast. In both cases the retry view appears only before the
                    // first success, so a failed refresh leaves the last shown data on screen.
                    if (result != null) {
                        mMyWelfareResult = (MyWelfareResult) result;
                        if (mMyWelfareResult.isSuccess()) {
                            mExceptionTextView.setVisibility(View.GONE);
                            mIsFirstInit = false;
                            mRoot.setVisibility(View.VISIBLE);
                            // Rebuilds all rows and detail lists from the new result.
                            initViews(mRoot);
                            notifyRedPoint();
                            // 返回余额
                            Intent intent = new Intent();
                            intent.putExtra(ACTIVITY_RESULT_BALANCE, mMyWelfareResult.balance);
                            // The result is set again on every successful load, so the host
                            // receives the latest balance.
                            getActivity().setResult(Activity.RESULT_OK, intent);
                        } else {
                            CustomToast.showThrottledShortText(getActivity(), mMyWelfareResult.apiErrorMessage);
                            if (mIsFirstInit) {
                                mExceptionTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        CustomToast.showThrottledShortToast(getActivity(), R.string.network_fail);
                        if (mIsFirstInit) {
                            mExceptionTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case LOADER_CHECK_IN:
                    if (result != null) {
                        // A successful check-in shows its prompts in a dialog and reloads the task
                        // list so row states change.
                        if (result.isSuccess()) {
                            DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), ((WelfareAwardResult) result).prompts);
                            startMapLoader(LOADER_TASK_ID, null);
                        } else {
                            CustomToast.showThrottledShortText(getActivity(), result.apiErrorMessage);
                        }
                    } else {
                        CustomToast.showThrottledShortText(getActivity(), getString(R.string.netcrash));
                    }
                    break;
                case LOADER_GET_AWARD:
                    if (result != null) {
                        if (result.isSuccess() && result instanceof WelfareAwardResult) {
                            WelfareAwardResult wResult = (WelfareAwardResult) result;
                            // An award whose attachInfo carries an avatarBox gets the newcomer
                            // dialog; other awards show their prompts. Both paths then reload the
                            // task list.
                            if (wResult.attachInfo != null && wResult.attachInfo.avatarBox != null) {
                                DialogUtil.showNewComerAwardDialog(getActivity(), wResult.attachInfo);
                            } else {
                                DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), wResult.prompts);
                            }
                            startMapLoader(LOADER_TASK_ID, null);
                        } else {
                            CustomToast.showThrottledShortText(getActivity(), result.apiErrorMessage);
                        }
                    } else {
                        CustomToast.showThrottledShortText(getActivity(), getString(R.string.behaviorgrab_fail));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Converts pixels to dp by dividing by screen density, then rounds to nearest by adding 0.5
     * and truncating. For example, 47px at density 3.0 is 15.67, plus 0.5 gives 16.17, so 16.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // The tag is the task set on the row button; in this class the fragment listens only on
        // those buttons, so the cast holds.
        MyWelfareResult.TaskDetail tag = (MyWelfareResult.TaskDetail) v.getTag();
        // State 1 is checked before any type, so every state-1 task, whatever its type, shows the
        // progress dialog and sends an award request carrying its type.
        if (tag.state == 1) {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
            Bundle extra = new Bundle();
            extra.putInt("type", tag.type);
            startMapLoader(LOADER_GET_AWARD, extra);
        } else if (tag.type == 4) {
            MyWelfareTaskHelper.startTaskType4(getActivity());
        } else if (tag.type == 6) {
            showGreetDialog(UserInfoManager.getManager().getUserPageInfo());
        } else if (tag.type == 3) {
            // Types 3, 1, 15 and 22 act only in state 0; in any other state a tap on them does
            // nothing.
            if (tag.state == 0) {
                MyWelfareTaskHelper.startTaskType3(getActivity());
            }
        } else if (tag.type == 11) {
            MyWelfareTaskHelper.startTaskType11(getActivity());
        } else if (tag.type == 1) {
            if (tag.state == 0) {
                MyWelfareTaskHelper.startTaskType1(getActivity());
            }
        } else if (tag.type == 9) {
            // Type 9 receives the fragment itself rather than the activity.
            MyWelfareTaskHelper.startTaskType9(this);
        } else if (tag.type == 5) {
            // Type 5 shows the progress dialog and runs LOADER_CHECK_IN, which requests award type
            // 5.
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
            startMapLoader(LOADER_CHECK_IN, null);
        } else if (tag.type == 13) {
            MyWelfareTaskHelper.startTaskType13(getActivity());
        } else if (tag.type == 12) {
            MyWelfareTaskHelper.startTaskType12(getActivity());
        } else if (tag.type == 2) {
            MyWelfareTaskHelper.startTaskType2(getActivity());
        } else if (tag.type == 8) {
            MyWelfareTaskHelper.startTaskType8(getActivity());
        } else if (tag.type == 14) {
            MyWelfareTaskHelper.startTaskType14(getActivity());
        } else if (tag.type == 15) {
            if (tag.state == 0) {
                MyWelfareTaskHelper.startTaskType15(getActivity());
            }
        } else if (tag.type == 22) {
            if (tag.state == 0) {
                MyWelfareTaskHelper.startTaskType22(getActivity());
            }
        } else if (tag.type == 7) {
        } else if (tag.type == 10) {
            MyWelfareTaskHelper.startTaskType10(getActivity());
        } else if (tag.type == 24) {
            // Type 24 navigates to the record path under voiceIntroduction built by UriUtils.
            Router.build(UriUtils.buildJiaoyouUriWithPath("voiceIntroduction", "/record")).navigate(getContext());
        } else if (tag.type == 23) {
            AskFragment.startAskFragment(getActivity());
        } else {
            // Types without a branch above fall back to the task's link, routed with the source
            // "welfare". Type 7 has an empty branch, so its taps never reach here.
            if (StringUtils.isNotEmpty(tag.link)) {
                Router.build(tag.link).setFrom("welfare").navigate(getContext());
            }
        }
    }

    /**
     * Searches the user's welfares for type 2 and keeps the last match, then opens the lucky-touch
     * screen for a result. An empty or missing list clears mWelfare and returns. A non-empty list
     * without a match keeps whatever mWelfare held before, and that value decides whether the
     * screen opens.
     */
    public void showGreetDialog(JSONUserPageInfo userPageInfo) {
        if (userPageInfo != null
                && userPageInfo.welfares != null && userPageInfo.welfares.size() > 0) {
            for (int i = 0; i < userPageInfo.welfares.size(); i++) {
                if (userPageInfo.welfares.get(i).welfareType == 2) {
                    mWelfare = userPageInfo.welfares.get(i);
                }
            }
        } else {
            mWelfare = null;
        }
        if (mWelfare == null) {
            return;
        }
        // onActivityResult clears mWelfare when this screen returns RESULT_OK.
        Intent intent = LuckyTouchFragment.createIntent(getContext(), 2);
        startActivityForResult(intent, LUCKY_TOUCH_REQUEST_CODE);
    }
}
