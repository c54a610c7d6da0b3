/*
 * Builds a small home-screen widget that flips every 3.6 seconds through three action buttons, a
 * welfare sign-up button, an invite-friends image and a day-of-month icon that opens divination,
 * with a dot indicator under them. init must be called before anything else, since it creates the
 * flipper, indicator and root layout that getView returns. The flipper's ActionAdapter builds and
 * caches each button once, and every getView call also moves the indicator and turns the welfare
 * caption rotation on or off. The caption lives in a TextSwitcher whose texts are stepped by
 * textHandler until the list has been shown once per rotation.
 */
package com.netease.huatian.module.index.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.divination.view.DivinationFragment;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.sns.InviteUtils;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.view.PagerGridRv.PageIndicatorView;

import java.util.Calendar;

public class HomeActionManager {
    Context context;
    LinearLayout rootLayout;
    AdapterViewFlipper flipper;
    PageIndicatorView indicator;
    LayoutInflater inflater;
    TextSwitcher bottomTextSwitcher;
    TextView topTextView;
    private TextView dayTextView;
    String dayNumber;

    /**
     * Message 0 shows the next caption and re-posts itself while captions remain; with three
     * captions one run shows text 0 at once, text 1 after 1 s, text 2 after another 1.2 s, and
     * then stops.
     */
    Handler textHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                bottomTextSwitcher.setText(nextText());
                if (textIndex < texts.length)
                    textHandler.sendEmptyMessageDelayed(0, 1200);
            }
        }
    };

    private View createDayView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.divination_icon_layout, parent, false);
        dayTextView = (TextView) view.findViewById(R.id.day_text);

        // A day number set earlier through setDayNumber wins over today's date from the device
        // calendar.
        if (dayNumber == null) {
            dayNumber = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }
        dayTextView.setText(dayNumber);
        return view;
    }

    private String[] texts = {
            "天天有奖"
            , "领100花田币"
            , "领钥匙"
    };
    private int textIndex = 0;

    /**
     * Returns the caption at textIndex and advances it, wrapping to the first once the end is
     * passed, so repeated calls without a reset cycle 0, 1, 2, 0.
     */
    private String nextText() {
        if (textIndex >= texts.length) {
            textIndex = 0;
        }
        return texts[textIndex++];
    }

    /**
     * Drops every pending caption message; the flipper itself keeps running.
     */
    public void stopTextRotation() {
        textHandler.removeCallbacksAndMessages(null);
    }

    public View getView() {
        return rootLayout;
    }

    public void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        indicator = new PageIndicatorView(context);
        indicator.setMargins(DpAndPxUtils.dpToPx(2f));
        indicator.setDotSize(DpAndPxUtils.dpToPx(4f));
        indicator.setDotDrawables(R.drawable.home_action_btn_indicator_selected, R.drawable.home_action_btn_indicator_unselected);
        // Three pages to match the adapter's fixed count of three buttons.
        indicator.setPageCount(3);

        flipper = new AdapterViewFlipper(context, null);
        // The animators have no target of their own; the flipper applies them to the incoming and
        // outgoing child, sliding in from 100 dp right and out 100 dp to the left over 400 ms.
        ObjectAnimator in = ObjectAnimator.ofFloat(null, "translationX", new float[]{DpAndPxUtils.dpToPx(100f), 0});
        in.setDuration(400);
        ObjectAnimator out = ObjectAnimator.ofFloat(null, "translationX", new float[]{0, -DpAndPxUtils.dpToPx(100f)});
        out.setDuration(400);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
        flipper.setFlipInterval(3600);
        flipper.setAdapter(new ActionAdapter());
        flipper.startFlipping();

        rootLayout = new LinearLayout(context);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        rootLayout.addView(flipper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DpAndPxUtils.dpToPx(3);
        rootLayout.addView(indicator, params);

        int p = DpAndPxUtils.dpToPx(8);
        // Horizontal padding only, 8 dp each side.
        rootLayout.setPadding(p, 0, p, 0);

    }

    /**
     * Stores the value for a day view built later and updates the label at once if the day view
     * already exists.
     */
    public void setDayNumber(String dayNumber) {
        this.dayNumber = dayNumber;
        if (dayTextView != null) {
            dayTextView.setText(dayNumber);
        }
    }

    /**
     * Each position has its own view type and its own cached view, so each button is inflated and
     * wired once per adapter instance; refreshActions with clear installs a new adapter and so
     * rebuilds all three.
     */
    private class ActionAdapter extends BaseAdapter {
        private final SparseArray<View> viewCache = new SparseArray<View>();

        @Override
        public int getCount() {
            return 3;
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
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cache is used instead of convertView, so per-button state such as the running
            // text switcher survives flips.
            View v = viewCache.get(position);
            if (v == null) {
                switch (position) {
                    case 0:
                        v = inflater.inflate(R.layout.welfare_sign_up_button, parent, false);
                        // These outer fields are set only here; setTextSwitching does nothing
                        // until this branch has run, and updateTaskCount needs topTextView from
                        // it.
                        bottomTextSwitcher = (TextSwitcher) v.findViewById(R.id.tv_text_bottom);
                        topTextView = (TextView) v.findViewById(R.id.tv_text_top);
                        updateTaskCount();
                        bottomTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                            @Override
                            public View makeView() {
                                TextView t = new TextView(context);
                                t.setIncludeFontPadding(false);
                                t.setSingleLine();
                                // 9 dp converted to pixels, hence the pixel unit.
                                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpAndPxUtils.dpToPx(9));
                                t.setTextColor(Color.parseColor("#d10000"));
                                t.setGravity(Gravity.CENTER);
                                t.setPadding(0, DpAndPxUtils.dpToPx(1), 0, 0);
                                return t;

                            }
                        });
                        bottomTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.base_slide_bottom_in));
                        bottomTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.base_slide_up_out_300));
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // pageInfo is read at click time, passed to the welfare page, and
                                // used as the fallback balance when the result lacks the coin
                                // extra.
                                final JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
                                RedPointManager.getInstance().clear(RedPointActualType.WELFARE);
                                Postcard postcard = Router.build("mywelfare");
                                postcard.withSerializable("UserPageInfo", pageInfo);
                                postcard.navigateForResult(context, new ResultAction() {
                                    @Override
                                    public void onResult(int resultCode, Intent data) {
                                        if (resultCode == Activity.RESULT_OK) {
                                            if (data != null && data.getExtras() != null && pageInfo != null) {
                                                // E.g. a result without the coin extra keeps the
                                                // balance captured at click time.
                                                int balance = data.getExtras().getInt("activity_result_coin_num", pageInfo.balance);
                                                // The current page info is read again here rather
                                                // than reusing the copy captured at click time; only
                                                // its balance is replaced before the change is
                                                // announced.
                                                JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
                                                if (pageInfo != null) {
                                                    pageInfo.balance = balance;
                                                    UserInfoManager.getManager().onUserPageInfoChanged(pageInfo);
                                                }
                                            }
                                        }
                                    }
                                });
                                SimpleStatics.reportUserEvent(context, "welfare", "welfare_enter");
                            }
                        });
                        break;
                    case 1:
                        ImageView imageView = new ImageView(context);
                        v = imageView;
                        imageView.setImageResource(R.drawable.home_action_invite_friend);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnchorUtil.report(context, "invite_settingpage", "invite_settingpage");
                                context.startActivity(InviteUtils.createInviteWebIntent(context));
                                AnchorUtil.report(context, "my_profile", "邀请好友");
                                SimpleStatics.reportUserEvent(context, "invite", "pageInfo_invite_click");
                            }
                        });
                        break;
                    case 2:
                        v = createDayView(parent);
                        // Inflating with a parent gives the view layout params, which is why the
                        // width can be forced to 60 dp here.
                        v.getLayoutParams().width = DpAndPxUtils.dpToPx(60);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DivinationFragment.startDivinationFragment(context);

                            }
                        });
                        break;
                }
                viewCache.put(position, v);
            } else {
                // A cached view may still be attached from an earlier pass; detaching it lets the
                // flipper add it again, since a view with a parent cannot be added to another.
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
            }
            // Every getView call moves the indicator to this position and runs caption rotation
            // only for the welfare button, stopping it for the others.
            indicator.setSelectedPage(position);
            setTextSwitching(position == 0);
            return v;
        }

    }

    /**
     * Does nothing before init or when the flipper is already in the requested state.
     */
    public void setFlipping(boolean flipping) {
        if (flipper == null) {
            return;
        }
        if (flipper.isFlipping() == flipping) {
            return;
        }
        if (flipping) {
            flipper.startFlipping();
        } else {
            flipper.stopFlipping();
        }
    }

    /**
     * Starting resets to the first caption, shows it without animation and schedules the next
     * after 1 s; stopping clears all pending caption messages. Before the welfare view exists this
     * does nothing.
     */
    public void setTextSwitching(boolean switching) {
        if (bottomTextSwitcher == null) {
            return;
        }
        if (switching) {
            textIndex = 0;
            bottomTextSwitcher.setCurrentText(nextText());
            textHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            textHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * With clear, flipping is stopped and a new adapter with an empty view cache is installed, and
     * this method does not start flipping again; without it flipping is resumed. Does nothing
     * before init.
     */
    public void refreshActions(boolean clear) {
        if (flipper == null) {
            return;
        }
        if (clear) {
            flipper.stopFlipping();
            flipper.setAdapter(new ActionAdapter());
        } else {
            flipper.startFlipping();
        }
    }

    /**
     * Reads progress from preferences, defaulting to 0 of 7; e.g. 3 finished of 7 shows 3/7.
     * topTextView must already exist, so this is only callable once the welfare button has been
     * built.
     */
    public void updateTaskCount() {
        int finishedCount = PrefHelper.getInt2("finished_task_count", 0);
        int totalCount = PrefHelper.getInt2("total_task_count", 7);
        topTextView.setText(finishedCount + "/" + totalCount);
    }
}
