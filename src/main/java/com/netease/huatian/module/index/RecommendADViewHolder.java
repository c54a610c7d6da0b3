/*
 * Binds one recommendation ad row in a list and acts as the click listener for the row and its
 * photos. The constructor caches the row's views on the row tag and sizes the photo grid. bind()
 * stores the ad and fills title, reason, avatar, tag chips and up to four photos. Clicks are
 * dispatched by view id: if the ad's target URL is an invite-upgrade path, both the row and the
 * photos route there and report a user event. Otherwise the row opens the target URL in a web page
 * and a photo opens a full-screen viewer. bind() must run before any click, since every click path
 * reads the stored ad.
 */
package com.netease.huatian.module.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.constants.JiaoYou;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.jsonbean.JSONHomePage;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class RecommendADViewHolder implements View.OnClickListener {
    /**
     * Edge length in px of a small grid photo; the big single-photo layout uses 1.75 times this
     * value.
     */
    public int imageSize = 0;

    public HeadView avatarView;
    public ImageView photoView11, photoView12, photoView13, photoView21, photoView22;
    public TextView locationView, nameView, reasonView, degreeView, salaryView, heightView;
    private JSONHomePage.YoudaoAD ad;
    private Context context;

    public RecommendADViewHolder(View convertView) {
        // Stores the holder on the row view so it can be fetched back from that view when the row
        // is reused.
        convertView.setTag(this);

        context = convertView.getContext();

        if (imageSize == 0) {
            // Screen width minus 92dp of margins, split three ways; for example, a 1080px screen
            // at density 3 gives (1080 - 276) / 3 = 268px per photo.
            imageSize = (SystemUtils.getScreenWidthSafe(context) - Utils.dipToPx(context, 92.0F)) / 3;
        }

        nameView = (TextView) convertView.findViewById(R.id.name_rec);
        heightView = (TextView) convertView.findViewById(R.id.height_rec);
        degreeView = (TextView) convertView.findViewById(R.id.degree_rec);
        salaryView = (TextView) convertView.findViewById(R.id.salary_rec);
        reasonView = (TextView) convertView.findViewById(R.id.reason_rec);
        avatarView = (HeadView) convertView.findViewById(R.id.avatar_rec);
        locationView = (TextView) convertView.findViewById(R.id.location_rec);
        photoView11 = (ImageView) convertView.findViewById(R.id.iv11_rec);
        photoView12 = (ImageView) convertView.findViewById(R.id.iv12_rec);
        photoView13 = (ImageView) convertView.findViewById(R.id.iv13_rec);
        photoView21 = (ImageView) convertView.findViewById(R.id.iv21_rec);
        photoView22 = (ImageView) convertView.findViewById(R.id.iv22_rec);

        photoView11.setOnClickListener(this);
        photoView12.setOnClickListener(this);
        photoView13.setOnClickListener(this);
        photoView21.setOnClickListener(this);
        photoView22.setOnClickListener(this);

        // Only the four secondary photos are sized here; photoView11 is sized in bindPhotos
        // because it switches between small and big.
        setImageSize(photoView12, false);
        setImageSize(photoView13, false);
        setImageSize(photoView21, false);
        setImageSize(photoView22, false);
    }

    /**
     * Wraps each photo URL in its own map under key "url", the list shape passed to
     * ImageViewerActivity. Returns null when the ad has no photos so the caller can skip opening
     * the viewer. Reads ad directly, so bind must have run.
     */
    private ArrayList<Map<String, Object>> buildPhotoList() {
        String[] photoList = ad.photoList;
        if (photoList == null || photoList.length == 0) {
            return null;
        }

        ArrayList<Map<String, Object>> imgList = new ArrayList<>();
        for (String photo : ad.photoList) {
            Map<String, Object> map = new HashMap<>();
            map.put("url", photo);
            imgList.add(map);
        }

        return imgList;
    }

    /**
     * True only when an ad is bound and its non-empty target URL has a path starting with the
     * invite-upgrade page. Both click paths use this to route in-app instead of opening the web
     * page or the viewer.
     */
    private boolean isInviteUpgradeUrl() {
        return ad != null && !TextUtils.isEmpty(ad.targetUrl) && JiaoYou.pathStartsWith(ad.targetUrl,
                "/wap/upgrade/showInviteUpgrade.html");
    }

    /**
     * Requests the image at the width and height held in the view's layout params, so setImageSize
     * must run first. The view must sit in a RelativeLayout or the cast fails.
     */
    private void loadImage(ImageView imageView, String url) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        NetworkImageFetcher.displayImageWithFlag(url, imageView, R.drawable.default_rec_img, params.width,
                params.height, true);
    }

    /**
     * Fills the tag chips from ad.tags by position: [location] for one tag, [location, salary] for
     * two, [location, height, salary] for three and [location, height, degree, salary] for four.
     * With more than four tags the chips are left as they were. A salary tag containing "2000" is
     * hidden, as is a four-tag degree containing the listed text. The last visible chip of the
     * height/degree/salary run gets rec_tag_r, and the others rec_tag_m. ad.tags must be non-null.
     */
    private void bindTags(JSONHomePage.YoudaoAD ad) {
        if (ad.tags.length == 0) {
            heightView.setVisibility(View.GONE);
            degreeView.setVisibility(View.GONE);
            salaryView.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
        } else if (ad.tags.length == 1) {
            heightView.setVisibility(View.GONE);
            degreeView.setVisibility(View.GONE);
            salaryView.setVisibility(View.GONE);
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(ad.tags[0]);
        } else if (ad.tags.length == 2) {
            heightView.setVisibility(View.GONE);
            degreeView.setVisibility(View.GONE);
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(ad.tags[0]);
            salaryView.setText(ad.tags[1]);
            if (!TextUtils.isEmpty(ad.tags[1]) && ad.tags[1].contains("2000")) {
                salaryView.setVisibility(View.GONE);
            } else {
                salaryView.setVisibility(View.VISIBLE);
            }
        } else if (ad.tags.length == 3) {
            heightView.setVisibility(View.VISIBLE);
            degreeView.setVisibility(View.GONE);
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(ad.tags[0]);
            heightView.setText(ad.tags[1]);
            salaryView.setText(ad.tags[2]);
            if (!TextUtils.isEmpty(ad.tags[2]) && ad.tags[2].contains("2000")) {
                salaryView.setVisibility(View.GONE);
                heightView.setBackgroundResource(R.drawable.rec_tag_r);
            } else {
                salaryView.setVisibility(View.VISIBLE);
                heightView.setBackgroundResource(R.drawable.rec_tag_m);
            }
        } else if (ad.tags.length == 4) {
            heightView.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(ad.tags[0]);
            heightView.setText(ad.tags[1]);
            degreeView.setText(ad.tags[2]);
            salaryView.setText(ad.tags[3]);
            if (!TextUtils.isEmpty(ad.tags[2]) && ad.tags[2].contains("大专")) {
                degreeView.setVisibility(View.GONE);
            } else {
                degreeView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(ad.tags[3]) && ad.tags[3].contains("2000")) {
                salaryView.setVisibility(View.GONE);
                // Example: tags [loc, height, degree, "...2000..."] hide salary. If degree stays
                // visible it ends the row with rec_tag_r and height takes rec_tag_m; otherwise
                // height takes rec_tag_r.
                if (degreeView.getVisibility() == View.VISIBLE) {
                    heightView.setBackgroundResource(R.drawable.rec_tag_m);
                    degreeView.setBackgroundResource(R.drawable.rec_tag_r);
                } else if (heightView.getVisibility() == View.VISIBLE) {
                    heightView.setBackgroundResource(R.drawable.rec_tag_r);
                }
            } else {
                heightView.setBackgroundResource(R.drawable.rec_tag_m);
                degreeView.setBackgroundResource(R.drawable.rec_tag_m);
                salaryView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Routes through the component router using the target path as given, tagged with the
     * "from_recommend" source.
     */
    private void openRoute(String route) {
        Postcard postcard = Router.build(route);
        postcard.setFrom("from_recommend");
        postcard.navigate(context);
    }

    /**
     * Reports the ad click first, then opens the ad's target URL in SimpleWebFragment hosted by
     * BaseFragmentActivity, with the bundle type marking it as an ad page.
     */
    private void openAdWebPage() {
        AnchorUtil.report(context, "ad_click", "后台单条广告");

        Bundle bundle = new Bundle();
        bundle.putString("bundle_type", "youdao_ad");
        bundle.putString("bundle_url", ad.targetUrl);
        Intent intent = SingleFragmentHelper.createIntent(context, SimpleWebFragment.class, bundle,
                null, BaseFragmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Mutates the view's existing params object; loadImage later reads these same width and height
     * values as the image request size.
     */
    private void setImageSize(ImageView imageView, boolean big) {
        int w, h;
        if (big) {
            // Big mode is 1.75 times, truncated to int: an imageSize of 268 gives 469px.
            w = h = (int) (imageSize * 1.75);
        } else {
            w = h = imageSize;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = w;
        params.height = h;
    }

    /**
     * Shows the photo grid container (the parent of photoView11) only when an ad is bound, then
     * lays out by photo count. One photo fills a big photoView11; two or three fill the first row.
     * Four or more use photoView11, photoView12 and the second row for a 2x2 grid, hiding
     * photoView13 and ignoring photos past the fourth. With zero photos nothing inside the grid
     * changes, so the views keep whatever an earlier bind set.
     */
    private void bindPhotos() {
        if (ad == null) {
            ((View) photoView11.getParent()).setVisibility(View.GONE);
            return;
        } else {
            ((View) photoView11.getParent()).setVisibility(View.VISIBLE);
        }

        int length = ad.photoList == null ? 0 : ad.photoList.length;

        if (length == 1) {
            photoView12.setVisibility(View.GONE);
            photoView13.setVisibility(View.GONE);
            photoView21.setVisibility(View.GONE);
            photoView22.setVisibility(View.GONE);
            // The resize must come before loadImage, because loadImage takes its request size from
            // these params.
            setImageSize(photoView11, true);
            loadImage(photoView11, ad.photoList[0]);
        } else if (length == 2) {
            photoView12.setVisibility(View.VISIBLE);
            photoView13.setVisibility(View.GONE);
            photoView21.setVisibility(View.GONE);
            photoView22.setVisibility(View.GONE);
            setImageSize(photoView11, false);
            loadImage(photoView11, ad.photoList[0]);
            loadImage(photoView12, ad.photoList[1]);
        } else if (length == 3) {
            photoView12.setVisibility(View.VISIBLE);
            photoView13.setVisibility(View.VISIBLE);
            photoView21.setVisibility(View.GONE);
            photoView22.setVisibility(View.GONE);
            setImageSize(photoView11, false);
            loadImage(photoView11, ad.photoList[0]);
            loadImage(photoView12, ad.photoList[1]);
            loadImage(photoView13, ad.photoList[2]);
        } else if (length >= 4) {
            photoView12.setVisibility(View.VISIBLE);
            photoView13.setVisibility(View.GONE);
            photoView21.setVisibility(View.VISIBLE);
            photoView22.setVisibility(View.VISIBLE);
            setImageSize(photoView11, false);
            loadImage(photoView11, ad.photoList[0]);
            loadImage(photoView12, ad.photoList[1]);
            loadImage(photoView21, ad.photoList[2]);
            loadImage(photoView22, ad.photoList[3]);
        }
    }

    /**
     * Opens the viewer at the tapped photo's index, passing the view's current on-screen size.
     * photoView21 maps to 2 because in the four-photo layout photoView13 is hidden and the second
     * row holds photos 2 and 3. Does nothing if the ad has no photos or the view is not a grid
     * photo.
     */
    private void openImageViewer(View v) {
        ArrayList<Map<String, Object>> imgList = buildPhotoList();
        if (imgList == null) {
            return;
        }

        int idx = 0;
        if (v == photoView11) {
            idx = 0;
        } else if (v == photoView12) {
            idx = 1;
        } else if (v == photoView13) {
            idx = 2;
        } else if (v == photoView21) {
            idx = 2;
        } else if (v == photoView22) {
            idx = 3;
        } else {
            return;
        }

        int width = v.getWidth();
        int height = v.getHeight();

        ImageViewerActivity.startImgViewer(context, imgList, idx, width, height);
    }

    /**
     * Stores the ad for the click handlers and fills all row content. Only an ad of type "1" with
     * a non-null targetUrl makes the row clickable and gets this holder set as the container's
     * listener; any other type makes the row non-clickable.
     */
    public void bind(View convertView, JSONHomePage.YoudaoAD ad) {
        this.ad = ad;
        nameView.setText(ad.title);
        reasonView.setText(this.ad.reason);

        bindPhotos();

        HeadViewWrapper.showSmallByUrl(this.ad.picUrl, "", 0, avatarView);
        bindTags(this.ad);

        if (TextUtils.equals("1", this.ad.type)) {
            if (this.ad.targetUrl != null) {
                convertView.setClickable(true);
                convertView.findViewById(R.id.home_recommend_ad_ll).setOnClickListener(this);
            }
        } else {
            convertView.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Row and photo clicks share the invite-upgrade check but report different event names.
        // Any other view id falls back to opening the ad web page.
        switch (v.getId()) {
        case R.id.home_recommend_ad_ll:
            if (isInviteUpgradeUrl()) {
                openRoute(ad.targetUrl);
                SimpleStatics.reportUserEvent(context, "invite", "homepage_banner_click");
            } else {
                openAdWebPage();
            }
            break;
        case R.id.iv11_rec:
        case R.id.iv12_rec:
        case R.id.iv13_rec:
        case R.id.iv21_rec:
        case R.id.iv22_rec:
            if (isInviteUpgradeUrl()) {
                openRoute(ad.targetUrl);
                SimpleStatics.reportUserEvent(context, "invite", "homepage_visit");
            } else {
                openImageViewer(v);
            }
            break;
        default:
            openAdWebPage();
            break;
        }
    }
}
