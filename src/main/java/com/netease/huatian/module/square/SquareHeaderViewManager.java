/*
 * Builds the square page's header view and keeps it in step with data from SquareHeaderPresenter,
 * which calls back through the SquareHeaderView methods. The constructor creates the handler,
 * inflates and wires the views, and only then creates the presenter and asks it to load cached
 * data, so any showHeader call already finds headerView in place. activity, handler and headerView
 * are shared by the click listeners, the broadcast ticker and the binders. release() nulls these
 * three, and most of those paths check them first. The red point on the playing entry compares a
 * stored click timestamp with the latest header's activity time.
 */
package com.netease.huatian.module.square;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.happyevent.view.FragmentHappyEventDetail;
import com.netease.huatian.happyevent.view.HappyEventShowFragment;
import com.netease.huatian.jsonbean.JSONSquareHead;
import com.netease.huatian.module.loveclass.LoveHomeFragment;
import com.netease.huatian.module.square.presenter.SquareHeaderPresenter;
import com.netease.huatian.module.square.view.SquareHeaderView;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SquareHeaderViewManager implements SquareHeaderView {
    private View headerView;
    private Activity activity;

    private Handler handler;

    /**
     * String resource ids cycled by broadcastTicker; the array length is the modulus used to pick
     * the next one.
     */
    private static final int[] broadcastTexts = new int[]{
            R.string.love_broadcast_text,
            R.string.love_broadcast_text2
    };

    /**
     * Grows by one per tick and is never reset; the modulo turns it into an index, so ticks 0, 1,
     * 2, 3 show texts 0, 1, 0, 1.
     */
    private int broadcastIndex = 0;

    private TextSwitcher broadcastSwitcher;

    private BaseFragment fragment;
    private SquareHeaderPresenter presenter;

    /**
     * Sets the next broadcast text, then reposts itself 2500 ms later. Once release() nulls
     * handler or activity, the next run neither sets text nor reposts, so the loop ends by itself.
     * initViews starts it with a single handler.post.
     */
    private Runnable broadcastTicker = new Runnable() {
        @Override
        public void run() {
            if (handler != null && activity != null && broadcastSwitcher != null) {
                int text = broadcastTexts[broadcastIndex++ % broadcastTexts.length];
                broadcastSwitcher.setText(activity.getString(text));

                handler.postDelayed(this, 2500);
            }
        }
    };

    /**
     * h5ActivityTime of the last successful showHeader, kept for the playing-entry click to store;
     * it stays 0 until a header has been bound.
     */
    private long activityTime = 0;

    /**
     * Throws IllegalArgumentException on a null activity. The fragment is not checked here, but
     * setPresenter later calls it. The handler must exist before initViews, because initViews
     * posts the ticker to it.
     */
    public SquareHeaderViewManager(Activity activity, BaseFragment fragment) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null !");
        }

        this.activity = activity;
        this.fragment = fragment;
        handler = new Handler();

        initViews();

        // The presenter is created only after the views are inflated, so header data loaded from
        // cache can be bound at once.
        presenter = new SquareHeaderPresenter(this);
        presenter.loadHeaderFromCache();
    }

    /**
     * Looks the red point up on every call instead of caching it; answers false after release() or
     * when the layout has no such view.
     */
    private boolean isRedPointVisible() {
        if (headerView == null) {
            return false;
        }

        View redPoint = headerView.findViewById(R.id.square_all_playing_red_point);
        return redPoint != null && redPoint.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing after release() or when the view is missing; showRedPoint below follows the
     * same rule.
     */
    private void hideRedPoint() {
        if (headerView == null) {
            return;
        }

        View redPoint = headerView.findViewById(R.id.square_all_playing_red_point);
        if (redPoint != null) {
            redPoint.setVisibility(View.GONE);
        }
    }

    private void showRedPoint() {
        if (headerView == null) {
            return;
        }

        View redPoint = headerView.findViewById(R.id.square_all_playing_red_point);
        if (redPoint != null) {
            redPoint.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // Inflated with no parent, so the view is not attached here; getHeaderView() hands it out.
        headerView = LayoutInflater.from(activity).inflate(R.layout.reformed_square_header_view, null);

        View loveTestItem = headerView.findViewById(R.id.love_test_item);
        loveTestItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoveHomeFragment.startFragment(activity);
            }
        });

        View specielSquare = headerView.findViewById(R.id.special_topic_item);
        specielSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerView == null) {
                    return;
                }
                Router.build("party/special").navigate(activity);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        broadcastSwitcher = (TextSwitcher) headerView.findViewById(R.id.love_broadcast_jump_ts);
        // TextSwitcher calls this factory for its child views. Each child is a TextView that
        // ignores requestLayout once it has been given text. Each tick's text swap therefore does
        // not lay the header out again. Its fixed 120 x 20 dp size does not depend on the text.
        // Before the first setText, layout runs normally.
        broadcastSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                if (activity == null) {
                    return null;
                }

                TextView text = new TextView(activity) {
                    boolean textSet = false;

                    @Override
                    public void requestLayout() {
                        if (textSet) {
                            return;
                        }

                        super.requestLayout();
                    }

                    @Override
                    public void setText(CharSequence text, BufferType type) {
                        super.setText(text, type);
                        textSet = true;
                    }
                };

                text.setTextColor(Color.WHITE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        DpAndPxUtils.dpToPx(120),
                        DpAndPxUtils.dpToPx(20)
                );
                text.setLayoutParams(params);
                return text;
            }
        });
        // The first run happens on the next loop pass and shows text 0 straight away; later texts
        // follow every 2500 ms.
        handler.post(broadcastTicker);

        View loveBroadcast = headerView.findViewById(R.id.square_love_broadcast);
        loveBroadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity == null) {
                    return;
                }

                HappyEventShowFragment.startFragment(activity);
            }
        });

        View allPlaying = headerView.findViewById(R.id.square_all_playing);
        allPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity == null || headerView == null) {
                    return;
                }

                // Clicking while the point is shown saves the current activityTime as the last
                // click. A later header with the same h5ActivityTime then compares equal and keeps
                // the point hidden, while a newer time shows it again. A zero time is not saved,
                // so a click before any header loads leaves the stored value alone.
                if (isRedPointVisible()) {
                    if (activityTime > 0) {
                        PrefHelper.putLong2("pref_key_last_click_all_playing_timestamp", activityTime);
                    }

                    hideRedPoint();
                }

                Router.build("party/playing").navigate(activity);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Fills up to three picture slots, found by resource name square_love_broadcast_pic_01 to _03.
     * Each slot shown gets its image and a click that opens that event's detail, and the slots
     * left over become INVISIBLE so they keep their space. For example, two weddings bind _01 and
     * _02 and hide _03. A null list counts as empty, so all three slots are hidden.
     */
    private void bindWeddingList(final List<JSONSquareHead.WeddingBriefVO> recentWeddings) {
        if (activity == null || headerView == null) {
            return;
        }

        List<JSONSquareHead.WeddingBriefVO> actualList = recentWeddings == null ? new ArrayList<JSONSquareHead.WeddingBriefVO>() : recentWeddings;
        int i = 0;
        // i is declared outside the loop so the second loop carries on from the first unfilled
        // slot.
        for (; i < 3 && i < actualList.size(); i++) {
            View pic = headerView.findViewById(
                    activity.getResources().getIdentifier
                            ("square_love_broadcast_pic_0" + (i + 1), "id",
                                    activity.getPackageName()));

            // The instanceof check also skips a name that resolves to no view, because
            // getIdentifier then returns 0 and findViewById finds nothing.
            if (pic instanceof ImageView) {
                final JSONSquareHead.WeddingBriefVO brief = actualList.get(i);

                pic.setVisibility(View.VISIBLE);
                String url = Utils.httpsToHttp(brief.url);
                ViewGroup.LayoutParams params = pic.getLayoutParams();
                Builder builder = ImageLoaderApi.Default.fromContext(activity);
                builder.setUrl(url);
                builder.setFallbackResId(R.drawable.default_profile_photo);
                // The requested image size comes from the slot's own layout params, so it follows
                // the XML sizes.
                builder.setSize(params.width, params.height);
                builder.setCenterCrop(true);
                builder.into((ImageView) pic);

                pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity == null) {
                            return;
                        }

                        // 跳转至幸福会详情
                        FragmentHappyEventDetail.startFragment(activity, brief.id + "");
                    }
                });
            }
        }

        for (; i < 3; i++) {
            View pic = headerView.findViewById(
                    activity.getResources().getIdentifier
                            ("square_love_broadcast_pic_0" + (i + 1), "id",
                                    activity.getPackageName()));

            if (pic instanceof ImageView) {
                pic.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same slot scheme as bindWeddingList, using square_all_playing_pic_01 to _03, but with no
     * click handler. Slots left over are set GONE, so the row closes up rather than keeping blank
     * space.
     */
    private void bindPlayingPics(List<String> pics) {
        if (activity == null || headerView == null) {
            return;
        }

        List<String> actualList = pics == null ? new ArrayList<String>() : pics;
        int i = 0;
        for (; i < 3 && i < actualList.size(); i++) {
            View pic = headerView.findViewById(
                    activity.getResources().getIdentifier
                            ("square_all_playing_pic_0" + (i + 1), "id",
                                    activity.getPackageName()));

            if (pic instanceof ImageView) {
                pic.setVisibility(View.VISIBLE);
                String url = Utils.httpsToHttp(actualList.get(i));
                ViewGroup.LayoutParams params = pic.getLayoutParams();
                Builder builder = ImageLoaderApi.Default.fromContext(activity);
                builder.setUrl(url);
                builder.setFallbackResId(R.drawable.default_profile_photo);
                builder.setSize(params.width, params.height);
                builder.setCenterCrop(true);
                builder.into((ImageView) pic);
            }
        }

        for (; i < 3; i++) {
            View pic = headerView.findViewById(
                    activity.getResources().getIdentifier
                            ("square_all_playing_pic_0" + (i + 1), "id",
                                    activity.getPackageName()));

            if (pic instanceof ImageView) {
                pic.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops the references that every callback checks and cancels a running header refresh. The
     * ticker stops at its next tick, and later clicks and showHeader calls return early.
     */
    public void release() {
        presenter.release();
        activity = null;
        handler = null;
        headerView = null;
    }

    /**
     * Returns null after release().
     */
    public View getHeaderView() {
        return headerView;
    }

    public void refresh() {
        presenter.refresh();
    }

    @Override
    public void setPresenter(IPresenter presenter) {
        // Not stored here; the presenter is passed on to the fragment, which must be non-null by
        // now.
        fragment.setPresenter(presenter);
    }

    @Override
    public void showHeader(JSONSquareHead data) {
        // Data arriving after release() is dropped, because activity and headerView are null by
        // then.
        if (data == null || activity == null || headerView == null) {
            return;
        }

        // Sent before the success check, so it also goes out for a response that failed.
        if (data.instituteNotice != null && data.instituteNotice.update) {
            SFBridgeManager.send(1068, true);
        }

        // On a failed response, shows the server's message when there is one and a generic error
        // otherwise. It returns before any binding, so the pictures and red point from the last
        // good header stay as they were.
        if (!data.isSuccess()) {
            if (TextUtils.isEmpty(data.apiErrorMessage)) {
                CustomToast.showThrottledShortToast(activity, R.string.common_error);
            } else {
                CustomToast.showThrottledShortText(activity, data.apiErrorMessage);
            }

            return;
        }

        bindWeddingList(data.weddingListData);
        List<String> playCityPics = null;
        // Reverses a copy so the source list is left unchanged. For example, [a, b, c, d] becomes
        // [d, c, b, a], and the slots show d, c and b.
        if (data.h5ActivityPhotoList != null) {
            playCityPics = new ArrayList<String>(data.h5ActivityPhotoList);
            Collections.reverse(playCityPics);
        }

        bindPlayingPics(playCityPics);

        // With nothing stored the default is 0. A header with h5ActivityTime 1000 then shows the
        // point. After a click stores 1000, another header with 1000 hides it, since 1000 < 1000
        // is false.
        long lastClickPlayingTimestamp = PrefHelper.getLong2("pref_key_last_click_all_playing_timestamp", 0);
        if (lastClickPlayingTimestamp < data.h5ActivityTime) {
            showRedPoint();
        } else {
            hideRedPoint();
        }

        // Kept only after the comparison, for the click handler to store as the last-click
        // timestamp.
        activityTime = data.h5ActivityTime;
    }

    @Override
    public void showError(int error) {
        // error is a string resource id, shown as a throttled short toast.
        CustomToast.showThrottledShortToast(activity, error);
    }
}
