/*
 * Shows a horizontally sliding gallery of wedding story cards, fed by a presenter that pages
 * results in through a loader. initViews wires the views, the adapter and the gallery listeners,
 * then asks the presenter for the first page; the presenter then calls back onTaskStart,
 * updateShowBeans and onFinish. The adapter and every listener read the presenter's list, so that
 * list is the one source of items. Semi-transparent masks on the left and right edges fade while a
 * page is dragged and are reset for each selected position. A login-dependent entry button and an
 * action bar action send the user to other screens.
 */
package com.netease.huatian.happyevent.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.happyevent.contract.HappyEventShowContract;
import com.netease.huatian.happyevent.presenter.HappyEventShowPresentImpl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.huatian.jsonbean.HappyEventShowBean;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.welcome.LoginFragment;
import com.netease.huatian.sfmsg.SFIntegerMessage;
import com.netease.huatian.sfmsg.ThreadId;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.SlideOnePageGallery;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.Calendar;
import java.util.Date;
import com.netease.huatian.utils.AnchorUtil;

/**
 * 幸福故事首页
 */
public class FragmentHappyEventShow extends BaseFragment implements HappyEventShowContract.View2 {
    /**
     * Action id passed to addAction and matched again in onActionClick.
     */
    private final int SHOW_HAPPY_EVENT = 1;
    private SlideOnePageGallery mSlideOnePageGallery;
    private DisplayImageOptions mDisplayImageOptions;

    private HappyEventShowAdapter mHappyEventShowAdapter;
    private View mRightMaskView;
    private View mLeftMaskView;
    private View mEmptyView;
    private TextView mEmptyTv;
    private ImageView mEmptyImage;
    private ProgressBar mProgressBar;

    private HappyEventShowContract.Presenter mHappyEventShowPresent;

    /**
     * Opacity used for an edge mask that covers a neighbouring card; it also scales the fade
     * computed in onPageScrolled.
     */
    public static final float MASK_MARGIN_ALPHA = 0.85f;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_happy_event_show, null);
        return view;
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void initViews(View view) {
        // Created first, because the adapter and all listeners below read its recommendation list.
        mHappyEventShowPresent = new HappyEventShowPresentImpl(getActivity(), getLoaderManager(), this);

        getActionBarHelper().setTitle(R.string
                        .happy_event_title
        );
        
        // The post action is offered only to a user with an id; guests see the entry button below
        // instead.
        if(Utils.hasUserId(getActivity())){
        	getActionBarHelper().addAction(SHOW_HAPPY_EVENT, getString(R.string.happy_event_show));
        }

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_transparent)
                .showImageOnFail(R.drawable.base_transparent)
                .showImageForEmptyUri(R.drawable.base_transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build()
        ;

        mSlideOnePageGallery = (SlideOnePageGallery) view.findViewById(R.id.pager);
        
        mEmptyView = view.findViewById(R.id.load_empty_panel);
        mEmptyImage = (ImageView)view.findViewById(R.id.load_empty_image);
        mLeftMaskView = view.findViewById(R.id.left_mask);
        mRightMaskView = view.findViewById(R.id.right_mask);
        mEmptyTv = (TextView)view.findViewById(R.id.load_empty_text);
        mEmptyImage.setVisibility(View.VISIBLE);
        mEmptyImage.setImageResource(R.drawable.feature_search_empty);
        mEmptyTv.setText(R.string.happy_event_no_story);
        mEmptyView.setVisibility(View.GONE);
        
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        View enterHappyEvnetLayout = view.findViewById(R.id.enter_happy_event_iv);
        // Guests get an entry button. On click the id is checked again, because it may have
        // appeared after this view was built.
        if (!Utils.hasUserId(getActivity())) {
        	enterHappyEvnetLayout.setVisibility(View.VISIBLE);
        	enterHappyEvnetLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Context context = v.getContext();
						if (Utils.hasUserId(context)) {
							// 主 进入主页
							Intent intent = new Intent(context, MainActivity.class);
							ProfileTableUtils.ensureProfileRows(context);
							startActivity(intent);
						} else {
							AnchorUtil.report(getActivity(), "new_user_guide", "加入花田");
							// 无 进入登录或注册页
							Intent intent = SingleFragmentHelper.createIntentByName(
									getActivity(),
									LoginFragment.class.getName(),
									"LoginFragment", null, null,
									BaseFragmentActivity.class);
							startActivity(intent);
						}
						// Both branches leave this screen by finishing the host activity after
						// starting the next one.
						getActivity().finish();
					}
				});
        } else {
        	enterHappyEvnetLayout.setVisibility(View.GONE);
        }

        mHappyEventShowAdapter = new HappyEventShowAdapter();
        mSlideOnePageGallery.setAdapter(mHappyEventShowAdapter);

        mSlideOnePageGallery.setSlidePadding(R.dimen.dp_16);

        mSlideOnePageGallery.setOnViewSwitchListener(new SlideOnePageGallery.ViewSwitchListener() {

            @Override
            public void onSwitched(View view, int position) {
                // Pre-fetches the next page when the second-to-last card is shown: with 10 cards,
                // reaching position 8 calls loadData. The check is an exact equality, so later
                // positions do not trigger it.
                if (position + 2 == mHappyEventShowPresent.getRecommends().size()) {// 倒数第二张时加载下一页
                    mHappyEventShowPresent.loadData();
                }
            }

        });

        mSlideOnePageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the presenter's list rather than the adapter, whose getItem
                // returns null; a null entry is ignored.
                HappyEventShowBean.WeddingRecommend  adapterItem = mHappyEventShowPresent.getRecommends().get(position);
                if (adapterItem == null) return;
                FragmentHappyEventDetail.startFragment(getActivity(), "" + adapterItem.getId());
            }
        });

        mSlideOnePageGallery.setOnPageChangeListener(new SlideOnePageGallery.onPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset) {
                float alpha = 0;
                // Fades both masks as a drag nears the middle. An offset of 0 or 1 gives
                // (10-7)/3*0.85 = 0.85; an offset of 0.1 gives (8-7)/3*0.85, about 0.28; an offset
                // of 0.15 gives 0. Above 0.3 and below 0.7 the alpha is forced to 0.
                if (offset > 0.3 && offset < 0.7) {
                    alpha = 0;
                } else {
                    alpha = (20f * Math.abs(offset - 0.5f) - 7f) / 3f * MASK_MARGIN_ALPHA;
                }
                mRightMaskView.setAlpha(alpha);
                mLeftMaskView.setAlpha(alpha);
            }

            @Override
            public void onPageSelected(int position) {
                showMask(position);
            }
        });

        // Requested last, after the adapter and listeners are in place, so the first results have
        // a gallery to fill.
        mHappyEventShowPresent.loadData();

    }

    enum MaskState {
        IDLE, SHOW, HIDE,
    };

    /**
     * Read and written only by hideMask, which uses it to skip repeated hiding.
     */
    private MaskState mMaskState = MaskState.IDLE;

    private int mCurPage = -1;

    /**
     * On the first card only the right mask shows, since nothing lies to the left; on the last
     * card (size - 1) only the left mask shows; on any middle card both show at 0.85. A negative
     * position counts as the first card.
     */
    private void showMask(int position) {
        if (position <= 0) {
            mRightMaskView.setAlpha(MASK_MARGIN_ALPHA);
            mLeftMaskView.setAlpha(0f);
        } else if (position >= mHappyEventShowPresent.getRecommends().size() - 1) {
            mLeftMaskView.setAlpha(MASK_MARGIN_ALPHA);
            mRightMaskView.setAlpha(0f);
        } else {
            mLeftMaskView.setAlpha(MASK_MARGIN_ALPHA);
            mRightMaskView.setAlpha(MASK_MARGIN_ALPHA);
        }
    }

    /**
     * Cancels any animation running on the view and plays an alpha animation. When it ends, the
     * view's own alpha is set to endAlpha so the final value stays after the animation is gone.
     */
    @SuppressWarnings("unused")
	private void doFade(final View view, long duration, final float startAlpha, final float endAlpha) {
        cancelAnimation(view);
        AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setDuration(duration);
        animation.setAnimationListener(
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        L.debug(TAG, "onAnimationStart alpha: " + view.getAlpha());

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setAlpha(endAlpha);
                        L.debug(TAG, "onAnimationEnd alpha: " + view.getAlpha());
                    }
                });

        view.startAnimation(animation);

    }

    /**
     * Called before a new fade so the previous animation on the same view does not keep running.
     */
    private void cancelAnimation(final View view) {
        view.clearAnimation();
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
    }

    /**
     * Returns early when already hidden; otherwise it makes both masks fully transparent and
     * records HIDE.
     */
    private void hideMask() {
        if (mMaskState == MaskState.HIDE)
            return;

        mMaskState = MaskState.HIDE;
        mLeftMaskView.setAlpha(0f);
        mRightMaskView.setAlpha(0f);
        L.debug(TAG, "hideMask");
    }

    @Override
    public void onActionClick(int id, int position) {
        switch (id) {
            // Opens the first step of the story input screen in a generic fragment host; the base
            // class still receives the click afterwards.
            case SHOW_HAPPY_EVENT:
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(), FragmentHappyEventInputFirst.class.getName(),
                        "FragmentHappyEventInputFirst", null,
                        null,
                        BaseFragmentActivity.class
                ));
                break;

            default:
                break;
        }
        super.onActionClick(id, position);
    }

    @Override
    public void onTaskStart(int id) {
        // Shows the spinner for any load the presenter starts, whatever its id.
        mProgressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onFinish() {
        mProgressBar.setVisibility(View.GONE);
        // An empty list after loading shows the empty panel. Otherwise the masks are set again for
        // the current selection, because new items can change whether it is the last card.
        if(mHappyEventShowPresent.getRecommends().isEmpty()){
        	mEmptyView.setVisibility(View.VISIBLE);
        }else {
            int position = mSlideOnePageGallery.getSelectedItemPosition();
            showMask(position);
		}
        AnchorUtil.report(getActivity(), "wedding", "wedding_homepage_visit");
    }

    @Override
    public void updateShowBeans() {
        // The selection is read before the refresh and restored after it, so the gallery stays on
        // the same card when a page is appended.
        int position = mSlideOnePageGallery.getSelectedItemPosition();
        mHappyEventShowAdapter.notifyDataSetChanged();
        mSlideOnePageGallery.setSelection(position);
    }

    /**
     * Builds each card from the presenter's list at the given position. The count follows that
     * list's size, so it grows as pages are appended.
     */
    class HappyEventShowAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public HappyEventShowAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return mHappyEventShowPresent.getRecommends().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; onItemClick reads the presenter's list directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new card is inflated only when there is no recycled one to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_happy_event, null);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.content_iv);
            TextView wedding_person_name_left = (TextView) convertView.findViewById(R.id.wedding_person_name_left);
            TextView wedding_person_name_right = (TextView) convertView.findViewById(R.id.wedding_person_name_right);
            TextView wedding_event_tv = (TextView) convertView.findViewById(R.id.wedding_event_tv);
            TextView date_tv = (TextView) convertView.findViewById(R.id.date_tv);

            HappyEventShowBean.WeddingRecommend weddingRecommend = mHappyEventShowPresent.getRecommends().get(position);

            // Only the first cover picture is shown, using its thumbnail URL; with no covers, no
            // image is requested.
            if (weddingRecommend.getCoverList() != null && !weddingRecommend.getCoverList().isEmpty()) {
                HappyEventShowBean.WeddingPicture picture = weddingRecommend.getCoverList().get(0);
                String url = picture.getThumbnailURL1();
                ImageLoader.getInstance().displayImage(Utils.httpsToHttp(url), imageView, mDisplayImageOptions);
            }

            date_tv.setText(formatDate(weddingRecommend.getStartTime()));
            String eventTip = "";


            // The process status is a 1-based index into the string array: status 1 picks entry 0,
            // while 0, negatives or values past the array length leave the tip empty.
            int shortConstantIndex = weddingRecommend.getProcessStatus();
            String[] shortConstants = getResources().getStringArray(R.array.happy_event_shor_process);
            if (shortConstantIndex > 0 && shortConstantIndex <= shortConstants.length) {
                eventTip = shortConstants[shortConstantIndex - 1];
            }
            String userNickName = weddingRecommend.getNickName();
            userNickName = getSubString(userNickName, 5);
            String spouseNickName = weddingRecommend.getSpouseNickname();
            // An empty spouse nickname falls back to "TA", and both names are then cut to 5
            // characters.
            spouseNickName = TextUtils.isEmpty(spouseNickName) ? "TA" : spouseNickName;
            spouseNickName = getSubString(spouseNickName, 5);

            wedding_person_name_left.setText(userNickName);
            wedding_person_name_right.setText(spouseNickName);

            wedding_event_tv.setText(eventTip);

            return convertView;
        }

        /**
         * Turns a millisecond timestamp into a year-month-day string in the default time zone.
         */
        private String formatDate(long weddingTime) {
            Calendar instance = Calendar.getInstance();

            long eventTime = weddingTime;
            Date date = new Date();
            date.setTime(eventTime);

            instance.setTime(date);

            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from 0,
            // hence the +1, so January prints as 1.
            String message = instance.get(1) + "年" + (instance.get(2) + 1) + "月" + instance.get(5) + "日";

            return message;
        }
    }

    /**
     * Cuts a name to maxLength characters and appends "...": "ABCDEFG" with 5 gives "ABCDE...",
     * while "ABCDE" stays as it is. Null or empty input, or a maxLength of 0 or less, gives an
     * empty string.
     */
    @NonNull
    private String getSubString(String userNickName, int maxLength) {
        if (maxLength <= 0) {
            return "";
        }

        if (!TextUtils.isEmpty(userNickName)) {
            userNickName = userNickName.length() > maxLength ? userNickName.substring(0, maxLength) + "..." : userNickName;
        } else {
            userNickName = "";
        }

        return userNickName;
    }

    /**
     * Handles integer message 1006 on the main thread by finishing the host activity, if the
     * fragment is still attached.
     */
    @SFIntegerMessage(messageId = 1006, thread = ThreadId.MainThread)
    public void onActivityFinish() {

        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
