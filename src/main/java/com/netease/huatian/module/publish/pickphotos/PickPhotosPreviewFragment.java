/*
 * Builds a full-screen pager in code over the static list given to setImageListData, with a bottom
 * bar holding a position label, a choose box and a complete button. onCreate reads the chosen
 * list, the limit and the choose flag from the arguments. initViews wires the pager, box and
 * button. updateBar keeps the bar in step with the current page and the chosen list. Ticking the
 * box goes through onChooseChanged, which enforces the limit. finishWith hands the chosen list
 * back as the activity result.
 */
package com.netease.huatian.module.publish.pickphotos;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.custom.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through photos full screen, starting at "index". With "can_choose_data" (the default) the
 * user can tick photos in or out of "choose_data_list", up to "max_image_num". Back returns the
 * choice with PickPhotosFragment.RESULT_BACK, the complete button with RESULT_COMPLETE. The
 * photos to page through are handed over with setImageListData, since a folder can be too large
 * for an intent.
 */
public class PickPhotosPreviewFragment extends BaseFragment implements OnBackPressedListener {

    /**
     * Shared by every instance and read once in onCreate. It must be set before the fragment is
     * created; a later call replaces it without touching a fragment that already holds the old
     * list.
     */
    private static List<ImageBean> sImageListData = new ArrayList<>();

    private List<ImageBean> mImages;
    private ArrayList<ImageBean> mChoosedData;
    private int mMaxImageNum;
    private boolean mCanChoose;
    private ViewPager mViewPager;
    private TextView mIndexText;
    private CheckBox mChooseBox;
    private Button mCompleteButton;
    private NetworkImageFetcher mImageFetcher;

    public static void setImageListData(List<ImageBean> images) {
        // A null argument becomes an empty list. Otherwise a copy is kept, so later changes to the
        // caller's list don't change the pages.
        sImageListData = images == null ? new ArrayList<ImageBean>() : new ArrayList<>(images);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mImages = sImageListData;
        // The argument must be an ArrayList of ImageBean or absent; anything else fails this
        // unchecked cast.
        mChoosedData = (ArrayList<ImageBean>) args.getSerializable("choose_data_list");
        if (mChoosedData == null) {
            mChoosedData = new ArrayList<>();
        } else {
            // The list is copied, so adding and removing here never touches the list held in the
            // arguments.
            mChoosedData = new ArrayList<>(mChoosedData);
        }
        // Without MAX_IMAGE_NUM the limit is the size of the given choice. For example, 3 chosen
        // gives a limit of 3, so one must be removed before another is added; none chosen gives a
        // limit of 0.
        mMaxImageNum = args.getInt(PickPhotosFragment.MAX_IMAGE_NUM, mChoosedData.size());
        mCanChoose = args.getBoolean("can_choose_data", true);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup actionbarView, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        mViewPager = new ViewPager(getActivity());
        root.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        int padding = dp2px(12);
        bar.setPadding(padding, padding, padding, padding);
        mIndexText = new TextView(getActivity());
        mIndexText.setTextColor(Color.WHITE);
        // Zero width with weight 1 lets the label take the free width, pushing the box and button
        // to the right end.
        bar.addView(mIndexText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mChooseBox = new CheckBox(getActivity());
        mChooseBox.setTextColor(Color.WHITE);
        bar.addView(mChooseBox);
        mCompleteButton = new Button(getActivity());
        bar.addView(mCompleteButton);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(bar, barParams);
        // The views are built here in code, so initViews runs only after the fields it uses have
        // been assigned.
        initViews(root);
        return root;
    }

    @Override
    public void initViews(View contentView) {
        mImageFetcher = new NetworkImageFetcher(getActivity(), null);
        mViewPager.setAdapter(new PhotoPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBar();
            }
        });
        // An index outside the list leaves the pager on its first page.
        int index = getArguments() == null ? 0 : getArguments().getInt("index", 0);
        if (index >= 0 && index < mImages.size()) {
            mViewPager.setCurrentItem(index);
        }
        // With choosing off, the box and button are hidden, and onBackPressed leaves back to the
        // default handling.
        mChooseBox.setVisibility(mCanChoose ? View.VISIBLE : View.GONE);
        mCompleteButton.setVisibility(mCanChoose ? View.VISIBLE : View.GONE);
        mChooseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onChooseChanged(isChecked);
            }
        });
        mCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(PickPhotosFragment.RESULT_COMPLETE);
            }
        });
        // Fills the bar for the starting page, whether or not a page change was reported while the
        // index was applied.
        updateBar();
    }

    /**
     * Returns null when the list is empty or the pager position is out of range.
     */
    private ImageBean currentImage() {
        int position = mViewPager.getCurrentItem();
        return position >= 0 && position < mImages.size() ? mImages.get(position) : null;
    }

    private void onChooseChanged(boolean chosen) {
        ImageBean image = currentImage();
        // Returns when the box already agrees with the chosen list. This stops updateBar's
        // setChecked, which fires the listener again, from adding or removing anything.
        if (image == null || chosen == mChoosedData.contains(image)) {
            return;
        }
        if (chosen) {
            // With a limit of 9 and 9 chosen, this shows a toast and unticks the box. The untick
            // comes back here with false and returns, since the image was never added.
            if (mChoosedData.size() >= mMaxImageNum) {
                CustomToast.showTextImmediately(getActivity(), "最多选择" + mMaxImageNum + "张图片");
                mChooseBox.setChecked(false);
                return;
            }
            mChoosedData.add(image);
        } else {
            // contains and remove match by ImageBean.equals, so the chosen list and the page list
            // must agree on that.
            mChoosedData.remove(image);
        }
        updateBar();
    }

    private void updateBar() {
        // The pager position is 0-based, so page 0 of 12 shows "1/12".
        mIndexText.setText((mViewPager.getCurrentItem() + 1) + "/" + mImages.size());
        ImageBean image = currentImage();
        mChooseBox.setChecked(image != null && mChoosedData.contains(image));
        mCompleteButton.setText("完成(" + mChoosedData.size() + "/" + mMaxImageNum + ")");
        // Complete stays disabled while nothing is chosen.
        mCompleteButton.setEnabled(!mChoosedData.isEmpty());
    }

    private void finishWith(int resultCode) {
        // Does nothing once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Uses the same key as the input argument, so the caller reads the choice back under the
        // name it sent.
        bundle.putSerializable("choose_data_list", mChoosedData);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        getActivity().setResult(resultCode, intent);
        getActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the default back handling run without setting a result.
        if (!mCanChoose) {
            return false;
        }
        finishWith(PickPhotosFragment.RESULT_BACK);
        return true;
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its ImageView, the object returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each page creates a new view and loads the photo by its path through the shared
            // fetcher.
            mImageFetcher.display(mImages.get(position).getPath(), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
