/*
 * Hosts a two-page pager, day sign then fortune, passing user actions to a DivinationPresenter and
 * rendering what it returns. The start page comes from the "page" argument that buildBundle writes
 * and Router.inject reads in onViewCreated; currentPageIndex then follows tab selection and is
 * what share and download hand to the presenter. To share or save, generateBitmap snapshots the
 * current page and lays it, with a bordered QR code, on the captured background; shareImageHelper
 * shrinks that below a byte limit, writes a file and opens the share dialog. A successful share
 * only sets a flag that onResume reports.
 */
package com.netease.huatian.module.divination.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.divination.adapter.ViewPagerAdapter;
import com.netease.huatian.module.divination.bean.JSONDaily;
import com.netease.huatian.module.divination.bean.JSONFortune;
import com.netease.huatian.module.divination.contract.DivinationContract;
import com.netease.huatian.module.divination.presenter.DivinationPresenter;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.view.FindPageIndicator;
import com.netease.router.annotation.Autowired;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RouteNode
public class DivinationFragment extends BaseFragment
        implements View.OnClickListener, DivinationContract.View, DaySignView.ChangeDaySignListener {
    /**
     * 分享图片的最大字节数
     */
    public static final int SHARE_BITMAP_LENGTH_LIMIT = 10 * 1024 * 1024;
    /**
     * Pixel sizes read in initViews; compoundBitmap uses them to size the QR square and inset it
     * from the snapshot's bottom-right corner.
     */
    private float qrCodeSize;
    private float qrCodeStrokeWidth;
    private float qrCodeMarginRight;
    private float qrCodeMarginBottom;
    /**
     * These indexes match the order of views added in bindPagerView and of the titles array.
     */
    public static final int PAGE_DAY_SIGN = 0;
    public static final int PAGE_FORTUNE = 1;
    /**
     * Written by Router.inject in onViewCreated and afterwards by changeIndicatorSelect on every
     * tab selection.
     */
    @Autowired
    int currentPageIndex;
    private ViewPager viewPager;
    private FindPageIndicator indicator;
    private LinearLayout layoutDivination;
    private View backLayout;
    private View shareIcon;
    private ImageView download;
    private static final String[] titles = new String[]{"日签", "运势"};
    private ViewPagerAdapter adapter;
    private static final float TITLE_TEXT_SIZE_BIG = 18;
    private static final float TITLE_TEXT_SIZE_SMALL = 14;
    private DivinationContract.Presenter presenter;
    private DaySignView daySignView;
    private FortuneView fortuneView;

    private static final String DIVINATION_SHARE_TAG = "DIVINATION_SHARE_TAG";
    /**
     * Set from the share callback and cleared in onResume, so the presenter hears of each success
     * once, after the user returns.
     */
    private boolean shareSuccess;

    @Override
    public boolean needActionBarHelper() {
        return false;
    }

    /**
     * Reuses the given bundle or creates one; the "page" key must match the key the generated
     * injector reads.
     */
    public static final Bundle buildBundle(Bundle b, int index) {
        if (b == null) {
            b = new Bundle();
        }
        b.putInt("page", index);
        return b;
    }

    /**
     * The tag is the simple class name, e.g. "DivinationFragment", and the fragment is hosted in a
     * BaseFragmentActivity with the index as its arguments.
     */
    public static Intent getDivinationFragmentIntent(@NonNull Context context, int index) {
        String name = DivinationFragment.class.getName();
        String fragmentTag = name.substring(name.lastIndexOf(".") + 1);
        return SingleFragmentHelper.createIntentByName(context, name, fragmentTag,
                buildBundle(null, index), null, BaseFragmentActivity.class);
    }

    public static void startDivinationFragment(@NonNull Context context) {
        // This entry point always opens the day-sign page.
        context.startActivity(getDivinationFragmentIntent(context, DivinationFragment.PAGE_DAY_SIGN));
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View root = inflater.inflate(R.layout.divination_fragment_layout, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection runs here, after initViews, so only from now on does currentPageIndex hold the
        // requested page; any other value, such as 5 or -1, falls back to the day-sign page.
        Router.inject(this);
        if (currentPageIndex < PAGE_DAY_SIGN || currentPageIndex > PAGE_FORTUNE) {
            currentPageIndex = PAGE_DAY_SIGN;
        }
        // The presenter is created only after the pager is positioned, so any selection callback
        // fired here reaches changeIndicatorSelect with presenter still null and notifies nothing;
        // presenter.init gets the start page instead.
        viewPager.setCurrentItem(currentPageIndex);
        presenter = new DivinationPresenter(this);
        presenter.init(currentPageIndex);
    }

    @Override
    public void initViews(View root) {
        qrCodeSize = getResources().getDimension(R.dimen.qr_code_size);
        qrCodeStrokeWidth = getResources().getDimension(R.dimen.qr_code_stroke_width);
        qrCodeMarginRight = getResources().getDimension(R.dimen.qr_code_margin_right);
        qrCodeMarginBottom = getResources().getDimension(R.dimen.qr_code_margin_bottom);
        mActionBarView.setVisibility(View.GONE);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        indicator = (FindPageIndicator) root.findViewById(R.id.action_bar_page_indicator);
        layoutDivination = (LinearLayout) root.findViewById(R.id.layout_divination);
        daySignView = new DaySignView(getContext());
        fortuneView = new FortuneView(getContext());
        backLayout = root.findViewById(R.id.back_layout);
        shareIcon = root.findViewById(R.id.share_icon);
        download = root.findViewById(R.id.download);
        // Order matters: the pager needs its adapter before the indicator is attached, because
        // changeIndicatorSelect inside bindIndicator reads adapter.getCount().
        bindPagerView();
        bindIndicator();
        bindAction();
        // Where supported, the status bar turns translucent and the action bar is padded below it;
        // otherwise the bar is painted black.
        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setStatusBarPadding(getActivity(), root.findViewById(R.id.divination_action_bar));
            StatusBarCompat.setTranslucent(getActivity());
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);
        }
    }

    private void bindAction() {
        backLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        download.setOnClickListener(this);
        daySignView.setChangeDaySignListener(this);
    }

    private void bindIndicator() {
        if (indicator != null) {
            indicator.setTabViewMargin(15);
            indicator.setViewPager(viewPager);
            // Styles the first tab as selected at start; this also sets currentPageIndex to 0
            // until injection in onViewCreated replaces it.
            changeIndicatorSelect(PAGE_DAY_SIGN);
            indicator.getTabView(PAGE_DAY_SIGN).setBackgroundResource(R.drawable.divination_indicator_tab_bg);
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only positions 0 and 1 restyle the tabs and notify the presenter.
                    if (position >= PAGE_DAY_SIGN && position < PAGE_FORTUNE + 1) {
                        changeIndicatorSelect(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private void bindPagerView() {
        List<View> views = new ArrayList<>();
        views.add(daySignView);
        views.add(fortuneView);
        adapter = new ViewPagerAdapter(views, Arrays.asList(titles));
        viewPager.setAdapter(adapter);
    }

    /**
     * 切换Indicator选中
     *
     * @param selectIndex
     */
    private void changeIndicatorSelect(int selectIndex) {
        // Records the selection, then restyles every tab: the chosen one gets the tab background,
        // opaque text (alpha 0xff) at size 18, the rest a transparent background and
        // half-transparent text (alpha 0x80) at 14.
        currentPageIndex = selectIndex;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = (TextView) indicator.getTabView(i).findViewById(R.id.tab_text);
            if (i == selectIndex) {
                indicator.getTabView(i).setBackgroundResource(R.drawable.divination_indicator_tab_bg);
                tab.setTextColor(0xff333333);
                tab.setTextSize(TITLE_TEXT_SIZE_BIG);
            } else {
                indicator.getTabView(i).setBackgroundColor(Color.TRANSPARENT);
                tab.setTextColor(0x80333333);
                tab.setTextSize(TITLE_TEXT_SIZE_SMALL);
            }
        }
        // Null until onViewCreated creates it, which is why early selections skip the presenter.
        if (presenter != null) {
            if (selectIndex == PAGE_DAY_SIGN) {
                presenter.onDaySignSelected();
            } else {
                presenter.onFortuneSelected();
            }
        }
    }

    @Override
    public void loading(boolean show) {
        showLoadingDialog(show);
    }

    @Override
    public void showDaily(JSONDaily dailyData) {
        daySignView.bindDaily(dailyData);
    }

    @Override
    public void showFortune(JSONFortune fortune) {
        fortuneView.setFortune(fortune);
    }

    @Override
    public void showFailToast(String message) {
        // A null message falls back to the generic network-error string.
        if (message == null) {
            message = getResources().getString(R.string.net_err);
        }
        CustomToast.showThrottledShortText(getContext(), message);
    }

    @Override
    public void saveBitmapSuccess() {
        CustomToast.showThrottledShortText(getContext(), "保存截图成功");
    }

    @Override
    public void setBackground(String drawableRes) {
        // Loads the image at the given URL as the container's background; the placeholder shows
        // meanwhile, and on failure the background becomes whatever drawable the loader passes,
        // which may be null.
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setUrl(drawableRes);
        builder.setPlaceholderId(R.drawable.divination_test1);
        builder.loadInto(layoutDivination, new ImageLoaderApi.DefaultOnLoadCallback() {

            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {
                layoutDivination.setBackground(drawable);
            }

            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                layoutDivination.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        });
    }

    @Override
    public void shareImageHelper(Bitmap bitmap) {
        // Returns early when detached or when the activity is finishing, since the share dialog
        // needs a live activity.
        if (getActivity() == null || (getActivity() != null && getActivity().isFinishing())) {
            return;
        }
        Bitmap newBitmap = bitmap;
        // Each pass scales both sides by 0.7, cutting bytes to about 0.49 of before. Example: a
        // 4000x3000 ARGB_8888 bitmap is 48,000,000 bytes; passes give about 2800x2100
        // (23,520,000), 1960x1470 (11,524,800) and 1372x1029 (5,647,152), the first under
        // 10,485,760, so three passes run.
        while (newBitmap.getByteCount() > SHARE_BITMAP_LENGTH_LIMIT) {
            Matrix matrix = new Matrix();
            float scale = 0.7f;
            matrix.setScale(scale, scale);
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(),
                    newBitmap.getHeight(), matrix, true);
        }
        // The shrunken bitmap is saved as a PNG named by the current time in the temp directory;
        // both the bitmap and that path go into the share content.
        String imgFilePath = ImgUtils.saveBitmap(newBitmap,
                Constant.tempDirPath + System.currentTimeMillis() + ".png");
        ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder();
        builder.setBitmap(newBitmap);
        builder.setImageUrl(imgFilePath);
        builder.setTitle("我刚刚在缘来App查看了日签运势，你也来看看");
        builder.setContent("我刚刚在缘来App查看了日签运势，你也来看看");
        String shareUrl = "http://share.example/3g";
        builder.setUrl(shareUrl);
        ShareContent content = builder.build();
        // The listener only sets a flag, and only while the fragment is still added; the presenter
        // call happens in onResume.
        ShareHelper.showImgDialog(getActivity(), content, new OnXShareListenerToastAdapter() {
            @Override
            public void onShareSuccess(XShareType place) {
                super.onShareSuccess(place);
                if (isAdded()) {
                    shareSuccess = true;
                }
            }
        });
    }

    @Override
    public Bitmap generateBitmap(int page, String fontColor) {
        // Returns null when detached or when the page's drawing cache could not be built, so
        // callers must handle null.
        if (!isAdded()) {
            return null;
        }
        Bitmap b = null;
        if (page == PAGE_DAY_SIGN) {
            // Destroying first forces a fresh snapshot of the page's current content instead of a
            // stale cached one.
            daySignView.destroyDrawingCache();
            daySignView.buildDrawingCache();
            Bitmap original = daySignView.getDrawingCache();
            if (original != null) {
                // The background comes from the whole container; each page has its own QR
                // resource, and fontColor sets the QR border color.
                b = compoundBitmap(original, this.getBitmapBgFromView(this.layoutDivination), R.drawable.day_sign_qr_code, fontColor);
            }
        } else {
            fortuneView.destroyDrawingCache();
            fortuneView.buildDrawingCache();
            Bitmap original = fortuneView.getDrawingCache();
            if (original != null) {
                b = compoundBitmap(original, this.getBitmapBgFromView(this.layoutDivination), R.drawable.fortune_qr_code, fontColor);
            }
        }
        return b;
    }

    /**
     * 把原始图像和二维码叠加到背景图上
     *
     * @param original    原始图像
     * @param bg          背景图
     * @param qrCode      二维码图片资源
     * @param strokeColor 边框颜色
     * @return 叠加后的图像
     */
    private Bitmap compoundBitmap(Bitmap original, Bitmap bg, int qrCode, String strokeColor) {
        int color;
        // strokeColor is expected as hex digits without '#'; if parsing throws, the error is
        // logged and a fixed fallback color is used.
        try {
            color = Color.parseColor("#" + strokeColor);
        } catch (Exception e) {
            L.error(e);
            color = Color.parseColor("#0c2b99");
        }
        // The QR resource is decoded, made mutable, then scaled to a qrCodeSize square.
        Bitmap qrCodeBitmap = BitmapFactory.decodeResource(getResources(), qrCode).copy(Bitmap.Config.ARGB_8888, true);
        Matrix qrCodeMatrix = new Matrix();
        qrCodeMatrix.postScale(qrCodeSize / qrCodeBitmap.getWidth(), qrCodeSize / qrCodeBitmap.getHeight());
        Bitmap newQrCodeBitmap = Bitmap.createBitmap(qrCodeBitmap, 0, 0, qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight(), qrCodeMatrix, true);

        Matrix matrix = new Matrix();
        // Scales the background so the result is 5% wider and 25% taller than the snapshot,
        // leaving a margin. Example: a 1000x800 snapshot gives a 1050x1000 result, and the
        // snapshot is drawn centered at l=25, t=100, r=1025, b=900.
        matrix.postScale(original.getWidth() * 1.05f / bg.getWidth(), original.getHeight() * 1.25f / bg.getHeight());
        Bitmap tempB = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), matrix, true);
        // Copied as a mutable ARGB_8888 bitmap because a Canvas can only draw into a mutable one.
        Bitmap result = tempB.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int rstW = result.getWidth();
        int rstH = result.getHeight();
        Paint paint = new Paint();
        Rect rectSrc = new Rect(0, 0, original.getWidth(), original.getHeight());
        int l = (rstW - original.getWidth()) / 2;
        int t = (rstH - original.getHeight()) / 2;
        int r = original.getWidth() + l;
        int b = original.getHeight() + t;
        Rect rectDest = new Rect(l, t, r, b);
        canvas.drawBitmap(original, rectSrc, rectDest, paint);
        paint = new Paint();
        Rect rectSrc2 = new Rect(0, 0, (int) qrCodeSize, (int) qrCodeSize);
        // Places the QR square inside the snapshot's bottom-right corner, inset by the margins;
        // with r=1025, b=900, size 120 and both margins 20, it spans 885,760 to 1005,880.
        Rect rectDest2 = new Rect((int) (r - qrCodeSize - qrCodeMarginRight), (int) (b - qrCodeSize - qrCodeMarginBottom), (int) (r - qrCodeMarginRight), (int) (b - qrCodeMarginBottom));
        canvas.drawBitmap(newQrCodeBitmap, rectSrc2, rectDest2, paint);
        Paint strokePaint = new Paint();
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(qrCodeStrokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The border is stroked on the same rectangle, so it straddles the QR code's edges.
        canvas.drawRect(rectDest2, strokePaint);
        canvas.save();
        canvas.restore();
        return result;
    }

    private void downloadImageAfterPermission() {
        // presenter.download runs only if storage permission is granted; a denial does nothing
        // here.
        PermissionUtil.requestFragmentPermissions(this, new Action.Action0<Boolean>() {

            @Override
            public void invoke(Boolean granted) {
                if (granted) {
                    presenter.download(currentPageIndex);
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 从View中取背景图片
     *
     * @param view 需要取得背景的view
     * @return 背景图片
     */
    private Bitmap getBitmapBgFromView(View view) {
        // The canvas is view-sized at RGB_565, with no alpha; the background is drawn first, or
        // white if there is none, then the view itself.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnedBitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            if (bgDrawable instanceof ColorDrawable) {
                ((ColorDrawable) bgDrawable).draw(canvas);
            } else {
                // For a non-color background the drawable's own bitmap is returned, at its own
                // size rather than the view's; compoundBitmap scales relative to the snapshot
                // either way.
                returnedBitmap = ((BitmapDrawable) bgDrawable).getBitmap();
                bgDrawable.draw(canvas);
            }
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the presenter together with the view; onViewCreated has created it by then.
        presenter.detach();
    }

    @Override
    public void onClick(View v) {
        // Share and download both act on whichever page currentPageIndex says is selected.
        switch (v.getId()) {
            case R.id.back_layout:
                getActivity().finish();
                break;
            case R.id.share_icon:
                presenter.share(currentPageIndex);
                break;
            case R.id.download:
                downloadImageAfterPermission();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is told on every resume; a pending share success is reported once and the
        // flag cleared.
        presenter.onPageShown();
        if (shareSuccess) {
            presenter.onShareSuccess();
            shareSuccess = false;
        }
    }

    @Override
    public void onChangeDaySign(int day) {
        // Day changes picked in DaySignView go straight to the presenter.
        presenter.changeDay(day);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
