package com.netease.huatian.module.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.PathUtils;
import com.netease.huatian.view.CropImageView;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

public class ProfileCropFragment extends BaseFragment {
    /**
     * Frame width divided by frame height; the default 1.0 gives a square frame, and it is
     * overridden by the "image_crop_wh_ratio" argument.
     */
    private float mWHRatio = 1.0f;
    private boolean mShowAvatarHint = false;//是否显示建议提示
    private CustomProgressDialog mProgressDialog;
    private CropImageView mImageView;
    /**
     * Bitmap the crop works on; null until the async load succeeds or onActivityResult decodes a
     * file, and replaced by the cropped result when save is tapped.
     */
    public Bitmap mBitmap;
    /**
     * Set from the "image_path" argument; TextUtils.isEmpty in initViews treats both null and ""
     * as missing.
     */
    private String mBitmapPath = "";
    /**
     * When true each save writes to a new timestamped name under Constant.tempPicPath; otherwise
     * the save writes to Constant.tempPicPath itself.
     */
    private boolean mReturnDynamicPath = false;

    /**
     * Returns the larger of the screen width and the screen width divided by ratio; e.g. width
     * 1080 with ratio 0.75 gives 1440, and with ratio 2 gives 540, so 1080 is kept.
     */
    public int getMaxResolution(float ratio){
        int maxResolution = SystemUtils.getScreenWidth();

        int useBoth = (int)(maxResolution/ratio);
        if(maxResolution <= useBoth) {
            maxResolution = useBoth;
        }

        return maxResolution;
    }

    @Override
    public void initViews(View rootView) {
        mProgressDialog = new CustomProgressDialog(getActivity());
        mImageView = (CropImageView) rootView.findViewById(R.id.crop_image);

        // Without a path the screen shows a toast and closes before the frame, the loader or the
        // buttons are set up.
        if(TextUtils.isEmpty(mBitmapPath)) {
            CustomToast.showThrottledShortText(AppUtil.getApplication(), "图片不存在");
            getActivity().finish();
            return;
        }

        ImageView rectangle = (ImageView)rootView.findViewById(R.id.crop_rect);
        ViewGroup.LayoutParams layoutParams = rectangle.getLayoutParams();
        // The frame spans the screen width and its height follows the ratio, e.g. 1080 / 0.75 =
        // 1440 pixels.
        layoutParams.width = SystemUtils.getScreenWidth();
        layoutParams.height = (int) (layoutParams.width/mWHRatio);
        rectangle.setLayoutParams(layoutParams);
        mImageView.setCropView(rectangle);

        // Placeholder shown while the real image loads; gender 1 picks the male avatar and any
        // other value picks the female one.
        int genderDefault = GenderUtils.getGender() != 1 ? R.drawable.default_female_profile_avatar: R.drawable.default_male_profile_avatar;
        mImageView.setImageResource(genderDefault);

        Builder builder = ImageLoaderApi.Default.fromContext(getActivity());
        // The loader is asked to decode at the frame size, so the bitmap passed to onLoadSuccess
        // is sized for this frame.
        builder.setSize(layoutParams.width, layoutParams.height);
        builder.setUrl(mBitmapPath);
        builder.loadAsync(new ImageLoaderApi.OnLoadCallback() {
            @Override
            public void onLoadStart(String s) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {
                // mBitmap is left unchanged here, so on a first open it stays null and the save
                // button rejects it.
                CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.fail_to_load_photo);
            }

            @Override
            public void onLoadSuccess(String s, Bitmap bitmap) {
                mBitmap = bitmap;
                mImageView.showBitmap(mBitmap, true);
            }
        });
        ImageView save = (ImageView)rootView.findViewById(R.id.save_button);
        save.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view) {

                // 头像短边至少 175 像素
                if (mBitmap == null || Math.min(mBitmap.getWidth(), mBitmap.getHeight()) < 175) {
                    // Rejects a missing bitmap or one whose shorter side is under 175 pixels, e.g.
                    // 800x170, before any crop or file write.
                    CustomToast.showThrottledShortToast(getActivity(), R.string.avatar_image_invalid_msg);
                    return;
                }

                // The crop view's mapped rectangle is converted to left, top, width and height for
                // cropBitmap, and mBitmap is replaced with the cropped copy that the worker thread
                // then saves.
                Rect currentRect = mImageView.getMapCropRect();
                mBitmap = ImgUtils.cropBitmap(mBitmap,currentRect.left,currentRect.top,currentRect.width(),currentRect.height());

                mProgressDialog.show();
                mProgressDialog.setMessage(R.string.processsing);
                // The file write runs off the UI thread while the progress dialog is showing.
                ThreadHelp.execute(new Runnable() {
                    @Override
                    public void run() {
                        String path;
                        if(mReturnDynamicPath) {
                            // For example a tempPicPath prefix plus the current millisecond count
                            // plus ".jpeg" gives a different file on each save.
                            path = Constant.tempPicPath + System.currentTimeMillis() + ".jpeg";
                        } else {
                            path = Constant.tempPicPath;
                        }

                        L.debug("test", "Profile saveBitmap:" + mBitmap.getWidth() + "x" + mBitmap.getHeight());
                        ImgUtils.saveBitmapToFile(mBitmap,path,91);
                        // A final copy is needed so the anonymous Runnable below can capture the
                        // path.
                        final String savedPath = path;
                        // view.post returns to the UI thread, which is needed to dismiss the
                        // dialog and finish the activity.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                // The fragment may have been detached while the worker ran, in
                                // which case no result is set.
                                if(getActivity() != null) {
                                    Intent i = new Intent();
                                    i.setData(Uri.parse("file://" + savedPath));
                                    getActivity().setResult(Activity.RESULT_OK,i);
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                });
            }
        });

        ImageView cancle = (ImageView)rootView.findViewById(R.id.cancel_button);
        cancle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),BaseFragment.class);
                // Cancel also reports RESULT_OK, so the caller tells it apart by the "repeat"
                // extra instead of by the result code.
                i.putExtra("repeat", true);
                getActivity().setResult(Activity.RESULT_OK,i);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
            }
        });

        Group avatarHintGroup = (Group)rootView.findViewById(R.id.avatar_hint_group);
        // INVISIBLE rather than GONE keeps the hint's space in the layout, so the frame position
        // does not change with the flag.
        avatarHintGroup.setVisibility(mShowAvatarHint ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null gives this screen no action bar view.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image is decoded with ImgUtils.decodeSampledFile at 512 and shown through
        // setImageBitmap, not through showBitmap.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (data.getData() != null) {
                String filePath = PathUtils.getPath(getContext(), data.getData());
                mBitmap = ImgUtils.decodeSampledFile(filePath, 512);
                mImageView.setImageBitmap(mBitmap);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBitmap = null;

        if (getArguments() != null){
            mBitmapPath = getArguments().getString("image_path");
            mReturnDynamicPath = getArguments().getBoolean("image_return_dynamic_path", false);
            mWHRatio = getArguments().getFloat("image_crop_wh_ratio", 1.0f);
            mShowAvatarHint = getArguments().getBoolean("image_avatar_hint_boolean", false);
        }

        // The value is only logged.
        int maxResolution = getMaxResolution(mWHRatio);
        L.info(TAG, "method->onCreate maxResolution: " + maxResolution);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.profile_crop_fragment_layout,container,false);
        // initViews is called while the view is being created, so the arguments read in onCreate
        // are already in the fields.
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
