/*
 * Builds an invite screen that colours parts of its fixed texts and lists share targets in a
 * four-column grid. On each resume it loads invite data, fills in the invited count and invite
 * code, then opens a share dialog. initViews sets the spans and wires the grid adapter to the
 * ShareDialog in mDialog. onResume starts loader 0, onCreateLoader supplies GetInviteInfo, and
 * onLoadFinished rewrites both texts and picks an image before calling share. share packs the
 * image, texts and invite URL into a ShareBean, saves the image to a temp file and shows mDialog.
 */
package com.netease.huatian.module.sns;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.image.AvatarLoader;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.sns.share.ShareDialog;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.ShareGridAdapter;
import com.netease.huatian.wxapi.WXEntryActivity;
import com.netease.huatian.yxapi.YXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import com.netease.huatian.utils.ImgUtils;

public class InviteFragment extends BaseLoaderFragment {
    private GridView mGridView;
    private ShareDialog mDialog;
    /**
     * Cached share image, set only when falling back to the app icon, so later loads reuse it
     * instead of decoding again.
     */
    private Bitmap mAvaterBitmap;
    private TextView mTitleTextView;
    private TextView mShareTextView;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_share_invite_ly, container, false);
        initViews(view);
        getActionBarHelper().setTitle("邀请好友有奖");
        return view;
    }

    @Override
    public void initViews(View parent) {
        mTitleTextView = (TextView) parent.findViewById(R.id.title);
        mShareTextView = (TextView) parent.findViewById(R.id.share);
        TextView text3 = (TextView) parent.findViewById(R.id.des3);
        TextView text4 = (TextView) parent.findViewById(R.id.des4);
        TextView text5 = (TextView) parent.findViewById(R.id.des5);
        SpannableStringBuilder builder = new SpannableStringBuilder(text3.getText().toString());
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.invite_yellow));
        // The offsets assume the layout's text: 5 to 6 colours only the character at index 5.
        // setSpan throws if an end passes the text length.
        builder.setSpan(yellowSpan, 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text3.setText(builder);

        SpannableStringBuilder builder2 = new SpannableStringBuilder(text4.getText().toString());
        // Colours the characters at indices 5 and 6.
        builder2.setSpan(yellowSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text4.setText(builder2);

        SpannableStringBuilder builder3 = new SpannableStringBuilder(text5.getText().toString());
        // Colours the characters at indices 6 and 7.
        builder3.setSpan(yellowSpan, 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text5.setText(builder3);

        SpannableStringBuilder builder4 = new SpannableStringBuilder(mShareTextView.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.invite_red));
        // The end is counted from the tail. For a 20-character text, indices 7 to 11 turn red, and
        // any text shorter than 15 characters makes setSpan throw.
        builder4.setSpan(redSpan, 7,
                mShareTextView.getText().toString().length() - 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mShareTextView.setText(builder4);

        Spannable mm = new SpannableString(mTitleTextView.getText().toString());
        // Enlarges from index 6 up to, but not including, the last character. For a 10-character
        // title, indices 6 to 8 are resized.
        mm.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.invite_title_num_size)), 6,
                mTitleTextView.getText().toString().length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitleTextView.setText(mm);
        mGridView = (GridView) parent.findViewById(R.id.gridView);
        mDialog = new ShareDialog(this, null);
        TypedArray shareIcons = getResources().obtainTypedArray(R.array.share_open_station_icon);
        TypedArray shareNames = getResources().obtainTypedArray(R.array.share_open_station_name);
        ArrayList<Drawable> icons = new ArrayList<Drawable>();
        ArrayList<String> names = new ArrayList<String>();
        // The loop runs over the icon count, so the names array needs at least as many entries as
        // the icons array.
        for (int i = 0; i < shareIcons.length(); i++) {
            icons.add(i,shareIcons.getDrawable(i));
            names.add(i,shareNames.getString(i));
        }
        ShareGridAdapter adapter = new ShareGridAdapter(getActivity());
        adapter.setIcons(icons);
        adapter.setNames(names);
        adapter.setShareListener(mDialog);
        // Vertical spacing is converted from dp, while the horizontal spacing of 15 is passed as
        // raw pixels.
        mGridView.setNumColumns(4);
        mGridView.setVerticalSpacing(Utils.dipToPx(getActivity(), 20.0F));
        mGridView.setHorizontalSpacing(15);
        mGridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Recycled only after every drawable and string has been read out of the arrays.
        shareIcons.recycle();
        shareNames.recycle();
        YXEntryActivity.a(this);
        WXEntryActivity.a(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and each finished load goes on to share, so returning to the
        // screen can open the share dialog again.
        startMapLoader(0, null);
    }


    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        return new GetInviteInfo(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
        // Falls back to "0" for the count and an empty code when the keys are absent.
        String count = HashMapUtils.getString(data, "invitedCount", "0");
        final String code = HashMapUtils.getString(data, "url", "");
        // The texts are replaced from format strings, so the spans set in initViews are lost. The
        // same offset arithmetic is applied again to the new text, this time with a different red
        // colour resource.
        mShareTextView.setText(getString(R.string.invite_share, code));
        mTitleTextView.setText(getString(R.string.invite_title, count));

        SpannableStringBuilder builder4 = new SpannableStringBuilder(mShareTextView.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.red_color));
        builder4.setSpan(redSpan, 7,
                mShareTextView.getText().toString().length() - 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mShareTextView.setText(builder4);

        Spannable mm = new SpannableString(mTitleTextView.getText().toString());
        mm.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.invite_title_num_size)), 6,
                mTitleTextView.getText().toString().length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitleTextView.setText(mm);
        // The profile value for the current user id serves as the avatar URL below.
        String urlStr = ProfileTableUtils.getNameValue(getActivity(), Utils.getUserId(getActivity()));
        // Prefer the cached avatar, then the user's avatar URL, then the app icon
        if (mAvaterBitmap != null && !mAvaterBitmap.isRecycled()) {
            share(mAvaterBitmap, code);
        } else if (!Utils.isBlank(urlStr)) {
            int[] screenSize = ImgUtils.getTargetResolution(getActivity());
            AvatarLoader loader2 = new AvatarLoader(getActivity(), screenSize[0], screenSize[1]);
            // Loading is asynchronous, and share runs only in onLoadingComplete, so a failed or
            // cancelled load opens no dialog. The loaded bitmap is not stored in mAvaterBitmap, so
            // the next load fetches it again.
            loader2.loadImage(urlStr, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    share(loadedImage, code);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            // Decodes the app icon and caches it, so later loads take the first branch.
            mAvaterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.huatian);
            share(mAvaterBitmap, code);
        }

    }
    private void share( Bitmap bitmap,String code) {
        String urlStrs = ProfileTableUtils.getNameValue(getActivity(), Utils.getUserId(getActivity()));
        L.debug(this , "share " + bitmap +"," + urlStrs);
        ShareBean bean = new ShareBean();
        bean.bitmap = bitmap;
        bean.shareType = 11;
        // Title is the user's profile row value followed by a fixed invite phrase.
        bean.title = ProfileTableUtils.getUserRowOneValue(getActivity(), Utils.getUserId(getActivity())) + "邀请你加入花田";
        bean.comment = "我在花田，这里恋爱交友最靠谱，邀请你来。";
        bean.longcomment = "\\\\我在花田，这里恋爱交友最靠谱，邀请你来。";
        bean.shortcomment = "我在花田，这里恋爱交友最靠谱，邀请你来。";
        // The invite code becomes a path segment; the empty default code leaves an empty segment.
        bean.url = "http://love.example/" + code + "/invite";
        // The file name uses the current time in milliseconds, so each share writes a new PNG in
        // the temp directory. The returned path goes into the bean.
        String imagePath = ImgUtils.saveBitmap(bean.bitmap,
                Constant.tempDirPath + System.currentTimeMillis() + ".png");
        bean.imagePath = imagePath;
        mDialog.show(bean);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Loader whose returned map is handed to onLoadFinished as the invite data.
     */
    public static class GetInviteInfo extends BaseAsyncTaskLoader {

        Context context;

        public GetInviteInfo(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Object loadInBackground() {
            // Delegates to fetchInviteInfo, and its map is the loader's result.
            return fetchInviteInfo();
        }

        public HashMap<String, Object> fetchInviteInfo() {
            return null;

        }

    }
}
