/*
 * Shows one user as a card: a photo sized by FeatureImageView.getPhotoWHSize, name, age, VIP and
 * SVIP icons, credit, height, income, education, a label grid and a RateAvatarView for rating the
 * face. setSearchParams and setSendMessageListener only store values; setFaceScoreValue hands them
 * to the rating view when bindUser runs, so they must be set before binding. setData binds the
 * same way and also paints a blurred copy of the avatar into a background image. A successful
 * rating shows the returned message and sets a result with the score on the hosting activity.
 */
package com.netease.huatian.module.feature;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.file.ImgUtil;
import com.netease.huatian.base.navi.FragmentActivity;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONRateAvatar;
import com.netease.huatian.jsonbean.JSONRateAvatarResult;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.credit.CreditUtil;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.view.RateAvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册的布局
 */

public class FeatureAlbumView extends RelativeLayout implements View.OnClickListener {
    private FeatureImageView mPhoto;
    private ImageView mVipIcon;
    private TextView mNameTv;
    private TextView mAgeTv;
    private RateAvatarView mFaceScoreView;
    private ImageView mSvipIcon;
    private ImageView mMultiplyMedalIcon;
    private TextView mHeightTv;
    private ImageView mCreditIv;
    private TextView mIncomeTv;

    private TextView mEducationTv;

    private GridView mLabelGrid;
    private BaseAdapter mLabelAdapter;
    /**
     * Read from the view's XML attribute; when false, initViews hides the description block and
     * makes the face score view visible.
     */
    private boolean mShowDescript = true;

    /**
     * The label grid shows at most the first eight entries of this list.
     */
    private List<String> mLabels = new ArrayList<>();
    private RateAvatarView.SendMessageListener mSendMessageListener;

    /**
     * These search fields are stored by setSearchParams and only reach the rating view on the next
     * setFaceScoreValue call.
     */
    private float mAvgScore;
    private String mSource;
    private boolean mShowRank;
    private Float mMinScore;
    private int mLimit;
    private int mPhotoWidth;
    private int mPhotoHeight;
    private boolean mShowFaceScore = true;
    private String mFilterLabel;

    public FeatureAlbumView(Context context) {
        super(context);
        this.getClass().getName();

        initViews();
    }

    public FeatureAlbumView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        this.getClass().getName();

        // The attribute is read before initViews so mShowDescript already holds the XML value when
        // initViews checks it; the array is recycled only after that.
        TypedArray attrSet = context.obtainStyledAttributes(attrs, R.styleable.FeatureAlbumView);
        mShowDescript = attrSet.getBoolean(0, true);
        initViews();
        attrSet.recycle();
    }

    private void initViews() {
        Context context = getContext();
        // The photo size is computed once per view from the current screen and applied to the
        // photo's layout params before any image loads.
        final RectF size = FeatureImageView.getPhotoWHSize();
        mPhotoWidth = (int) size.width();
        mPhotoHeight = (int) size.height();
        inflate(context, R.layout.feature_album_layout, this);
        mPhoto = (FeatureImageView) findViewById(R.id.feature_photo);
        mPhoto.getLayoutParams().width = mPhotoWidth;
        mPhoto.getLayoutParams().height = mPhotoHeight;
        // Placeholder before any image is bound: the male icon when the gender is 1, the female
        // icon otherwise.
        if (GenderUtils.getGender() == 1) {
            mPhoto.setImageResource(R.drawable.feature_male_icon);
        } else {
            mPhoto.setImageResource(R.drawable.feature_female_icon);
        }
        mVipIcon = (ImageView) findViewById(R.id.vip_icon);
        mNameTv = (TextView) findViewById(R.id.feature_info_name);
        mAgeTv = (TextView) findViewById(R.id.feature_info_age);
        mSvipIcon = (ImageView) findViewById(R.id.svip_icon);
        mMultiplyMedalIcon = (ImageView) findViewById(R.id.multiply_medal_icon);
        mFaceScoreView = (RateAvatarView) findViewById(R.id.feature_like_face_score);
        mEducationTv = (TextView) findViewById(R.id.feature_info_education);
        mIncomeTv = (TextView) findViewById(R.id.feature_info_income);
        mHeightTv = (TextView) findViewById(R.id.feature_info_height);
        mCreditIv = (ImageView) findViewById(R.id.credit_iv);


        mLabelGrid = (GridView) findViewById(R.id.feature_search_label);
        mLabelAdapter = new LabelAdapter();
        mLabelGrid.setAdapter(mLabelAdapter);

        if (!mShowDescript) {
            findViewById(R.id.feature_descript_ll).setVisibility(GONE);
            mFaceScoreView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns the female icon when the gender is 1 and the male icon otherwise.
     */
    private int getGenderDrawableId() {
        return GenderUtils.getGender() == 1 ? R.drawable.feature_female_icon
                : R.drawable.feature_male_icon;
    }

    class LabelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps the grid at eight cells, e.g. ten labels show eight.
            return mLabels.size() < 8 ? mLabels.size() : 8;
        }

        @Override
        public Object getItem(int position) {
            return mLabels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with no parent, so each cell's root layout params from the XML are not
                // resolved against the grid.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.feature_label_item,
                        null);
            }
            TextView labelText = (TextView) convertView.findViewById(R.id.label_tv);
            String label = mLabels.get(position);
            labelText.setText(label);
            return convertView;
        }

    }

    private void setInfo(JSONUser user) {
        mNameTv.setText(user.nickName);
        mAgeTv.setText(getContext().getString(R.string.feature_age, user.age + ""));

        // Only vipType 8 shows the SVIP icon; every other value hides it and frees its space.
        if (user.vipType == 8) {
            mSvipIcon.setVisibility(VISIBLE);
        } else {
            mSvipIcon.setVisibility(GONE);
        }

        if (user.multipleVerify) {
            mMultiplyMedalIcon.setVisibility(VISIBLE);
        } else {
            mMultiplyMedalIcon.setVisibility(GONE);
        }

        // The credit icon is chosen from the user's credit level by CreditUtil.
        CreditUtil.applyCreditIcon(user.creditLevelEn, mCreditIv);

        mHeightTv.setText(String.format(getContext().getString(R.string.feature_index_user_height), user.height));

        mIncomeTv.setText(ProfileMapUtils.getIncomeRangeText(getContext(), user.salary));
        mEducationTv.setText(ProfileMapUtils.getDegreeText(getContext(), user.education));

    }

    public void setSearchParams(String filterLabel, float avgScore, String source, boolean
            showFaceScore, boolean showRank,
            Float minScore,
            int limit) {
        mAvgScore = avgScore;
        mSource = source;
        mShowFaceScore = showFaceScore;
        mFilterLabel = filterLabel;
        mShowRank = showRank;
        mMinScore = minScore;
        mLimit = limit;
    }

    /**
     * Sets the VIP icon, the text fields and the photo, stores the user as the view's tag so
     * callers can read it back, then wires up the face rating.
     */
    public void bindUser(JSONUser user, boolean from) {
        setVipIcon(user.vipType);
        setInfo(user);
        Builder builder = ImageLoaderApi.Default.fromUrl(user.avatar);
        // Fallback image if the avatar fails to load: the male icon for sex 1, the female icon
        // otherwise.
        builder.setFallbackResId(user.sex == 1 ? R.drawable.feature_male_icon : R.drawable.feature_female_icon);
        builder.into(mPhoto);
        setTag(user);

        setFaceScoreValue(user);
        final JSONRateAvatar param = new JSONRateAvatar();
        param.avatarUserId = user.id;
        param.sex = String.valueOf(user.sex);
        // The source is overwritten on every bind, so any value set through setSearchParams does
        // not survive a bind.
        mSource = "facevote_user_facevote";
        mFaceScoreView.bindRateAvatar(param, new RateAvatarView.RateViewListener() {

            @Override
            public void onRateSuccess(JSONRateAvatar param, JSONRateAvatarResult result) {
                // A null result produces no toast and no activity result.
                if (result != null) {
                    CustomToast.showThrottledShortText(getContext(), result.scoreMessage);
                    Intent intent = new Intent();
                    intent.putExtra("score", result.score);
                    ((FragmentActivity) getContext()).setResult(3004, intent);
                }
            }

            @Override
            public void setLoading(boolean isLoading) {

            }
        }, "facevote_user_facevote");
    }


    /**
     * Binds the user as bindUser does and blurs the user's photo into blurImage, the background
     * behind the card stack. index is the user's place in the list.
     */
    public void setData(JSONUser user, boolean from, final ImageView blurImage, int index) {
        bindUser(user, from);
        // Without a background image the call does no more than bindUser.
        if (blurImage == null) {
            return;
        }
        Builder builder = ImageLoaderApi.Default.fromUrl(user.avatar);
        // Loads the same avatar a second time and, on success, sets a blurred copy as the
        // background of blurImage rather than its source image.
        builder.loadInto(blurImage, new ImageLoaderApi.DefaultOnLoadCallback() {
            @Override
            public void onLoadSuccess(String key, Bitmap loadedBitmap) {
                if (loadedBitmap != null) {
                    blurImage.setBackground(new BitmapDrawable(getResources(),
                            ImgUtil.fastBlur(loadedBitmap, DpAndPxUtils.dpToPx(6), -1.0f, 40)));
                }
            }
        });
    }

    public FeatureImageView getmPhoto() {
        return mPhoto;
    }

    /**
     * Reads the listener and the search fields at call time, so values set afterwards apply only
     * on the next bind.
     */
    public void setFaceScoreValue(JSONUser user) {
        mFaceScoreView.setSendMessageListener(mSendMessageListener);
        mFaceScoreView.setData(String.valueOf(user.sex), user.id, mAvgScore, mShowFaceScore, mFilterLabel,
                mShowRank,
                mMinScore, mLimit);
    }

    public void setSendMessageListener(RateAvatarView.SendMessageListener sendMessageListener) {
        mSendMessageListener = sendMessageListener;
    }

    public void setOnBottomItemClickListener(FeatureAlbumView.OnItemClickListener l) {
    }

    /**
     * Only vipType 7 makes the VIP icon visible; 8 and all other values set it INVISIBLE, which
     * keeps its layout space.
     */
    public void setVipIcon(int vipType) {
        if (vipType == 7) {
            mVipIcon.setImageResource(R.drawable.feature_vip);
            mVipIcon.setVisibility(VISIBLE);
        } else if (vipType == 8){
            mVipIcon.setImageResource(R.drawable.feature_vip);
            mVipIcon.setVisibility(INVISIBLE);
        } else {
            mVipIcon.setImageResource(R.drawable.feature_vip);
            mVipIcon.setVisibility(INVISIBLE);
        }
    }
    public interface OnItemClickListener {

    }

    public void setActive(boolean active) {
    }
}
