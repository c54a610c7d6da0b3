/*
 * Shows a swipeable pager of photos, taken from the hosting activity's intent extras, with a
 * "current/total" counter above it. initViews reads the photo list, preview width and height,
 * source tag and starting index from those extras. It then builds the adapter and opens the pager
 * at that index. A page-change listener keeps the counter in step and reports a swipe event when
 * the source tag equals PicItemView's class name, and a left tap closes the activity.
 */
package com.netease.huatian.module.index;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.ImageViewerFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.NotchUtils;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.module.conversation.core.PicItemView;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.view.ImageViewPager;

import java.util.HashMap;

public class IndexImageViewerFragment extends ImageViewerFragment{

    public static final String PRE_WIDTH = "pre_width";
    public static final String PRE_HEIGHT = "pre_height";

    private TextView indexText;

    @Override
    public void initViews(View view) {
        // Extras come from the activity's intent, not from fragment arguments, so the launcher
        // must put them on the intent.
        Bundle arg = getActivity().getIntent().getExtras();
        mPhotoList = getPhotoListFromArg(arg,"photos");
        int preW = arg.getInt(PRE_WIDTH);
        int preH = arg.getInt(PRE_HEIGHT);
        mFrom = BundleUtils.getStringOrDefault(arg, "from", "");
        L.log(this,"sam image photo list: "+mPhotoList.size());
        // Bundle.getInt returns 0 for a missing key, so an absent index opens the first photo. The
        // +1 makes the counter one-based, so an extra index of 2 with five photos shows "3/5".
        int index = arg.getInt("index") + 1;
        indexText = (TextView) view.findViewById(R.id.image_index_text);
        // On notched screens the counter's top margin grows by the status-bar height, which moves
        // it below that area.
        if (getContext() != null && NotchUtils.hasNotch(getContext())) {
            int statusbarH = SystemUtils.getStatusBarHeight(getContext());
            ((ViewGroup.MarginLayoutParams) indexText.getLayoutParams()).topMargin += statusbarH;
        }
        //如果只有一张图片则不显示标题
        if(mPhotoList.size() <= 1){
            indexText.setVisibility(View.GONE);
        }
        // The text is set even when the counter is hidden, so the view always holds a valid value.
        indexText.setText(index + "/" + mPhotoList.size());

        mViewPager = (ImageViewPager) view.findViewById(R.id.viewpager);
        // When the extras lack preview sizes, getInt gives 0 for both.
        mAdapter = new IndexImageViewPagerAdapter(getActivity(), mPhotoList, preW, preH);

        mViewPager.setAdapter((IndexImageViewPagerAdapter) mAdapter);
        // The pager takes the raw zero-based index, unlike the counter above.
        mViewPager.setCurrentItem(arg.getInt("index"));
        mViewPager.setOnScrollChangedListener(mListener);
        mViewPager.setClickListener(new ImageViewPager.OnClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
    }

    class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The default source of "" never matches a class name, so a missing "from" extra sends
            // no report.
            if (PicItemView.class.getName().equals(mFrom)) {
                AnchorUtil.report(getActivity(), "view_photo", "slide_message_photo");
            }
            // The counter is rebuilt from the selected position on every page change, for example
            // position 0 gives "1/n".
            indexText.setText((position + 1) + "/" + mPhotoList.size());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.index_imageviewer_fragment_layout, container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run after the layout is inflated in onCreateViewNR, because it looks up
        // the counter and pager views.
        initViews(view);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No action bar view is supplied.
        return null;
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        // No loader is created for this screen.
        return null;
    }
}
